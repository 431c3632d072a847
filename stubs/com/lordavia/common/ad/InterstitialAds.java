/* Stand-in for the interstitial ad service: nothing is loaded and no ad is ever shown. */
package com.lordavia.common.ad;

import android.app.Activity;
import android.content.Context;

public class InterstitialAds {
    private static final InterstitialAds INSTANCE = new InterstitialAds();

    public static InterstitialAds getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String unitId) {
    }

    public void initInterstitialAd() {
    }

    public void show(Activity activity) {
    }
}
