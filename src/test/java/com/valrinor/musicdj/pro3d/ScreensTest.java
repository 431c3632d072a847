/*
 * Drives the settings screen, the video list and detail, the crop screen, the rate and message
 * dialogs, the console's exit and the splash under Robolectric, and checks the intents and results
 * they give. All tests share the application context, which is used for files and the
 * "PRE_DEFAULT" preferences. installStore() makes market: links resolve to a store activity, so
 * those clicks start a store intent. next() pops started intents one at a time in order, so each
 * check must follow its click in the same order. waitFor() handles screens that load off the main
 * thread.
 */
package com.valrinor.musicdj.pro3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.inap.unust.intertialadsexitloadingandmoreapp.WallActivity;
import com.lordavia.audiofitplus.adapter.VideoListAdapter;
import com.lordavia.audiofitplus.fragment.ShareDialogFragment;
import com.lordavia.common.FileUtils;
import com.lordavia.common.dialog.RateAdDialog;
import com.lordavia.common.widget.MessageAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cpp.smartapp.promote.modder.DialogExitNativeAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, videos, crop, the rate and message dialogs, the console's exit and the ad splash's back key. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String PKG = "com.dj.mixer.djstudio.musicmixer";
    /**
     * The application context. It serves prefs(), installStore() and the file helpers, so files
     * and preferences are shared with the activities under test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs only the tasks already due, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 150 times, each a 20 ms real sleep and 50 ms of looper time. That is about 3 s
     * real and 7.5 s virtual before the final assert fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Removes the next started intent from the activity's queue and returns it, or null when the
     * queue is empty.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Adds a store activity with an ACTION_VIEW filter for the market scheme. Without it, market:
     * intents resolve to nothing.
     */
    private void installStore() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * Uses up one started intent. Any intents left in the queue from earlier clicks would shift
     * every later check.
     */
    private static void assertStore(Activity a, String uri) {
        Intent intent = next(a);
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(uri, intent.getDataString());
    }

    /**
     * Runs the looper first, so the dialog's fragment transaction is committed before the lookup
     * by tag.
     */
    private static ShareDialogFragment shareDialog(FragmentActivity a) {
        idle();
        return (ShareDialogFragment) a.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsRowsOpenStoreShareAndLists() throws Exception {
        installStore();
        // Written before the activity is built, so the screen opens in the purchased state.
        prefs().edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Purchased", ((TextView) s.findViewById(R.id.tv_remove_ad)).getText().toString());
        assertFalse(s.findViewById(R.id.ll_remove_ad).isClickable());
        assertEquals("", ((TextView) s.findViewById(R.id.tv_remove_logo)).getText().toString());

        s.findViewById(R.id.tv_comment).performClick();
        assertStore(s, "market://details?id=" + PKG);
        // The comment row records the rating, as the console's rate dialog does.
        assertTrue(prefs().getBoolean("KEY_IS_COMMENTED", false));
        s.findViewById(R.id.tv_advice_problem).performClick();
        assertStore(s, "market://details?id=" + PKG + ".pro2");
        s.findViewById(R.id.llPGetPro).performClick();
        // Get-pro shows a confirm dialog first. Only its positive button opens the pro2 page.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(confirm.isShowing());
        assertStore(s, "market://details?id=" + PKG + ".pro2");
        s.findViewById(R.id.tv_moreapp).performClick();
        assertStore(s, "market://search?q=pub:ExampleDeveloper");

        s.findViewById(R.id.tv_shareapp).performClick();
        GridView grid = shareDialog(s).getView().findViewById(R.id.grid_view);
        // The share dialog lists four targets.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 0); // Twitter, not installed: the chooser
        Intent chooser = next(s);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + PKG));

        s.findViewById(R.id.tv_audios).performClick();
        assertEquals(com.example.audio.update3dj.MainActivity.class.getName(), next(s).getComponent().getClassName());
        s.findViewById(R.id.tv_videos).performClick();
        assertEquals(VideoListActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void videoListOpensSharesAndDeletes() throws Exception {
        File dir = new File(FileUtils.getSaveDir(app));
        File older = new File(dir, "a.mp4");
        File newer = new File(dir, "b.mp4");
        // Three empty files are made. Only the two .mp4 files should be listed.
        for (File f : new File[] {older, newer, new File(dir, "notes.txt")}) {
            new FileOutputStream(f).close();
        }
        // b.mp4 gets the later time, so it must be listed first.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The RecyclerView makes child rows only after a measure and layout. Without them
        // getChildAt returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());

        rows.getChildAt(0).performClick();
        Intent play = next(list);
        assertEquals(newer.getPath(), play.getStringExtra("EXTRA_VIDEO_PATH"));
        // Builds the detail screen with the very intent the list started.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, play).setup().get();
        assertEquals(newer.getPath(), shadowOf((VideoView) detail.findViewById(R.id.video_view)).getVideoPath());

        rows.getChildAt(0).findViewById(R.id.ivShare).performClick();
        assertEquals(newer.getPath(), shareDialog(list).getArguments().getString("ARGS_SHARE_VIDEO_PATH"));

        // Deletes the older row, at index 1, after confirming in the dialog.
        rows.getChildAt(1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(older.exists());
        assertEquals(1, rows.getAdapter().getItemCount());
        // The adapter drops the deleted entry at once, leaving only the newer file.
        assertEquals(newer.getPath(), ((VideoListAdapter) rows.getAdapter()).getItem(0).getPath());
    }

    /**
     * Writes a w × h PNG of one color into the save directory and returns the file.
     */
    private File image(String name, int w, int h) throws Exception {
        File file = new File(FileUtils.getSaveDir(app), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Opens the crop screen as the gallery would: with a content Uri (the app's FileProvider). */
    private CropImageActivity crop(File file) throws Exception {
        // The Uri comes from the app's FileProvider authority, so the activity gets a content Uri,
        // not a file path.
        Uri uri = FileProvider.getUriForFile(app, PKG + ".fileprovider", file);
        CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(app, CropImageActivity.class).setData(uri)).setup().get();
        // Ends when either outcome shows: a failed load finishes the activity, and a good load
        // shows the button row.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.buttonLayout).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Confirms the crop and returns the result's size. inJustDecodeBounds fills only outWidth and
     * outHeight.
     */
    private static BitmapFactory.Options cropResult(CropImageActivity a) throws Exception {
        a.findViewById(R.id.buttonYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        String path = shadowOf(a).getResultIntent().getStringExtra("EXTRA_CROP_RESULT");
        BitmapFactory.decodeFile(path, size);
        byte[] head = new byte[2];
        // Reads the first two bytes of the result to check the JPEG start marker.
        new java.io.FileInputStream(path).read(head);
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF)); // JPEG
        return size;
    }

    @Test
    public void cropYesReturnsJpegNoCancels() throws Exception {
        File photo = image("photo.png", 800, 600);
        BitmapFactory.Options size = cropResult(crop(photo));
        // An 800 × 600 source comes back as 320 × 240, each side scaled by 0.4, so the 4:3 shape
        // is kept.
        assertEquals(320, size.outWidth);
        assertEquals(240, size.outHeight);

        CropImageActivity again = crop(photo);
        again.findViewById(R.id.buttonNo).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

        // A path with no file behind it finishes the activity and shows the load-failed toast.
        CropImageActivity missing = crop(new File(FileUtils.getSaveDir(app), "missing.png"));
        assertTrue(missing.isFinishing());
        assertEquals(app.getString(R.string.image_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAndMessageDialogs() throws Exception {
        installStore();
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RateAdDialog rate = new RateAdDialog();
        // Shown through the framework fragment manager, not the support one.
        rate.show(host.getFragmentManager(), "rate");
        idle();
        assertEquals(View.VISIBLE, rate.getView().findViewById(R.id.rate_prompt_layout).getVisibility());
        rate.getView().findViewById(R.id.btn_sure).performClick();
        assertStore(host, "market://details?id=" + PKG);
        // Runs the looper so the dismissal commits before isAdded() is checked.
        idle();
        assertFalse(rate.isAdded());

        // A second dialog opened after the first was confirmed hides the sure button, the prompt
        // and the ad view.
        RateAdDialog rated = new RateAdDialog();
        rated.show(host.getFragmentManager(), "rated");
        idle();
        assertEquals(View.GONE, rated.getView().findViewById(R.id.btn_sure).getVisibility());
        assertEquals(View.GONE, rated.getView().findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(View.GONE, rated.getView().findViewById(R.id.lvAds).getVisibility()); // no ad comes
        // Cancel in this state finishes the host activity.
        rated.getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(host.isFinishing());

        MessageAdDialog message = new MessageAdDialog(host);
        message.setMessage(R.string.saving);
        message.show();
        assertEquals(app.getString(R.string.saving), ((TextView) message.findViewById(R.id.message)).getText().toString());
        // The message dialog shows no ad view here.
        assertEquals(View.GONE, message.findViewById(R.id.lvAds).getVisibility());
    }

    @Test
    public void consoleBackShowsExitDialogAndWallIconOpensWall() throws Exception {
        MainActivity console = Robolectric.buildActivity(MainActivity.class).setup().get();
        console.findViewById(R.id.more_app1).performClick();
        assertEquals(WallActivity.class.getName(), next(console).getComponent().getClassName());

        // Back does not finish the console. It shows the exit dialog, and only its exit button
        // ends the activity.
        console.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DialogExitNativeAds);
        assertTrue(exit.isShowing());
        assertFalse(console.isFinishing());
        exit.findViewById(R.id.btn_exit_ads).performClick();
        assertFalse(exit.isShowing());
        assertTrue(console.isFinishing());
    }

    @Test
    public void adSplashSwallowsBack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A full back press, down then up, leaves the splash open.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        // The old default locale is kept, and the finally block restores it, so later tests keep
        // their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            // With a simplified Chinese default, the splash finishes during create.
            assertTrue("the country check closes it", Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
