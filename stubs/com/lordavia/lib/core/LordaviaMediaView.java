/* Stand-in for the ad library's video ad view: an empty View that only keeps its listener; no media ever plays. */
package com.lordavia.lib.core;

import android.content.Context;
import android.view.View;

public class LordaviaMediaView extends View {
    private MediaViewListener listener;

    public LordaviaMediaView(Context context) {
        super(context);
    }

    public void setLordaviaMediaViewListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public interface MediaViewListener {
        void onMediaReady();

        void onMediaPause();

        void onMediaComplete();
    }
}
