/*
 * Plays one video file and offers to share it. onCreate reads the path from the launching intent,
 * attaches a MediaController to the VideoView and starts playback at once. The share button hands
 * that same path to the share dialog. onPause pauses the view so playback does not go on behind
 * another screen.
 */
package com.valrinor.musicdj.pro3d;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.audiofitplus.fragment.ShareDialogFragment;

/**
 * Plays the video whose path is in the "EXTRA_VIDEO_PATH" extra, and shares it.
 */
public class VideoDetailActivity extends BaseActivity {
    /**
     * Kept as a field so onPause can reach the view that onCreate looked up.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        setupToolbar();
        // Final so the click listener below can capture it. A missing extra yields null, which is
        // passed on as is.
        final String videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.start();
        findViewById(R.id.btn_share_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment.newVideoInstance(videoPath).show(getSupportFragmentManager(), "ShareDialogFragment");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
