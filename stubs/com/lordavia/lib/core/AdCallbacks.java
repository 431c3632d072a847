/* Stand-in for the ad library's callback holder; AdViewListener is an AdProvider.AdListener so AdManager.getAdView takes both. */
package com.lordavia.lib.core;

import com.lordavia.ads.core.AdProvider;

public class AdCallbacks {
    public interface AdViewListener extends AdProvider.AdListener {
        void onAdViewFailed();

        default void onAdDismissed() {
        }
    }
}
