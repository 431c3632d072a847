/*
 * Builds an ACTION_SEND intent and hands it to send. The intent is either plain text carrying the
 * Play Store link for this package, or a video file exposed through a FileProvider content URI.
 * send first aims the intent at the platform's package and starts it directly if some activity
 * resolves. Otherwise it drops the package and shows the system chooser instead.
 */
package com.lordavia.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dj.mixer.djstudio.musicmixer.R;

import java.io.File;

/**
 * Shares the app's store link or a video, straight to the chosen platform's app when it is
 * installed, else through the system chooser.
 */
public class ShareUtils {
    public enum ShareType {
        APP, VIDEO
    }

    public enum SharePlatform {
        FACEBOOK("com.facebook.katana"),
        INSTAGRAM("com.instagram.android"),
        TWITTER("com.twitter.android"),
        GOOGLE_PLUS("com.google.android.apps.plus"),
        YOUTUBE("com.google.android.youtube"),
        OTHER(null);

        private final String packageName;

        SharePlatform(String packageName) {
            this.packageName = packageName;
        }
    }

    public static void share(Context context, SharePlatform platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from getPackageName, so it names the installed app's own listing, and
        // it is passed as the format argument of share_app_text.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        send(context, intent, platform);
    }

    public static void share(Context context, SharePlatform platform, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(videoPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(context, intent, platform);
    }

    /**
     * A null platform, OTHER, or a platform whose app can't take the intent opens the chooser.
     */
    private static void send(Context context, Intent intent, SharePlatform platform) {
        if (platform != null && platform.packageName != null) {
            intent.setPackage(platform.packageName);
            // resolveActivity returns null when the platform's app is not installed or cannot take
            // this intent type.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            // The package is cleared so the chooser offers every matching app, not only the
            // missing target.
            intent.setPackage(null);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
    }
}
