/*
 * Backs a RecyclerView list of videos, each row showing a thumbnail, a date-time label and the
 * file size. Rows with a non-null item get the video layout, and the rest fall to the base class.
 * Tapping a row opens VideoDetailActivity with the file path, and the share icon opens a
 * ShareDialogFragment for that path. The delete icon asks for confirmation, deletes the file and
 * removes the row. Each VideoItem holds the path, timestamp and size that its row reads.
 */
package com.lordavia.audiofitplus.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.dj.mixer.djstudio.musicmixer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinor.musicdj.MyApp;
import com.valrinor.musicdj.pro3d.VideoDetailActivity;
import com.valrinor.musicdj.pro3d.VideoListActivity;
import com.lordavia.lib.core.util.TimeFormat;
import com.lordavia.audiofitplus.fragment.ShareDialogFragment;
import com.lordavia.audiofitplus.media.ThumbnailLoader;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.widget.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends com.lordavia.common.adapter.BaseAdAdapter<VideoListAdapter.VideoItem> {
    private static final int ITEM_VIDEO = 2;
    private VideoListActivity activity;

    public VideoListAdapter(VideoListActivity activity) {
        super(activity);
        // Sets adInterval to 4 and the ad source to AdManager.allAd. The activity is kept to start
        // activities and to reach its fragment manager.
        adInterval = 2 + 2;
        adList = AdManager.allAd;
        this.activity = activity;
    }

    private List<VideoItem> items = new ArrayList<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Returns one of two color resources, chosen by whether MyApp reports a Xiaomi or Huawei
     * build.
     */
    @Override
    protected int getAdResource() {
        if(MyApp.isXiaomiBuild()||MyApp.isHuaweiBuild()){
            return com.smartapp.proapp.premium.R.color.secondary_text_disabled_material_dark;
        }
        return com.smartapp.proapp.premium.R.color.secondary_text_default_material_dark;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == ITEM_VIDEO) {
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            final VideoItem videoItem = getItem(position);
            // A new formatter is made on each bind, in the device's default locale. The date goes
            // into the fileName view in place of a name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Thumbnail loading is handed to the shared ThumbnailLoader, keyed by the video path.
            ThumbnailLoader.getInstance().getLoader().load(videoItem.getPath(),viewHolder.icon);
            viewHolder.fileName.setText(sdf.format(new Date(videoItem.getDate())));
            viewHolder.sizeText.setText(TimeFormat.formatFileSize(videoItem.getSize()));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at the holder's current position, so the click follows the
                    // row after earlier removals.
                    VideoItem videoItem = VideoListAdapter.this.getItem(viewHolder.getAdapterPosition());

                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    // The detail screen receives the file path under the EXTRA_VIDEO_PATH key.
                    intent.putExtra("EXTRA_VIDEO_PATH", videoItem.getPath());
                    activity.startActivity(intent);
                }
            });

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share dialog gets only the file path of the row's current item and is
                    // shown with the tag ShareDialogFragment.
                    ShareDialogFragment.newVideoInstance(VideoListAdapter.this.getItem(viewHolder.getAdapterPosition()).getPath()).show(activity.getSupportFragmentManager(), "ShareDialogFragment");
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setTitle(R.string.delete_prompt);
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.setPositiveButton(R.string.delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the deletion is confirmed, not when the
                            // dialog opens, so it matches the row if others were removed
                            // meanwhile.
                            VideoItem videoItem = getItem(viewHolder.getAdapterPosition());
                            // Only a successful delete shows the toast and removes the row;
                            // otherwise nothing changes.
                            if (new File(videoItem.getPath()).delete()) {
                                Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT).show();
                                removeItem(viewHolder.getAdapterPosition());
                            }
                        }
                    });
                    dialog.show();


                }
            });
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose item is null use the base class's view type.
        if (getItem(position) != null) {
            return ITEM_VIDEO;
        }
        return super.getItemViewType(position);
    }


    /**
     * Caches the row's views; the view held as fileName shows the formatted date.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView sizeText;
        ImageView icon;
        ImageView shareButton;
        ImageView deleteButton;
        View rootView;

        VideoViewHolder(View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.fileName);
            sizeText = itemView.findViewById(R.id.tvFileSize);
            icon = itemView.findViewById(R.id.icon);
            shareButton = itemView.findViewById(R.id.ivShare);
            deleteButton = itemView.findViewById(R.id.ivDelete);


            rootView = itemView;
        }

    }

    /**
     * Holds one video's path, its date in milliseconds since the epoch as passed to Date, and its
     * size as passed to TimeFormat.formatFileSize.
     */
    public static class VideoItem {


        private String path;
        private long date;
        private long size;

        public VideoItem(String path, long date, long size) {
            this.path = path;
            this.date = date;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public long getDate() {
            return date;
        }

        public long getSize() {
            return size;
        }


    }
}
