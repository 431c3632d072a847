/*
 * Loads a 6 s, 128 bpm click track into the Engine and waits for its analysis callback. The
 * callback's result is reduced to one line: the column count, the first-beat offset and the index
 * of the next beat column. The other three callbacks are left empty.
 */
package com.lordavia.audiofitplus.engine;

import android.os.Looper;

import com.lordavia.testutil.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's analysis of a click track: the first beat and the beat lines. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Returns the first index at or after from whose value is non-zero, or beats.length if there
     * is none. Starting at 1 skips the beat at index 0.
     */
    private static int next(char[] beats, int from) {
        while (from < beats.length && beats[from] == 0) {
            from++;
        }
        return from;
    }

    @Test
    public void clickTrackBpmAndBeatLines() throws Exception {
        Engine engine = new Engine(RuntimeEnvironment.getApplication());
        final List<String> lines = new ArrayList<>();
        long id = engine.addToMain(-1, TestAudio.clickTrack(dir.newFile("a.wav"), 128, 6).getPath());
        engine.registerPlayerEvent(id, new Engine.PlayerCallBack() {
            public void onPlayerEvent(long i, Engine.PlayerEvent e) {
            }

            public void onAnalyzerCompleted(long i, float offsetMs, char[] beats, char[] amps) {
                // Gives a line such as "600 0 47": the amps length, the offset truncated to whole
                // ms, and the index of the second beat.
                lines.add(amps.length + " " + (int) offsetMs + " " + next(beats, 1));
            }

            public void onTempoChanged(long i, double tempo) {
            }

            public void onBpmChanged(long i, double bpm) {
            }
        });
        // Polls up to 500 times, 20 ms apart (10 s), idling the main looper so callbacks queued on
        // it run.
        for (int i = 0; i < 500 && lines.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 600 columns, first beat at 0 ms, the next beat line 60000/128 ms = 46.9 columns on
        assertTrue(lines.toString(), lines.size() == 1 && lines.get(0).matches("600 [0-4] 4[67]"));
    }
}
