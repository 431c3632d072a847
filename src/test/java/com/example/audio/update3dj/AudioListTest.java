/*
 * Drives the audio list screen under Robolectric, with MediaStoreProvider registered under the
 * "media" authority. setUp writes real 2 s click-track WAV files and inserts a MediaStore row for
 * each into the external or internal volume. It also registers each path with ShadowMediaPlayer so
 * a MediaPlayer can prepare it. open builds the activity, either plainly or in pick mode. list
 * waits for a fragment's load to arrive, then lays the RecyclerView out so that row and names can
 * reach bound view holders.
 */
package com.example.audio.update3dj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.stub.MediaStoreProvider;
import com.lordavia.testutil.TestAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio list screen, driven as the console and the settings open it. Fixture: a.wav, b.mp3, c.ogg,
 * d.m4a (in both volumes), a recording and a row whose file is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {
    /**
     * Filled by the create listener in the order players are created, across every activity a test
     * opens. players.get(0) is therefore the first preview of the test, and players.get(1) the
     * next.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private File a, b, d, rec;

    @Before
    public void setUp() throws IOException {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        Uri ext = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, in = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        a = add(ext, "a.wav", "Band", 100);
        b = add(ext, "b.mp3", "Band", 300);
        add(ext, "c.ogg", "Band", 200);
        // The row stays in the provider while its file is deleted. The first test expects gone.mp3
        // to be absent from the list even though its DATE_ADDED of 400 would rank it second.
        add(ext, "gone.mp3", "Band", 400).delete();
        d = add(ext, "d.m4a", "ext", 250);
        // add builds the path from the name alone, so this writes over the same d.m4a file. Both
        // volumes then hold a row for one path.
        add(in, "d.m4a", "int", 260);
        // The artist is the app's own recording-artist string. The "mine" tab test expects only
        // this file there.
        rec = add(in, "rec.wav", RuntimeEnvironment.getApplication().getString(R.string.record_artist), 50);
        // Records every ShadowMediaPlayer as its MediaPlayer is created, so tests can check state
        // and data source after the UI has started a preview.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Writes a 120 bpm, 2 s click track under the files dir and inserts its row into volume with
     * DURATION 2000 and the given DATE_ADDED. It then registers the path with ShadowMediaPlayer as
     * 2000 ms long with no preparation delay. Without that registration, setting it as a data
     * source would fail.
     */
    private static File add(Uri volume, String name, String artist, long date) throws IOException {
        File file = TestAudio.clickTrack(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 120, 2);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, name);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, 2000);
        row.put(MediaStore.Audio.Media.DATE_ADDED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(volume, row);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    private static MainActivity open(String selectPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (selectPath != null) {
            // Pick mode with selectPath preselected. These are the extras the console sends when
            // it opens the list to choose a deck's track.
            intent.putExtra("EXTRA_IS_SELECT", true).putExtra("EXTRA_SELECT_AUDIO_PATH", selectPath);
        }
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // list looks them up by tag.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list of fragment "all" or "mine" once its load has arrived, laid out. */
    private static RecyclerView list(Activity activity, String tag) throws InterruptedException {
        View root = ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
        RecyclerView view = root.findViewById(R.id.recycler_view);
        // Polls up to 200 times, 10 ms apart, about 2 s in all. Each round idles the main looper
        // so a load result posted to it is delivered. The loop stops as soon as the adapter has
        // rows; an empty list only ends it at the cap.
        for (int i = 0; i < 200 && view.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The test lays the view out by hand with an exact 480 by 2000 pixel size, so the
        // RecyclerView binds holders for the rows that fit. A row outside that height has no
        // holder, and row would then throw on null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view;
    }

    /**
     * Reads every adapter position through row, so each must be bound by the layout in list.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.fileName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after the click so posted work such as dialogs, toasts and list refreshes has run
     * before the caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAllAudioOnDiskNewestFirstOnceExternalFirst() throws Exception {
        // Added before the activity opens. Its DATE_ADDED of 500 puts it first, and its upper-case
        // extension shows that the name match ignores case.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "e.MP3", "Band", 500);
        MainActivity activity = open(null);
        RecyclerView list = list(activity, "all");
        // DATE_ADDED descending: 500, 300, d.m4a at 250 or 260, 100, 50. d.m4a appears once
        // although two rows point at its file.
        assertEquals(Arrays.asList("e.MP3", "b.mp3", "d.m4a", "a.wav", "rec.wav"), names(list));
        // Position 2 is d.m4a, and its artist "ext" shows the external volume's row was the one
        // kept, not the internal "int".
        assertEquals("ext", ((TextView) row(list, 2).findViewById(R.id.artist)).getText().toString());
        // The album field holds the 2000 ms duration written as minutes and seconds.
        assertEquals("00:02", ((TextView) row(list, 2).findViewById(R.id.album)).getText().toString());
        // Outside pick mode the row's play/pause control is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.playOrPause).getVisibility());
    }

    @Test
    public void myRecordingsTabShowsOnlyTheAppsRecordings() throws Exception {
        MainActivity activity = open(null);
        click(activity.findViewById(R.id.rb_tab_mine));
        // The tab hides the "all" fragment rather than removing it; both stay findable by tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("all").isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("mine").isHidden());
        assertEquals(Arrays.asList("rec.wav"), names(list(activity, "mine")));
    }

    @Test
    public void previewStartsAndStops() throws Exception {
        RecyclerView list = list(open(null), "all");
        // Without e.MP3 the order is b.mp3, d.m4a, a.wav, rec.wav, so row 2 is a.wav. A row click
        // outside pick mode starts its preview.
        click(row(list, 2));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(a.getPath()), players.get(0).getDataSource());
        click(row(list, 2));
        // A second click on the playing row stops the preview and releases the player, which
        // leaves the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A second activity, now in pick mode with b.mp3 preselected. Its first preview is
        // players.get(1).
        list = list(open(b.getPath()), "all");
        click(row(list, 2).findViewById(R.id.playOrPause));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // The player made for d.m4a will throw on prepare, so the next preview fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(d.getPath()), new IOException("bad"));
        // Row 1 is d.m4a. Starting it first stops the running preview, then shows the cannot_play
        // toast when its own player fails.
        click(row(list, 1).findViewById(R.id.playOrPause));
        assertEquals("the other preview stops", ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_play), ShadowToast.getTextOfLatestToast());
        assertEquals("the broken player is released", ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    @Test
    public void selectionIsMarkedByPathAndOnlyAnotherRowIsReturned() throws Exception {
        // Opened as the console does for a deck whose loaded track is d.m4a, so row 1 is
        // preselected by matching its path.
        MainActivity picker = open(d.getPath());
        RecyclerView list = list(picker, "all");
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.rbSelect)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.rbSelect)).isChecked());
        // The selected row's menu button is hidden in pick mode.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.more).getVisibility());
        // Picking the already selected row does nothing, and the activity stays open.
        click(row(list, 1));
        assertFalse("the deck's own track is not picked again", picker.isFinishing());
        // Row 3 is rec.wav. Picking it sets the result with the file path as the intent data.
        click(row(list, 3));
        assertEquals(rec.getPath(), shadowOf(picker).getResultIntent().getData().getPath());
        // Relisting after the pick shows the old selection cleared.
        list = list(picker, "all");
        assertFalse("only the picked row stays checked", ((RadioButton) row(list, 1).findViewById(R.id.rbSelect)).isChecked());
    }

    @Test
    public void rowMenuDeletesAfterConfirmation() throws Exception {
        MainActivity activity = open(null);
        RecyclerView list = list(activity, "all");
        // Row 0 is b.mp3. The menu dialog's delete button opens a confirmation dialog, and the
        // negative button there cancels it.
        click(row(list, 0).findViewById(R.id.more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_file_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative));
        assertTrue(b.exists());

        click(row(list, 0).findViewById(R.id.more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_file_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The positive button deletes the file, dismisses the dialog, drops the row and shows a
        // toast naming the file.
        click(confirm.findViewById(R.id.btn_dialog_positive));
        assertFalse(b.exists());
        assertFalse(confirm.isShowing());
        // Four rows before the delete (b.mp3, d.m4a, a.wav, rec.wav), three after.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("b.mp3 deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRefreshEnds() throws Exception {
        MainActivity activity = open(null);
        list(activity, "all");
        SwipeRefreshLayout swipe = activity.getSupportFragmentManager().findFragmentByTag("all").getView()
                .findViewById(R.id.swiperefreshlayout);
        long t = SystemClock.uptimeMillis();
        // A pull from y 10 down to 600, with every event sharing down time t. The 590 px drag
        // starts a refresh when the finger lifts.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // the layout calls its listener when the spinner's View animation ends, which Robolectric does not run
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // onRefresh is called directly with no looper idle after it, so the listener must end the
        // refresh before it returns.
        assertFalse(swipe.isRefreshing());
    }
}
