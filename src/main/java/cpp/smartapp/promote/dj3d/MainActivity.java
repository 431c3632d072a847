/*
 * Shows a splash screen that promotes one app from a remotely fetched list, with a skip button
 * that stays locked during a countdown. onCreate binds the views, starts the fetch through initAds
 * and runs a 6-second timer. When the App.start listener finishes, an AsyncTask parses the JSON
 * string from Regex.MoreApp into arrMoreApp on a pool thread. Its onPostExecute then runs on the
 * UI thread and either falls back to setupNativeAds when the list is empty or shows one random
 * entry through setupMoreApps. Skip opens SplashActivity only after the timer's onFinish has set
 * clickSkipAds.
 */
package cpp.smartapp.promote.dj3d;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.build.gate.Regex;
import com.build.gate.Utils;
import com.squareup.picasso.Picasso;
import com.valrinor.musicdj.pro3d.SplashActivity;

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

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CountDownNativeActivity";
    private CountDownTimer Timer;

    private RelativeLayout rlt_layout_visi, rlt_native_ad_media, rlt_total;
    private TextView btn_skip;
    private TextView txt_title_name_app, txt_shortdes;
    private ImageView icon_ads;
    LinearLayout ad_choices_container;
    private Button btn_action_call;

    private ImageView imv_cover;


    /**
     * Stays false until the timer's onFinish sets it, so taps on skip during the countdown do
     * nothing.
     */
    boolean clickSkipAds = false;




    /**
     * Shared by all instances and replaced by initAds with a new list before each parse, so it
     * holds only the latest list.
     */
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    /**
     * moreapp keeps the raw JSON string from the latest parse, and idSplashAds is set from
     * Utils.getID just before each native-ad fallback; both are static and shared across
     * instances.
     */
    public static String moreapp = "";
    public static String idSplashAds = "";
    /**
     * Resolves each view through ModUtils.findViewId by its resource name instead of R.id
     * constants. It must run after setContentView, since findViewById searches the current content
     * view.
     */
    public void findviewID() {
        rlt_layout_visi = findViewById(ModUtils.findViewId(this, "rlt_layout_visi"));
        rlt_native_ad_media = findViewById(ModUtils.findViewId(this, "rlt_native_ad_media"));
        rlt_total = findViewById(ModUtils.findViewId(this, "rlt_total"));

        btn_skip = findViewById(ModUtils.findViewId(this, "btn_skip"));

        // banner native
        txt_title_name_app = findViewById(ModUtils.findViewId(this, "txt_title_name_app"));
        txt_shortdes = findViewById(ModUtils.findViewId(this, "txt_shortdes"));
        icon_ads = findViewById(ModUtils.findViewId(this, "icon_ads"));
        ad_choices_container = findViewById(ModUtils.findViewId(this, "ad_choices_container"));
        btn_action_call = findViewById(ModUtils.findViewId(this, "btn_action_call"));

        imv_cover = findViewById(ModUtils.findViewId(this, "imv_cover"));


        // Only skip uses this activity as its listener; the install button gets its own listener
        // in setupMoreApps.
        btn_skip.setOnClickListener(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before findviewID, or the lookups find no views and
        // btn_skip.setOnClickListener fails.
        setContentView(R.layout.include_splash_more_app_ads);


        findviewID();
        // Returns at once; the app list arrives later through callbacks, so the promoted content
        // can appear after the countdown has started.
        initAds(this);
        // Skip is unlocked once the 6-second countdown ends, as on SplashCustomActivity.
        Timer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 4200 ms left shows "Skip 4".
                btn_skip.setText("Skip " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                btn_skip.setText("Skip");
                clickSkipAds = true;
            }
        }.start();
    }
    /**
     * apps must not be empty, since nextInt throws on a bound of 0. initAds calls this only
     * with a non-empty list.
     */
    public void setupMoreApps(final ArrayList<MoreApp> apps){

        Random random = new Random();
        // Gives a value from 0 to size - 1; with 3 apps that is 0, 1 or 2. It is final so the
        // click listener below refers to the same entry that was shown.
        final int posApp = random.nextInt(apps.size());


        Log.e("list_app_regex_moreapp", " : "+posApp );
        // An installed pick is not replaced by another entry; control goes straight to the
        // native-ad branch instead.
        if(!Common.checkInstalled(apps.get(posApp).getPkm(),MainActivity.this)){
            Log.e("list_app_regex_moreapp", ""+posApp );
            txt_title_name_app.setText(apps.get(posApp).getName());
            txt_shortdes.setText(apps.get(posApp).getDes());
            // Picasso loads the banner and icon asynchronously, so the images can appear after the
            // text is set.
            Picasso.with(MainActivity.this).load(apps.get(posApp).getLinkBanner()).into(imv_cover);
            Picasso.with(this).load(apps.get(posApp).getLinkIcon()).into(icon_ads);

            btn_action_call.setText("Install Now");
            btn_action_call.setVisibility(View.VISIBLE);

            imv_cover.setVisibility(View.VISIBLE);
            // Hides rlt_layout_visi and shows the cover image in its place.
            rlt_layout_visi.setVisibility(View.GONE);

            btn_action_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the package name of the app on screen, because the listener captured
                    // posApp.
                    ModUtils.launchToMaketAppPro(MainActivity.this , apps.get(posApp).getPkm());
                }
            });
        } else{
            // Takes the same fallback as an empty list in onPostExecute.
            idSplashAds = Utils.getID(MainActivity.this, "native_ads");
            setupNativeAds("YOUR_PLACEMENT_ID");
        }

    }
    public void initAds(final Activity activity){
        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onLoaded(String s) {

            }

            @Override
            public void onError(String s, String s1) {

            }

            @Override
            public void onDismissed(String s) {

            }
        });
        // onFinish ignores statusCode and message, so the parse runs whatever the request
        // reported.
        App.start(activity, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int statusCode, String message) {

                // THREAD_POOL_EXECUTOR runs Regex.MoreApp and the JSON parse off the UI thread,
                // and onPostExecute returns to the UI thread before any view is touched.
                new AsyncTask<Void, Void, ArrayList<MoreApp>>(){
                    @Override
                    protected ArrayList<MoreApp> doInBackground(Void... params) {
                        if (arrMoreApp != null) {
                            arrMoreApp = new ArrayList<>();
                            Log.e("list_app_regex_moreapp", "" + Regex.MoreApp(activity));
                            moreapp = Regex.MoreApp(activity);
                            Log.e("list_app_more_app", "" + moreapp);
                            try {
                                // A JSONException ends the loop but keeps earlier entries: if the
                                // third object lacks "name", the first two stay in the list.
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

                                    // The constructor takes the fields in a different order from
                                    // the reads above: package, icon, info, url as banner, then
                                    // name.
                                    arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner, nameApp));
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Returns the list this run filled; a later run fills a new one, so this
                        // result stays as it was shown.
                        return arrMoreApp;
                    }
                    @Override
                    protected void onPostExecute(final ArrayList<MoreApp> apps) {
                        super.onPostExecute(apps);
                        Log.e("list_app_regex_moreapp", ""+apps );
                        // Covers both an empty JSON array and a parse that failed on its first
                        // element.
                        if(apps.isEmpty()){
                            Log.e("list_app_regex_moreapp", "empty");

                            idSplashAds = Utils.getID(MainActivity.this, "native_ads");
                            setupNativeAds("YOUR_PLACEMENT_ID");
                        }else{
                            Log.e("list_app_regex_moreapp", "haveapp");
                            // The list is non-empty here, which setupMoreApps needs for its
                            // nextInt bound.
                            setupMoreApps(apps);
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }
    public void setupNativeAds(String splashId)
    {

    }
    @Override
    public void onClick(View v) {
        // Skip acts only once clickSkipAds is true. It starts SplashActivity and finishes this one.
        if (v == btn_skip && clickSkipAds) {
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
