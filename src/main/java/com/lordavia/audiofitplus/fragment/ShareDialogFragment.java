/*
 * Shows a dialog grid of share-target icons and, on a tap, hands the chosen platform to ShareUtils
 * to share either the app or a video file. The factory methods store the share type, plus the path
 * for videos, in the arguments, and onViewCreated reads them back before building the icon list.
 * ShareIconAdapter's items are drawable resource ids, so the click handler recovers the platform
 * by switching on the id at the tapped position, then dismisses the dialog.
 */
package com.lordavia.audiofitplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.common.ShareUtils;
import com.lordavia.core.util.helper.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialogFragment extends DialogFragment {
    /**
     * Null until onViewCreated reads it from the arguments.
     */
    private ShareUtils.ShareType shareType;
    /**
     * Set only by newVideoInstance; stays null for app sharing.
     */
    private String videoPath;
    private GridView gridView;

    /**
     * Stores no video path, so videoPath reads back as null.
     */
    public static ShareDialogFragment newAppInstance() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_SHARE_TYPE", ShareUtils.ShareType.APP);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ShareDialogFragment newVideoInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_SHARE_VIDEO_PATH", path);
        bundle.putSerializable("ARGS_SHARE_TYPE", ShareUtils.ShareType.VIDEO);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shareType = (ShareUtils.ShareType) getArguments().getSerializable("ARGS_SHARE_TYPE");
        videoPath = getArguments().getString("ARGS_SHARE_VIDEO_PATH");
        gridView = view.findViewById(R.id.grid_view);

        ShareIconAdapter adapter = new ShareIconAdapter(getActivity());
        // List order is grid order. App sharing gives facebook, google plus, twitter and other (4
        // cells); video sharing gives facebook, google plus, youtube, instagram and other (5
        // cells).
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.share_facebook);
        items.add(R.drawable.share_google_plus);
        if (shareType == ShareUtils.ShareType.VIDEO) {
            items.add(R.drawable.share_youtube);
            items.add(R.drawable.share_instagram);
        } else {
            items.add(R.drawable.share_twitter);
        }
        items.add(R.drawable.share_other);
        adapter.addItems(items);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareUtils.SharePlatform platform = null;
                // Unboxes the stored drawable id; each id added to the list has a case here, so
                // the tapped icons all map to a platform.
                switch ((Integer) parent.getAdapter().getItem(position)) {
                    case R.drawable.share_facebook:
                        platform = ShareUtils.SharePlatform.FACEBOOK;
                        break;
                    case R.drawable.share_instagram:
                        platform = ShareUtils.SharePlatform.INSTAGRAM;
                        break;
                    case R.drawable.share_twitter:
                        platform = ShareUtils.SharePlatform.TWITTER;
                        break;
                    case R.drawable.share_other:
                        platform = ShareUtils.SharePlatform.OTHER;
                        break;
                    case R.drawable.share_google_plus:
                        platform = ShareUtils.SharePlatform.GOOGLE_PLUS;
                        break;
                    case R.drawable.share_youtube:
                        platform = ShareUtils.SharePlatform.YOUTUBE;
                        break;
                }

                // The share type picks the ShareUtils overload; a video share also passes the file
                // path.
                if (shareType == ShareUtils.ShareType.APP) {
                    ShareUtils.share(getActivity(), platform);
                } else if (shareType == ShareUtils.ShareType.VIDEO) {
                    ShareUtils.share(getActivity(), platform, videoPath);
                }
                // Dismisses after the share call, whichever branch ran.
                dismiss();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain grid_view, which onViewCreated looks up.
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.ShareAlertDialogStyle;
    }

    /**
     * Each item is a drawable id, used both as the cell image and as the value the click handler
     * switches on.
     */
    private static final class ShareIconAdapter extends BaseAdapter {

        /**
         * Width and height of every cell, computed once from 50 through DisplayUtils.dpToPx.
         */
        private int iconSize = 0;
        private List<Integer> items = new ArrayList<>();
        private Context context;

        public ShareIconAdapter(Context context) {
            this.context = context;
            this.iconSize = DisplayUtils.dpToPx(context, 50.0F);
        }

        /**
         * Appends without notifying observers, so items must be added before setAdapter, as
         * onViewCreated does.
         */
        public void addItems(List<Integer> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getIconRes(position);
        }

        public Integer getIconRes(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells get the fixed size and centre-inside scaling; recycled cells keep theirs
            // and only have their image swapped.
            if (convertView == null) {
                imageView = new ImageView(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(iconSize, iconSize);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(lp);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageResource(getIconRes(position));
            return imageView;
        }
    }
}
