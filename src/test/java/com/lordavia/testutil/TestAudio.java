/*
 * Writes little-endian 16-bit mono PCM WAV files for tests. clickTrack fills a 22050 Hz sample
 * buffer with 1 kHz sine bursts at each beat and passes it to write, which emits the 44-byte
 * header and then the samples. DataOutputStream writes big-endian, so every multi-byte field and
 * sample is byte-reversed first.
 */
package com.lordavia.testutil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes small 16-bit PCM mono WAV files for tests: a click track at a known tempo.
 */
public final class TestAudio {

    private TestAudio() {
    }

    /** Clicks (a 10 ms 1 kHz burst) on every beat at bpm, over quiet noise-free silence. */
    public static File clickTrack(File file, double bpm, double seconds) throws IOException {
        int rate = 22050;
        // 22050 samples a second: 2 s gives 44100 samples.
        short[] pcm = new short[(int) (rate * seconds)];
        // Samples per beat, kept fractional. At 120 bpm this is 11025 samples, a beat every half
        // second; at 128 bpm it is 10335.9, so burst starts are truncated to whole samples.
        double beat = 60.0 * rate / bpm;
        for (double start = 0; start < pcm.length; start += beat) {
            // rate / 100 is 220 samples, 10 ms. A burst is cut short at the end of the buffer.
            for (int i = 0; i < rate / 100 && start + i < pcm.length; i++) {
                // Peak 20000 stays inside the 16-bit range of ±32767.
                pcm[(int) start + i] = (short) (20000 * Math.sin(2 * Math.PI * 1000 * i / rate));
            }
        }
        return write(file, rate, pcm);
    }

    public static File write(File file, int rate, short[] pcm) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // RIFF size is the file length minus 8: the 36 header bytes that follow plus 2 bytes
            // per sample.
            out.writeInt(Integer.reverseBytes(36 + pcm.length * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is PCM, then 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is rate × 2 bytes for one 16-bit channel, and the block align that follows
            // is 2.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length * 2));
            for (short s : pcm) {
                out.writeShort(Short.reverseBytes(s));
            }
        }
        return file;
    }
}
