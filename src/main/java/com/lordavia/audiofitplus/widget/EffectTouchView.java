package com.lordavia.audiofitplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * FX touch pad. A finger reports two values 0..100: effectIndex from the horizontal position (left
 * to right), the selected effect's parameter, and value from the vertical position (bottom to
 * top), its amount. The touch point image marks the finger and stays where it was lifted while
 * the listener keeps the effect on.
 */
public class EffectTouchView extends View {

    public interface EffectValueListener {
        void onValueStart(EffectTouchView view, int effectIndex, int value);

        void onValueChanged(EffectTouchView view, int effectIndex, int value);

        /** Returns true when the effect stays on after the finger is lifted. */
        boolean onValueEnd(EffectTouchView view);
    }

    private Drawable point;
    private EffectValueListener listener;
    private float pointX;
    private float pointY;
    private boolean showPoint;

    public EffectTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchViewImageResource(int resId) {
        point = getResources().getDrawable(resId);
        invalidate();
    }

    public void setEffectValueListener(EffectValueListener listener) {
        this.listener = listener;
    }

    /** Hides the touch point. */
    public void reset() {
        showPoint = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint && point != null) {
            int half = point.getIntrinsicWidth() > 0 ? point.getIntrinsicWidth() / 2 : Math.min(getWidth(), getHeight()) / 8;
            point.setBounds((int) pointX - half, (int) pointY - half, (int) pointX + half, (int) pointY + half);
            point.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pointX = Math.max(0, Math.min(event.getX(), getWidth()));
        pointY = Math.max(0, Math.min(event.getY(), getHeight()));
        int x = (int) (100 * pointX / getWidth());
        int y = (int) (100 * (getHeight() - pointY) / getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showPoint = true;
                listener.onValueStart(this, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onValueChanged(this, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!listener.onValueEnd(this)) {
                    showPoint = false;
                }
                break;
        }
        invalidate();
        return true;
    }
}
