/*
 * Robolectric tests of the promotion splash shown on a later start. Before each test, the
 * later-start preference is stored and a connected Wi-Fi network is simulated. A test writes a
 * JSON promotion list to a cache file and puts that file's URL in system property promo.url, which
 * Regex.MoreApp reads. It then starts the activity and pumps the main looper until the list is
 * parsed. Clicks and looper time then drive the screen: the Install intent, the skip button locked
 * during the countdown, and the hand-off to SplashActivity.
 */
package cpp.smartapp.promote.dj3d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.valrinor.musicdj.pro3d.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotion splash on later starts, offline, and dj3d.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromotionSplashTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void laterStartOnline() {
        // Runs before every test, so each one starts as a later start and online;
        // offlineGoesStraightToTheAdSplash then overrides only the connection.
        new SharedPreferencesUtil(app).setStatust_activityfirst("1");
        online(true);
    }

    @After
    public void clearSetting() {
        // System properties belong to the whole JVM and outlive a test, so clearing promo.url
        // keeps one test's list from reaching the next; with it unset, Regex.MoreApp returns "[]".
        System.clearProperty("promo.url");
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo makes the device online, while a null active network means
        // no connection at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String entry(String pkg, String name) {
        // Builds one list entry with the five keys Regex.MoreApp documents, e.g. entry("a.b", "X")
        // gives package_name "a.b", info "About X" and name "X"; icon and banner point at a path
        // that does not exist.
        return "{\"package_name\":\"" + pkg + "\",\"info\":\"About " + name + "\",\"icon\":\"file:///nowhere/icon.png\","
                + "\"url\":\"file:///nowhere/banner.png\",\"name\":\"" + name + "\"}";
    }

    private void promotionList(String json) throws Exception {
        File file = new File(app.getCacheDir(), "promo.json");
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.getBytes("UTF-8"));
        out.close();
        // toURI() yields a file: URL, which new URL(...).openStream() in Regex.MoreApp can open.
        System.setProperty("promo.url", file.toURI().toString());
    }

    /** Starts the screen and waits (without letting the countdown run) until the list is parsed. */
    private SplashCustomActivity start() throws Exception {
        // moreapp is static and survives between tests, so it is reset first; a value left over
        // from an earlier test would end the wait below at once.
        SplashCustomActivity.moreapp = "";
        SplashCustomActivity a = Robolectric.buildActivity(SplashCustomActivity.class).setup().get();
        // Up to 100 rounds of 20 ms. Sleeping gives work off the main thread real time, while
        // idle() runs only main-looper tasks already due, so the countdown's clock is never
        // advanced.
        for (int i = 0; i < 100 && SplashCustomActivity.moreapp.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Twenty more rounds of about 400 ms give the screen time to fill its views from the
        // parsed list before anything is asserted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void promotesAnAppThenSkipAfterCountdown() throws Exception {
        promotionList("[" + entry("com.example.promoted", "Promoted") + "]");
        SplashCustomActivity a = start();
        TextView skip = a.findViewById(R.id.btn_skip);
        // Either 5 or 6 seconds left is accepted, because how many ticks have run by this point is
        // not pinned down.
        assertTrue(skip.getText().toString().matches("Skip [56]"));
        assertEquals("Promoted", ((TextView) a.findViewById(R.id.txt_title_name_app)).getText().toString());
        assertEquals("About Promoted", ((TextView) a.findViewById(R.id.txt_shortdes)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imv_cover).getVisibility());
        TextView install = a.findViewById(R.id.btn_action_call);
        assertEquals("Install Now", install.getText().toString());
        install.performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.example.promoted"));

        skip.performClick(); // locked during the countdown
        assertNull(shadowOf(a).getNextStartedActivity());
        // Advancing the looper clock by 3 s takes 5 or 6 down to 2 or 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(skip.getText().toString().matches("Skip [23]"));
        skip.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Four more seconds (7 in all) end the countdown, so the label drops its number and the
        // next click starts SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void badEntryEndsTheListAndAnInstalledAppIsNotPromoted() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The list is: installed, then an entry with only package_name, then "Other". Only the
        // first entry is expected in arrMoreApp, so the bad entry stops parsing and "Other" is
        // never reached. The installed app is not shown as a promotion: no Install button and an
        // empty title.
        promotionList("[" + entry("com.example.installed", "Installed") + ",{\"package_name\":\"com.example.bad\"},"
                + entry("com.example.other", "Other") + "]");
        SplashCustomActivity a = start();
        assertEquals(1, SplashCustomActivity.arrMoreApp.size());
        assertEquals("com.example.installed", SplashCustomActivity.arrMoreApp.get(0).getPkm());
        assertEquals(View.GONE, a.findViewById(R.id.btn_action_call).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlt_layout_visi).getVisibility());
        assertEquals("", ((TextView) a.findViewById(R.id.txt_title_name_app)).getText().toString());
    }

    @Test
    public void offlineGoesStraightToTheAdSplash() {
        online(false);
        // No wait loop is needed: offline, the hand-off to SplashActivity is expected during setup
        // itself.
        SplashCustomActivity a = Robolectric.buildActivity(SplashCustomActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dj3dMainActivityPromotesAnAppThenSkipAfterCountdown() throws Exception {
        promotionList("[" + entry("com.example.promoted", "Promoted") + "]");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = a.findViewById(R.id.txt_title_name_app);
        // Polls the title instead of moreapp, waiting up to 100 rounds of 20 ms for it to become
        // non-empty.
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Promoted", title.getText().toString());
        a.findViewById(R.id.btn_skip).performClick();   // locked during the countdown
        assertNull(shadowOf(a).getNextStartedActivity());
        // Seven seconds cover the whole countdown in one step, the same total as the 3 s plus 4 s
        // in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        a.findViewById(R.id.btn_skip).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
