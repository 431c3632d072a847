package com.lordavia.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shared state and painting of the DJ waveforms: the samples (one per column, 0..32767), the play
 * position in ms, and getFps, the columns per second of audio that maps the position to x.
 */
public abstract class WaveFormView extends View {

    /** CENTER: centred on baseY; TOP: hanging down from baseY; BOTTOM: standing up from baseY above the bottom edge. */
    public enum WaveOrientation {CENTER, TOP, BOTTOM}

    /** Columns a second of audio in the engine's amplitude lines (Engine's LINES_PER_SECOND). */
    private static final int LINES_PER_SECOND = 100;

    protected char[] samples;
    /** The deck's playback rate; positions are in track time, so drawing does not depend on it. */
    protected double tempoRate = 1;
    private char[] waveData;
    private double fps = LINES_PER_SECOND;
    private double playPosition;
    private WaveOrientation orientation = WaveOrientation.CENTER;
    private final Paint samplePaint = new Paint();

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        samplePaint.setColor(Color.LTGRAY);
    }

    protected void drawSample(Canvas canvas, int x, int baseY, char value) {
        float height = value * getMeasuredHeight() / 32767f;
        if (orientation == WaveOrientation.TOP) {
            canvas.drawLine(x, baseY, x, baseY + height, samplePaint);
        } else if (orientation == WaveOrientation.BOTTOM) {
            int bottom = getMeasuredHeight() - baseY;
            canvas.drawLine(x, bottom, x, bottom - height, samplePaint);
        } else {
            canvas.drawLine(x, baseY - height / 2, x, baseY + height / 2, samplePaint);
        }
    }

    /** Lines at the engine's rate, drawn one a column. */
    public void setSamples(char[] samples) {
        this.samples = samples;
        waveData = null;
        fps = LINES_PER_SECOND;
        postInvalidate();
    }

    /** Lines of the whole track, fitted to the view's width. */
    public void setWaveData(char[] data) {
        waveData = data;
        fitWaveData();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitWaveData();
    }

    /** Each column takes the peak of its share of the lines, and getFps follows the squeeze. */
    private void fitWaveData() {
        int width = getWidth();
        if (waveData == null || waveData.length == 0 || width == 0) {
            return;
        }
        samples = new char[width];
        for (int x = 0; x < width; x++) {
            int from = (int) ((long) x * waveData.length / width);
            int to = Math.max(from + 1, (int) ((long) (x + 1) * waveData.length / width));
            for (int i = from; i < to; i++) {
                samples[x] = (char) Math.max(samples[x], waveData[i]);
            }
        }
        fps = LINES_PER_SECOND * (double) width / waveData.length;
        postInvalidate();
    }

    public boolean hasWaveData() {
        return samples != null;
    }

    public double getFps() {
        return fps;
    }

    public double getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(double ms) {
        playPosition = ms;
        invalidate();
    }

    public void setTempoRate(double rate) {
        tempoRate = rate;
    }

    public void setWaveColor(int colorResId) {
        samplePaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setWaveOrientation(WaveOrientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void clear() {
        samples = null;
        waveData = null;
        fps = LINES_PER_SECOND;
        playPosition = 0;
        postInvalidate();
    }
}
