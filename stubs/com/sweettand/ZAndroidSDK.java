/* Stand-in for the outside SDK bootstrap ZAndroidSDK: does nothing, nothing is sent. */
package com.sweettand;

import android.content.Context;

public class ZAndroidSDK {
    public static void init(Context context) {
    }
}
