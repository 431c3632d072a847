/* Stand-in for the ad SDK initializer: does nothing. */
package com.lordavia.common.ads;

import android.content.Context;

public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }
}
