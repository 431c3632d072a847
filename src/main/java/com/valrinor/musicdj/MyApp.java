/*
 * Sets up the application process once: it loads extra dex files before anything else runs, then
 * in onCreate it stores the application context and a main-thread Handler in static fields and
 * starts the bundled ad and service SDKs in a set order. Static helpers then give the rest of the
 * app that context, a shared four-thread pool, a way to post work to the main thread, and
 * build-edition checks. The statics hold null until onCreate has run. shouldShowAds combines the
 * edition check with a saved purchase flag to decide whether ads appear.
 */
package com.valrinor.musicdj;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.lordavia.promo.core.rules.AppEntry;
import com.lordavia.promo.core.rules.AppListRule;
import com.lordavia.promo.core.rules.CountRule;
import com.lordavia.promo.core.rules.ThresholdRule;
import com.lordavia.promo.core.rules.TimedRule;
import com.lordavia.lib.core.Logger;
import com.lordavia.common.ads.ServiceManager;
import com.lordavia.common.ad.InterstitialAds;
import com.lordavia.common.ads.AdsInitializer;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.ads.SdkInitializer;

import android.support.v7.appcompat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application {

    /**
     * Shared pool of four worker threads, created when the class loads and never shut down here,
     * so submitted tasks outlive any single screen.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Both fields are set only in onCreate; callers of getAppContext or postToMainThread before
     * that point get null or a NullPointerException.
     */
    private static Context appContext;
    private static Handler mainHandler;

    public static int threadCount = 4;
    public static int launchMode = 0;
    public static int editionCode = 1;

    /**
     * Per-instance flag that starts true and is changed only by allowAds and blockAds;
     * shouldShowAds does not read it.
     */
    private boolean adAllowed = true;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so classes stored in secondary dex
        // files can be loaded by everything that follows.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.setDebug(false);

        // The no-argument Handler binds to the calling thread's Looper; onCreate runs on the main
        // thread, so posted Runnables run on the UI thread.
        mainHandler = new Handler();
        appContext = this;

        // prepare is called before initService on the same singleton, keeping the order the
        // service manager receives its setup in.
        ServiceManager.getInstance().prepare();
        ServiceManager.getInstance().initService(this, "", false);

        SdkInitializer.getInstance().init(this, "");

        String admobId = "ca-app-pub-0000000000000000/0000000000";

        //interstitialAd
        InterstitialAds.getInstance().init(this, admobId);
        // The interstitial component is given the context and ad unit id first, and only then
        // asked to set up its interstitial.
        InterstitialAds.getInstance().initInterstitialAd();

        AdManager.getInstance().initServices(false, this);

        AdsInitializer.getInstance().init(false, this);

        getAppTitle();

        initPromotions();
    }

    /**
     * Builds a list of promotion rules from AppListRule, CountRule, TimedRule and ThresholdRule
     * objects, each made from two resource ids and an integer. The list is local and is not
     * returned or stored in a field.
     */
    private void initPromotions() {

        final List promotions = new ArrayList<>();
        AppListRule promotion;
        AppEntry app;

        {
            // One AppListRule holds ten AppEntry items; each entry gets a title, description and
            // icon resource plus the package name of the app it points to.
            promotion = new AppListRule(0, R.style.Base_V21_Theme_AppCompat_Light_Dialog, 0);
            promotions.add(promotion);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Display3, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Display3);
            app.setDescriptionRes(R.style.RtlUnderlay_Widget_AppCompat_ActionButton_Overflow);
            app.setIconRes(com.smartapp.proapp.premium.R.attr.dividerHorizontal);
            app.setPackageName("com.lordavia.electrodrumpad");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);
            app.setDescriptionRes(R.style.Base_TextAppearance_AppCompat_Caption);
            app.setIconRes(R.drawable.notification_tile_bg);
            app.setPackageName("com.lordavia.ringtonemaker");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
            app.setDescriptionRes(R.style.Base_TextAppearance_AppCompat_Display1);
            app.setIconRes(R.drawable.notify_panel_notification_icon_bg);
            app.setPackageName("com.lordavia.screencatcher");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, android.support.compat.R.id.forever, 0);
            app.setTitleRes(android.support.compat.R.id.forever);
            app.setDescriptionRes(R.style.Base_TextAppearance_AppCompat_Body2);
            app.setIconRes(com.smartapp.proapp.premium.R.attr.dropDownListViewStyle);
            app.setPackageName("com.lordavia.reversevideomaker");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Display4, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Display4);
            app.setDescriptionRes(R.style.Base_TextAppearance_AppCompat);
            app.setIconRes(R.drawable.notification_bg_normal);
            app.setPackageName("lordavia.com.quicktoucher");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Display2, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Display2);
            app.setDescriptionRes(R.style.RtlUnderlay_Widget_AppCompat_ActionButton);
            app.setIconRes(R.drawable.notification_bg_low_normal);
            app.setPackageName("com.lordavia.facewarp");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Animation_AppCompat_Dialog, 0);
            app.setTitleRes(R.style.Animation_AppCompat_Dialog);
            app.setDescriptionRes(R.style.Platform_V25_AppCompat_Light);
            app.setIconRes(R.drawable.notification_bg_low_pressed);
            app.setPackageName("com.lordavia.MapRuler");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, android.support.coreui.R.id.text2, 0);
            app.setTitleRes(android.support.coreui.R.id.text2);
            app.setDescriptionRes(R.style.Platform_V25_AppCompat);
            app.setIconRes(R.drawable.notification_action_background);
            app.setPackageName("com.lordavia.airquality");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Widget_Button_Colored, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Widget_Button_Colored);
            app.setDescriptionRes(R.style.Base_Widget_AppCompat_RatingBar_Small);
            app.setIconRes(com.smartapp.proapp.premium.R.attr.editTextColor);
            app.setPackageName("com.lordavia.videotomp3converter");
            promotion.addApp(app);
            app = new AppEntry(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored, 0);
            app.setTitleRes(R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            app.setDescriptionRes(R.style.Base_Widget_AppCompat_RatingBar_Indicator);
            app.setIconRes(com.smartapp.proapp.premium.R.attr.divider);
            app.setPackageName("com.lordavia.djmixerplayer");
            promotion.addApp(app);
        }

        // Count-based rule whose third argument is 300.
        promotions.add(new CountRule(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem, 300));

        {

            // The two timed rules get intervals in milliseconds: 86400000 is 24 × 60 × 60 × 1000,
            // one day, and 604800000 is seven times that, one week.
            TimedRule timedPromotion = new TimedRule(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_Theme_AppCompat, 20);
            timedPromotion.setInterval(86400000L);
            promotions.add(timedPromotion);
            timedPromotion = new TimedRule(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_V21_Theme_AppCompat, 300);
            timedPromotion.setInterval(604800000L);
            promotions.add(timedPromotion);
        }

        // Threshold rule whose third argument is 5, built with 0 as its first id, as the
        // AppListRule above is.
        promotions.add(new ThresholdRule(0, R.style.Base_V21_Theme_AppCompat_Light_Dialog, 5));

        {
            // Third timed rule, with 1000 as its integer argument and its own interval value.
            TimedRule timedPromotion = new TimedRule(com.smartapp.proapp.premium.R.attr.submitBackground, R.style.Base_Theme_AppCompat_Light, 1000);
            timedPromotion.setInterval(964130816L);
            promotions.add(timedPromotion);
        }
    }

    /**
     * Reads the app name string resource through this Application's context; onCreate calls it and
     * does not keep the result.
     */
    private String getAppTitle() {
        return getString(com.dj.mixer.djstudio.musicmixer.R.string.app_name);
    }

    /**
     * Each edition check compares the fixed literal "version_google_play_free" against one edition
     * name, so the result never changes at run time. Here the two strings differ and it returns
     * false.
     */
    public static boolean isXiaomiBuild() {
        return "version_google_play_free".equals("version_xiaomi_free");
    }

    public static boolean isHuaweiBuild() {
        return "version_google_play_free".equals("version_huawei_free");
    }

    public static boolean isProBuild() {
        return "version_google_play_free".equals("version_google_play_pro");
    }

    /**
     * The literal is compared with itself, so this returns true, and the other edition checks
     * return false.
     */
    public static boolean isFreeVersion() {
        return "version_google_play_free".equals("version_google_play_free");
    }

    public static boolean isLiteVersion() {
        return "version_google_play_free".equals("version_google_play_lite");
    }

    /**
     * allowAds and blockAds only set adAllowed; isAdAllowed reads it back on this same instance.
     */
    public void allowAds() {
        adAllowed = true;
    }

    public boolean isAdAllowed() {
        return adAllowed;
    }

    public void blockAds() {
        adAllowed = false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Queues the Runnable on the main thread's Handler and returns at once; it needs onCreate to
     * have set mainHandler first.
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Ads are shown only when the build is not the pro edition and the private "PRE_DEFAULT"
     * preferences hold no true value under "KEY_IS_BUY_REMOVE_AD". A missing key defaults to
     * false, so a fresh install shows ads. In this build isProBuild is false, so the purchase flag
     * alone decides.
     */
    public static boolean shouldShowAds() {
        SharedPreferences spf = getAppContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        return !isProBuild() && !spf.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }
}
