package com.lordavia.audiofitplus.engine;

import android.os.Looper;

import com.lordavia.testutil.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's rules: clock x tempo, loop wrap, EOF, the click track's BPM, bad files, sync. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Engine engine = new Engine(RuntimeEnvironment.getApplication());
    private final List<String> events = new ArrayList<>();

    private long load(long deck, File file, String until) throws Exception {
        final long id = engine.addToMain(deck, file.getPath());
        engine.registerPlayerEvent(id, new Engine.PlayerCallBack() {
            public void onPlayerEvent(long i, Engine.PlayerEvent e) {
                events.add(i + " " + e);
            }

            public void onAnalyzerCompleted(long i, float offsetMs, char[] beats, char[] amps) {
                events.add(i + " lines " + amps.length + " " + (int) offsetMs + " " + next(beats, 1));
            }

            public void onTempoChanged(long i, double tempo) {
                events.add(i + " tempo " + Math.round(tempo * 1000));
            }

            public void onBpmChanged(long i, double bpm) {
                events.add(i + " bpm " + Math.round(bpm));
            }
        });
        for (int i = 0; i < 500 && !events.contains(id + " " + until); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(id + " " + until));
        return id;
    }

    private static int next(char[] beats, int from) {
        while (from < beats.length && beats[from] == 0) {
            from++;
        }
        return from;
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void clickTrackBpmAndBeatLines() throws Exception {
        long id = load(-1, TestAudio.clickTrack(dir.newFile("a.wav"), 128, 6), "AnalyzerCompleted");
        assertEquals(128, engine.getBpm(id), 0.5);
        assertEquals(6000, engine.getDurationMs(id));
        // 600 columns, first beat at 0 ms, the next beat line 60000/128 ms = 46.9 columns on
        assertTrue(events.toString(), events.get(1).matches(id + " lines 600 [0-4] 4[67]"));
    }

    @Test
    public void positionFollowsTempoLoopWrapsAndEofResets() throws Exception {
        long id = load(-2, TestAudio.clickTrack(dir.newFile("b.wav"), 120, 4), "AnalyzerCompleted");
        engine.seek(id, 1000);
        engine.setTempo(id, 1.5);
        engine.onPlayPause(id, true);
        run(400);
        assertEquals(1600, engine.getCurrentPosition(id), 1);
        double beat = 60000 / engine.getBpm(id);  // about 500 ms
        engine.loop(id, 1, true, false);          // one beat from 1600
        run(1100);                                // 1650 ms of track: 3 laps and the rest
        assertEquals(1600 + 1650 % beat, engine.getCurrentPosition(id), 1);
        engine.loop(id, -2, true, false);         // resized to half a beat: the position wraps at once
        run(100);
        assertEquals(1600 + (1650 % beat + 150) % (beat / 2), engine.getCurrentPosition(id), 1);
        engine.exitLoop(id, false);
        run(3000);
        assertEquals(0, engine.getCurrentPosition(id), 0);
        assertTrue(events.toString(), events.contains(id + " EOF"));
    }

    @Test
    public void badFilesAreLoadErrors() throws Exception {
        assertEquals(-1001, engine.addToMain(-1, new File(dir.getRoot(), "none.wav").getPath()));
        File text = dir.newFile("text.wav");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not audio at all".getBytes());
        }
        load(-1, text, "LoadError");
        // a WAV of 8-bit samples: RIFF/WAVE with a fmt chunk the engine does not take
        File wav = TestAudio.write(dir.newFile("8bit.wav"), 8000, new short[800]);
        byte[] bytes = java.nio.file.Files.readAllBytes(wav.toPath());
        bytes[34] = 8;
        java.nio.file.Files.write(wav.toPath(), bytes);
        load(-2, wav, "LoadError");
    }

    @Test
    public void syncSetsTheTempoRatioAndReportsOnlyChanges() throws Exception {
        long a = load(-1, TestAudio.clickTrack(dir.newFile("a.wav"), 120, 5), "AnalyzerCompleted");
        long b = load(-2, TestAudio.clickTrack(dir.newFile("b.wav"), 100, 5), "AnalyzerCompleted");
        engine.syncBpm(b, engine.getCurrentBpm(a));
        run(10);
        assertEquals(engine.getBpm(a) / engine.getBpm(b), 1.2, 0.01);
        assertEquals(engine.getCurrentBpm(a), engine.getCurrentBpm(b), 1e-9);
        assertTrue(events.toString(), events.contains(b + " tempo " + Math.round(engine.getCurrentBpm(a) / engine.getBpm(b) * 1000)));
        assertTrue(events.toString(), events.contains(b + " bpm " + Math.round(engine.getCurrentBpm(a))));
        int size = events.size();
        engine.syncBpm(b, engine.getCurrentBpm(a));
        run(10);
        assertEquals(size, events.size());
    }
}
