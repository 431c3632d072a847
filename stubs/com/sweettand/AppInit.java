/* Stand-in for the outside SDK bootstrap AppInit: does nothing, nothing is sent. */
package com.sweettand;

import android.content.Context;

public class AppInit {
    public static void init(Context context) {
    }
}
