package com.lordavia.common;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files folder (or its internal one when there is no
 * external storage). Each is created when asked for.
 */
public class FileUtils {
    /**
     * Where mix recordings are written and saved.
     */
    public static File getRecordDir(Context context) {
        return dir(context, "record");
    }

    /**
     * Where the app's own output (cropped images, videos) is saved.
     */
    public static String getSaveDir(Context context) {
        return dir(context, "save").getAbsolutePath();
    }

    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }
}
