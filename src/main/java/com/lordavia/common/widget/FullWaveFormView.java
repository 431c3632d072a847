/*
 * Draws a whole audio file's waveform with the played part shaded, a play cursor, and numbered
 * markers. WaveFormView supplies samples, drawSample, getPlayPosition and getFps. A time in
 * milliseconds becomes an x pixel as time times fps over 1000. setScale resizes the marker labels.
 * addMarker and removeMarker change a concurrent map that onDraw reads, and clear empties it along
 * with the base state.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.dj.mixer.djstudio.musicmixer.R;
import android.util.AttributeSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FullWaveFormView is an audio file waveform display component.
 */
public class FullWaveFormView extends WaveFormView {

    private Paint cursorPaint;
    private Paint wavePaint;
    private Paint textPaint;
    
    /**
     * Label text size in pixels at scale 1; scale 2 gives size 18 and a baseline textY of 18.
     */
    private final float baseTextSize = 9;
    
    private int textY;
    private float scale;
    /**
     * Maps a marker number to its time in milliseconds.
     */
    private Map<Integer, Double> markers = new ConcurrentHashMap<>();

    public FullWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(false);
        cursorPaint.setColor(res.getColor(R.color.wave_cursor));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(res.getColor(R.color.wave_played));
        
        scale = 1;
        textY = (int) (scale * baseTextSize);
        
        textPaint = new Paint();
        textPaint.setTextSize(scale * baseTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(res.getColor(R.color.wave_text));
    }
    
    public void setScale(float s) {
    	scale = s;
    	textY = (int) (scale * baseTextSize);
    	// Unlike the constructor, this truncates the text size to a whole number, so scale 1.5
    	// gives 13 rather than 13.5.
    	textPaint.setTextSize((int) (scale * baseTextSize));
    	
    	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredHeight = getMeasuredHeight();
        // Without samples, the loop runs once per pixel of view height instead of once per sample.
        int len = samples == null ? measuredHeight : samples.length;
        
        int centerY = measuredHeight / 2;
        for (int i = 0; i < len; ++i) {
            if (samples == null) {
                canvas.drawLine(
                        i,
                        0,
                        i,
                        0,
                        wavePaint);
            } else {
                drawSample(canvas, i, centerY, samples[i]);
            }
        }
        
        // 绘制当前播放位置
        int x = (int)(getPlayPosition() * getFps() / 1000.0);
        // Everything left of the cursor gets the wave color to show the played part, then a
        // 2-pixel cursor bar ends at x. Example: 2000 ms at fps 50 gives x = 2000 * 50 / 1000 =
        // 100.
        canvas.drawRect(0, 0, x, getMeasuredHeight(), wavePaint);
        canvas.drawRect(x - 2, 0, x, getMeasuredHeight(), cursorPaint);
        
        // The map's order is not fixed, so overlapping labels may stack in any order. It may change
        // on another thread while this runs, so each entry is read whole.
        for(Map.Entry<Integer, Double> marker : markers.entrySet()) {
        	int position = marker.getKey();
        	double time = marker.getValue();
        	x = (int)(time * getFps() / 1000);
        	canvas.drawRect(x - 2, 0, x, getMeasuredHeight(), cursorPaint);
        	String str = String.valueOf(position);
        	// The label background spans the text width plus 10 pixels and reaches 5 pixels below
        	// the baseline; the text starts 5 pixels in.
        	canvas.drawRect(x, 0, x + textPaint.measureText(str) + 10, textY + 5, cursorPaint);
        	// Marker 0 gets its bar and background but no number.
        	if (position != 0)
        		canvas.drawText(str, x + 5, textY, textPaint);
        }
    }
    
    @Override
    public void clear() {
    	super.clear();
    	markers.clear();
    }
    
    /**
     * Keyed by position, so adding the same position again replaces its time. postInvalidate and
     * the concurrent map let this be called off the UI thread.
     */
    public void addMarker(int position, double time) {
    	markers.put(position, time);
    	postInvalidate();
    }
    
    public void removeMarker(int position) {
    	markers.remove(position);
    	postInvalidate();
    }
}
