/*
 * Shows the video files found directly in the app's save folder, newest first. onCreate builds the
 * RecyclerView and its adapter once. Each onResume rescans the folder through findVideos and hands
 * the new list to the adapter, so files added or deleted while the screen was away show on return.
 */
package com.valrinor.musicdj.pro3d;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.audiofitplus.adapter.VideoListAdapter;
import com.lordavia.common.FileUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the video files in the app's save folder, newest first.
 */
public class VideoListActivity extends BaseActivity {
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupToolbar();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setItems(findVideos());
    }

    /**
     * Makes one item per regular file whose name maps to a "video/" MIME type. The match comes
     * from the file name's extension alone, and subfolders are not entered. listFiles returns null
     * when the folder is missing or unreadable, which leaves the list empty.
     */
    private List<VideoListAdapter.VideoItem> findVideos() {
        List<VideoListAdapter.VideoItem> items = new ArrayList<>();
        File[] files = new File(FileUtils.getSaveDir(this)).listFiles();
        if (files != null) {
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (file.isFile() && type != null && type.startsWith("video/")) {
                    items.add(new VideoListAdapter.VideoItem(file.getAbsolutePath(), file.lastModified(), file.length()));
                }
            }
        }
        // Comparing b to a reverses the natural order, so an item dated 2000 sorts before one
        // dated 1000.
        Collections.sort(items, new Comparator<VideoListAdapter.VideoItem>() {
            @Override
            public int compare(VideoListAdapter.VideoItem a, VideoListAdapter.VideoItem b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return items;
    }
}
