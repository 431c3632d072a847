/*
 * Shows a splash screen that either runs a three-page intro on first launch or, on later launches,
 * a countdown screen promoting one app taken from a JSON list. A stored flag of "0" selects the
 * intro path, and the intro's last-page button stores "1" and moves on to SplashActivity, so later
 * launches take the other path. On that path, with a network connection, initAds starts the App
 * SDK. When the SDK finishes, the list is parsed on a background thread and then either shown
 * through setupMoreApps on the UI thread or, if empty, replaced by the setupNativeAds fallback. A
 * six-second countdown relabels the skip button, and a skip click opens SplashActivity only after
 * it ends. Without a connection the activity forwards at once.
 */
package cpp.smartapp.promote.dj3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.build.gate.Regex;
import com.build.gate.Utils;
import com.valrinor.musicdj.pro3d.SplashActivity;
import com.smartapp.proapp.premium.views.DialogConfig;
import com.squareup.picasso.Picasso;

import cpp.smartapp.promote.modder.Common;
import cpp.smartapp.promote.modder.ModUtils;
import cpp.smartapp.promote.modder.MoreApp;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.jopo.AdConfig;
import pojo.jopo.AdsListener;
import pojo.jopo.App;
import pojo.jopo.RequestListener;

public class SplashCustomActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CountDownNativeActivity";
    public SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Created and started only on the returning-user path with a connection; it stays null on the
     * intro and offline paths.
     */
    private CountDownTimer Timer;
    //native ads
    private TextView btn_skip;
    private Button btn_action_call;
    private RelativeLayout rlt_native_ad_media;
    private RelativeLayout rlt_layout_visi;
    private TextView txt_title_name_app;
    private TextView txt_shortdes;
    private ImageView icon_ads;
    private ImageView imv_cover;
    LinearLayout ad_choices_container;
    private RelativeLayout rlt_total;
    // vpg
    ViewPager vpgIntro;
    LinearLayout pageIndicatorView;
    ImageView img1, img2, img3;
    /**
     * Gates the skip button: it starts false, stays false through every tick and turns true only
     * in the timer's onFinish. On the intro path the timer never runs, so skip never acts there.
     */
    boolean clickSkipAds = false;
    // init more app
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    /**
     * Raw JSON text from the last Regex.MoreApp read, kept static so it outlives the activity.
     */
    public static String moreapp = "";
    /**
     * Set only when falling back to native ads, either because the list is empty or because the
     * chosen app is already installed.
     */
    public static String idSplashAds = "";

    public void setupNativeAds(String id) {
    }

    /**
     * Registers an ad listener that ignores every event, then starts App. The parse begins only
     * inside App's onFinish callback, so the list is not ready when onCreate returns and the promo
     * views fill in later.
     */
    public void initAds(final Activity activity) {
        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onLoaded(String adName) {

            }

            @Override
            public void onError(String adName, String error) {

            }

            @Override
            public void onDismissed(String adName) {

            }
        });
        App.start(activity, (Utils.team), new RequestListener() {
            @Override
            public void onFinish(int code, String message) {
                new AsyncTask<Void, Void, ArrayList<MoreApp>>() {
                    @Override
                    protected ArrayList<MoreApp> doInBackground(Void... voids) {
                        // arrMoreApp is set in its declaration and only ever reassigned to new
                        // lists here, so this check holds and the body always runs.
                        if (arrMoreApp != null) {
                            // The list is static and shared, so each run fills a new one: repeated
                            // runs do not append duplicate entries, nor clear a list on show.
                            arrMoreApp = new ArrayList<>();
                            Log.e("list_app_regex_moreapp", "" + Regex.MoreApp(activity));
                            moreapp = Regex.MoreApp(activity);
                            Log.e("list_app_more_app", "" + moreapp);
                            try {
                                // Expects a JSON array of objects, each with package_name, info,
                                // icon, url and name. A missing key or malformed text throws
                                // JSONException, which ends the loop but keeps the entries already
                                // added: if the third object lacks "url", the list holds the first
                                // two.
                                JSONArray jsonArray = new JSONArray(moreapp);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myObject = jsonArray.getJSONObject(i);
                                    String pkm = myObject.getString("package_name");
                                    String des = myObject.getString("info");
                                    String linkIcon = myObject.getString("icon");
                                    String urlbanner = myObject.getString("url");
                                    String nameApp = myObject.getString("name");
                                    Log.e("test_more_app", "pkm : " + pkm);
                                    Log.e("test_more_app", "urlBanner : " + urlbanner);
                                    // MoreApp takes package, icon, description, banner URL and
                                    // name in that order, which is not the order the keys are read
                                    // in.
                                    arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner, nameApp));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns the list this run filled, the instance that arrMoreApp holds
                        // until a later run replaces it.
                        return arrMoreApp;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<MoreApp> apps) {
                        super.onPostExecute(apps);
                        Log.e("list_app_regex_moreapp", "" + apps);
                        if (apps.isEmpty()) {
                            Log.e("list_app_regex_moreapp", "empty");
                            idSplashAds = Utils.getID(SplashCustomActivity.this, "native_ads");
                            setupNativeAds(idSplashAds);
                        } else {
                            Log.e("list_app_regex_moreapp", "haveapp");
                            setupMoreApps(apps);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(this, "activity_splash_custom_more_app"));
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        findviewID();
        Log.d(TAG, "isConnected");
        // "0" means the intro has not been completed. This branch starts the SDK without the parse
        // callback, so no promoted app is loaded while the intro shows.
        if (sharedPreferencesUtil.getStatust_activityfirst().equalsIgnoreCase("0")) {
            AdConfig.setAdListener(new AdsListener() {
                @Override
                public void onLoaded(String adName) {

                }

                @Override
                public void onError(String adName, String error) {

                }

                @Override
                public void onDismissed(String adName) {

                }
            });
            App.start(this, (Utils.team), new RequestListener() {
                @Override
                public void onFinish(int code, String message) {
                    Log.d(TAG, "start_sdk_activityfirst");
                }
            });
            Log.d(TAG, "getStatust_activityfirst");

            // Hides the promo area and shows the pager and its indicator dots instead.
            rlt_total.setVisibility(View.GONE);
            vpgIntro = findViewById(ModUtils.findViewId(this,"vpg_intro"));
            pageIndicatorView = findViewById(ModUtils.findViewId(this,"pageIndicatorView"));
            pageIndicatorView.setVisibility(View.VISIBLE);
            img1 = findViewById(ModUtils.findViewId(this,"line_1"));
            img2 = findViewById(ModUtils.findViewId(this,"line_2"));
            img3 = findViewById(ModUtils.findViewId(this,"line_3"));
            MyAdapterVPG adapter = new MyAdapterVPG(SplashCustomActivity.this);
            vpgIntro.setAdapter(adapter);
            vpgIntro.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Marks the selected page's dot with cc1 and the other two with cc2; for
                    // example, position 1 gives img2 cc1 and img1 and img3 cc2. Until the first
                    // selection, the dots keep whatever the layout sets.
                    switch (position) {
                        case 0:
                            img1.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc1"));
                            img2.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            img3.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            break;
                        case 1:
                            img1.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            img2.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc1"));
                            img3.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            break;
                        case 2:
                            img1.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            img2.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc2"));
                            img3.setImageResource(ModUtils.getIdDrawable(SplashCustomActivity.this,"cc1"));
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // Shows the promo area. INVISIBLE hides the pager and dots but keeps their space in
            // the layout.
            rlt_total.setVisibility(View.VISIBLE);
            vpgIntro = findViewById(ModUtils.findViewId(this,"vpg_intro"));
            vpgIntro.setVisibility(View.INVISIBLE);
            pageIndicatorView = findViewById(ModUtils.findViewId(this,"pageIndicatorView"));
            pageIndicatorView.setVisibility(View.INVISIBLE);
            if (ModUtils.isConnected(this)) {
                Log.d(TAG, "isConnected");
                initAds(this);
                // Counts down six seconds with one-second ticks. Integer division truncates the
                // label, so 4300 ms left shows "Skip 4".
                Timer = new CountDownTimer(6000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        btn_skip.setText("Skip " + millisUntilFinished / 1000);
                        clickSkipAds = false;
                    }

                    @Override
                    public void onFinish() {
                        btn_skip.setText("Skip");
                        clickSkipAds = true;
                    }
                }.start();
            } else {
                Log.d(TAG, "error no network");
                // With no connection there is nothing to promote, so it goes straight on; finish()
                // removes this screen from the back stack.
                Intent intent = new Intent(SplashCustomActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks during the countdown are ignored because clickSkipAds is true only after
        // onFinish.
        if (v == btn_skip && clickSkipAds) {
            Intent intent = new Intent(SplashCustomActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }



    /**
     * Resolves each view by resource name through ModUtils. It must run after setContentView,
     * since findViewById searches the current content view, and it wires the skip button's click
     * to onClick.
     */
    public void findviewID() {
        rlt_layout_visi = findViewById(ModUtils.findViewId(this,"rlt_layout_visi"));
        rlt_native_ad_media = findViewById(ModUtils.findViewId(this,"rlt_native_ad_media"));

        rlt_total = findViewById(ModUtils.findViewId(this,"rlt_total"));
        btn_skip = findViewById(ModUtils.findViewId(this,"btn_skip"));
        txt_title_name_app = findViewById(ModUtils.findViewId(this,"txt_title_name_app"));
        txt_shortdes = findViewById(ModUtils.findViewId(this,"txt_shortdes"));
        icon_ads = findViewById(ModUtils.findViewId(this,"icon_ads"));
        ad_choices_container = findViewById(ModUtils.findViewId(this,"ad_choices_container"));
        btn_action_call = findViewById(ModUtils.findViewId(this,"btn_action_call"));
        imv_cover = findViewById(ModUtils.findViewId(this,"imv_cover"));
        btn_skip.setOnClickListener(this);
    }

    /**
     * Inner class, so its button handler can reach the activity's sharedPreferencesUtil,
     * startActivity and finish.
     */
    class MyAdapterVPG extends PagerAdapter {
        Context context;

        public MyAdapterVPG(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three indicator dots and the three cases in
            // instantiateItem and onPageSelected.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates with attachToRoot false and then adds the view itself, because PagerAdapter
            // expects instantiateItem to add the page and return the object that identifies it.
            ViewGroup layout = (ViewGroup) inflater.inflate(ModUtils.getIdLayout(context,"vpg_item_intro_more_app"), container, false);
            ImageView imvIntro = layout.findViewById(ModUtils.findViewId(context,"imv_intro"));
            Button okIntro = layout.findViewById(ModUtils.findViewId(context,"ok_intro"));
            okIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores "1" before leaving, so the next onCreate skips the intro and takes
                    // the promo path.
                    sharedPreferencesUtil.setStatust_activityfirst("1");

                    Intent intent = new Intent(SplashCustomActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // Hidden by default and shown only for position 2, so the intro's finish button
            // appears only on the last page.
            okIntro.setVisibility(View.GONE);

            switch (position) {
                case 0:
                    imvIntro.setImageResource(ModUtils.getIdDrawable(context,"intro1"));
                    break;
                case 1:
                    imvIntro.setImageResource(ModUtils.getIdDrawable(context,"intro2"));

                    break;
                case 2:
                    imvIntro.setImageResource(ModUtils.getIdDrawable(context,"intro3"));
                    okIntro.setVisibility(View.VISIBLE);

                    break;
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

    }

    /**
     * Picks one entry uniformly at random; apps must be non-empty because nextInt(0) throws
     * IllegalArgumentException. With four entries, posApp is 0 to 3. If that package is already
     * installed, it falls back to native ads instead of trying another entry.
     */
    public void setupMoreApps(ArrayList<MoreApp> apps) {
        Random random = new Random();
        int posApp = random.nextInt(apps.size());
        Log.e("list_app_regex_moreapp", " : " + posApp);
        if (!Common.checkInstalled(apps.get(posApp).getPkm(), this)) {
            Log.e("list_app_regex_moreapp", "" + posApp);
            txt_title_name_app.setText(apps.get(posApp).getName());
            txt_shortdes.setText(apps.get(posApp).getDes());
            // Picasso loads the banner and icon asynchronously, so the images appear after the
            // text is set.
            Picasso.with(this)
                    .load(apps.get(posApp).getLinkBanner())
                    .into(imv_cover);
            Picasso.with(this)
                    .load(apps.get(posApp).getLinkIcon())
                    .into(icon_ads);
            btn_action_call.setText("Install Now");
            btn_action_call.setVisibility(View.VISIBLE);
            imv_cover.setVisibility(View.VISIBLE);
            // Hides rlt_layout_visi once the promo card is filled.
            rlt_layout_visi.setVisibility(View.GONE);
            btn_action_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogConfig.trackEvent("click_more_app");
                    // posApp and apps are captured here, so the click opens the same app whose
                    // details are shown on screen.
                    ModUtils.launchToMaketAppPro(SplashCustomActivity.this, apps.get(posApp).getPkm());
                }
            });
        } else {
            // Same fallback as the empty-list case in onPostExecute.
            idSplashAds = Utils.getID(SplashCustomActivity.this, "native_ads");
            setupNativeAds(idSplashAds);
        }

    }
}
