/*
 * Shows audio files from the device media store in a RecyclerView and, in select mode, returns the
 * chosen file's path to the hosting activity. Loading runs on MyApp's executor. loadAudio queries
 * the external table and then the internal table through MediaStoreHelper.queryAudio, drops
 * duplicates and unwanted extensions, and posts the result as a what=1 Message to ResultHandler,
 * which gives it to the adapter on the main thread. In my-audio mode the list loads as soon as the
 * view is created and is limited to the recording artist; otherwise the first load waits until
 * onHiddenChanged reports the fragment shown.
 */
package com.lordavia.audiofitplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrinor.musicdj.MyApp;
import com.lordavia.lib.core.Logger;
import com.lordavia.core.util.helper.FileChooser;
import com.lordavia.audiofitplus.adapter.AudioListAdapter;
import com.lordavia.audiofitplus.model.AudioItem;
import com.lordavia.audiofitplus.media.MediaStoreHelper;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;

import com.dj.mixer.djstudio.musicmixer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioListFragment extends Fragment {
    /**
     * Created in onCreate; the background task checks it for null before posting a result.
     */
    private ResultHandler handler;

    /**
     * Holds the fragment only through a WeakReference, so a queued result does not keep the
     * fragment reachable.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<AudioListFragment> fragmentRef;

        public ResultHandler(AudioListFragment fragment) {
            this.fragmentRef = new WeakReference<AudioListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioListFragment fragment = fragmentRef.get();
            // Results that arrive after the fragment is detached or past onDestroy are dropped
            // rather than pushed into the adapter.
            if (fragment == null || fragment.isDetached() || fragment.isDestroyed) return;
            switch (msg.what) {
                case 1:
                    if (fragment.refreshLayout != null)
                        fragment.refreshLayout.setRefreshing(false);
                    // The cast relies on loadAudio being the sender of what=1, with a
                    // List<AudioItem> in obj.
                    List<AudioItem> list = (List<AudioItem>) msg.obj;
                    fragment.adapter.setItems(list);
                    break;
            }
        }
    }

    private AudioListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null means no artist condition. In my-audio mode it holds the record_artist string, the same
     * artist MediaStoreHelper.insertAudio writes, so only the app's saved recordings match.
     */
    private String artistFilter = null;
    /**
     * Guards the single deferred first load; my-audio mode sets it up front because onCreateView
     * already loads.
     */
    private boolean initialLoaded = false;
    /**
     * A non-empty keyword is cleared, and the list reloaded without it, when the fragment is
     * hidden.
     */
    private String searchKeyword = "";
    private boolean isMyAudio = false;
    private boolean isSelectMode = false;
    private String audioPath;
    private boolean isDestroyed = false;

    /**
     * The arguments survive fragment re-creation; onCreate reads them back under the same keys.
     */
    public static AudioListFragment newInstance(boolean isSelectMode, boolean isMyAudio, String selectAudioPath) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_SELECT", isSelectMode);
        bundle.putBoolean("EXTRA_IS_MY_AUDIO", isMyAudio);
        bundle.putString("EXTRA_SELECT_AUDIO_PATH", selectAudioPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new ResultHandler(this);
        // Requires creation through newInstance, since the arguments are read without a null
        // check.
        isMyAudio = getArguments().getBoolean("EXTRA_IS_MY_AUDIO");
        isSelectMode = getArguments().getBoolean("EXTRA_IS_SELECT");
        audioPath = getArguments().getString("EXTRA_SELECT_AUDIO_PATH");
        if (isMyAudio) {
            artistFilter = getResources().getString(R.string.record_artist);
            initialLoaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_list, container,
                false);
        initViews(view);
        if (isMyAudio) loadAudio(artistFilter, null);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the adapter pause its playback whenever the fragment pauses.
        adapter.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by ResultHandler so that results finishing after destruction are ignored.
        this.isDestroyed = true;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // In select mode, picking an item ends the activity with RESULT_OK and the item's path as
        // the Intent data.
        adapter = new AudioListAdapter(getActivity(), isSelectMode, new AudioListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AudioItem item) {
                Intent intent = new Intent();
                // Uri.parse on a bare file path gives a scheme-less URI whose path is the file
                // path.
                intent.setData(Uri.parse(item.getPath()));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }, audioPath);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swiperefreshlayout);
        // A swipe only hides the spinner; it does not start a new load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug("GetAllAudioTask getSystemAudio execute onRefresh");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The first time the fragment becomes visible triggers the one deferred load.
        if (!initialLoaded && !hidden) {
            initialLoaded = true;
            Logger.debug("GetAllAudioTask getSystemAudio execute onHiddenChanged 1");
            loadAudio(artistFilter, null);
        }

        if (hidden && !TextUtils.isEmpty(searchKeyword)) {
            searchKeyword = "";
            Logger.debug("GetAllAudioTask getSystemAudio execute onHiddenChanged 2");
            // searchKeyword is empty by now, and queryAudio treats an empty keyword as no keyword
            // filter.
            loadAudio(artistFilter, searchKeyword);
        }
    }

    /**
     * Runs on a worker thread; the only way the result reaches the UI is the handler message.
     */
    private void loadAudio(final String artist, final String keyword) {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("GetAllAudioTask getSystemAudio start");
                List<AudioItem> data = new ArrayList<>();
                // External entries are added first, and the contains check below keeps the first
                // equal item, so an external entry wins over an equal internal one.
                List<AudioItem> listExternal = MediaStoreHelper.queryAudio(1, false, artist, keyword);
                if (listExternal != null) {
                    data.addAll(listExternal);
                }
                List<AudioItem> listInternal = MediaStoreHelper.queryAudio(0, false, artist, keyword);
                if (listInternal != null) {
                    data.addAll(listInternal);
                }
                List<AudioItem> items = new ArrayList<>();
                for (AudioItem item : data) {
                    // Duplicate detection depends on AudioItem.equals.
                    if (!items.contains(item)) {
                        Logger.debug(item.getPath() + ",MineType:" + FileChooser.getMimeType(item.getPath()));
                        // Like the LIKE filter in the query, this check ignores case, so
                        // "song.MP3" is kept.
                        String path = item.getPath().toLowerCase(Locale.ROOT);
                        // Only these five suffixes pass, which is narrower than the query's own
                        // list; a ".ogg" or ".amr" row that the query returns is dropped here.
                        if (path.endsWith(".mp3") || path.endsWith(".wav") ||
                                path.endsWith(".aac") || path.endsWith(".aiff") ||
                                path.endsWith(".m4a")) {
                            items.add(item);
                        }
                    }
                }
                Logger.debug("GetAllAudioTask getSystemAudio end");
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = items;
                    message.sendToTarget();
                }
            }
        });
    }
}
