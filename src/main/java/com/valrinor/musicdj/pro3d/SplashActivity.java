/*
 * Splash screen that shows an ad while startup work runs, then moves to MainActivity. onCreate
 * loads a banner ad for free or lite builds and a native ad otherwise. It also runs
 * initInBackground on the app executor for builds that are neither free nor lite, then sets
 * mainReady. SplashHandler drives the flow with three message codes: 1 ends the ad wait, 2
 * launches main and 3 ticks a six-second countdown. goToMainWhenReady runs when startup finishes,
 * when an ad fails and on timeout, and skipToMain's skipped flag keeps main from starting twice.
 */
package com.valrinor.musicdj.pro3d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinor.musicdj.MyApp;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.ad.AdServiceManager;
import com.lordavia.lib.core.AdCallbacks;
import com.lordavia.lib.core.AdLoadCallbacks;
import com.lordavia.lib.core.Logger;
import com.lordavia.lib.core.LordaviaMediaView;
import com.dj.mixer.djstudio.musicmixer.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
    private ViewGroup adContainer;
    private ProgressBar progressBar;

    private View loadingView;

    private SplashHandler handler;

    private TextView countdownView;
    /**
     * Set when a native ad is shown; the countdown measures elapsed time from this moment.
     */
    private long adStartTime = 0;
    private View skipView;
    /**
     * Makes skipToMain launch main at most once, whether it is reached from the skip view or from
     * message 2.
     */
    private boolean skipped = false;
    /**
     * The two conditions goToMainWhenReady combines: adFailed means the ad failed or its wait
     * timed out, and mainReady means background startup finished.
     */
    private boolean adFailed = false;
    private boolean mainReady = false;

    /**
     * Holds the activity weakly and ignores messages once it is gone or destroyed, so delayed
     * messages still queued do nothing after teardown.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed) {
                if (msg.what == 1) {
                    // 广告等待超时
                    activity.adFailed = true;
                    activity.goToMainWhenReady();
                } else if (msg.what == 2) {
                    // 跳转到主界面
                    activity.skipToMain();
                } else if (msg.what == 3) {
                    // 更新倒计时
                    long now = System.currentTimeMillis();
                    // Whole seconds: 2.5 s after adStartTime shows 6 - 2 = 4, from 5 s it shows 1,
                    // and at 6 s it reaches 0, which hides the countdown and shows the skip view.
                    long secondsLeft = 6L - (now - activity.adStartTime) / 1000;
                    if (secondsLeft >= 1) {
                        activity.countdownView.setText(activity.getString(R.string.splash_countdown, secondsLeft));
                    } else {
                        activity.countdownView.setVisibility(View.GONE);
                        activity.skipView.setVisibility(View.VISIBLE);
                    }
                    // Reschedules itself every second, even after the skip view appears, until
                    // onMediaReady removes it.
                    activity.handler.sendEmptyMessageDelayed(3, 1000);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkCN();
        setContentView(R.layout.activity_splash);
        // For free or lite builds whose KEY_IS_COMMENTED flag is not yet set, stores it as true.
        if (!getPrefs().getBoolean("KEY_IS_COMMENTED", false)
                && (MyApp.isFreeVersion() || MyApp.isLiteVersion())) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }

        ImageView icon = findViewById(R.id.icon);
        if (MyApp.isProBuild()) {
            icon.setImageResource(R.drawable.ic_app);
        } else {
            icon.setImageResource(R.drawable.ic_app);
        }
        progressBar = findViewById(R.id.progressbar);

        handler = new SplashHandler(this);

        loadingView = findViewById(R.id.loading_ll);

        skipView = findViewById(R.id.tv_skip);
        countdownView = findViewById(R.id.tv_count_time);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });

        // The ad load starts before the background work, so either can finish first;
        // goToMainWhenReady handles both orders.
        loadAd();
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!MyApp.isFreeVersion() && !MyApp.isLiteVersion()) {
                    initInBackground();
                }
                // Set before the check so that goToMainWhenReady sees startup as done.
                mainReady = true;
                goToMainWhenReady();
            }
        });
    }

    /**
     * Finishes the activity when the default locale equals Simplified Chinese; onCreate continues
     * after this returns.
     */
    public void checkCN() {
        Log.d("checkchina", "log0");
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            Log.d("checkchina", "log1");
            finish();
        }
    }

    /**
     * Empty here; it is called off the main thread only for builds that are neither free nor lite.
     */
    protected void initInBackground() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press (repeat count 0); repeated key events go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadAd() {
        if (MyApp.isFreeVersion() || MyApp.isLiteVersion()) {
            loadBannerAd();
        } else {
            loadNativeAd();
        }
    }

    /**
     * Two separate checks. If the ad failed and startup is done, message 2 launches main 500 ms
     * later. If startup is done but the ad has not failed, message 1 is queued for 3000 ms (500 in
     * pro builds); when it fires it sets adFailed and calls back in, reaching the first branch.
     * While mainReady is false nothing is scheduled, and the later call when startup completes
     * resumes the flow.
     */
    private void goToMainWhenReady() {
        long delay = 500;
        if (adFailed && mainReady) {
            handler.sendEmptyMessageDelayed(2, delay);
        }
        delay = 3000;
        if (mainReady && !adFailed) {
            Logger.debug("app已加载好，广告还没加载完成");
            if (MyApp.isProBuild()) {
                delay = 500;
            }
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }


    /**
     * Finishes the splash and then starts MainActivity.
     */
    private void skipToMain() {
        if (!skipped && !destroyed) {
            skipped = true;
            finish();
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            Logger.debug("skip start MainActivity");
            startActivity(mainIntent);
        }
    }

    /**
     * The ad may come back at once from getAdView or later through onAdViewReady; both paths show
     * it and attach the media listener.
     */
    private void loadNativeAd() {
        View nativeAdView = AdManager.getInstance().getAdView(AdManager.mainAd, new AdCallbacks.AdViewListener() {
            @Override
            public boolean onAdViewReady(View adView) {
                Logger.debug("showNativeAd onLoadAdView");
                if (!destroyed) {
                    showNativeAd(adView);
                    setMediaListener(adView);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onAdViewFailed() {
                Logger.debug("showNativeAd onLoadFaildAdView");
                if (!destroyed) {
                    adFailed = true;
                    goToMainWhenReady();
                }
            }
        });
        if (nativeAdView != null) {
            showNativeAd(nativeAdView);
            setMediaListener(nativeAdView);
        }
    }

    /**
     * Applies only to media-view ads: once the media is ready, the skip view appears and pending
     * timeouts, launches and countdown ticks are all removed.
     */
    private void setMediaListener(View adView) {
        if (adView instanceof LordaviaMediaView) {
            ((LordaviaMediaView) adView).setLordaviaMediaViewListener(new LordaviaMediaView.MediaViewListener() {
                @Override
                public void onMediaReady() {
                    skipView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    // 移除计时器
                    handler.removeMessages(3);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                }

                @Override
                public void onMediaPause() {
                }

                @Override
                public void onMediaComplete() {
                }
            });
        }
    }


    /**
     * Replaces any ad already in the placeholder and starts the six-second countdown, with a
     * matching 6000 ms timeout as message 1.
     */
    private void showNativeAd(View nativeAdView) {
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        frameLayout.removeAllViews();
        frameLayout.addView(nativeAdView);

        // Clearing first leaves only one pending timeout, replacing any 3000 or 500 ms timeout
        // queued by goToMainWhenReady.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 6000L);

        adStartTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(3, 1000);
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setText(getString(R.string.splash_countdown, 6L));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only failure reports back here. On success, the move to main waits for the timeout scheduled
     * by goToMainWhenReady.
     */
    private void loadBannerAd() {
        adContainer = findViewById(R.id.ll_ad);
        AdServiceManager.getInstance().loadAd(adContainer, new AdLoadCallbacks.AdFailedListener() {
            @Override
            public void onAdFailed(String s) {
                Logger.error("onAdFailed :" + s);
                adFailed = true;
                goToMainWhenReady();
            }
        });
    }
}
