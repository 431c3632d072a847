/*
 * Settings screen with entries for rating, sharing, getting the pro app, other apps, audio and
 * video lists and feedback, plus an optional ad view. onCreate sets up the toolbar and then calls
 * initViews, which reads purchase flags from the PRE_DEFAULT preferences to mark the remove-ad and
 * remove-logo entries as purchased. onCreate also registers receiver for the remove-ad broadcast,
 * and onDestroy unregisters it. adController's lifecycle calls are forwarded from onResume,
 * onPause and onDestroy whenever it is non-null. onClick dispatches clicks by view id.
 */
package com.valrinor.musicdj.pro3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import com.dj.mixer.djstudio.musicmixer.R;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.more.Constant;
import com.valrinor.musicdj.MyApp;
import com.lordavia.audiofitplus.fragment.ShareDialogFragment;
import com.lordavia.common.AdReceivers;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.util.RateUtils;
import com.lordavia.common.widget.ConfirmDialog;
import com.lordavia.lib.core.AdCallbacks;
import com.lordavia.lib.core.AdController;
import com.smartapp.proapp.premium.views.DialogConfig;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout adLayout;
    private LinearLayout buyLayout;
    private TextView commentView;
    private LinearLayout proLayout;
    private TextView moreAppView;
    private TextView removeAdText;
    private TextView removeLogoText;
    private View removeAdView;
    private View removeLogoView;
    private AdController adController;
    private SharedPreferences prefs2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Constant.currentDis = 1;
        setupToolbar();
        getSupportActionBar().setTitle(R.string.settings);
        // Holds the purchase flags read in initViews.
        prefs2 = getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        initViews();
        // Registered after initViews, so the views the receiver changes already exist; paired with
        // the unregister in onDestroy.
        AdReceivers.registerRemoveAdReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
        AdReceivers.unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On the remove-ad action, marks that entry as purchased and non-clickable and hides the ad
     * container, matching what initViews does from the stored flag.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(AdReceivers.ACTION_REMOVE_AD)) {
                removeAdText.setText(R.string.purchased);
                removeAdText.setClickable(false);
                removeAdView.setClickable(false);
                adLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * setupAdBanner runs first. The small ad view is then added at once if getAdView returns one,
     * or later through onAdViewReady.
     */
    private void initViews() {
        setupAdBanner();
        adLayout = findViewById(R.id.lvAds);
        View adView = AdManager.getInstance().getAdView(AdManager.backupSmallAd, new AdCallbacks.AdViewListener() {
            @Override
            public boolean onAdViewReady(View adView) {
                // A view delivered after the activity is destroyed is declined by returning false.
                if (!destroyed) {
                    adLayout.addView(adView);
                    adLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.line_ad).setVisibility(View.VISIBLE);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onAdViewFailed() {

            }
        });
        if (adView != null ) {
            adLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.line_ad).setVisibility(View.VISIBLE);
            adLayout.addView(adView);
        }

        buyLayout = findViewById(R.id.ll_buy);
        commentView = findViewById(R.id.tv_comment);
        proLayout = findViewById(R.id.llPGetPro);
        moreAppView = findViewById(R.id.tv_moreapp);
        removeAdView = findViewById(R.id.ll_remove_ad);
        removeAdText = findViewById(R.id.tv_remove_ad);
        removeLogoView = findViewById(R.id.ll_remove_logo);
        removeLogoText = findViewById(R.id.tv_remove_logo);

        // The flags are read only here; the remove-ad state can also change live through receiver,
        // but the remove-logo state cannot.
        if (prefs2.getBoolean("KEY_IS_BUY_REMOVE_LOGO", false)) {
            removeLogoText.setText(R.string.purchased);
            removeLogoText.setClickable(false);
            removeLogoView.setClickable(false);
        }
        if (prefs2.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            removeAdText.setText(R.string.purchased);
            removeAdText.setClickable(false);
            removeAdView.setClickable(false);
        }
        commentView.setOnClickListener(this);
        proLayout.setOnClickListener(this);
        moreAppView.setOnClickListener(this);
        findViewById(R.id.tv_shareapp).setOnClickListener(this);
        findViewById(R.id.tv_audios).setOnClickListener(this);
        findViewById(R.id.tv_videos).setOnClickListener(this);
        findViewById(R.id.tv_advice_problem).setOnClickListener(this);

        // Pro builds hide the whole purchase section.
        if (MyApp.isProBuild()) {
            buyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment) {
            RateUtils.rateApp(this);
        } else if (v.getId() == R.id.tv_advice_problem) {
            openFeedback();
        } else if (v.getId() == R.id.llPGetPro) {
            // The dialog can't be dismissed by back or an outside touch; its positive button opens
            // the market page for the given package id.
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(R.string.get_pro_prompt);
            dialog.setPositiveButton(R.string.get_pro, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateUtils.openMarket(SettingActivity.this, "com.dj.mixer.djstudio.musicmixer.pro2");
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal resets ratingShown.
                    ratingShown = false;
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_moreapp) {
            RateUtils.openDeveloperPage(this);
        } else if (v.getId() == R.id.tv_shareapp) {
            ShareDialogFragment.newAppInstance().show(getSupportFragmentManager(), "ShareDialogFragment");
        } else if (v.getId() == R.id.tv_audios) {
            startActivity(new Intent(this, com.example.audio.update3dj.MainActivity.class));
        } else if (v.getId() == R.id.tv_videos) {
            startActivity(new Intent(this, VideoListActivity.class));
        }
    }

    /**
     * Builds newline-separated key=value lines for the Android release, app version, app label,
     * brand and model. If the package lookup fails, the version value and the APP_NAME line are
     * skipped, and the newline added after the try ends the empty APP_VERSION_NAME line.
     */
    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("ANDROID_VERSION=").append(android.os.Build.VERSION.RELEASE).append("\n");
        builder.append("APP_VERSION_NAME=");

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            builder.append(packageInfo.versionName).append("\n");
            builder.append("APP_NAME=").append(getString(packageInfo.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
        }
        builder.append("\n");
        builder.append("BRAND=").append(Build.BRAND).append("\n");
        builder.append("PHONE_MODEL=").append(Build.MODEL).append("\n");
        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item finishes the screen; the super call still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openFeedback() {
        DialogConfig.goToMaketAppPro(this);
    }
}
