/* Stand-in for the promotion/analytics SDK helper: analytics do nothing; the pro app's store page opens for real. */
package com.smartapp.proapp.premium.views;

import android.app.Activity;
import android.content.Context;

import com.lordavia.common.util.RateUtils;

public class DialogConfig {
    public static void trackEvent(String event) {
    }

    public static void startFlurry(Context context) {
    }

    /** The pro app is this app's package + ".pro2", the package SettingActivity's get-pro opens. */
    public static void goToMaketAppPro(Activity activity) {
        RateUtils.openMarket(activity, activity.getPackageName() + ".pro2");
    }
}
