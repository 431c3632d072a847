/* Stand-in for the maker's permission helper: asks for the manifest's permissions that are not granted yet. */
package com.modder;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * From API 23, requests the permissions the manifest lists that are not granted. Normal
     * permissions are granted at install, so on a device only the dangerous ones are asked.
     */
    public static void start(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        String[] requested;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        List<String> missing = new ArrayList<>();
        if (requested != null) {
            for (String permission : requested) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Does nothing: the manifest asks for no special (settings-screen) permission such as
     * WRITE_SETTINGS, and no code of the app writes system settings.
     */
    public static void startSetting(Activity activity) {
    }
}
