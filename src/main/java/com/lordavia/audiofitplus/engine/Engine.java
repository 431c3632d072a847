package com.lordavia.audiofitplus.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Pure Java DJ engine. Every id is a player: the two decks (addToMain) and the pad samples
 * (addToPool). The speaker is the device's part, so nothing is played aloud: a player's position
 * follows the clock times its tempo, and a recording renders the mix of the playing players
 * (volume, crossfader, EQ and effect applied) into a mono 16-bit PCM WAV file. Called on the main
 * thread; decoding and analysis run on a worker and every callback is posted to the main thread.
 */
public class Engine {

    /** Loop lengths in beats; a negative n means 1/n beat. */
    public static final int[] LOOPBEATS = {-32, -16, -8, -4, -2, 1, 2, 4, 8, 16, 32};

    public enum PlayerEvent {AnalyzerCompleted, LoadSuccess, LoadError, HLSNetworkError, EOF}

    public interface PlayerCallBack {
        void onPlayerEvent(long id, PlayerEvent event);

        /**
         * offsetMs is the first beat. Both line arrays hold LINES_PER_SECOND columns a second of
         * audio with values 0..32767: the peak level, and 32767 at each beat.
         */
        void onAnalyzerCompleted(long id, float offsetMs, char[] bpmLines, char[] amplitudeLines);

        void onTempoChanged(long id, double tempoRate);

        void onBpmChanged(long id, double bpm);
    }

    public interface RecordSaveListener {
        void onSaved(String filePath);
    }

    /** Returned by addToMain when the file cannot be read; the caller treats below -1000 as failure. */
    private static final long LOAD_FAILED = -1001;
    /** Columns a second of audio in the amplitude lines, the same as WaveFormView's. */
    private static final int LINES_PER_SECOND = 100;
    private static final int OUT_RATE = 44100;
    // Effect types, in the order of the fx_types array.
    private static final int FX_ECHO = 0;
    private static final int FX_FILTER = 1;
    private static final int FX_GATE = 2;
    // One-pole coefficients of the EQ's split points: low below 250 Hz, high above 4 kHz.
    private static final float LOW_SPLIT = coefficient(250);
    private static final float HIGH_SPLIT = coefficient(4000);

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<Long, Player> players = new HashMap<>();
    private final Map<Long, PlayerCallBack> callbacks = new HashMap<>();
    /** Player ids of deck A and deck B; the caller's placeholders are -1 and -2. */
    private final long[] decks = {-1, -2};
    private long nextId = 1;
    private float crossfader = 0.5f;
    private boolean ticking;

    private RandomAccessFile record;
    private String recordPath;
    private long recordStart;
    private long recordFrames;

    public Engine(Context context) {
        this.context = context;
    }

    /**
     * Loads a track onto the deck that placeholderId stands for, replacing the deck's previous
     * player and taking over the callback registered under placeholderId. Returns the new id.
     */
    public long addToMain(long placeholderId, String path) {
        int deck = placeholderId == decks[1] || placeholderId == -2 ? 1 : 0;
        PlayerCallBack callBack = callbacks.remove(placeholderId);
        destroyPlayer(decks[deck]);
        if (!new File(path).canRead()) {
            return LOAD_FAILED;
        }
        long id = add(deck, path, 0);
        decks[deck] = id;
        if (callBack != null) {
            callbacks.put(id, callBack);
        }
        return id;
    }

    /** A pad sample from a raw resource; locked pads are guarded by the caller. */
    public long addToPool(int rawResId, boolean locked) {
        return add(-1, null, rawResId);
    }

    /** A pad sample from a file; the caller always passes the whole file (0, 0). */
    public long addToPool(String path, int offset, int length, boolean locked) {
        return add(-1, path, 0);
    }

    public void registerPlayerEvent(long id, PlayerCallBack callBack) {
        callbacks.put(id, callBack);
    }

    public void destroyPlayer(long id) {
        mix();
        players.remove(id);
        callbacks.remove(id);
    }

    public void release() {
        stopRecord();
        main.removeCallbacksAndMessages(null);
        worker.shutdownNow();
        players.clear();
        callbacks.clear();
        ticking = false;
    }

    private long add(final int deck, final String path, final int rawResId) {
        final long id = nextId++;
        final Player p = new Player(deck);
        players.put(id, p);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Audio audio = read(path, rawResId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (players.get(id) != p) {
                            return;
                        }
                        if (audio == null) {
                            players.remove(id);
                            fire(id, PlayerEvent.LoadError);
                            callbacks.remove(id);
                            return;
                        }
                        p.pcm = audio.samples;
                        p.rate = audio.rate;
                        p.durationMs = (long) audio.samples.length * 1000 / audio.rate;
                        fire(id, PlayerEvent.LoadSuccess);
                    }
                });
                if (audio != null && deck >= 0) {
                    final Analysis a = analyse(audio);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (players.get(id) != p) {
                                return;
                            }
                            p.bpm = a.bpm;
                            PlayerCallBack callBack = callbacks.get(id);
                            if (callBack != null) {
                                callBack.onAnalyzerCompleted(id, a.offsetMs, a.beatLines, a.ampLines);
                                callBack.onPlayerEvent(id, PlayerEvent.AnalyzerCompleted);
                            }
                        }
                    });
                }
            }
        });
        return id;
    }

    private void fire(long id, PlayerEvent event) {
        PlayerCallBack callBack = callbacks.get(id);
        if (callBack != null) {
            callBack.onPlayerEvent(id, event);
        }
    }

    public void seek(long id, double ms) {
        Player p = change(id);
        p.basePos = Math.max(0, Math.min(ms, p.durationMs));
    }

    public void onPlayPause(long id, boolean play) {
        change(id).playing = play;
        if (play) {
            startTicking();
        }
    }

    /** The clock is re-based on every call, so a forced restart needs nothing more. */
    public void onPlayPause(long id, boolean play, boolean forceReset) {
        onPlayPause(id, play);
    }

    public double getCurrentPosition(long id) {
        return player(id).position(SystemClock.uptimeMillis());
    }

    public long getDurationMs(long id) {
        return player(id).durationMs;
    }

    /** Repeats the whole sample (pads). */
    public void setLoop(long id, boolean repeat) {
        change(id).repeat = repeat;
    }

    /** Loops LOOPBEATS-style beats from the current position, or resizes the running loop. */
    public void loop(long id, int beats, boolean jump, boolean synchronised) {
        Player p = change(id);
        if (p.bpm <= 0) {
            return;
        }
        if (p.loopLength <= 0) {
            p.loopStart = p.basePos;
        }
        p.loopLength = 60000 / p.bpm * (beats > 0 ? beats : -1.0 / beats);
    }

    public void exitLoop(long id, boolean synchronised) {
        change(id).loopLength = 0;
    }

    /** A new rate changes the current BPM, which is reported. */
    public void setTempo(final long id, double rate) {
        Player p = change(id);
        if (p.bpm > 0 && rate != p.tempo) {
            final double bpm = p.bpm * rate;
            main.post(new Runnable() {
                @Override
                public void run() {
                    PlayerCallBack callBack = callbacks.get(id);
                    if (callBack != null) {
                        callBack.onBpmChanged(id, bpm);
                    }
                }
            });
        }
        p.tempo = rate;
    }

    /** Sets the tempo that brings this player to bpm and reports the change. */
    public void syncBpm(final long id, final double bpm) {
        Player p = player(id);
        if (p.bpm <= 0 || bpm / p.bpm == p.tempo) {
            return;
        }
        change(id).tempo = bpm / p.bpm;
        final double tempo = p.tempo;
        main.post(new Runnable() {
            @Override
            public void run() {
                PlayerCallBack callBack = callbacks.get(id);
                if (callBack != null) {
                    callBack.onTempoChanged(id, tempo);
                    callBack.onBpmChanged(id, bpm);
                }
            }
        });
    }

    public double getBpm(long id) {
        return player(id).bpm;
    }

    public double getCurrentBpm(long id) {
        Player p = player(id);
        return p.bpm * p.tempo;
    }

    /** 0 is deck A only, 100 deck B only; both are at full level in the middle. */
    public void onCrossfader(int value) {
        mix();
        crossfader = value / 100f;
    }

    public void onVol(long id, int volume) {
        change(id).volume = volume / 100f;
    }

    /** band 1 = low, 2 = mid, 3 = high. */
    public void onEQBand(long id, int band, float gain) {
        change(id).eq[band - 1] = gain;
    }

    /** FX_ECHO, FX_FILTER or FX_GATE; the effect starts with the first onFxValue. */
    public void onFxSelect(long id, int type) {
        change(id).fxType = type;
    }

    /**
     * Turns the selected effect on. x (0..100) sets its parameter: echo time 50..950 ms, filter
     * cut-off 100 Hz..20 kHz, gate 1, 1/2, 1/4 or 1/8 beat. y (0..100) sets how much of it is heard.
     */
    public void onFxValue(long id, int x, int y) {
        Player p = change(id);
        p.fxOn = true;
        p.fxX = x;
        p.fxWet = y / 100f;
        p.fxCoefficient = coefficient(100 * Math.pow(200, x / 100.0));
        if (p.fxType == FX_ECHO && p.echo == null) {
            p.echo = new float[OUT_RATE];
        }
    }

    public void onFxOff(long id) {
        change(id).fxOn = false;
    }

    /** The position follows the platter at msPerTurn / 360 ms a degree. */
    public void jogTouchBegin(long id, int msPerTurn, int mode, int scratchMs) {
        Player p = change(id);
        p.jogMsPerDegree = msPerTurn / 360.0;
        p.jogStart = p.basePos;
        p.playing = false;
    }

    /** degrees are counted from the touch start. */
    public void jogTick(long id, int degrees, boolean scratch, float bendStretch, int bendMaxMs, boolean holdPosition) {
        Player p = change(id);
        p.basePos = Math.max(0, Math.min(p.jogStart + degrees * p.jogMsPerDegree, p.durationMs));
    }

    /** The deck stays held: the console seeks to the release point and resumes it with onPlayPause. */
    public void jogTouchEnd(long id, int decelerate, boolean synchronised) {
    }

    public void startRecord(String path) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(new byte[44]);
            record = file;
            recordPath = path;
            recordStart = SystemClock.uptimeMillis();
            recordFrames = 0;
            startTicking();
        } catch (IOException e) {
            recordPath = null;
        }
    }

    public void stopRecord() {
        if (record == null) {
            return;
        }
        mix();
        int bytes = (int) recordFrames * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(OUT_RATE).putInt(OUT_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        try {
            record.seek(0);
            record.write(header.array());
            record.close();
        } catch (IOException e) {
            new File(recordPath).delete();
        }
        record = null;
    }

    public String getRecordFileName() {
        return recordPath == null ? null : new File(recordPath).getName();
    }

    /** Moves the recorded file to destPath; onSaved gets destPath, or null when the move failed. */
    public void saveRecord(final RecordSaveListener listener, final String destPath) {
        final boolean moved = recordPath != null && new File(recordPath).renameTo(new File(destPath));
        recordPath = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSaved(moved ? destPath : null);
            }
        });
    }

    public void cancelRecord() {
        stopRecord();
        if (recordPath != null) {
            new File(recordPath).delete();
        }
        recordPath = null;
    }

    /** A detached empty player stands in for an unknown id, so calls on it change nothing. */
    private Player player(long id) {
        Player p = players.get(id);
        return p != null ? p : new Player(-1);
    }

    /** The player, with the mix rendered up to now and its position re-based, ready to change. */
    private Player change(long id) {
        Player p = player(id);
        long now = mix();
        p.basePos = p.position(now);
        p.baseTime = now;
        return p;
    }

    /** Renders the recording up to now with the state that held since the last call. */
    private long mix() {
        long now = SystemClock.uptimeMillis();
        if (record == null) {
            return now;
        }
        long target = (now - recordStart) * OUT_RATE / 1000;
        int n = (int) (target - recordFrames);
        if (n <= 0) {
            return now;
        }
        List<Player> playing = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.playing && p.pcm != null) {
                playing.add(p);
            }
        }
        byte[] out = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            double t = recordStart + (recordFrames + i) * 1000.0 / OUT_RATE;
            float sum = 0;
            for (Player p : playing) {
                float gain = p.deck == 0 ? Math.min(1, 2 - 2 * crossfader) : p.deck == 1 ? Math.min(1, 2 * crossfader) : 1;
                sum += p.render(t) * gain;
            }
            int s = (int) Math.max(-32768, Math.min(32767, sum));
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        try {
            record.write(out);
            recordFrames = target;
        } catch (IOException e) {
            // the frames are lost; the header counts only those written
        }
        return now;
    }

    private void startTicking() {
        if (!ticking) {
            ticking = true;
            main.postDelayed(tick, 100);
        }
    }

    /** Every 100 ms while something plays or records: keeps the recording going and stops players at their end. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = mix();
            boolean active = record != null;
            for (Map.Entry<Long, Player> entry : players.entrySet()) {
                Player p = entry.getValue();
                if (!p.playing) {
                    continue;
                }
                if (p.position(now) >= p.durationMs) {
                    p.playing = false;
                    p.basePos = 0;
                    p.baseTime = now;
                    final long id = entry.getKey();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            fire(id, PlayerEvent.EOF);
                        }
                    });
                } else {
                    active = true;
                }
            }
            ticking = active;
            if (active) {
                main.postDelayed(this, 100);
            }
        }
    };

    private static float coefficient(double hz) {
        return (float) (1 - Math.exp(-2 * Math.PI * hz / OUT_RATE));
    }

    private static class Player {
        /** 0 = deck A, 1 = deck B, -1 = pad (no crossfader). */
        final int deck;
        short[] pcm;
        int rate;
        long durationMs;
        double bpm;

        boolean playing;
        boolean repeat;
        double basePos;
        long baseTime;
        double tempo = 1;
        double loopStart;
        double loopLength;

        double jogStart;
        double jogMsPerDegree = 10;

        float volume = 1;
        final float[] eq = {1, 1, 1};
        float low;
        float lowMid;

        int fxType;
        boolean fxOn;
        int fxX;
        float fxWet;
        float fxCoefficient;
        float fxLow;
        float[] echo;
        int echoPos;

        Player(int deck) {
            this.deck = deck;
        }

        /** Position in ms at time t: the clock times the tempo, wrapped by a loop, held at the end. */
        double position(double t) {
            double pos = playing ? basePos + (t - baseTime) * tempo : basePos;
            if (loopLength > 0 && pos >= loopStart + loopLength) {
                pos = loopStart + (pos - loopStart) % loopLength;
            } else if (repeat && durationMs > 0 && pos >= durationMs) {
                pos %= durationMs;
            }
            return Math.min(pos, durationMs);
        }

        /** One output frame at time t, after EQ, effect and volume. */
        float render(double t) {
            double pos = position(t);
            double index = pos * rate / 1000;
            int i = (int) index;
            if (pos >= durationMs || i + 1 >= pcm.length) {
                return 0;
            }
            float s = pcm[i] + (pcm[i + 1] - pcm[i]) * (float) (index - i);
            low += LOW_SPLIT * (s - low);
            lowMid += HIGH_SPLIT * (s - lowMid);
            s = eq[0] * low + eq[1] * (lowMid - low) + eq[2] * (s - lowMid);
            if (fxOn) {
                s = effect(s, pos);
            }
            return s * volume;
        }

        private float effect(float s, double pos) {
            if (fxType == FX_ECHO) {
                int delay = (50 + fxX * 9) * OUT_RATE / 1000;
                float e = echo[(echoPos - delay + echo.length) % echo.length];
                echo[echoPos] = s + e * 0.5f;
                echoPos = (echoPos + 1) % echo.length;
                return s + e * fxWet;
            } else if (fxType == FX_FILTER) {
                fxLow += fxCoefficient * (s - fxLow);
                return s + (fxLow - s) * fxWet;
            } else if (fxType == FX_GATE && bpm > 0) {
                double period = 60000 / bpm / (1 << Math.min(3, fxX / 25));
                return pos % period < period / 2 ? s : s * (1 - fxWet);
            }
            return s;
        }
    }

    private static class Audio {
        final short[] samples;
        final int rate;

        Audio(short[] samples, int rate) {
            this.samples = samples;
            this.rate = rate;
        }
    }

    /** Mono samples of a 16-bit PCM WAV or an MP3 file or raw resource; null for anything else. */
    private Audio read(String path, int rawResId) {
        try (InputStream in = new BufferedInputStream(path != null
                ? new FileInputStream(path) : context.getResources().openRawResource(rawResId))) {
            byte[] head = new byte[12];
            in.mark(head.length);
            int n = readFully(in, head, head.length);
            in.reset();
            String tag = new String(head, 0, n, StandardCharsets.US_ASCII);
            if (tag.startsWith("RIFF") && tag.startsWith("WAVE", 8)) {
                return readWav(in);
            }
            if (tag.startsWith("ID3") || n > 1 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0 && (head[1] & 0x06) != 0) {
                return readMp3(in);
            }
        } catch (Exception e) {
            // unreadable or broken data is reported as LoadError
        }
        return null;
    }

    private static Audio readWav(InputStream in) throws IOException {
        byte[] head = new byte[12];
        readFully(in, head, 12);
        int format = 0;
        int channels = 0;
        int rate = 0;
        int bits = 0;
        byte[] chunk = new byte[8];
        while (readFully(in, chunk, 8) == 8) {
            String name = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
            long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            if (name.equals("fmt ")) {
                byte[] fmt = new byte[(int) (size + (size & 1))];
                readFully(in, fmt, fmt.length);
                ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                format = b.getShort(0) & 0xFFFF;
                channels = b.getShort(2);
                rate = b.getInt(4);
                bits = b.getShort(14);
            } else if (name.equals("data")) {
                if (format != 1 && format != 0xFFFE || bits != 16 || channels < 1 || rate <= 0) {
                    return null;
                }
                int frames = (int) Math.min(size / (2 * channels), Integer.MAX_VALUE);
                short[] out = new short[frames];
                byte[] block = new byte[4096 * 2 * channels];
                int done = 0;
                while (done < frames) {
                    int got = readFully(in, block, Math.min(frames - done, 4096) * 2 * channels) / (2 * channels);
                    if (got == 0) {
                        break;
                    }
                    ByteBuffer b = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < got; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) {
                            sum += b.getShort((i * channels + c) * 2);
                        }
                        out[done++] = (short) (sum / channels);
                    }
                }
                return new Audio(done < frames ? Arrays.copyOf(out, done) : out, rate);
            } else {
                long left = size + (size & 1);
                for (long k; left > 0 && (k = in.skip(left)) > 0; ) {
                    left -= k;
                }
            }
        }
        return null;
    }

    private static Audio readMp3(InputStream in) throws JavaLayerException {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        short[] out = new short[1 << 16];
        int n = 0;
        int rate = 0;
        for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
            SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            int channels = buffer.getChannelCount();
            short[] s = buffer.getBuffer();
            rate = buffer.getSampleFrequency();
            for (int i = 0; i + channels <= buffer.getBufferLength(); i += channels) {
                if (n == out.length) {
                    out = Arrays.copyOf(out, n * 2);
                }
                out[n++] = channels == 2 ? (short) ((s[i] + s[i + 1]) / 2) : s[i];
            }
            bitstream.closeFrame();
        }
        return n == 0 ? null : new Audio(Arrays.copyOf(out, n), rate);
    }

    private static int readFully(InputStream in, byte[] b, int length) throws IOException {
        int n = 0;
        for (int r; n < length && (r = in.read(b, n, length - n)) > 0; ) {
            n += r;
        }
        return n;
    }

    private static class Analysis {
        double bpm;
        float offsetMs;
        char[] beatLines;
        char[] ampLines;
    }

    /**
     * The peak lines, then the beat: onsets are the rises of the level in 5 ms frames; their
     * autocorrelation between 70 and 180 BPM gives the period to a frame, and a comb over the
     * onsets refines it to 1/100 frame and finds the first beat.
     */
    private static Analysis analyse(Audio audio) {
        short[] s = audio.samples;
        int rate = audio.rate;
        Analysis a = new Analysis();
        int lines = (int) ((long) s.length * LINES_PER_SECOND / rate);
        a.ampLines = new char[lines];
        a.beatLines = new char[lines];
        for (int i = 0; i < lines; i++) {
            int peak = 0;
            for (int j = (int) ((long) i * rate / LINES_PER_SECOND); j < (long) (i + 1) * rate / LINES_PER_SECOND; j++) {
                peak = Math.max(peak, Math.abs(s[j]));
            }
            a.ampLines[i] = (char) Math.min(peak, 32767);
        }

        int hop = Math.max(1, rate / 200);
        double frameRate = (double) rate / hop;
        int frames = s.length / hop;
        float[] onset = new float[frames];
        double previous = 0;
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            for (int j = i * hop; j < (i + 1) * hop; j++) {
                sum += (double) s[j] * s[j];
            }
            double level = Math.sqrt(sum / hop);
            onset[i] = (float) Math.max(0, level - previous);
            previous = level;
        }

        int lag = (int) (frameRate * 60 / 180);
        double best = -1;
        for (int l = lag; l <= frameRate * 60 / 70; l++) {
            double c = 0;
            for (int i = 0; i + l < frames; i++) {
                c += onset[i] * onset[i + l];
            }
            c /= Math.max(1, frames - l);
            if (c > best) {
                best = c;
                lag = l;
            }
        }
        double period = lag;
        int phase = 0;
        best = -1;
        for (double p = lag - 1; p <= lag + 1; p += 0.01) {
            for (int f = 0; f < p; f++) {
                double c = 0;
                for (double t = f; t < frames; t += p) {
                    int j = (int) t;
                    c += onset[j] + (j > 0 ? onset[j - 1] : 0) + (j + 1 < frames ? onset[j + 1] : 0);
                }
                if (c > best) {
                    best = c;
                    period = p;
                    phase = f;
                }
            }
        }
        a.bpm = 60 * frameRate / period;
        a.offsetMs = (float) (phase * 1000 / frameRate);
        for (double t = a.offsetMs; t * LINES_PER_SECOND / 1000 < lines; t += 60000 / a.bpm) {
            a.beatLines[(int) (t * LINES_PER_SECOND / 1000)] = 32767;
        }
        return a;
    }
}
