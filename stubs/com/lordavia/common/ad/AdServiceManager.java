/* Stand-in for the banner ad service: there is none, so every load is answered "no ad" on the main thread. */
package com.lordavia.common.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lordavia.lib.core.AdLoadCallbacks;

public class AdServiceManager {
    private static final AdServiceManager INSTANCE = new AdServiceManager();

    public static AdServiceManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(ViewGroup container, final AdLoadCallbacks.AdFailedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad service");
            }
        });
    }
}
