/* Small stand-in for the modified cropper library's CropImageView, written from its callers: shows a
 * bitmap fitted in the view under a crop frame that can be dragged and resized by its corners, and
 * crops the framed region for real. */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap bitmap;
    private Uri originalUri;
    private boolean fixedAspectRatio;
    private float aspectX = 1;
    private float aspectY = 1;
    /** The frame in bitmap pixels. */
    private final RectF crop = new RectF();
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    private float scale = 1;
    /** NONE, MOVE, or the dragged corner: bit 0 set for a right corner, bit 1 for a bottom one. */
    private int dragMode = NONE;
    private float lastX;
    private float lastY;
    private final float handleSize;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSize = 24 * getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Keeps the frame's aspect ratio while its corners are dragged. */
    public void a(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /** Sets the frame to w x h bitmap pixels (shrunk to fit, same aspect), centred; w:h becomes the aspect ratio. */
    public void a(float w, float h) {
        aspectX = w;
        aspectY = h;
        if (bitmap != null) {
            centreFrame(w, h);
        }
    }

    /** This view never zooms; the crop screen turns zoom off. */
    public void setZoomable(boolean zoomable) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (fixedAspectRatio) {
            float fit = Math.min(bitmap.getWidth() / aspectX, bitmap.getHeight() / aspectY);
            centreFrame(aspectX * fit, aspectY * fit);
        } else {
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        layoutImage();
    }

    /** The image the shown bitmap was decoded from: getCroppedImage then crops it at its own resolution. */
    public void setGetOriginalBitmap(Uri uri) {
        originalUri = uri;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = bitmap;
        if (originalUri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(originalUri)) {
                Bitmap original = BitmapFactory.decodeStream(in);
                if (original != null) {
                    source = original;
                }
            } catch (IOException e) {
                // cropped from the shown bitmap instead
            }
        }
        float sx = source.getWidth() / (float) bitmap.getWidth();
        float sy = source.getHeight() / (float) bitmap.getHeight();
        int left = Math.max(0, Math.round(crop.left * sx));
        int top = Math.max(0, Math.round(crop.top * sy));
        int width = Math.max(1, Math.min(Math.round(crop.width() * sx), source.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(crop.height() * sy), source.getHeight() - top));
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    private void centreFrame(float w, float h) {
        float fit = Math.min(1, Math.min(bitmap.getWidth() / w, bitmap.getHeight() / h));
        w *= fit;
        h *= fit;
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        float l = imageRect.left + crop.left * scale;
        float t = imageRect.top + crop.top * scale;
        float r = imageRect.left + crop.right * scale;
        float b = imageRect.top + crop.bottom * scale;
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, shadePaint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, imageRect.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, framePaint);
        float c = handleSize / 3;
        canvas.drawRect(l - c / 2, t - c / 2, l + c / 2, t + c / 2, framePaint);
        canvas.drawRect(r - c / 2, t - c / 2, r + c / 2, t + c / 2, framePaint);
        canvas.drawRect(l - c / 2, b - c / 2, l + c / 2, b + c / 2, framePaint);
        canvas.drawRect(r - c / 2, b - c / 2, r + c / 2, b + c / 2, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // touch point in bitmap pixels
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = handleSize / scale;
                dragMode = NONE;
                for (int corner = 0; corner < 4; corner++) {
                    float cx = (corner & 1) == 0 ? crop.left : crop.right;
                    float cy = (corner & 2) == 0 ? crop.top : crop.bottom;
                    if (Math.abs(x - cx) <= slop && Math.abs(y - cy) <= slop) {
                        dragMode = corner;
                        break;
                    }
                }
                if (dragMode == NONE && crop.contains(x, y)) {
                    dragMode = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                    lastX = x;
                    lastY = y;
                } else if (dragMode != NONE) {
                    resize(x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
        }
        return false;
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays. */
    private void resize(float x, float y) {
        boolean right = (dragMode & 1) != 0;
        boolean bottom = (dragMode & 2) != 0;
        float anchorX = right ? crop.left : crop.right;
        float anchorY = bottom ? crop.top : crop.bottom;
        float maxW = right ? bitmap.getWidth() - anchorX : anchorX;
        float maxH = bottom ? bitmap.getHeight() - anchorY : anchorY;
        float min = handleSize / scale;
        float w = Math.min(Math.max(right ? x - anchorX : anchorX - x, min), maxW);
        float h = Math.min(Math.max(bottom ? y - anchorY : anchorY - y, min), maxH);
        if (fixedAspectRatio) {
            float ratio = aspectX / aspectY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        crop.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
