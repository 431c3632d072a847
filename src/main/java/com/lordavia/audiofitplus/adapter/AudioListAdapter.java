/*
 * Backs a RecyclerView list of audio files that works in one of two fixed modes. In pick mode,
 * tapping a row selects it and reports it to the listener, and a play button previews it. In
 * browse mode, tapping a row plays it and a menu offers deletion. Item rows are built here, and
 * any row whose getItem is null is left to the base class. Before a new player is created the
 * current one is stopped, so at most one MediaPlayer exists at a time. playingPosition and
 * selectedPosition decide how each row is drawn when it is next bound through notifyItemChanged.
 */
package com.lordavia.audiofitplus.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinor.musicdj.MyApp;
import com.lordavia.lib.core.Logger;
import com.lordavia.lib.core.util.TimeFormat;
import com.lordavia.audiofitplus.model.AudioItem;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.ad.InterstitialAds;
import com.lordavia.common.widget.ConfirmDialog;
import com.lordavia.common.widget.FileActionDialog;

import com.dj.mixer.djstudio.musicmixer.R;

import java.io.File;
import java.io.IOException;

public class AudioListAdapter extends com.lordavia.common.adapter.BaseAdAdapter<AudioItem> {
    /**
     * Returned by getItemViewType for rows with a non-null item; other view types come from the
     * base class.
     */
    private static final int ITEM_AUDIO = 2;

    /**
     * Fixed for the adapter's life: true gives pick mode and false gives browse mode, which
     * decides both the hidden button and what a row tap does.
     */
    private boolean selectable = false;
    private OnItemSelectedListener listener;
    /**
     * Path of an item to show as selected before any tap; selectItem clears it the first time a
     * different row is picked.
     */
    private String selectedPath;
    /**
     * Row whose player is running, or NO_POSITION; it is reset on stop, on completion and on a
     * failed prepare.
     */
    private int playingPosition = RecyclerView.NO_POSITION;
    /**
     * Non-null while a player exists, including after playback has completed, until stopPlaying
     * releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Row picked by a tap in pick mode, or NO_POSITION before the first pick.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Activity activity;


    public AudioListAdapter(Activity activity, boolean selectable, OnItemSelectedListener listener, String selectedPath) {
        super(activity);
        // Sets the base class's adInterval to 8 and its ad source to AdManager.smallAd.
        adInterval = 2 + 6;
        this.activity = activity;
        adList = AdManager.smallAd;
        this.selectable = selectable;
        this.listener = listener;
        this.selectedPath = selectedPath;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_AUDIO) {
            return new AudioViewHolder(inflater.inflate(R.layout.item_audio, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Rows of other types skip straight to the base class bind below.
        if (holder.getItemViewType() == ITEM_AUDIO) {
            final AudioViewHolder viewHolder = (AudioViewHolder) holder;
            AudioItem item = getItem(position);
            viewHolder.fileName.setText(item.getFileName());
            viewHolder.album.setText(TimeFormat.formatDuration(item.getDuration(), getContext().getString(R.string.duration_pattern)));
            viewHolder.artist.setText(item.getArtist());

            // Only one of the two buttons is shown: pick mode hides the menu button and browse
            // mode hides the play button. Because selectable never changes, a recycled holder
            // keeps the right visibility.
            if (selectable) {
                viewHolder.moreButton.setVisibility(View.GONE);
            } else {
                viewHolder.playButton.setVisibility(View.GONE);
            }

            // Both branches set the icon and the play button image, so a recycled holder that last
            // showed the playing row goes back to the static icon and play image.
            if (playingPosition == position) {
                animatePlayIcon(viewHolder.icon, true);
                viewHolder.playButton.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_audio);
                viewHolder.playButton.setImageResource(android.R.drawable.ic_media_play);
            }

            // A row is checked if it was tapped or if its path equals the path passed in, so the
            // preselected file stays checked wherever its row lands until another row is picked.
            if (selectedPosition == position || (selectedPath != null && item.getPath().equals(selectedPath))) {
                viewHolder.selectBox.setChecked(true);
                viewHolder.rootView.setSelected(true);
            } else {
                viewHolder.selectBox.setChecked(false);
                viewHolder.rootView.setSelected(false);
            }
            viewHolder.playButton.setSelected(false);
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu opens only when a listener was given to the constructor.
                    if (listener != null) showItemMenu(viewHolder);
                }
            });

            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners read getAdapterPosition at click time rather than the bound
                    // position, so they act on the row's current place after removals have shifted
                    // rows.
                    togglePlay(viewHolder.getAdapterPosition());
                }
            });


            // In pick mode a row tap selects; in browse mode it starts or stops playback of that
            // row, like the play button.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectable) {
                        selectItem(viewHolder.getAdapterPosition());
                    } else {
                        togglePlay(viewHolder.getAdapterPosition());
                    }
                }
            });
        }
        // The base bind runs for every row, item rows included, after the item views are filled.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Opens the file action menu for the holder's item. Deleting asks for confirmation first, and
     * both confirming a delete and closing the menu show an interstitial unless MyApp reports a
     * Huawei or Xiaomi build.
     */
    private void showItemMenu(final AudioViewHolder holder) {

        final AudioItem audioItem = getItem(holder.getAdapterPosition());
        FileActionDialog menuDialog = new FileActionDialog(getContext(),2, audioItem.getPath(), new FileActionDialog.FileActionListener() {
            @Override
            public void onDelete(final String path) {


                final ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setTitle(R.string.delete_prompt);
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.setPositiveButton(R.string.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(path);
                        // The row is removed only when the file was really deleted; a failed
                        // delete leaves the list unchanged.
                        if (file.delete()) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.file_deleted, file.getName()), Toast.LENGTH_SHORT).show();
                            // The position is read again here because the confirm dialog may be
                            // answered after rows have moved.
                            removeItem(holder.getAdapterPosition());
                        }
                        if(!MyApp.isHuaweiBuild()&&!MyApp.isXiaomiBuild()) {
                            InterstitialAds.getInstance().show(activity);
                        }
                    }
                });
                dialog.show();



            }

            @Override
            public void onClose() {
                if(!MyApp.isHuaweiBuild()&&!MyApp.isXiaomiBuild()) {
                    InterstitialAds.getInstance().show(activity);
                }
            }
        });
        menuDialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with no item take the base class's view type.
        if (getItem(position) != null) {
            return ITEM_AUDIO;
        }
        return super.getItemViewType(position);
    }

    public void pausePlayback() {
        // A player that played to its end has no playing row but is still released here.
        if (mediaPlayer != null) {
            stopPlaying(playingPosition);
        }
    }

    /**
     * Only starts the animation; passing false does nothing, since callers set the static icon
     * themselves. The cast needs anim_audio_playing to inflate to an AnimationDrawable.
     */
    private void animatePlayIcon(final ImageView imageView, boolean playStarted) {
        if (playStarted) {
            imageView.setImageResource(R.drawable.anim_audio_playing);
            final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * Does nothing when no player exists. Otherwise it releases the player and redraws the given
     * row so it shows the static icon again. Callers pass playingPosition, which is NO_POSITION
     * after a completion.
     */
    private void stopPlaying(final int position) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = RecyclerView.NO_POSITION;
            notifyItemChanged(position);
        }
    }

    private void selectItem(int position) {
        // Ignores a tap on the row already selected, whether by position or by the preselected
        // path, so the listener is not told twice about the same item.
        if (selectedPosition != position && (selectedPath == null || !(getItem(position).getPath().equals(selectedPath)))) {
            int lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            // The path passed in no longer marks its row once another row is picked; all rows
            // are redrawn, since that row's position is not known here.
            if (selectedPath != null) {
                selectedPath = null;
                notifyDataSetChanged();
            }
            // Redraws the old row unchecked and the new row checked. For example, moving from row
            // 2 to row 5 rebinds rows 2 and 5.
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null)
                listener.onItemSelected(getItem(selectedPosition));
        }
    }

    /**
     * Tapping the playing row stops it. Tapping any other row first stops the current player, then
     * prepares the new file synchronously on the calling thread and starts it.
     */
    private void togglePlay(int position) {
        if (playingPosition == position) {
            stopPlaying(playingPosition);
        } else {
            stopPlaying(playingPosition);

            mediaPlayer = new MediaPlayer();

            final AudioItem audioItem = getItem(position);
            if (audioItem != null) {
                playingPosition = position;
                try {
                    mediaPlayer.setDataSource(audioItem.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            notifyItemChanged(playingPosition);
                        }
                    });
                    mediaPlayer.start();
                    // On completion the row is cleared and redrawn, but the player is kept until
                    // the next stopPlaying.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            // The position is copied before the reset so the finished row can
                            // still be redrawn.
                            int currentPlayingPosition = playingPosition;
                            playingPosition = RecyclerView.NO_POSITION;
                            notifyItemChanged(currentPlayingPosition);
                        }
                    });
                } catch (IOException e) {
                    Logger.error("mediaPlayer prepare() error", e);
                    // The broken player is released, so no row stays playing and the next tap
                    // starts afresh.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingPosition = RecyclerView.NO_POSITION;
                    Toast.makeText(activity, R.string.cannot_play, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Receives the item picked in pick mode, once for each change of selection.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AudioItem audioItem);
    }

    /**
     * Caches the row's views; the view held as album receives the formatted duration text.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView album;
        TextView artist;
        ImageView icon;
        RadioButton selectBox;
        ImageButton playButton;
        ImageButton moreButton;
        View rootView;

        AudioViewHolder(View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.fileName);
            artist = itemView.findViewById(R.id.artist);
            album = itemView.findViewById(R.id.album);
            icon = itemView.findViewById(R.id.icon);
            selectBox = itemView.findViewById(R.id.rbSelect);
            playButton = itemView.findViewById(R.id.playOrPause);
            moreButton = itemView.findViewById(R.id.more);

            rootView = itemView;
        }

    }
}
