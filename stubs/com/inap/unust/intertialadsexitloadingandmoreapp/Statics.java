/* Stand-in for the exit/more-apps ad SDK bootstrap: does nothing, no ad is loaded. */
package com.inap.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;

public class Statics {
    public static void initAds(Activity activity) {
    }
}
