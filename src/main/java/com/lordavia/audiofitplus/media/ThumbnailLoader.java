package com.lordavia.audiofitplus.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.valrinor.musicdj.MyApp;

/**
 * Loads video thumbnails off the main thread.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;
    private final VideoLoader loader = new VideoLoader();

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public VideoLoader getLoader() {
        return loader;
    }

    public static class VideoLoader {
        /**
         * Makes the thumbnail on the app executor and sets it on the main thread. The target is
         * tagged with the path, so a row recycled in the meantime keeps its newer thumbnail.
         */
        public void load(final String path, final ImageView target) {
            target.setTag(path);
            target.setImageBitmap(null);
            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    MyApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(target.getTag())) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }
}
