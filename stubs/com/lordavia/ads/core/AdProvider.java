/* Stand-in for the ad library's provider interface (AdManager implements it; no provider class ships, so no ad is served). */
package com.lordavia.ads.core;

import android.view.View;

import com.lordavia.ads.core.model.AdUnit;

public interface AdProvider {
    void addInitAd(AdUnit adUnit);

    View getAdView(AdUnit adUnit, AdListener adListener);

    interface AdListener {
        boolean onAdViewReady(View adView);

        void onAdDismissed();
    }
}
