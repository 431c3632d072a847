/* Stand-in for the ad service bootstrap: does nothing, no ad service is started. */
package com.lordavia.common.ads;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void prepare() {
    }

    public void initService(Context context, String key, boolean debug) {
    }
}
