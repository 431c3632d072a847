/*
 * Draws a scrolling window of the waveform centered on the play position, with vertical beat
 * lines. initData stores the beat offset, derives the beat interval from the BPM, and passes the
 * peak data to WaveFormView as samples. onDraw maps each pixel column i to the sample index i +
 * position - width / 2, which keeps the current position in the middle of the view.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.dj.mixer.djstudio.musicmixer.R;
import android.util.AttributeSet;

import com.lordavia.lib.core.Logger;

public class RollWaveFormView extends WaveFormView {

    private Paint beatPaint;
    private Paint peakPaint;

    protected int[] waveData = null;
    private char[] charData = null;
    private float beatOffset;
    private float beatIntervalMs;
    private int frameCount = 0;
    
    public RollWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();

        beatPaint = new Paint();
        beatPaint.setAntiAlias(false);
        beatPaint.setColor(res.getColor(R.color.wave_cursor));

        peakPaint = new Paint();
        peakPaint.setAntiAlias(false);
        peakPaint.setColor(res.getColor(android.R.color.holo_red_dark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int len = samples == null ? width : samples.length;

        // The offset and interval are converted from milliseconds to sample columns with the same
        // fps factor as the play position.
        int offsetX = (int) (beatOffset * getFps() / 1000.0);
        int intervalX = (int) (beatIntervalMs * getFps() / 1000.0);
        
        int position = (int)(getPlayPosition() * getFps() / 1000.0);
        for (int i = 0; i < width; ++i) {
        	int index = i + position - width / 2;
        	// Columns past the end of the data are left undrawn.
        	if (index >= len)
        		break;
        	if ((samples == null || index < 0)) {
        		canvas.drawLine(
                        i,
                        0,
                        i,
                        0,
                        beatPaint);
        	}else {
    			// A beat line is drawn where the index lies a whole number of intervals from the
    			// offset. Example: with an offset of 0, a 500 ms interval and fps 40, intervalX is
    			// 20, so indices 0, 20, 40 and so on get lines.
    			if ((index  - offsetX) % intervalX == 0)
	            	canvas.drawRect(i - 1, 0, i + 1, measuredHeight, beatPaint);
        		drawSample(canvas, i, 0, samples[index]);
        	}   
        }
    }
        
    public void setPeakWaveColor(int colorId) {
        peakPaint.setColor(getResources().getColor(colorId));
    }

    @Override
    public void clear() {
    	super.clear();
    	waveData = null;
    }

	public void initData(char[] wave, char[] peaks, float offset, double bpm) {
		beatOffset  = offset;
		// Milliseconds per beat; 120 BPM gives 60000 / 120 = 500.
		beatIntervalMs = (float)(60000 /bpm);
		super.setSamples(peaks);
		Logger.log("initData- "+this + "  bpMs:"+beatIntervalMs);
	}

}
