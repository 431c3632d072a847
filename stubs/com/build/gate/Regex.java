/* Stand-in for the promotion server: reads the more-apps JSON array from the URL in system property "promo.url" (a file: or localhost URL); "[]" when unset or unreadable. */
package com.build.gate;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Regex {
    /** System property naming the promotion list, e.g. -Dpromo.url=file:///tmp/promo.json */
    public static final String SETTING = "promo.url";

    /** A JSON array of objects with keys package_name, info, icon, url and name. */
    public static String MoreApp(Activity activity) {
        String url = System.getProperty(SETTING);
        if (url == null || url.isEmpty()) {
            return "[]";
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "[]";
        }
    }
}
