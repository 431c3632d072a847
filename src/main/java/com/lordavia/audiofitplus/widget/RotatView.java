/*
 * Draws a bitmap rotated about the view's centre and turns finger drags into changes of an
 * absolute degree. onTouchEvent sorts each gesture into one of three outcomes. Once the finger
 * passes the system touch slop and canRotate is set, the gesture is a rotation, and the listener
 * hears onRotateStart, onRotate on each move and onRotateEnd. A gesture that never moves and ends
 * with an up is a click and a tap. A gesture that moves while rotation is off produces neither.
 * The listener is called without a null check, so it must be set before the first touch.
 */
package com.lordavia.audiofitplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turntable platter. Its degree is absolute (the caller keeps 1 degree = 10 ms of audio); turning
 * it with a finger moves the degree within 0..max and reports it, and a touch without movement is
 * a click (its click listener) and then a tap.
 */
public class RotatView extends View {

    public interface DegreeListener {
        void onRotateStart(float degree);

        void onRotate(float degree);

        void onRotateEnd(float degree);

        void onTap();
    }

    private final int touchSlop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    private DegreeListener listener;
    private float degree;
    private long maxDegree;
    private boolean canRotate = true;

    private float downX;
    private float downY;
    private float lastAngle;
    private boolean moved;
    private boolean rotating;

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setRotatBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setMaxDateDegree(long maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDegreeListener(DegreeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The bitmap fills a square of the smaller side, centred; a 400x300 view gives bounds (50,
        // 0, 350, 300).
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.save();
        // The stored degree can run past 360 because it is absolute; only the drawing wraps it, so
        // 725 is drawn as 5.
        canvas.rotate(degree % 360, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Screen y grows downward, so a clockwise finger path makes this angle increase, which
        // advances the degree.
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastAngle = angle;
                moved = false;
                rotating = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // moved stays set for the rest of the gesture, so later returns inside the slop do
                // not turn the gesture back into a tap.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    if (canRotate) {
                        rotating = true;
                        listener.onRotateStart(degree);
                    }
                }
                if (rotating) {
                    // The shortest way round from the last angle; clockwise turns forward.
                    float delta = (angle - lastAngle + 540) % 360 - 180;
                    lastAngle = angle;
                    // maxDegree starts at 0, so until setMaxDateDegree is called every drag keeps
                    // the degree pinned at 0.
                    setDegree(Math.max(0, Math.min(degree + delta, maxDegree)));
                    listener.onRotate(degree);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rotating) {
                    rotating = false;
                    listener.onRotateEnd(degree);
                } else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    listener.onTap();
                }
                break;
        }
        return true;
    }
}
