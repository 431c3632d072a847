/* Stand-in for the ad library's load-callback holder. */
package com.lordavia.lib.core;

public class AdLoadCallbacks {
    public interface AdFailedListener {
        void onAdFailed(String msg);
    }
}
