/*
 * Checks the console's sample pads, which unlock only after a rating, and the recorder, which
 * writes the mix to a mono 16-bit 44.1 kHz WAV file. Each test builds MainActivity under
 * Robolectric, works its views and dialogs, and advances the main looper. For recordings, pcm()
 * reads the saved file into samples and peak() measures loudness inside a window of milliseconds.
 * loadDeckA() loads deck A, and await() waits for work that ends off the main thread. The console
 * asks ShadowMediaPlayer for durations and writes a row through the MediaStoreProvider stub.
 */
package com.valrinor.musicdj.pro3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.common.FileUtils;
import com.lordavia.common.widget.FileActionDialog;
import com.lordavia.common.widget.PromptDialog;
import com.lordavia.common.widget.RecordSaveDialog;
import com.lordavia.stub.MediaStoreProvider;
import com.lordavia.testutil.TestAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The console's sample pads and their unlock by rating, and recording the mix. */
@RunWith(RobolectricTestRunner.class)
public class PadsAndRecordTest {
    /**
     * Each lock overlay pairs with the pad at the same index in LOCKED_PADS. The first test relies
     * on this order.
     */
    private static final int[] LOCKS = {R.id.lock4, R.id.lock6, R.id.lock10, R.id.lock12};
    private static final int[] LOCKED_PADS = {R.id.pad4, R.id.pad6, R.id.pad10, R.id.pad12};

    /**
     * Runs before each test, so every activity built later already has a media provider.
     */
    @Before
    public void mediaStore() {
        // Registers the stub under the "media" authority, which MediaStore queries use, so the
        // save step can insert and read back its row.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @Test
    public void lockedPadsAskForARatingAndRatingUnlocksThem() {
        // no KEY_IS_COMMENTED yet: not rated
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < LOCKS.length; i++) {
            View lock = a.findViewById(LOCKS[i]);
            assertEquals(View.VISIBLE, lock.getVisibility());
            // The overlay's z must be at least its pad's z. If it were lower, the pad would draw
            // over it.
            assertTrue("the overlay is seen over its pad", lock.getZ() >= a.findViewById(LOCKED_PADS[i]).getZ());
        }
        View pad1 = a.findViewById(R.id.pad1);
        View pad4 = a.findViewById(R.id.pad4);
        pad4.performLongClick();
        assertFalse("a locked pad does not loop", pad4.isSelected());
        // The latest dialog is the one the long press showed.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog && prompt.isShowing());
        assertEquals(a.getString(R.string.unlock_prompt), ((TextView) prompt.findViewById(R.id.tv_dialog_title)).getText().toString());
        prompt.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lock4).getVisibility());

        pad1.performLongClick();
        assertTrue("an unlocked pad loops", pad1.isSelected());
        pad1.performClick();
        assertFalse("a tap stops the loop", pad1.isSelected());
        // The latest dialog is still the old prompt, which shows the tap opened no new dialog.
        assertSame("no prompt for an unlocked pad", prompt, ShadowDialog.getLatestDialog());

        // the store app is there: rating opens it
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
        // Resolves the store intent to a fake store package, so the rate path has an app to open.
        ResolveInfo vending = new ResolveInfo();
        vending.activityInfo = new ActivityInfo();
        vending.activityInfo.packageName = "com.android.vending";
        vending.activityInfo.name = "Store";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(store, vending);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Here a tap on a locked pad also shows a dialog, and it is a different dialog from the
        // earlier prompt.
        a.findViewById(R.id.pad12).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, rate);
        rate.findViewById(R.id.btn_dialog_positive).performClick();
        // Runs the work the click posted before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(store.getData(), opened.getData());
        for (int lock : LOCKS) {
            assertEquals("the overlays go at once", View.GONE, a.findViewById(lock).getVisibility());
        }
        pad4.performLongClick();
        assertTrue(pad4.isSelected());
        // Once the pads are unlocked, the long press opens no dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordDeckAndTwoPadsSaveUnderTypedNameThenDelete() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadDeckA(a);
        ImageButton record = a.findViewById(R.id.record);
        record.performClick();
        assertTrue("recording animates", ((AnimationDrawable) record.getDrawable()).isRunning());
        a.findViewById(R.id.playBtnA).performClick();
        a.findViewById(R.id.pad1).performClick();
        a.findViewById(R.id.pad2).performLongClick();
        // Advances the virtual clock by 1 s, so about one second of deck and pad sound is
        // recorded.
        idle(1000);
        record.performClick();
        assertFalse(record.getDrawable() instanceof AnimationDrawable);
        // Stopping the recording also ends the pad loop and the deck's play state.
        assertFalse(a.findViewById(R.id.pad2).isSelected());
        assertFalse(a.findViewById(R.id.playBtnA).isSelected());

        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof RecordSaveDialog && save.isShowing());
        File dir = FileUtils.getRecordDir(a);
        String[] recorded = dir.list();
        // Before the save dialog is answered, exactly one file exists: the recording under its
        // default name.
        assertEquals(1, recorded.length);
        EditText name = save.findViewById(R.id.et_record_name);
        assertEquals(recorded[0], name.getText().toString());
        // The default name is the record artist string plus an underscore.
        assertTrue(recorded[0].startsWith(a.getString(R.string.record_artist) + "_"));
        name.setText("my mix");
        final File saved = new File(dir, "my mix.wav");
        // the device's decoder: it reads the duration from the WAV size
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) ((saved.length() - 44) / 88.2), 0));
        save.findViewById(R.id.btn_record_save).performClick();
        // Saving ends off the main thread, so the test waits for the follow-up dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof FileActionDialog);
        // The rename leaves only the new name in the directory.
        assertArrayEquals(new String[]{"my mix.wav"}, dir.list());

        short[] pcm = pcm(saved);
        System.out.println("saved " + saved + ": " + saved.length() + " bytes, " + pcm.length * 1000 / 44100 + " ms");
        // Allows 44100 to 48509 samples, that is at least 1 s and under 1.1 s.
        assertTrue("one second of mix", pcm.length >= 44100 && pcm.length < 44100 + 4410);
        // Deck and pad1 start together, so 0–400 ms must be loud. After 500 ms the looping pad2
        // and the deck still give sound.
        assertTrue("deck and pads are in it", peak(pcm, 0, 400) > 8000 && peak(pcm, 500, 1000) > 3000);

        // Finds the media row by its file path.
        try (Cursor row = a.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(saved.getPath()),
                null, "_data = ?", new String[]{saved.getPath()}, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(a.getString(R.string.record_artist), row.getString(row.getColumnIndex("artist")));
            assertEquals("my mix.wav", row.getString(row.getColumnIndex("title")));
            assertEquals("audio/wav", row.getString(row.getColumnIndex("mime_type")));
            assertEquals(saved.length(), row.getLong(row.getColumnIndex("_size")));
            // The stored duration matches the provider's value. For example, 88,244 bytes gives
            // (88,244 − 44) / 88.2 = 1000 ms.
            assertEquals((long) ((saved.length() - 44) / 88.2), row.getLong(row.getColumnIndex("duration")));
            System.out.println("media row: " + row.getString(row.getColumnIndex("_data")) + ", artist " + row.getString(row.getColumnIndex("artist")));
        }

        Dialog saved1 = ShadowDialog.getLatestDialog();
        // The follow-up dialog names the saved file's full path.
        assertTrue(((TextView) saved1.findViewById(R.id.tv_file_message)).getText().toString().contains(saved.getPath()));
        saved1.findViewById(R.id.btn_file_delete).performClick();
        assertFalse(saved.exists());
    }

    @Test
    public void tapPlaysOnceLongPressLoopsAndCancelDiscards() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadDeckA(a); // deck A stays paused; its load follows the pads' on the engine's worker
        View record = a.findViewById(R.id.record);
        View pad1 = a.findViewById(R.id.pad1);
        View pad3 = a.findViewById(R.id.pad3);
        record.performClick();
        // A tap plays the sample once, so the pad is not shown as looping.
        pad1.performClick();
        assertFalse(pad1.isSelected());
        idle(1000);
        // The long press comes about 1 s into the recording.
        pad3.performLongClick();
        idle(1000);
        record.performClick();
        // Cancel has not been pressed yet, so the unsaved recording is still the only file in the
        // directory.
        short[] pcm = pcm(FileUtils.getRecordDir(a).listFiles()[0]);
        assertTrue("a tap plays the 0.4 s sample", peak(pcm, 0, 300) > 8000);
        // Between 450 and 1000 ms nothing plays. The tapped sample has ended, and pad3 is not yet
        // pressed.
        assertEquals("once", 0, peak(pcm, 450, 1000));
        // Pad3 was pressed at about 1000 ms, so 1500–2000 ms lies 0.5–1 s after its start, past
        // the sample's length.
        assertTrue("a long press loops past the sample's end", peak(pcm, 1500, 2000) > 8000);
        cancel();
        assertEquals("cancel deletes the recording", 0, FileUtils.getRecordDir(a).list().length);
    }

    /**
     * Expects the save dialog on top. Its cancel button must dismiss it.
     */
    private static void cancel() {
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof RecordSaveDialog && save.isShowing());
        save.findViewById(R.id.btn_record_cancel).performClick();
        assertFalse(save.isShowing());
    }

    /** With no track, play opens the audio list; its result loads the deck. */
    private static void loadDeckA(MainActivity a) throws Exception {
        // Writes the test track into the cache directory before the deck asks for it.
        File track = TestAudio.clickTrack(new File(a.getCacheDir(), "track.wav"), 120, 4);
        a.findViewById(R.id.playBtnA).performClick();
        // Hands the activity the result of the audio list launch, with the track's file Uri.
        shadowOf(a).receiveResult(new Intent(a, com.example.audio.update3dj.MainActivity.class),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        // A visible time label for deck A marks the load as done.
        await(() -> a.findViewById(R.id.timeA).getVisibility() == View.VISIBLE);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due on the way.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Tries up to 500 times, each a 20 ms real sleep and then a run of the due main-looper tasks.
     * That is about 10 s before the final assert fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The samples of a mono 16-bit 44.1 kHz WAV, after checking its header. */
    private static short[] pcm(File wav) throws Exception {
        // The reads use little-endian order. The short view made below keeps the same order.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(b.array(), 8, 4, "US-ASCII"));
        // Offset 22 of a WAV header is the channel count, and offset 24 is the sample rate.
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        // The data size at offset 40 must equal everything after byte 44. So the data chunk
        // follows a 44-byte header with nothing after it.
        assertEquals(b.capacity() - 44, b.getInt(40));
        // Two bytes per sample. For example, 88,200 data bytes gives 44,100 samples.
        short[] s = new short[b.getInt(40) / 2];
        b.position(44);
        b.asShortBuffer().get(s);
        return s;
    }

    /**
     * Turns milliseconds into sample indexes at 44.1 samples per ms. For example, 450 ms gives
     * index 19845. The end is cut to the array's length, so a window past the end returns 0.
     */
    private static int peak(short[] pcm, int fromMs, int toMs) {
        int peak = 0;
        for (int i = fromMs * 441 / 10; i < Math.min(pcm.length, toMs * 441 / 10); i++) {
            peak = Math.max(peak, Math.abs(pcm[i]));
        }
        return peak;
    }
}
