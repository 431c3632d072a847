/*
 * Walks the launch path end to end: the launcher's three-page intro, its OK button on the last
 * page, the splash that goes on to the console when no ad arrives, and the console opening with
 * both decks empty. Each screen is built from the intent the one before it started, so the chain
 * follows the app's own navigation. A second launcher start then checks that the intro is not
 * shown again.
 */
package com.valrinor.musicdj;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.common.widget.FullWaveFormView;
import com.valrinor.musicdj.pro3d.MainActivity;
import com.valrinor.musicdj.pro3d.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cpp.smartapp.promote.dj3d.SplashCustomActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's intro, OK on its last page, the ad splash, the DJ console.
 * Also the README's start command: it prints each screen as it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntroSplashThenConsole() throws Exception {
        SplashCustomActivity launcher = Robolectric.buildActivity(SplashCustomActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("opened: " + launcher.getClass().getName() + " (intro)");
        ViewPager pager = launcher.findViewById(R.id.vpg_intro);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the last page without smooth scrolling. The idle lets the pager create
        // that page's views.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View ok = null;
        // The pager keeps neighbouring pages as children, each with its own ok_intro. The loop
        // keeps the visible one, which the last page shows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.ok_intro);
            if (candidate.getVisibility() == View.VISIBLE) {
                ok = candidate;
            }
        }
        assertNotNull("OK shows on the last page", ok);
        ok.performClick();
        // Pops the intent the OK click started, which is used to build the next activity.
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        System.out.println("opened: " + splash.getClass().getName() + " (ad splash, no ad comes)");
        Intent toConsole = null;
        // Up to 50 rounds, each sleeping 20 ms in real time and advancing the looper clock by 100
        // ms, so work waiting on either clock can finish. That comes to about 5 s of looper time.
        for (int i = 0; i < 50 && toConsole == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            toConsole = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash moves on when no ad comes", toConsole);
        assertEquals(MainActivity.class.getName(), toConsole.getComponent().getClassName());

        MainActivity console = Robolectric.buildActivity(MainActivity.class, toConsole).setup().get();
        System.out.println("opened: " + console.getClass().getName() + " (DJ console)");
        assertFalse(console.isFinishing());
        // No track has been picked yet, so neither deck's full waveform has data.
        assertFalse(((FullWaveFormView) console.findViewById(R.id.waveViewA)).hasWaveData());
        assertFalse(((FullWaveFormView) console.findViewById(R.id.waveViewB)).hasWaveData());

        // a later start skips the intro
        SplashCustomActivity again = Robolectric.buildActivity(SplashCustomActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.vpg_intro).getVisibility());
    }
}
