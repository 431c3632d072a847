/*
 * Drives the DJ console as a user would: taps and drags on platters, wave views and pads, and
 * clicks on the EQ, FX and loop controls. Each test then reads the Engine's and views' private
 * state by reflection to check the effect. Time passes only through run, which advances
 * Robolectric's main looper clock, so positions are compared against that clock. A track is loaded
 * by clicking a deck's add button and answering the picker intent the console started with a
 * generated click-track file. pick then waits until that deck's waveform has data.
 */
package com.valrinor.musicdj.pro3d;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.audiofitplus.engine.Engine;
import com.lordavia.common.widget.FullWaveFormView;
import com.lordavia.common.widget.RollWaveFormView;
import com.lordavia.testutil.TestAudio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DJ console's decks, EQ, FX, loop panels and wave views, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DeckTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * The audio list activity, compared by class name as the started intent names it.
     */
    private static final String PICKER = "com.example.audio.update3dj.MainActivity";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MainActivity a;

    @Before
    public void open() {
        // setup runs create through resume. The full waveform views must be shown so pick can poll
        // their hasWaveData.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.switchWaveSmall).performClick();     // show the full waveforms too
        run(0);
    }

    /**
     * idleFor moves the looper clock on by ms and runs everything due in that span. run(0) only
     * runs what is already due.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getDeclaredField sees only the class it is called on. For "tempoRate" the loop first climbs
     * to the class just below View, and any other inherited field would throw
     * NoSuchFieldException.
     */
    private static Object get(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (name.equals("tempoRate") && c.getSuperclass() != View.class) {
            c = c.getSuperclass();              // WaveFormView's
        }
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Engine engine() throws Exception {
        return (Engine) get(a, "engine");
    }

    /**
     * The console keeps one track id field per deck, trackIdA and trackIdB.
     */
    private long id(String deck) throws Exception {
        return (long) get(a, "trackId" + deck);
    }

    private double pos(String deck) throws Exception {
        return engine().getCurrentPosition(id(deck));
    }

    /**
     * The Engine's per-deck player object, read from its private players map by track id.
     */
    private Object player(String deck) throws Exception {
        return ((Map<?, ?>) get(engine(), "players")).get(id(deck));
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every event uses down time 0 and the current uptime. Dispatch is synchronous, so the event
     * can be recycled right after.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, DOWN, x, y);
        touch(v, UP, x, y);
    }

    /** The picker the console opened, answered with file; then waits for the deck's waveforms. */
    private void pick(File file, int wave) throws Exception {
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PICKER, picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("EXTRA_IS_SELECT", false));
        // Answers the way the picker does, with the chosen path as the result intent's data.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getPath())));
        // A wave of 0 skips the wait, for loads that are meant to fail. Otherwise the loop polls
        // up to 500 times, 20 ms apart.
        for (int i = 0; i < 500 && wave != 0 && !((FullWaveFormView) v(wave)).hasWaveData(); i++) {
            Thread.sleep(20);
            run(0);
        }
    }

    private void load(String deck, double bpm, double seconds) throws Exception {
        v(deck.equals("A") ? R.id.addMusicA : R.id.addMusicB).performClick();
        // The file is named like "A120.wav", which the title assertions then expect.
        pick(TestAudio.clickTrack(dir.newFile(deck + (int) bpm + ".wav"), bpm, seconds), deck.equals("A") ? R.id.waveViewA : R.id.waveViewB);
    }

    private double bpmLabel(int id) {
        // The sync label's first line holds the bpm.
        return Double.parseDouble(text(id).split("\n")[0]);
    }

    /** A 1 s silent MPEG-1 layer III file: 39 mono 128 kbit/s 44.1 kHz frames with empty side info. */
    private File mp3() throws Exception {
        File f = dir.newFile("quiet.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < 39; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC0;
                out.write(frame);
            }
        }
        return f;
    }

    @Test
    public void loadsWavAndMp3AndPromptsOnABadFile() throws Exception {
        load("A", 120, 4);
        assertEquals("A120.wav", text(R.id.tvTitleA));
        // Before playing, the remaining time is the whole 4 s.
        assertEquals("-00:04", text(R.id.timeA));
        assertEquals(120, bpmLabel(R.id.syncTopA), 0.5);

        // Tapping an empty platter opens the picker for that deck.
        tap(v(R.id.playB), 50, 50);                 // empty platter
        pick(mp3(), R.id.waveViewB);
        assertEquals("quiet.mp3", text(R.id.tvTitleB));
        assertEquals(1018, engine().getDurationMs(id("B")));
        assertTrue(((RollWaveFormView) v(R.id.rollWaveViewB)).hasWaveData());

        File bad = dir.newFile("bad.wav");
        // Starts like a WAV file but holds no valid chunks, so loading it fails.
        Files.write(bad.toPath(), "RIFF....WAVEnot audio".getBytes());
        v(R.id.addMusicA).performClick();
        pick(bad, 0);
        // The error dialog arrives asynchronously, so it is polled for up to 200 × 20 ms.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            run(0);
        }
        // The error dialog's negative button reopens the picker.
        Button again = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative);
        again.performClick();
        assertEquals(PICKER, shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        v(R.id.playBtnB).performClick();            // a playing deck, then a file that is gone
        v(R.id.addMusicB).performClick();
        pick(new File(dir.getRoot(), "gone.wav"), 0);
        // Every player is checked, including deck A's.
        for (Object player : ((Map<?, ?>) get(engine(), "players")).values()) {
            assertFalse("the failed load stops the deck's old track", (boolean) get(player, "playing"));
        }
    }

    @Test
    public void playPauseFollowsTheEngineAndEofResets() throws Exception {
        load("A", 120, 3);
        v(R.id.playBtnA).performClick();
        // With 1000 ms of looper time, the engine position moves 1000 ms.
        run(1000);
        FullWaveFormView wave = v(R.id.waveViewA);
        assertEquals(1000, pos("A"), 1);
        assertEquals(pos("A"), wave.getPlayPosition(), 100);
        // The platter turns one degree per 10 ms played: 1000 ms is 100 degrees, within 10.
        assertEquals(pos("A") / 10, (float) get(v(R.id.playA), "degree"), 10);
        // 3 s track with 1 s played leaves "-00:02".
        assertEquals("-00:02", text(R.id.timeA));
        tap(v(R.id.playA), 50, 50);                 // the platter pauses
        run(500);
        assertEquals(1000, pos("A"), 1);
        tap(v(R.id.playA), 50, 50);
        // 1000 + 2500 runs past the 3 s end. At end of file the deck stops and the button
        // deselects, and the position, wave and time label reset to the start.
        run(2500);
        assertFalse(v(R.id.playBtnA).isSelected());
        assertEquals(0, pos("A"), 0);
        assertEquals(0, wave.getPlayPosition(), 0);
        assertEquals("-00:03", text(R.id.timeA));
    }

    @Test
    public void waveTouchSeeksAndThePlatterJogs() throws Exception {
        load("A", 120, 4);
        FullWaveFormView wave = v(R.id.waveViewA);
        touch(wave, DOWN, 40, 5);
        touch(wave, UP, 40, 5);
        // Wave columns run at getFps per second, so a touch at x 40 seeks to 40000 / fps ms.
        assertEquals(40 * 1000 / wave.getFps(), pos("A"), 0.01);
        View platter = v(R.id.playA);
        // The drag path is a circle around the platter's centre at 80% of its smaller half-size.
        float cx = platter.getWidth() / 2f, cy = platter.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        v(R.id.playBtnA).performClick();            // a playing deck is held while it is turned
        double start = pos("A");
        // Ten points from 0° to 90° in 10° steps, the first a DOWN. Screen y grows downward, so a
        // rising angle turns clockwise.
        for (int deg = 0; deg <= 90; deg += 10) {
            touch(platter, deg == 0 ? DOWN : MOVE,
                    cx + r * (float) Math.cos(Math.toRadians(deg)), cy + r * (float) Math.sin(Math.toRadians(deg)));
        }
        assertEquals(start + 900, pos("A"), 10);    // clockwise: forward, 10 ms a degree
        touch(platter, UP, cx, cy + r);
        double released = pos("A");
        // On release the position equals the platter's angle × 10 ms.
        assertEquals((float) get(platter, "degree") * 10, released, 0.01);
        run(90);
        assertEquals("held until the console's seek 100 ms later resumes it", released, pos("A"), 0.01);
        run(1010);
        // After the 1010 ms run, about 1000 ms has played from the release point, within 60.
        assertEquals("nothing is played twice", released + 1000, pos("A"), 60);
    }

    @Test
    public void cueAndHotCues() throws Exception {
        load("A", 120, 4);
        View cue = v(R.id.cueA);
        tap(cue, 5, 5);                             // stopped: sets the cue at 0
        // Seeks away from the cue so that holding it shows the jump back.
        tap(v(R.id.waveViewA), 60, 5);
        touch(cue, DOWN, 5, 5);  // held: plays from the cue
        run(500);
        assertEquals(500, pos("A"), 1);
        touch(cue, UP, 5, 5);
        // Releasing the held cue pauses where it is, so the position stays at 500.
        run(300);
        assertEquals(500, pos("A"), 1);

        View layout = v(R.id.layout_loop_a), hot = layout.findViewById(R.id.cue1);
        tap(hot, 5, 5);                             // stores 500
        assertTrue(hot.isSelected());
        // Seeks again before the hot cue is held.
        tap(v(R.id.waveViewA), 80, 5);
        touch(hot, DOWN, 5, 5);
        run(200);
        // Holding the hot cue jumps to its stored 500 and plays: 500 + 200 = 700.
        assertEquals(700, pos("A"), 1);
        touch(hot, UP, 5, 5);    // back to paused, as it was
        run(200);
        assertEquals(700, pos("A"), 20);            // a button's state change runs Robolectric's clock by a frame
        // The wave view's markers map, keyed by cue number, holds hot cue 1 at 500.0.
        Map<?, ?> marks = (Map<?, ?>) get(v(R.id.waveViewA), "markers");
        assertEquals(500.0, marks.get(1));
        layout.findViewById(R.id.btnClear).performClick();
        // After btnClear, a tap on the hot cue leaves it unselected and removes its marker, so
        // only key 0 is left.
        tap(hot, 5, 5);
        assertFalse(hot.isSelected());
        assertEquals("[0]", marks.keySet().toString());
    }

    @Test
    public void tempoSliderSyncAndReset() throws Exception {
        load("A", 120, 4);
        load("B", 110, 4);
        SeekBar tempo = v(R.id.tempoASeekBar);
        // A tap a quarter of the way down the bar gives progress 750. Reset later brings it back
        // to the centre, 500.
        tap(tempo, 5, tempo.getHeight() / 4f);
        assertEquals(750, tempo.getProgress());
        v(R.id.playBtnA).performClick();
        run(1000);
        // At progress 750, 1000 ms of looper time plays 1160 ms, a rate of 1.16.
        assertEquals(1160, pos("A"), 1);
        // Sync sets deck A's label and current bpm to B's analysed bpm. It also sets the rolling
        // view's tempoRate to bpmB / bpmA, about 110 / 120.
        v(R.id.syncTopA).performClick();
        run(10);
        double bpmB = engine().getBpm(id("B"));
        assertEquals(bpmB, bpmLabel(R.id.syncTopA), 0.05);
        assertEquals(bpmB, engine().getCurrentBpm(id("A")), 0.05);
        assertEquals(bpmB / engine().getBpm(id("A")), (double) get(v(R.id.rollWaveViewA), "tempoRate"), 1e-3);
        // A long click resets: progress 500, player tempo 1 and A's own bpm on the label.
        v(R.id.syncTopA).performLongClick();
        run(10);
        assertEquals(500, tempo.getProgress());
        assertEquals(1, (double) get(player("A"), "tempo"), 0);
        assertEquals(engine().getBpm(id("A")), bpmLabel(R.id.syncTopA), 0.05);
    }

    @Test
    public void eqVolumeAndCrossfaderShapeTheMix() throws Exception {
        load("A", 120, 6);
        v(R.id.eq).performClick();
        run(0);
        File out = dir.newFile("mix.wav");
        // The engine's output goes to a WAV file. The loop below reads it from byte 44, after the
        // header.
        engine().startRecord(out.getPath());
        v(R.id.playBtnA).performClick();
        View eq = v(R.id.layout_eq_a), vol = eq.findViewById(R.id.volSeekBar), mid = eq.findViewById(R.id.eqMidSeekBar);
        run(500);
        // Four 500 ms phases follow: full volume, volume at the bottom, the crossfader fully on
        // the empty deck B, and the mid EQ at the bottom.
        tap(vol, 5, vol.getHeight());               // volume 0
        run(500);
        tap(vol, 5, 0);
        ((SeekBar) v(R.id.volABSeekBar)).setProgress(1000);   // crossfader: deck B only
        // Deck A's volume is back at the top, but the crossfader shuts A out.
        run(500);
        ((SeekBar) v(R.id.volABSeekBar)).setProgress(500);
        tap(mid, 5, mid.getHeight());               // the 1 kHz clicks are in the mid band
        run(500);
        engine().stopRecord();
        byte[] wav = Files.readAllBytes(out.toPath());
        int[] peak = new int[4];
        // Splits the first 4 × 44100 bytes after the header into four windows, one per phase, and
        // keeps the largest absolute sample in each.
        for (int i = 44; i + 1 < wav.length && (i - 44) / 44100 < 4; i += 2) {
            // Little-endian: the low byte is masked to unsigned, and the short cast keeps the high
            // byte's sign.
            int s = Math.abs((short) ((wav[i] & 0xFF) | wav[i + 1] << 8));
            peak[(i - 44) / 44100] = Math.max(peak[(i - 44) / 44100], s);
        }
        assertTrue(peak[0] > 15000);
        assertEquals(0, peak[1]);
        assertEquals(0, peak[2]);
        assertTrue(peak[0] + " " + peak[3], peak[3] < peak[0] / 2);
        ((SeekBar) mid).setProgress(510);
        // eq[1] is the mid gain: progress 510, 10 steps above the centre 500, gives about 1.18.
        assertEquals("just above the centre boosts a little", 1.18, ((float[]) get(player("A"), "eq"))[1], 0.01);
    }

    @Test
    public void fxTypePadAndLock() throws Exception {
        load("A", 120, 4);
        v(R.id.fx).performClick();
        run(0);
        View fx = v(R.id.layout_fx_a);
        Spinner type = fx.findViewById(R.id.fxType);
        // The spinner holds every entry of fx_types.
        assertEquals(a.getResources().getStringArray(R.array.fx_types).length, type.getCount());
        type.setSelection(1);
        run(0);
        assertEquals(1, get(player("A"), "fxType"));
        View pad = fx.findViewById(R.id.fxValue);
        // A touch 30% across and 25% down gives fxX 30 and wet 0.75, so wet grows toward the top.
        touch(pad, DOWN, pad.getWidth() * 0.3f, pad.getHeight() * 0.25f);
        assertEquals(true, get(player("A"), "fxOn"));
        assertEquals(30, get(player("A"), "fxX"));
        assertEquals(0.75f, get(player("A"), "fxWet"));
        // Releasing the pad turns the effect off.
        touch(pad, UP, 0, 0);
        assertEquals(false, get(player("A"), "fxOn"));
        // While locked, the effect and the pad's point stay on after a tap is released. Unlocking
        // turns the effect off.
        fx.findViewById(R.id.fx_lock).performClick();
        tap(pad, 10, 10);
        assertEquals(true, get(player("A"), "fxOn"));
        assertEquals(true, get(pad, "showPoint"));
        fx.findViewById(R.id.fx_lock).performClick();
        assertEquals(false, get(player("A"), "fxOn"));
    }

    @Test
    public void loopLengthLoopButtonAndSlipPad() throws Exception {
        load("A", 120, 6);
        v(R.id.loop).performClick();
        View loop = v(R.id.layout_loop_a);
        Button length = loop.findViewById(R.id.loopBpm);
        // From the start, one step up shows "2".
        loop.findViewById(R.id.loopBpmAdd).performClick();
        assertEquals("2", length.getText().toString());
        for (int i = 0; i < 7; i++) {
            loop.findViewById(R.id.loopBpmMinus).performClick();
        }
        // Seven steps down reach the first LOOPBEATS entry, which is negative and shown as 1/ its
        // size. Five steps up from there give one beat.
        assertEquals("1/" + -Engine.LOOPBEATS[0], length.getText().toString());
        for (int i = 0; i < 5; i++) {
            loop.findViewById(R.id.loopBpmAdd).performClick();
        }
        assertEquals("1", length.getText().toString());
        // One beat in ms at A's analysed bpm: 120 bpm gives 500 ms.
        double beat = 60000 / engine().getBpm(id("A"));
        v(R.id.playBtnA).performClick();
        run(200);
        // elapsed times are read from the clock: a view's state change lets Robolectric run a frame
        length.performClick();
        double start = pos("A");
        long t0 = SystemClock.uptimeMillis();
        run(1200);
        // Looping, the position moves by elapsed time modulo one beat. For example, 1200 ms at 500
        // ms a beat lands start + 200.
        assertEquals(start + (SystemClock.uptimeMillis() - t0) % beat, pos("A"), 1);
        // A second click leaves the loop, and the position then moves on with the clock.
        length.performClick();
        double out = pos("A");
        t0 = SystemClock.uptimeMillis();
        run(400);                                   // past the loop's end: it has gone
        assertEquals(out + SystemClock.uptimeMillis() - t0, pos("A"), 1);

        loop.findViewById(R.id.btnSlip).performClick();
        run(0);
        View slip = loop.findViewById(R.id.layoutSlip);
        // Holding the slip pad loops 1/16 beat, 31.25 ms at 120 bpm.
        touch(slip, DOWN, slip.getWidth() / 4f, slip.getHeight() / 6f);   // 1/16 beat
        start = pos("A");
        t0 = SystemClock.uptimeMillis();
        assertTrue(slip.findViewById(R.id.loopBpm1_16).isSelected());
        run(100);
        assertEquals(start + (SystemClock.uptimeMillis() - t0) % (beat / 16), pos("A"), 1);
        touch(slip, UP, slip.getWidth() / 4f, slip.getHeight() / 6f);
        // On release, playback goes on from where it was when the finger lifted.
        out = pos("A");
        t0 = SystemClock.uptimeMillis();
        run(100);
        assertEquals(out + SystemClock.uptimeMillis() - t0, pos("A"), 1);
        assertFalse(slip.findViewById(R.id.loopBpm1_16).isSelected());
    }

    @Test
    public void panelsToggleAndTheWaveViewSwitches() throws Exception {
        int[][] panels = {{R.id.eq, R.id.layout_eq_a, R.id.layout_eq_b}, {R.id.fx, R.id.layout_fx_a, R.id.layout_fx_b},
                {R.id.loop, R.id.layout_loop_a, R.id.layout_loop_b}};
        for (int[] open : panels) {
            // Opening a panel shows its A and B layouts, hides the other panels' layouts, selects
            // only its own button and hides midRl.
            v(open[0]).performClick();
            for (int[] p : panels) {
                int shown = p == open ? View.VISIBLE : View.GONE;
                assertEquals(shown, v(p[1]).getVisibility());
                assertEquals(shown, v(p[2]).getVisibility());
                assertEquals(p == open, v(p[0]).isSelected());
            }
            assertEquals(View.GONE, v(R.id.midRl).getVisibility());
        }
        // Clicking the open panel's button again closes it and brings midRl back.
        v(R.id.loop).performClick();
        assertEquals(View.GONE, v(R.id.layout_loop_a).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.midRl).getVisibility());
        // the full view shows since open(); its button goes back to the rolling view
        assertEquals(View.GONE, v(R.id.rlRollWaveView).getVisibility());
        // The big-wave switch returns to the rolling view and shows the button that switches back.
        v(R.id.switchWaveBig).performClick();
        assertEquals(View.VISIBLE, v(R.id.rlRollWaveView).getVisibility());
        assertEquals(View.GONE, v(R.id.llFullWaveView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.switchWaveSmall).getVisibility());
    }
}
