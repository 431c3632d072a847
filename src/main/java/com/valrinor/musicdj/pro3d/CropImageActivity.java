/*
 * Lets the user crop an image passed as the launching intent's data URI, and returns the crop as
 * the path of a saved JPEG. onCreate wires the views and calls loadImage, which decodes the stream
 * once to learn the source's dimensions and then starts loadTask. The task decodes a screen-sized
 * sample off the main thread and scales it to fit above the bottom toolbar. showPreview then picks
 * cropSize, shows the bitmap and sets the initial crop frame after a delay. On confirm, onClick
 * resizes the crop to cropSize, writes it and returns RESULT_OK with the path under
 * EXTRA_CROP_RESULT; every other path just finishes.
 */
package com.valrinor.musicdj.pro3d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.dj.mixer.djstudio.musicmixer.R;
import com.edmodo.cropper.CropImageView;
import com.lordavia.common.FileUtils;
import com.lordavia.lib.core.Logger;
import com.lordavia.lib.core.image.ImageSaver;
import com.sweettand.AppInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private Uri imageUri;
    private CropImageView cropView;
    private View buttonLayout;
    /**
     * Output size of a confirmed crop; assigned in showPreview and read by fitToCropSize, so it
     * stays null until a preview has loaded.
     */
    private CropSize cropSize;
    /**
     * Source pixel dimensions as read by loadImage; they cap chooseCropSize and decide in
     * showPreview whether the view reloads from the original URI.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Written on the background thread in decodeScaled as the display size minus the bottom
     * toolbar height, and used as the sampling target.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * 裁剪结果支持的尺寸
     */
    public enum CropSize {
        /**
         * Listed from largest to smallest; chooseCropSize tests them in this order and takes the
         * first that fits.
         */
        Size_1920_1080(1920, 1080),
        Size_1280_720(1280, 720),
        Size_960_640(960, 540),
        Size_640_480(640, 480),
        Size_320_240(320, 240);

        private int width;
        private int height;

        private CropSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInit.init(this);
        setContentView(R.layout.activity_crop_image);

        // The image to crop arrives as the intent's data URI; loadImage, the task and showPreview
        // all read it.
        imageUri = getIntent().getData();

        cropView = findViewById(R.id.preview);

        buttonLayout = findViewById(R.id.buttonLayout);
        findViewById(R.id.buttonNo).setOnClickListener(this);
        findViewById(R.id.buttonYes).setOnClickListener(this);
        cropView.a(true);
        cropView.setZoomable(false);

        loadImage();
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button can produce a result; the other button, a null crop or a failed
        // write all reach the plain finish() with no result set.
        if (view.getId() == R.id.buttonYes) {
            Intent intent = new Intent();

            Bitmap cropped = fitToCropSize(cropView.getCroppedImage());
            if (cropped != null) {
                try {
                    // The file name is fixed, so each confirm overwrites the previous crop in the
                    // save directory.
                    String savePath = FileUtils.getSaveDir(this) + File.separator + "crop_temp.jpg";
                    FileOutputStream out = new FileOutputStream(savePath);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                    intent.putExtra("EXTRA_CROP_RESULT", savePath);
                    setResult(RESULT_OK, intent);
                    // The return skips the trailing finish() so the activity is not finished a
                    // second time.
                    finish();
                    return;
                } catch (IOException e) {
                    Logger.error("CropImageActivity", e);
                }
            }
        }
        finish();
    }

    /**
     * Returns source as is when it already matches cropSize; otherwise draws it into a new
     * ARGB_8888 bitmap of cropSize, scaled separately in x and y, so the aspect ratio is stretched
     * to cropSize's. Example: a 1000x600 crop with cropSize 1280x720 gives xScale 1.28 and yScale
     * 1.2.
     */
    private Bitmap fitToCropSize(Bitmap source) {
        if (source == null) {
            return null;
        } else if (source.getWidth() != cropSize.getWidth() || source.getHeight() != cropSize.getHeight()) {
            Bitmap newBitmap = Bitmap.createBitmap(cropSize.getWidth(), cropSize.getHeight(), Bitmap.Config.ARGB_8888);
            float xScale = cropSize.getWidth() / (float) source.getWidth();
            float yScale = cropSize.getHeight() / (float) source.getHeight();

            // The source is centred on the target's centre and scaled about that same point, so it
            // fills the target exactly: a 1000x600 source sits at (140,60)-(1140,660), and scaling
            // about (640,360) maps that to (0,0)-(1280,720).
            float pivotX = cropSize.getWidth() / 2.0f;
            float pivotY = cropSize.getHeight() / 2.0f;
            Matrix matrix = new Matrix();
            matrix.setScale(xScale, yScale, pivotX, pivotY);
            Canvas canvas = new Canvas(newBitmap);
            canvas.setMatrix(matrix);
            // 以指定点为中点进行放大
            canvas.drawBitmap(source, pivotX - source.getWidth() / 2.0f, pivotY - source.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));

            return newBitmap;
        } else {
            return source;
        }
    }

    /**
     * Decodes the image from the URI to read outWidth and outHeight, then starts loadTask for the
     * preview; the task is started after the try block whether or not reading succeeded.
     */
    void loadImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } catch (IOException e) {
            Logger.error("CropImageActivity", e);
            finish();
        }
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri);
    }

    /**
     * Runs decodeScaled on the thread pool and hands the result to showPreview on the main thread;
     * a null bitmap makes showPreview finish with an error toast.
     */
    private AsyncTask<Uri, Void, Bitmap> loadTask = new AsyncTask<Uri, Void, Bitmap>() {
        @Override
        protected Bitmap doInBackground(Uri... params) {
            return decodeScaled(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            showResult(bitmap);
        }

        // Samples the image toward the area above the bottom toolbar, then rescales it to fit that
        // area while keeping its aspect ratio.
        protected Bitmap decodeScaled(Uri... params) {
            Bitmap bm = null;
            Point point = getScreenSize();
            screenWidth = point.x;
            screenHeight = point.y - getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);//需要去掉底部工具条的长度
            bm = ImageSaver.decodeSampled(CropImageActivity.this, params[0],
                    screenWidth, screenHeight);
            if (bm == null) {
                return null;
            }
            // 根据原始的尺寸，使用得当的比例，微调一下
            Point screen = getScreenSize();
            // Height over width, so a value above 1 means portrait.
            float imageRatio = (float) bm.getHeight() / bm.getWidth();
            float screenRatio = (screen.y - getResources().getDimension(R.dimen.bottom_layout_height)) / screen.x;
            float width;
            float height;
            // Example on a 1080x1920 screen with a 120 px toolbar (1800 px available): a 1000x2000
            // image (ratio 2) becomes 900x1800; a 2000x1000 image (ratio 0.5) becomes 1080x540.
            if (imageRatio > 1) {
                // 竖版图片，以高度为得当的尺寸缩放
                height = screen.y - getResources().getDimension(R.dimen.bottom_layout_height);
                width = height / imageRatio;
                if (width > screen.x) {
                    // 缩放后的宽度超过了最大宽度，就再调一下
                    width = screen.x;
                    height = width * imageRatio;
                }
            } else {
                // 正常图片，或者横版图片，以宽度为得当尺寸缩放
                width = screen.x;
                height = width * imageRatio;
                if (height > screen.y - getResources().getDimension(R.dimen.bottom_layout_height)) {
                    // 缩放后的高度超过了最大高度，就再调一下
                    height = screen.y - getResources().getDimension(R.dimen.bottom_layout_height);
                    width = height / imageRatio;
                }
            }
            // The float sizes are truncated to whole pixels here.
            bm = ImageSaver.scaleBitmap(bm, (int) width,
                    (int) height, true);

            return bm;
        }

        protected void showResult(Bitmap bitmap) {
            showPreview(bitmap);
        }
    };

    /**
     * A null preview finishes the activity with image_load_failed; otherwise cropSize is chosen
     * from the preview size before the bitmap is shown.
     */
    void showPreview(Bitmap previewBitmap) {
        if (previewBitmap == null) {
            finish();
            Toast.makeText(this, R.string.image_load_failed,
                    Toast.LENGTH_SHORT).show();
        } else {
            cropSize = chooseCropSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            cropView.setImageBitmap(previewBitmap);
            if (imageWidth < previewBitmap.getWidth()) {
                // 如果读入的图片尺寸小于预览图片尺寸，就从原图重新读入
                cropView.setGetOriginalBitmap(imageUri);
            }
            // 初始化剪裁框的尺寸
            float w, h;
            // The initial frame keeps cropSize's aspect ratio; in the landscape case it spans the
            // preview width, e.g. a 1080x540 preview with ratio 0.5625 gives a 1080x607.5 frame.
            float ratio = (float) cropSize.getHeight() / cropSize.getWidth();
            if (ratio > 1) {
                // 竖版
                h = previewBitmap.getHeight();
                w = h / ratio;
            } else {
                // 默认横版
                w = previewBitmap.getWidth();
                h = w * ratio;
            }
            final float cropW = w;
            final float cropH = h;
            // The frame is applied 300 ms later through the view's message queue, and the button
            // row becomes visible at the same moment.
            cropView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropView.a(false);
                    cropView.a(cropW, cropH);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    /**
     * Reads the default display's size through Display.getSize; decodeScaled calls it twice.
     */
    Point getScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * Caps the preview size by the source dimensions and returns the largest CropSize whose width
     * and height both fit; if none fits, Size_320_240 is still returned. Example: a 1080x540
     * preview of a 4000x3000 image gives w 1080 and h 540, which fails Size_1280_720 and passes
     * Size_960_640.
     */
    private CropSize chooseCropSize(float width, float height) {
        // 取图片实际尺寸与给定尺寸中的较小值
        int w = Math.min(imageWidth, (int) width);
        int h = Math.min(imageHeight, (int) height);

        if (w >= CropSize.Size_1920_1080.getWidth()
                && h >= CropSize.Size_1920_1080.getHeight()) {
            return CropSize.Size_1920_1080;
        }

        if (w >= CropSize.Size_1280_720.getWidth()
                && h >= CropSize.Size_1280_720.getHeight()) {
            return CropSize.Size_1280_720;
        }

        if (w >= CropSize.Size_960_640.getWidth()
                && h >= CropSize.Size_960_640.getHeight()) {
            return CropSize.Size_960_640;
        }

        if (w >= CropSize.Size_640_480.getWidth()
                && h >= CropSize.Size_640_480.getHeight()) {
            return CropSize.Size_640_480;
        }
        if (w >= CropSize.Size_320_240.getWidth()
                && h >= CropSize.Size_320_240.getHeight()) {
            return CropSize.Size_320_240;
        }
        return CropSize.Size_320_240;
    }
}
