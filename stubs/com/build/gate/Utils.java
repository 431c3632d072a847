/* Stand-in for the promotion SDK's ids: there is no ad account, so every id is empty. */
package com.build.gate;

import android.content.Context;

public class Utils {
    public static String team = "";

    public static String getID(Context context, String key) {
        return "";
    }
}
