/* Stand-in for the ads initializer: does nothing. */
package com.lordavia.common.ads;

import android.content.Context;

public class AdsInitializer {
    private static final AdsInitializer INSTANCE = new AdsInitializer();

    public static AdsInitializer getInstance() {
        return INSTANCE;
    }

    public void init(boolean debug, Context context) {
    }
}
