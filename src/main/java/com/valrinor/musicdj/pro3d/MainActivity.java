/*
 * Runs a two-deck DJ console: each deck loads an audio file picked in a separate list activity,
 * hands it to one shared Engine under a track id, and mirrors the engine's position on a rotating
 * platter, two waveform views and a remaining-time label. Slider, platter, pad, cue, loop and
 * effect gestures are turned into Engine calls through the listeners below. Per-deck flags such as
 * isTrackALoaded, isAnalyzedA and isPlayingA decide which gestures are acted on. PlaybackHandler
 * refreshes the display: setPlayingA/B start a 100 ms message loop (codes 1 and 2) while a deck
 * plays, and a platter release posts code 3 or 4 to finish its seek. Recording goes through engine
 * start, stop and save calls, then a save dialog and a background MediaPlayer pass that registers
 * the file.
 */
package com.valrinor.musicdj.pro3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.more.Constant;
import com.dj.mixer.djstudio.musicmixer.R;
import cpp.smartapp.promote.modder.AdsConfig;
import cpp.smartapp.promote.modder.ModUtils;
import com.inap.unust.intertialadsexitloadingandmoreapp.Statics;
import com.inap.unust.intertialadsexitloadingandmoreapp.WallActivity;
import com.valrinor.musicdj.MyApp;
import com.modder.PermissionUtils;
import com.lordavia.audiofitplus.AppConfig;
import com.lordavia.audiofitplus.engine.Engine;
import com.lordavia.audiofitplus.media.MediaStoreHelper;
import com.lordavia.audiofitplus.widget.EffectTouchView;
import com.lordavia.audiofitplus.widget.RotatView;
import com.lordavia.audiofitplus.widget.VerticalSeekBar;
import com.lordavia.common.AdReceivers;
import com.lordavia.common.FileUtils;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.ad.InterstitialAds;
import com.lordavia.common.util.RateUtils;
import com.lordavia.common.widget.FileActionDialog;
import com.lordavia.common.widget.FullWaveFormView;
import com.lordavia.common.widget.MessageAdDialog;
import com.lordavia.common.widget.PromptDialog;
import com.lordavia.common.widget.RecordSaveDialog;
import com.lordavia.common.widget.RollWaveFormView;
import com.lordavia.common.widget.WaveFormView;
import com.lordavia.lib.core.AdController;
import com.lordavia.lib.core.Logger;
import com.lordavia.lib.core.util.TimeFormat;
import com.smartapp.proapp.premium.views.DialogConfig;
import com.sweettand.AppInit;
import com.sweettand.ZAndroidSDK;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click and long-click listener, so onClick and onLongClick dispatch to
 * the deck, panel, loop and recording handlers. Some views are matched by id and others by
 * reference, because the per-deck EQ, FX and loop layouts reuse the same child ids.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * EQ panels for each deck; toggleEqPanel shows or hides both together and hides the FX and
     * loop panels when it opens them.
     */
    private LinearLayout eqLayoutA;
    private LinearLayout eqLayoutB;
    private VerticalSeekBar eqVolumeA;
    private VerticalSeekBar eqHighA;
    private VerticalSeekBar eqLowA;
    private VerticalSeekBar eqMidA;
    private VerticalSeekBar eqVolumeB;
    private VerticalSeekBar eqHighB;
    private VerticalSeekBar eqLowB;
    private VerticalSeekBar eqMidB;
    /**
     * Tempo sliders treat 500 as neutral (rate 1.0). setTempo turns progress into a rate, and
     * tempoToProgress turns rates reported by the engine back into progress.
     */
    private SeekBar tempoSeekBarA;
    private SeekBar tempoSeekBarB;

    /**
     * Platters show track position as rotation, one degree per 10 ms of track time, so 360 degrees
     * equals 3600 ms. Dragging a platter scrubs the deck once a track has loaded.
     */
    private RotatView platterA;
    private RotatView platterB;
    private ImageButton awardButton;
    private ImageButton settingButton;
    private TextView timeViewA;
    private TextView timeViewB;
    private TextView titleViewA;
    private TextView titleViewB;
    private ImageButton addTrackButtonA;
    private ImageButton addTrackButtonB;
    private Button cueButtonA;
    private Button cueButtonB;
    private Button syncButtonA;
    private Button syncButtonB;
    private ImageButton playButtonA;
    private ImageButton playButtonB;

    private LinearLayout adContainer;
    private AdController adView;
    private ImageButton loopToggleButton;
    private ImageButton eqToggleButton;
    private ImageButton fxToggleButton;
    private ImageButton recordButton;

    private LinearLayout fxLayoutA;
    private LinearLayout fxLayoutB;
    private EffectTouchView fxValueViewB;
    private EffectTouchView fxValueViewA;
    private Spinner fxTypeSpinnerA;
    private Spinner fxTypeSpinnerB;
    /**
     * A selected lock view keeps the effect on after the finger leaves the effect pad. fxActiveA/B
     * are true only while a finger is on the pad, and the lock click handler reads them.
     */
    private View fxLockA;
    private View fxLockB;
    private boolean fxActiveA;
    private boolean fxActiveB;

    private LinearLayout loopLayoutA;
    private LinearLayout loopLayoutB;

    /**
     * The slip strip and the clear button share space in the loop panel; onClick shows one and
     * hides the other.
     */
    private View slipLayoutA;
    private View slipButtonA;
    private View clearButtonA;
    private View bpmAddButtonA;
    private View bpmMinusButtonA;

    private View cueSlotA1;
    private View cueSlotA2;
    private View cueSlotA3;
    private View cueSlotA4;
    private View cueSlotA5;
    private View cueSlotA6;
    private View cueSlotA7;
    private View cueSlotA8;

    private Button loopBpmButtonA;
    private Button loopBpmButtonB;

    private View slipLayoutB;
    private View slipButtonB;
    private View clearButtonB;
    private View bpmAddButtonB;
    private View bpmMinusButtonB;

    private View cueSlotB1;
    private View cueSlotB2;
    private View cueSlotB3;
    private View cueSlotB4;
    private View cueSlotB5;
    private View cueSlotB6;
    private View cueSlotB7;
    private View cueSlotB8;

    /**
     * Placeholder ids used before a track loads. addToMain returns the id to use afterwards, and
     * any result below -1000 is treated as a load failure. showLoadErrorA/B put these placeholders
     * back.
     */
    private long trackIdA = -1;
    private long trackIdB = -2;

    /**
     * isTrackALoaded is set on the engine's LoadSuccess event and isAnalyzedA when beat analysis
     * completes. Scratching, cueing, sync and loop gestures check these flags before acting.
     */
    private boolean isTrackALoaded = false;
    private boolean isTrackBLoaded = false;
    private boolean isAnalyzedA = false;
    private boolean isAnalyzedB = false;
    /**
     * True while the picker activity is open, so a platter tap cannot launch a second picker.
     * onActivityResult clears both flags on any result.
     */
    private boolean isPickingA = false;
    private boolean isPickingB = false;
    /**
     * Package-private so PlaybackHandler can read them; the refresh loop reschedules itself only
     * while the matching flag is true.
     */
    boolean isPlayingA = false;
    boolean isPlayingB = false;
    /**
     * Set from the engine on LoadSuccess and used for the remaining-time label (duration minus
     * position) and the platter's maximum angle.
     */
    private long durationA; //毫秒
    private long durationB; //毫秒

    private Engine engine;

    /**
     * Loop-length buttons per deck in the order 1/16, 1/8, 1/4, 1/2, 1 and 2 beats.
     * slipTouchListener selects one of them, and clearLoopSelection deselects it.
     */
    private List<View> loopButtonsA = new ArrayList<>();
    private List<View> loopButtonsB = new ArrayList<>();
    /**
     * Index into Engine.LOOPBEATS for the BPM loop button. The plus and minus buttons keep it
     * within 0..10, and updateLoopButton turns it into the button label.
     */
    private int loopIndexA = 5;
    private int loopIndexB = 5;

    private List<View> cueViewsA = new ArrayList<>();
    private List<View> cueViewsB = new ArrayList<>();
    /**
     * Cue positions by key: key 0 is the main CUE button and keys 1 to 8 are the hot-cue slots.
     * The stored values are engine positions that are later passed straight back to seek.
     */
    private Map<Integer, Double> cuePointsA = new HashMap<>();
    private Map<Integer, Double> cuePointsB = new HashMap<>();

    /**
     * padTags maps each pad to its sample resource id, or to a path string. padSoundIds maps the
     * pad to the id the engine pool returned. lockedPadViews are the lock overlays that
     * hideLockedPads hides.
     */
    private List<View> padViews = new ArrayList<>();
    private Map<View, Object> padTags = new HashMap<>();
    private Map<View, Long> padSoundIds = new HashMap<>();
    private List<View> lockedPadViews = new ArrayList<>();
    private FullWaveFormView fullWaveViewA;
    private FullWaveFormView fullWaveViewB;
    private RollWaveFormView rollWaveViewA;
    private RollWaveFormView rollWaveViewB;
    private View rollWaveLayout;
    private View fullWaveLayout;
    private View switchSmallWaveButton;
    private View switchBigWaveButton;
    private View midLayout;
    /**
     * True between the record button starting a recording and the next press stopping it.
     */
    private boolean isRecording;
    /**
     * Saved when a hot-cue slot is pressed so its release can return the deck to playing or
     * paused.
     */
    private boolean wasPlayingA;
    private boolean wasPlayingB;
    /**
     * Platter angle at the start of a drag; each jog tick is measured from it.
     */
    private float dragStartDegreeA;
    private float dragStartDegreeB;
    /**
     * Created on first use in stopRecording and reused by the save flow, which relies on it
     * already existing.
     */
    private MessageAdDialog progressDialog;
    /**
     * Uri of the loaded file; its path is passed to the picker, and resetDeckA/B clear it.
     */
    private Uri trackUriA;
    private Uri trackUriB;
    /**
     * Dragging or releasing on a full waveform seeks that deck to the touched x position. Events
     * are consumed only after wave data has arrived, so before that the view handles the touch
     * itself.
     */
    private View.OnTouchListener waveTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == fullWaveViewA) {
                if (fullWaveViewA.hasWaveData()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            // The position is x * 1000 / getFps(), the same millisecond scale as
                            // durationA. For example, with getFps() returning 20, a touch at x =
                            // 300 seeks to 15000.
                            double playPosition = event.getX() * 1000 / fullWaveViewA.getFps();
                            engine.seek(trackIdA, playPosition);
                            // A deck that is playing gets an explicit play call after the seek.
                            if (isPlayingA) {
                                engine.onPlayPause(trackIdA, true);
                            }
                            // The views show the position the engine reports after the seek, not
                            // the touched value, so the display matches the engine.
                            playPosition = engine.getCurrentPosition(trackIdA);
                            fullWaveViewA.setPlayPosition(playPosition);
                            rollWaveViewA.setPlayPosition(playPosition);
                            // Uses the degree = position / 10 scale shared with PlaybackHandler:
                            // 15000 ms turns the platter to 1500 degrees.
                            platterA.setDegree((float) (playPosition / 10));
                            timeViewA.setText("-" + TimeFormat.format((long) (durationA - playPosition)));
                            break;
                    }
                    // ACTION_DOWN is also consumed here, which is what makes Android deliver the
                    // following MOVE and UP events to this listener.
                    return true;
                } else {
                    return false;
                }
            } else {
                // Any other view is treated as deck B's full waveform.
                if (fullWaveViewB.hasWaveData()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            double playPosition = event.getX() * 1000 / fullWaveViewB.getFps();
                            engine.seek(trackIdB, playPosition);
                            if (isPlayingB) {
                                engine.onPlayPause(trackIdB, true);
                            }
                            playPosition = engine.getCurrentPosition(trackIdB);
                            fullWaveViewB.setPlayPosition(playPosition);
                            rollWaveViewB.setPlayPosition(playPosition);
                            platterB.setDegree((float) (playPosition / 10));
                            timeViewB.setText("-" + TimeFormat.format((long) (durationB - playPosition)));
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
    };

    /**
     * A tap on a selected pad stops its loop; a tap on any other pad restarts its sample from
     * position 0. A pad is selected only by a long press that starts looping.
     */
    private View.OnClickListener padClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //button single press
            if (showLockDialogIfLocked(v) || !(padTags.get(v) instanceof Integer))
                return;
            // Only unlocked pads with an Integer tag reach this point, and initViews stored their
            // engine ids.
            Long soundId = padSoundIds.get(v);

            if (v.isSelected()) {
                // stop play 停止播放
                engine.setLoop(soundId, false);
                // Looping is switched off before pausing. Without this, a later tap, which seeks
                // and plays without touching the loop flag, would start the sample looping again.
                engine.onPlayPause(soundId, false);
                v.setSelected(false);
            } else {
                // start playing 开始
                engine.seek(soundId, 0);
                engine.onPlayPause(soundId, true);
            }
        }
    };
    /**
     * A long press toggles looped playback. Returning true marks the long click as consumed, so
     * the tap listener does not also fire.
     */
    private View.OnLongClickListener padLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            //button pressed down，loop play
            if (showLockDialogIfLocked(v) || !(padTags.get(v) instanceof Integer))
                return true;
            Long soundId = padSoundIds.get(v);

            if (v.isSelected()) {
                // stop play
                engine.setLoop(soundId, false);
                engine.onPlayPause(soundId, false);
                v.setSelected(false);
            } else {
                // start looping
                engine.seek(soundId, 0);
                // Looping is turned on before play, so the first pass of the sample already
                // repeats.
                engine.setLoop(soundId, true);
                engine.onPlayPause(soundId, true);
                v.setSelected(true);
            }
            return true;
        }
    };

    /**
     * Handles two app-wide broadcasts registered in onCreate: the commented action hides the pad
     * lock overlays, and the remove-ad action hides the banner container.
     */
    BroadcastReceiver busReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AdReceivers.ACTION_COMMENTED)) {
                hideLockedPads();
            } else if (intent.getAction().equals(AdReceivers.ACTION_REMOVE_AD)) {
                hideAds();
            }
        }
    };

    /**
     * Shared by every slider. Tempo and crossfader sliders are matched by id; the EQ sliders are
     * matched by reference because both decks' EQ layouts use the same child ids.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.tempoASeekBar) {
                setTempo(trackIdA, progress);
            } else if (seekBar.getId() == R.id.tempoBSeekBar) {
                setTempo(trackIdB, progress);
            } else if (seekBar.getId() == R.id.volABSeekBar) {
                // Crossfader progress is scaled by 0.1 and truncated, so progress 505 sends 50.
                engine.onCrossfader((int) (progress * 0.1));
            } else if (seekBar == eqHighA) {
                setEqBand(trackIdA, 3, progress);
            } else if (seekBar == eqLowA) {
                setEqBand(trackIdA, 1, progress);
            } else if (seekBar == eqMidA) {
                setEqBand(trackIdA, 2, progress);
            } else if (seekBar == eqVolumeA) {
                // Volume uses the same 0.1 scale; resetDeckA sets the slider to 1000, which sends
                // 100.
                engine.onVol(trackIdA, (int)(0.1 * progress));
            } else if (seekBar == eqHighB) {
                setEqBand(trackIdB, 3, progress);
            } else if (seekBar == eqLowB) {
                setEqBand(trackIdB, 1, progress);
            } else if (seekBar == eqMidB) {
                setEqBand(trackIdB, 2, progress);
            } else if (seekBar == eqVolumeB) {
                engine.onVol(trackIdB, (int)(0.1 * progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.tempoASeekBar) {

            } else if (seekBar.getId() == R.id.tempoBSeekBar) {

            } else if (seekBar.getId() == R.id.volABSeekBar) {

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.tempoASeekBar) {

            } else if (seekBar.getId() == R.id.tempoBSeekBar) {

            } else if (seekBar.getId() == R.id.volABSeekBar) {

            }
        }
    };
    /**
     * Serves both CUE buttons and all sixteen hot-cue slots. Press and release are routed to
     * onCuePressed and onCueReleased, and other actions such as MOVE and CANCEL are ignored.
     * Returning true keeps the gesture with this listener so the UP event arrives.
     */
    View.OnTouchListener loopCueTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下
                    onCuePressed(v);
                    break;
                case MotionEvent.ACTION_UP:
                    onCueReleased(v);
                    break;
            }
            return true;
        }
    };

    /**
     * Momentary loop strip: while the finger is down, its position chooses a loop length and
     * starts that loop; lifting the finger ends the loop and clears the highlighted slot. Touches
     * are swallowed without action until the deck's beat analysis has completed.
     */
    View.OnTouchListener slipTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any view other than slipLayoutB is handled as deck A.
            long trackId = trackIdA;
            if (v == slipLayoutB) {
                trackId = trackIdB;
                if (!isAnalyzedB)
                    return true;
            } else {
                if (!isAnalyzedA)
                    return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The loop ends on lift, and the slot highlight is cleared in the matching
                    // deck's button list.
                    engine.exitLoop(trackId, false);
                    clearLoopSelection(v == slipLayoutA ? loopButtonsA : loopButtonsB);
                    break;
                // DOWN and MOVE both land here, so sliding across the strip switches loop length.
                // A slot that is already selected is skipped, so repeated MOVE events on the same
                // slot do not restart the loop.
                default:
                    Object[] data = findLoopSlotAt(v, event);
                    if (data != null) {
                        View curSlot = (View) data[0];
                        // Negative beat counts stand for fractions of a beat: -16 is 1/16 of a
                        // beat and 2 is two beats.
                        int beats = (int) data[1];
                        if (!curSlot.isSelected()) {
                            List<View> loopButtons = v == slipLayoutA ? loopButtonsA : loopButtonsB;
                            clearLoopSelection(loopButtons);
                            curSlot.setSelected(true);
                            engine.loop(trackId, beats, true, false);
                        }
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * The effect pad sends its values to the engine for the chosen effect while a finger is on it.
     * On release the effect is switched off unless the deck's lock view is selected.
     */
    EffectTouchView.EffectValueListener fxEffectListener = new EffectTouchView.EffectValueListener() {
        @Override
        public void onValueStart(EffectTouchView view, int effectIndex, int value) {
            if (view == fxValueViewA) {
                fxActiveA = true;
                engine.onFxValue(trackIdA, effectIndex, value);
            } else if (view == fxValueViewB) {
                fxActiveB = true;
                engine.onFxValue(trackIdB, effectIndex, value);
            }
        }

        @Override
        public void onValueChanged(EffectTouchView view, int effectIndex, int value) {
            if (view == fxValueViewA) {
                engine.onFxValue(trackIdA, effectIndex, value);
            } else if (view == fxValueViewB) {
                engine.onFxValue(trackIdB, effectIndex, value);
            }
        }

        // Returns false when the effect was switched off and true when it stays latched; the
        // result goes back to EffectTouchView.
        @Override
        public boolean onValueEnd(EffectTouchView view) {
            boolean handle = true;
            if (view == fxValueViewA) {
                fxActiveA = false;
                if (!fxLockA.isSelected()) {
                    engine.onFxOff(trackIdA);
                    handle = false;
                }
            } else {
                fxActiveB = false;
                if (!fxLockB.isSelected()) {
                    engine.onFxOff(trackIdB);
                    handle = false;
                }
            }

            return handle;
        }
    };
    /**
     * Finds the more-apps button and its scale animation by resource name through ModUtils, starts
     * the animation, and on click logs an event and opens WallActivity.
     */
    public void setUpAnimationIcon(){

        final ImageButton moreAppButton = findViewById(ModUtils.findViewId(this,"more_app1"));

        Animation animation = AnimationUtils.loadAnimation(this,ModUtils.getIdFromAnim(this, "appwall_ainm_scale"));

        moreAppButton.startAnimation(animation);

        moreAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogConfig.trackEvent("3d_dj_click_wall_activity_");
                Intent in = new Intent(MainActivity.this, WallActivity.class);
                startActivity(in);
            }
        });
    }
    /**
     * One handler serves both decks. Codes 1 and 2 refresh the display of A and B; codes 3 and 4
     * finish a platter seek on A and B.
     */
    private PlaybackHandler uiHandler;
    /**
     * Sets up SDKs and the layout, requests permissions, then builds the Engine, the views and the
     * ads in that order. It then reads the unlock flag to hide the pad locks, registers the
     * broadcast receiver, and creates uiHandler last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZAndroidSDK.init(this);
        AppInit.init(this);
        setContentView(R.layout.activity_dj_console);

        Constant.currentDis=0;
        //PERMISSION REQUEST
        PermissionUtils.start(this);
        PermissionUtils.startSetting(this);

        Statics.initAds(this);

//        ANIMATION APPWALL ICON
        setUpAnimationIcon();
        DialogConfig.startFlurry(this);
        setupAdBanner();
        // The engine must exist before initViews, which adds the pad samples to the
        // engine's pool.
        engine = new Engine(this);
        initViews();
        showAds();
        SharedPreferences buildPrefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        // When the key is missing, the default is the inverse of AppConfig.commented.
        // showLockDialogIfLocked reads the same key with the same default, so both agree on
        // whether the pads are unlocked.
        boolean commented = buildPrefs.getBoolean("KEY_IS_COMMENTED", !AppConfig.commented);
        if (commented) {
            hideLockedPads();
        }
        // One receiver is registered for both actions; onDestroy unregisters it.
        AdReceivers.registerCommentedReceiver(busReceiver);
        AdReceivers.registerRemoveAdReceiver(busReceiver);
        uiHandler = new PlaybackHandler(this);
        AdManager.getInstance().getAdView(AdManager.mainAd, null);
    }

    /**
     * Decides on the banner each time the screen returns. It is shown only when an ad view exists,
     * no unexpired no-ad time is stored (-1 means none), and remove-ad has not been bought;
     * otherwise the container is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constant.currentDis=0;
        SharedPreferences buildPrefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        long noAdExpire = buildPrefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // For example, if KEY_NO_AD_EXPIRE holds a time one hour ahead, the check fails and
        // hideAds runs on every resume until that time has passed.
        if(adView!=null && ( noAdExpire == -1 || System.currentTimeMillis() >= noAdExpire ) && !buildPrefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            adContainer.setVisibility(View.VISIBLE);
        }else{
            hideAds();
        }
        if (null != adView) {
            adView.resume();
        }
    }

    /**
     * Unregisters the receiver and releases the engine before the superclass teardown; the ad view
     * is destroyed last.
     */
    @Override
    protected void onDestroy() {
        Logger.log("onDestroy");
        AdReceivers.unregisterReceiver(busReceiver);
        engine.release();
        super.onDestroy();
        if (null != adView) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adView) {
            adView.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) starts the exit-ad flow instead of finishing the
        // screen; key repeats from a held button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitAds();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picking flags are cleared on any result, including a cancel, so a platter tap can
        // open the picker again.
        isPickingA = false;
        isPickingB = false;
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Request code 1 comes from chooseTrackA and code 2 from chooseTrackB.
            if (requestCode == 1) {
                loadTrackA(uri);
            } else if (requestCode == 2) {
                loadTrackB(uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views, wires their listeners, sets waveform colours, orientation and scale,
     * installs the platter scrub callbacks, and registers the pad samples with the engine pool. It
     * runs before uiHandler exists; the callbacks only use the handler later, in response to
     * touches.
     */
    private void initViews() {

        adContainer = findViewById(R.id.lvAds);
        // ui layout
        midLayout = findViewById(R.id.midRl);
        rollWaveLayout = findViewById(R.id.rlRollWaveView);
        fullWaveLayout = findViewById(R.id.llFullWaveView);
        switchSmallWaveButton = findViewById(R.id.switchWaveSmall);
        switchBigWaveButton = findViewById(R.id.switchWaveBig);
        // wave
        fullWaveViewA = findViewById(R.id.waveViewA);
        fullWaveViewB = findViewById(R.id.waveViewB);
        fullWaveViewA.setWaveColor(R.color.deck_a);
        fullWaveViewB.setWaveColor(R.color.deck_b);
        fullWaveViewA.setOnTouchListener(waveTouchListener);
        fullWaveViewB.setOnTouchListener(waveTouchListener);
        // The display density is given to both full waveforms as their scale.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;
        fullWaveViewA.setScale(scale);
        fullWaveViewB.setScale(scale);
        // scrolling wave
        rollWaveViewA = findViewById(R.id.rollWaveViewA);
        rollWaveViewB = findViewById(R.id.rollWaveViewB);
        rollWaveViewA.setWaveColor(R.color.deck_a);
        // The two scrolling waveforms face opposite ways: A draws from the top and B from the
        // bottom.
        rollWaveViewA.setWaveOrientation(WaveFormView.WaveOrientation.TOP);
        rollWaveViewB.setWaveColor(R.color.deck_b);
        rollWaveViewB.setWaveOrientation(WaveFormView.WaveOrientation.BOTTOM);
        // time a,b
        timeViewA = findViewById(R.id.timeA);
        timeViewB = findViewById(R.id.timeB);
        loopToggleButton = findViewById(R.id.loop);
        eqToggleButton = findViewById(R.id.eq);
        fxToggleButton = findViewById(R.id.fx);
        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        addTrackButtonA = findViewById(R.id.addMusicA);
        addTrackButtonB = findViewById(R.id.addMusicB);
        cueButtonA = findViewById(R.id.cueA);
        cueButtonB = findViewById(R.id.cueB);
        titleViewA = findViewById(R.id.tvTitleA);
        titleViewB = findViewById(R.id.tvTitleB);
        // Selecting the title views, which often enables marquee scrolling of long file names.
        titleViewA.setSelected(true);
        titleViewB.setSelected(true);
        syncButtonA = findViewById(R.id.syncTopA);
        syncButtonB = findViewById(R.id.syncTopB);
        playButtonA = findViewById(R.id.playBtnA);
        playButtonB = findViewById(R.id.playBtnB);
        platterA = findViewById(R.id.playA);
        // Scratching stays off until LoadSuccess enables it in loadTrackA.
        platterA.setCanRotate(false);
        Bitmap disc = BitmapFactory.decodeResource(getResources(), R.drawable.platter_a);
        platterA.setRotatBitmap(disc);
        // Dragging scrubs the track. The start stops the refresh loop, each move sends a jog tick
        // relative to the start angle, and the release seeks to the angle's position and posts
        // message 3 after 100 ms.
        platterA.setDegreeListener(new RotatView.DegreeListener() {
            @Override
            public void onRotateStart(float degree) {
                dragStartDegreeA = degree;
                engine.jogTouchBegin(trackIdA, 3600, 1, 500);
                // Removing message 1 stops the refresh loop from overwriting the platter angle
                // while the finger turns it.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onRotate(float degree) {
                // The tick is the signed angle travelled since the drag began, not since the last
                // event: a drag from 100 to 145 degrees sends 45.
                int intervalDegree = (int) (degree - dragStartDegreeA);
                engine.jogTick(trackIdA, intervalDegree, true, 0.3f, 2000, true);
            }

            @Override
            public void onRotateEnd(float degree) {
                engine.jogTouchEnd(trackIdA, 1, false);
                // The inverse of the degree = ms / 10 scale: a release at 1500 degrees seeks to
                // 15000.
                double playPosition = degree * 10;
                engine.seek(trackIdA, playPosition);
                // Message 3 repeats the seek after 100 ms, updates the waveforms and label, and,
                // if the deck is playing, restarts playback and the refresh loop that
                // onRotateStart removed.
                Message message = uiHandler.obtainMessage(3);
                message.obj = playPosition;
                uiHandler.sendMessageDelayed(message, 100);
            }

            @Override
            public void onTap() {
                // A tap on an empty platter opens the picker unless one is already open.
                if (!isTrackALoaded && !isPickingA) {
                    chooseTrackA();
                }
            }
        });
        platterB = findViewById(R.id.playB);
        platterB.setCanRotate(false);
        Bitmap discB = BitmapFactory.decodeResource(getResources(), R.drawable.platter_b);
        platterB.setRotatBitmap(discB);
        // Same scrub handling as deck A, using refresh message 2 and seek message 4.
        platterB.setDegreeListener(new RotatView.DegreeListener() {
            @Override
            public void onRotateStart(float degree) {
                dragStartDegreeB = degree;
                engine.jogTouchBegin(trackIdB, 3600, 1, 500);
                uiHandler.removeMessages(2);
            }

            @Override
            public void onRotate(float degree) {
                int intervalDegree = (int) (degree - dragStartDegreeB);
                engine.jogTick(trackIdB, intervalDegree, true, 0.3f, 2000, true);
            }

            @Override
            public void onRotateEnd(float degree) {
                engine.jogTouchEnd(trackIdB, 1, false);
                double playPosition = degree * 10;
                engine.seek(trackIdB, playPosition);
                Message message = uiHandler.obtainMessage(4);
                message.obj = playPosition;
                uiHandler.sendMessageDelayed(message, 100);
            }

            @Override
            public void onTap() {
                if (!isTrackBLoaded && !isPickingB) {
                    chooseTrackB();
                }
            }
        });
        awardButton = findViewById(R.id.ivAward);
        settingButton = findViewById(R.id.ivSetting);
        // 混缩播放音乐时的控制条
        SeekBar audioSeekBar = findViewById(R.id.volABSeekBar);
        audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // 音乐播放速度
        tempoSeekBarA = findViewById(R.id.tempoASeekBar);
        tempoSeekBarA.setOnSeekBarChangeListener(seekBarListener);
        tempoSeekBarB = findViewById(R.id.tempoBSeekBar);
        tempoSeekBarB.setOnSeekBarChangeListener(seekBarListener);

        addTrackButtonA.setOnClickListener(this);
        addTrackButtonB.setOnClickListener(this);
        // The CUE buttons use a touch listener instead of a click listener, so press and release
        // can act separately.
        cueButtonA.setOnTouchListener(loopCueTouchListener);
        cueButtonB.setOnTouchListener(loopCueTouchListener);
        syncButtonA.setOnClickListener(this);
        // A long press on a sync button resets that deck's tempo; see onLongClick.
        syncButtonA.setOnLongClickListener(this);
        syncButtonB.setOnClickListener(this);
        syncButtonB.setOnLongClickListener(this);
        playButtonA.setOnClickListener(this);
        playButtonB.setOnClickListener(this);
        awardButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        loopToggleButton.setOnClickListener(this);
        eqToggleButton.setOnClickListener(this);
        fxToggleButton.setOnClickListener(this);

        // eq
        initEqViews();
        // fx
        initFxViews();
        // loop
        initLoopViews();
        // pads
        View pad1 = findViewById(R.id.pad1);
        // Each pad is tagged with a resource id from the cpp.smartapp.promote.dj3d R class, and
        // getSampleName maps the same ids to sample names.
        padViews.add(pad1);
        padTags.put(pad1, cpp.smartapp.promote.dj3d.R.id.vpg_intro);

        View pad2 = findViewById(R.id.pad2);
        padViews.add(pad2);
        padTags.put(pad2, cpp.smartapp.promote.dj3d.R.id.line_1);

        View pad3 = findViewById(R.id.pad3);
        padViews.add(pad3);
        padTags.put(pad3, cpp.smartapp.promote.dj3d.R.id.native_ad_media_exit);

        View pad4 = findViewById(R.id.pad4);
        padViews.add(pad4);
        padTags.put(pad4, cpp.smartapp.promote.dj3d.R.id.line_3);

        View pad5 = findViewById(R.id.pad5);
        padViews.add(pad5);
        padTags.put(pad5, cpp.smartapp.promote.dj3d.R.id.btn_exit_ads);

        View pad6 = findViewById(R.id.pad6);
        padViews.add(pad6);
        padTags.put(pad6, cpp.smartapp.promote.dj3d.R.id.native_ad_body_exit);

        View pad7 = findViewById(R.id.pad7);
        padViews.add(pad7);
        padTags.put(pad7, cpp.smartapp.promote.dj3d.R.id.pageIndicatorView);

        View pad8 = findViewById(R.id.pad8);
        padViews.add(pad8);
        padTags.put(pad8, cpp.smartapp.promote.dj3d.R.id.line_2);

        View pad9 = findViewById(R.id.pad9);
        padViews.add(pad9);
        padTags.put(pad9, cpp.smartapp.promote.dj3d.R.id.native_ad_social_context_exit);

        View pad10 = findViewById(R.id.pad10);
        padViews.add(pad10);
        padTags.put(pad10, cpp.smartapp.promote.dj3d.R.id.ll_native_content_exit);

        View pad11 = findViewById(R.id.pad11);
        padViews.add(pad11);
        padTags.put(pad11, cpp.smartapp.promote.dj3d.R.id.ad_choices_container);

        View pad12 = findViewById(R.id.pad12);
        padViews.add(pad12);
        padTags.put(pad12, cpp.smartapp.promote.dj3d.R.id.native_ad_call_to_action_exit);

        // Every pad gets both listeners. An Integer tag is added to the pool by id, with the
        // locked flag from isLockedPad; a String tag is added by path. The engine id is kept in
        // padSoundIds, and the listeners act only on Integer-tagged pads.
        for (int i = 0; i < padViews.size(); i++) {
            View pad = padViews.get(i);
            pad.setOnClickListener(padClickListener);
            pad.setOnLongClickListener(padLongClickListener);
            if (padTags.get(pad) instanceof Integer) {
                int sampleId = (int) padTags.get(pad);
                Long soundId = engine.addToPool(sampleId, isLockedPad(sampleId));
                padSoundIds.put(pad, soundId);
            } else if (padTags.get(pad) instanceof String) {
                Long soundId = engine.addToPool((String) padTags.get(pad), 0, 0, false);
                padSoundIds.put(pad, soundId);
            }
        }
        // Lock overlays for pads 4, 6, 10 and 12, the same pads that showLockDialogIfLocked
        // guards.
        lockedPadViews.add(findViewById(R.id.lock4));
        lockedPadViews.add(findViewById(R.id.lock6));
        lockedPadViews.add(findViewById(R.id.lock10));
        lockedPadViews.add(findViewById(R.id.lock12));
    }

    /**
     * Returns false for every id, so initViews adds all pad samples to the pool unlocked.
     */
    private boolean isLockedPad(int sampleId) {
        return false;
    }

    /**
     * Maps a pad's resource id to a sample name; ids that are not listed give "other".
     */
    private String getSampleName(int sampleId) {
        String sample = "other";
        if (sampleId == cpp.smartapp.promote.dj3d.R.id.vpg_intro) {
            sample = "bass1";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.pageIndicatorView) {
            sample = "bass2";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.line_1) {
            sample = "drum2";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.line_2) {
            sample = "drum4";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.line_3) {
            sample = "lead4";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.ll_native_content_exit) {
            sample = "lead5";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.native_ad_media_exit) {
            sample = "loop1";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.native_ad_social_context_exit) {
            sample = "loop4";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.btn_exit_ads) {
            sample = "vocal0";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.ad_choices_container) {
            sample = "vocal5";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.native_ad_body_exit) {
            sample = "synth4";
        } else if (sampleId == cpp.smartapp.promote.dj3d.R.id.native_ad_call_to_action_exit) {
            sample = "synth5";
        }
        return sample;
    }

    /**
     * Both decks' EQ layouts contain children with the same ids, so each slider is found inside
     * its own deck's layout. All eight sliders share seekBarListener.
     */
    private void initEqViews() {
        eqLayoutA = findViewById(R.id.layout_eq_a);
        eqVolumeA = eqLayoutA.findViewById(R.id.volSeekBar);
        eqHighA = eqLayoutA.findViewById(R.id.eqHighSeekBar);
        eqLowA = eqLayoutA.findViewById(R.id.eqLowSeekBar);
        eqMidA = eqLayoutA.findViewById(R.id.eqMidSeekBar);
        eqVolumeA.setOnSeekBarChangeListener(seekBarListener);
        eqHighA.setOnSeekBarChangeListener(seekBarListener);
        eqLowA.setOnSeekBarChangeListener(seekBarListener);
        eqMidA.setOnSeekBarChangeListener(seekBarListener);
        eqLayoutB = findViewById(R.id.layout_eq_b);
        eqVolumeB = eqLayoutB.findViewById(R.id.volSeekBar);
        eqHighB = eqLayoutB.findViewById(R.id.eqHighSeekBar);
        eqLowB = eqLayoutB.findViewById(R.id.eqLowSeekBar);
        eqMidB = eqLayoutB.findViewById(R.id.eqMidSeekBar);
        eqVolumeB.setOnSeekBarChangeListener(seekBarListener);
        eqHighB.setOnSeekBarChangeListener(seekBarListener);
        eqLowB.setOnSeekBarChangeListener(seekBarListener);
        eqMidB.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Sets up each deck's effect pad, effect-type spinner and lock toggle. Choosing an effect type
     * switches the current effect off, resets the pad, and selects the new type by spinner
     * position.
     */
    private void initFxViews() {
        fxLayoutA = findViewById(R.id.layout_fx_a);
        fxValueViewA = fxLayoutA.findViewById(R.id.fxValue);
        fxTypeSpinnerA = fxLayoutA.findViewById(R.id.fxType);
        fxLockA = fxLayoutA.findViewById(R.id.fx_lock);
        fxValueViewA.setTouchViewImageResource(R.drawable.fx_point_a);
        fxValueViewA.setEffectValueListener(fxEffectListener);
        // The spinner lists the fx_types string array, and its position is passed to onFxSelect as
        // the effect index.
        ArrayAdapter adapterA = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.fx_types));
        adapterA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fxTypeSpinnerA.setAdapter(adapterA);
        fxTypeSpinnerA.setSelection(0);
        fxTypeSpinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                engine.onFxOff(trackIdA);
                fxValueViewA.reset();
                engine.onFxSelect(trackIdA, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Unlocking while no finger is on the pad switches the effect off and resets the pad at
        // once. If a finger is on it, onValueEnd switches it off on release, because the lock is
        // then unselected.
        fxLockA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fxLockA.isSelected()) {
                    if (!fxActiveA) {
                        engine.onFxOff(trackIdA);
                        fxValueViewA.reset();
                    }
                    fxLockA.setSelected(false);
                } else {
                    fxLockA.setSelected(true);
                }
            }
        });
        fxLayoutB = findViewById(R.id.layout_fx_b);
        fxValueViewB = fxLayoutB.findViewById(R.id.fxValue);
        fxTypeSpinnerB = fxLayoutB.findViewById(R.id.fxType);
        fxLockB = fxLayoutB.findViewById(R.id.fx_lock);
        fxValueViewB.setTouchViewImageResource(R.drawable.fx_point_b);
        fxValueViewB.setEffectValueListener(fxEffectListener);
        // Deck B's spinner shares deck A's adapter, so both decks list the same effect types.
        fxTypeSpinnerB.setAdapter(adapterA);
        fxTypeSpinnerB.setSelection(0);
        fxTypeSpinnerB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                engine.onFxOff(trackIdB);
                fxValueViewB.reset();
                engine.onFxSelect(trackIdB, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fxLockB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fxLockB.isSelected()) {
                    if (!fxActiveB) {
                        engine.onFxOff(trackIdB);
                        fxValueViewB.reset();
                    }
                    fxLockB.setSelected(false);
                } else {
                    fxLockB.setSelected(true);
                }
            }
        });

    }

    /**
     * Gathers each deck's loop-length buttons in index order and its eight hot-cue slots in key
     * order. It routes the slip, clear, BPM loop and plus/minus buttons to onClick, and the slip
     * strip to slipTouchListener.
     */
    private void initLoopViews() {
        loopLayoutA = findViewById(R.id.layout_loop_a);
        slipLayoutA = loopLayoutA.findViewById(R.id.layoutSlip);
        slipButtonA = loopLayoutA.findViewById(R.id.btnSlip);
        clearButtonA = loopLayoutA.findViewById(R.id.btnClear);
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm1_16));
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm1_8));
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm1_4));
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm1_2));
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm1));
        loopButtonsA.add(loopLayoutA.findViewById(R.id.loopBpm2));
        loopBpmButtonA = loopLayoutA.findViewById(R.id.loopBpm);
        bpmAddButtonA = loopLayoutA.findViewById(R.id.loopBpmAdd);
        bpmMinusButtonA = loopLayoutA.findViewById(R.id.loopBpmMinus);
        cueSlotA1 = loopLayoutA.findViewById(R.id.cue1);
        cueSlotA2 = loopLayoutA.findViewById(R.id.cue2);
        cueSlotA3 = loopLayoutA.findViewById(R.id.cue3);
        cueSlotA4 = loopLayoutA.findViewById(R.id.cue4);
        cueSlotA5 = loopLayoutA.findViewById(R.id.cue5);
        cueSlotA6 = loopLayoutA.findViewById(R.id.cue6);
        cueSlotA7 = loopLayoutA.findViewById(R.id.cue7);
        cueSlotA8 = loopLayoutA.findViewById(R.id.cue8);
        cueViewsA.add(cueSlotA1);
        cueViewsA.add(cueSlotA2);
        cueViewsA.add(cueSlotA3);
        cueViewsA.add(cueSlotA4);
        cueViewsA.add(cueSlotA5);
        cueViewsA.add(cueSlotA6);
        cueViewsA.add(cueSlotA7);
        cueViewsA.add(cueSlotA8);
        // The hot-cue slots share loopCueTouchListener with the CUE buttons; onCuePressed tells
        // them apart by view reference.
        for (View cueView : cueViewsA) {
            cueView.setOnTouchListener(loopCueTouchListener);
        }
        slipButtonA.setOnClickListener(this);
        clearButtonA.setOnClickListener(this);
        bpmAddButtonA.setOnClickListener(this);
        bpmMinusButtonA.setOnClickListener(this);
        loopBpmButtonA.setOnClickListener(this);
        slipLayoutA.setOnTouchListener(slipTouchListener);

        loopLayoutB = findViewById(R.id.layout_loop_b);
        slipLayoutB = loopLayoutB.findViewById(R.id.layoutSlip);
        slipButtonB = loopLayoutB.findViewById(R.id.btnSlip);
        clearButtonB = loopLayoutB.findViewById(R.id.btnClear);
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm1_16));
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm1_8));
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm1_4));
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm1_2));
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm1));
        loopButtonsB.add(loopLayoutB.findViewById(R.id.loopBpm2));
        loopBpmButtonB = loopLayoutB.findViewById(R.id.loopBpm);
        bpmAddButtonB = loopLayoutB.findViewById(R.id.loopBpmAdd);
        bpmMinusButtonB = loopLayoutB.findViewById(R.id.loopBpmMinus);
        cueSlotB1 = loopLayoutB.findViewById(R.id.cue1);
        cueSlotB2 = loopLayoutB.findViewById(R.id.cue2);
        cueSlotB3 = loopLayoutB.findViewById(R.id.cue3);
        cueSlotB4 = loopLayoutB.findViewById(R.id.cue4);
        cueSlotB5 = loopLayoutB.findViewById(R.id.cue5);
        cueSlotB6 = loopLayoutB.findViewById(R.id.cue6);
        cueSlotB7 = loopLayoutB.findViewById(R.id.cue7);
        cueSlotB8 = loopLayoutB.findViewById(R.id.cue8);
        cueViewsB.add(cueSlotB1);
        cueViewsB.add(cueSlotB2);
        cueViewsB.add(cueSlotB3);
        cueViewsB.add(cueSlotB4);
        cueViewsB.add(cueSlotB5);
        cueViewsB.add(cueSlotB6);
        cueViewsB.add(cueSlotB7);
        cueViewsB.add(cueSlotB8);
        for (View cueView : cueViewsB) {
            cueView.setOnTouchListener(loopCueTouchListener);
        }
        slipButtonB.setOnClickListener(this);
        clearButtonB.setOnClickListener(this);
        bpmAddButtonB.setOnClickListener(this);
        bpmMinusButtonB.setOnClickListener(this);
        loopBpmButtonB.setOnClickListener(this);
        slipLayoutB.setOnTouchListener(slipTouchListener);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id for views with ids that are unique on the screen, and by reference for
        // views inside the per-deck loop layouts, whose ids repeat across decks.
        if (v.getId() == R.id.playA || v.getId() == R.id.playBtnA) {
            togglePlayA(!isPlayingA);
        } else if (v.getId() == R.id.playB || v.getId() == R.id.playBtnB) {
            togglePlayB(!isPlayingB);
        } else if (v.getId() == R.id.eq) {
            toggleEqPanel();
        } else if (v.getId() == R.id.fx) {
            toggleFxPanel();
        } else if (v.getId() == R.id.loop) {
            toggleLoopPanel();
        }else if (v.getId() == R.id.record) {

            // The record button is disabled while the toggle runs and enabled again at the end of
            // this branch.
            v.setEnabled(false);
            // Stopping pauses both decks, stops and unloops every pad with an engine id and clears
            // its selected state, then stops the recording and opens the save flow.
            if (isRecording) {

                isRecording = false;
                stopRecordAnimation();
                setPlayingA(false, false);
                setPlayingB(false, false);
                for (View pad : padSoundIds.keySet()) {
                    engine.setLoop(padSoundIds.get(pad), false);
                    engine.onPlayPause(padSoundIds.get(pad), false);
                    pad.setSelected(false);
                }
                stopRecording();
            } else {
                startRecordAnimation();
                // The file is named from the record_artist string, an underscore and a
                // yyyy-MM-dd-HH-mm-ss timestamp formatted in the US locale, and placed in
                // FileUtils.getRecordDir.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                String fileName = MyApp.getAppContext().getString(R.string.record_artist) + "_" + format.format(new Date());
                engine.startRecord(new File(FileUtils.getRecordDir(this), fileName).getAbsolutePath());
                isRecording = true;
            }
            v.setEnabled(true);
        } else if (v.getId() == R.id.syncTopA) {
            // Sync needs both decks analysed. Deck A takes deck B's current BPM, and if either
            // deck is playing, A is restarted through setPlayingA with forceReset set to true.
            if (isAnalyzedA && isAnalyzedB) {
                engine.syncBpm(trackIdA, engine.getCurrentBpm(trackIdB));
                if (isPlayingA || isPlayingB) {
                    setPlayingA(true, true);
                }
                // The label shows the BPM that was applied, read again from deck B.
                showBpmA(engine.getCurrentBpm(trackIdB));
            }
        } else if (v.getId() == R.id.syncTopB) {
            // Mirror of the A sync: deck B takes deck A's current BPM.
            if (isAnalyzedB && isAnalyzedA) {
                engine.syncBpm(trackIdB, engine.getCurrentBpm(trackIdA));
                if (isPlayingA || isPlayingB) {
                    setPlayingB(true, true);
                }
                showBpmB(engine.getCurrentBpm(trackIdA));
            }
        } else if (v.getId() == R.id.addMusicA) {
            chooseTrackA();
        } else if (v.getId() == R.id.addMusicB) {
            chooseTrackB();
        } else if (v.getId() == R.id.ivAward) {
        } else if (v.getId() == R.id.ivSetting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v == slipButtonA) {
            if (slipLayoutA.getVisibility() == View.VISIBLE) {
                slipLayoutA.setVisibility(View.GONE);
                clearButtonA.setVisibility(View.VISIBLE);
                slipButtonA.setSelected(false);
            } else {
                slipLayoutA.setVisibility(View.VISIBLE);
                clearButtonA.setVisibility(View.GONE);
                slipButtonA.setSelected(true);
            }
        } else if (v == slipButtonB) {
            if (slipLayoutB.getVisibility() == View.VISIBLE) {
                slipLayoutB.setVisibility(View.GONE);
                clearButtonB.setVisibility(View.VISIBLE);
                slipButtonB.setSelected(false);
            } else {
                slipLayoutB.setVisibility(View.VISIBLE);
                clearButtonB.setVisibility(View.GONE);
                slipButtonB.setSelected(true);
            }
        } else if (v == clearButtonA) {
            // Clear mode is a toggle. While it is selected, pressing a hot-cue slot does nothing
            // and releasing it deletes that cue (see onCueReleased).
            if (clearButtonA.isSelected()) {
                clearButtonA.setSelected(false);
            } else {
                clearButtonA.setSelected(true);
            }
        } else if (v == clearButtonB) {
            if (clearButtonB.isSelected()) {
                clearButtonB.setSelected(false);
            } else {
                clearButtonB.setSelected(true);
            }
        } else if (v == loopBpmButtonA) {
            // Toggles a loop of LOOPBEATS[loopIndexA] beats; ignored until analysis is done.
            if (isAnalyzedA) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    engine.exitLoop(trackIdA, false);
                } else {
                    v.setSelected(true);
                    engine.loop(trackIdA, Engine.LOOPBEATS[loopIndexA], true, false);
                }
            }
        } else if (v == bpmAddButtonA) {
            // The index is capped at 10. At the cap the label is not refreshed: pressing plus at
            // 10 makes 11, which is reset to 10 with the label unchanged.
            loopIndexA++;
            if (loopIndexA > 10) {
                loopIndexA = 10;
            } else {
                updateLoopButton(loopIndexA, loopBpmButtonA);
            }
        } else if (v == bpmMinusButtonA) {
            // The lower bound is 0, handled the same way as the upper cap.
            loopIndexA--;
            if (loopIndexA < 0) {
                loopIndexA = 0;
            } else {
                updateLoopButton(loopIndexA, loopBpmButtonA);
            }
        } else if (v == loopBpmButtonB) {
            if (isAnalyzedB) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    engine.exitLoop(trackIdB, false);
                } else {
                    v.setSelected(true);
                    engine.loop(trackIdB, Engine.LOOPBEATS[loopIndexB], true, false);
                }
            }
        } else if (v == bpmAddButtonB) {
            loopIndexB++;
            if (loopIndexB > 10) {
                loopIndexB = 10;
            } else {
                updateLoopButton(loopIndexB, loopBpmButtonB);
            }
        } else if (v == bpmMinusButtonB) {
            loopIndexB--;
            if (loopIndexB < 0) {
                loopIndexB = 0;
            } else {
                updateLoopButton(loopIndexB, loopBpmButtonB);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.syncTopA) {
            if (isAnalyzedA && isAnalyzedB) {
                engine.setTempo(trackIdA, 1);
                tempoSeekBarA.setProgress(500);
            }
        } else if (v.getId() == R.id.syncTopB) {
            if (isAnalyzedB && isAnalyzedA) {
                engine.setTempo(trackIdB, 1);
                tempoSeekBarB.setProgress(500);
            }
        }
        return true;
    }

    /**
     * Labels the BPM loop button from LOOPBEATS: positive counts show as they are, and negatives
     * as a fraction with File.separator, which is '/' on Android, so -4 shows 1/4. If the button
     * is selected, the loop restarts at the new length on the deck that owns the button.
     */
    private void updateLoopButton(int index, Button button) {
        int beats = Engine.LOOPBEATS[index];
        String text = String.valueOf(beats);
        if (beats < 0) {
            text = "1" + File.separator + String.valueOf(-beats);
        }
        button.setText(text);
        if (button.isSelected()) {
            engine.loop(button == loopBpmButtonA ? trackIdA : trackIdB, Engine.LOOPBEATS[index], true, false);
        }
    }

    private void hideAds() {
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Adds the ad view to the container and loads it; does nothing while adView is null.
     */
    private void showAds() {
        if (null != adView) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    // 添加本地音乐
    private void chooseTrackA() {
        // Marks the picker as open and starts the audio list activity in select mode with request
        // code 1, passing the current track's path or null. onActivityResult sends the result to
        // loadTrackA.
        isPickingA = true;
        // 跳转到音乐列表，返回一个Uri
        Intent intent = new Intent(this, com.example.audio.update3dj.MainActivity.class);
        intent.putExtra("EXTRA_IS_SELECT", true);
        intent.putExtra("EXTRA_SELECT_AUDIO_PATH", trackUriA != null ? trackUriA.getPath() : null);
        startActivityForResult(intent, 1);
    }

    private void chooseTrackB() {
        // Same as chooseTrackA, using request code 2 and deck B's Uri.
        isPickingB = true;
        Intent intent = new Intent(this, com.example.audio.update3dj.MainActivity.class);
        intent.putExtra("EXTRA_IS_SELECT", true);
        intent.putExtra("EXTRA_SELECT_AUDIO_PATH", trackUriB != null ? trackUriB.getPath() : null);
        startActivityForResult(intent, 2);
    }

    /**
     * Resets the deck, registers the event callback under the current trackIdA, then asks the
     * engine to load the file at the Uri's path.
     */
    private void loadTrackA(Uri uri) {
        resetDeckA();
        // The callbacks drive the rest of loading: LoadSuccess enables scratching and sets the
        // duration, analysis completion enables BPM-based controls, and EOF returns the displays
        // to the start.
        engine.registerPlayerEvent(trackIdA, new Engine.PlayerCallBack() {
            @Override
            public void onPlayerEvent(long trackId, Engine.PlayerEvent event) {
                if (event == Engine.PlayerEvent.AnalyzerCompleted) {
                    isAnalyzedA = true;
                    showBpmA(engine.getCurrentBpm(trackId));
                } else if (event == Engine.PlayerEvent.LoadSuccess) {
                    isTrackALoaded = true;
                    platterA.setCanRotate(true);
                    durationA = engine.getDurationMs(trackIdA);
                    Logger.log("LoadSuccess durationMsA:" + durationA);
                    // The platter limit uses the same 1 degree per 10 ms scale: a 180000 ms track
                    // allows 18000 degrees.
                    platterA.setMaxDateDegree(durationA / 10);
                    timeViewA.setVisibility(View.VISIBLE);
                    timeViewA.setText("-" + TimeFormat.format(durationA));
                } else if (event == Engine.PlayerEvent.LoadError || event == Engine.PlayerEvent.HLSNetworkError) {
                    showLoadErrorA();
                } else if (event == Engine.PlayerEvent.EOF) { // 流结束
                    // At end of stream the deck is marked stopped and every position display goes
                    // back to 0. Message 1 is not removed here, but PlaybackHandler stops
                    // rescheduling once isPlayingA is false.
                    isPlayingA = false;
                    playButtonA.setImageResource(isPlayingA ? R.drawable.ic_pause : R.drawable.ic_play);
                    playButtonA.setSelected(false);
                    rollWaveViewA.setPlayPosition(0);
                    fullWaveViewA.setPlayPosition(0);
                    platterA.setDegree(0);
                    timeViewA.setText("-" + TimeFormat.format(durationA));
                }
            }

            @Override
            public void onAnalyzerCompleted(long trackId, float rate, char[] bpmLines, char[] amplitudeLines) { // 分析到的数据
                // The analysis output feeds both waveforms: amplitude lines go to the full view,
                // and beat lines, amplitude lines, the rate and the detected BPM go to the
                // scrolling view.
                isAnalyzedA = true;
                showBpmA(engine.getCurrentBpm(trackId));
                fullWaveViewA.setWaveData(amplitudeLines);
                double bpm = engine.getBpm(trackIdA);
                rollWaveViewA.initData(bpmLines, amplitudeLines, rate, bpm);
            }

            @Override
            public void onTempoChanged(long trackId, double tempoRate) { // A速度改变
                // Engine tempo changes are mirrored on the slider. setProgress also fires
                // seekBarListener, so the rate derived from the truncated progress is sent back
                // through setTempo.
                tempoSeekBarA.setProgress(tempoToProgress(tempoRate));
                rollWaveViewA.setTempoRate(tempoRate);
            }

            @Override
            public void onBpmChanged(long trackId, double bpm) { // 节拍速度改变
                showBpmA(bpm);
            }
        });
        String path = uri.getPath();
        Logger.log("addToMain path：" + path);
        // The engine receives the previous id (the placeholder or the old track's id) with the
        // path, and returns the id used from here on.
        trackIdA = engine.addToMain(trackIdA, path);
        // On failure the placeholder is restored and a pick-again prompt appears; on success the
        // Uri is kept and the file name is shown as the title.
        if (trackIdA < -1000) {
            showLoadErrorA();
        } else {
            trackUriA = uri;
            titleViewA.setText(new File(uri.getPath()).getName());
        }
    }

    private void showLoadErrorA() {
        // Puts trackIdA back to -1 and shows a prompt whose secondary button reopens the picker.
        trackIdA = -1;
        PromptDialog dialog = new PromptDialog(this);
        dialog.setSecondaryButton(R.string.pick_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTrackA();
            }
        });
        dialog.setTitle(R.string.cannot_play);
        dialog.show();
    }

    /**
     * Returns deck A to its empty state: neutral tempo, cleared BPM label, platter locked at 0,
     * playback stopped, player destroyed, cues and highlights cleared, volume 1000, EQ bands 500,
     * and title, waveforms and time label cleared. Each slider change that alters a value fires
     * seekBarListener, which sends that value to the engine under the current trackIdA.
     */
    private void resetDeckA() {
        trackUriA = null;
        tempoSeekBarA.setProgress(500);
        // -1 takes showBpmA's non-positive branch, so only the BPM word is shown.
        showBpmA(-1);
        platterA.setCanRotate(false);
        platterA.setDegree(0);
        platterA.setMaxDateDegree(0);
        // Stopping also removes refresh message 1 before the player is destroyed.
        setPlayingA(false, false);
        isAnalyzedA = false;
        engine.destroyPlayer(trackIdA);
        isTrackALoaded = false;
        cuePointsA.clear();
        loopBpmButtonA.setSelected(false);
        for (View view : cueViewsA) {
            view.setSelected(false);
            view.setPressed(false);
        }
        eqVolumeA.setProgress(1000);
        eqHighA.setProgress(500);
        eqMidA.setProgress(500);
        eqLowA.setProgress(500);
        titleViewA.setText("");
        fullWaveViewA.clear();
        rollWaveViewA.clear();
        timeViewA.setVisibility(View.INVISIBLE);
    }

    private void loadTrackB(Uri uri) {
        // Same loading flow as loadTrackA for deck B, with -2 as its placeholder id.
        resetDeckB();
        engine.registerPlayerEvent(trackIdB, new Engine.PlayerCallBack() {
            @Override
            public void onPlayerEvent(long trackId, Engine.PlayerEvent event) {
                if (event == Engine.PlayerEvent.AnalyzerCompleted) {
                    isAnalyzedB = true;
                    showBpmB(engine.getCurrentBpm(trackId));
                } else if (event == Engine.PlayerEvent.LoadSuccess) {
                    isTrackBLoaded = true;
                    platterB.setCanRotate(true);
                    durationB = engine.getDurationMs(trackIdB);
                    platterB.setMaxDateDegree(durationB / 10);
                    timeViewB.setVisibility(View.VISIBLE);
                    timeViewB.setText("-" + TimeFormat.format(durationB));
                } else if (event == Engine.PlayerEvent.LoadError || event == Engine.PlayerEvent.HLSNetworkError) {
                    showLoadErrorB();
                } else if (event == Engine.PlayerEvent.EOF) { // 流结束
                    isPlayingB = false;
                    playButtonB.setImageResource(isPlayingB ? R.drawable.ic_pause : R.drawable.ic_play);
                    playButtonB.setSelected(false);
                    rollWaveViewB.setPlayPosition(0);
                    fullWaveViewB.setPlayPosition(0);
                    platterB.setDegree(0);
                    timeViewB.setText("-" + TimeFormat.format(durationB));
                }
            }

            @Override
            public void onAnalyzerCompleted(long trackId, float rate, char[] bpmLines, char[] amplitudeLines) {
                isAnalyzedB = true;
                showBpmB(engine.getCurrentBpm(trackId));
                fullWaveViewB.setWaveData(amplitudeLines);
                double bpm = engine.getBpm(trackIdB);
                rollWaveViewB.initData(bpmLines, amplitudeLines, rate, bpm);
            }

            @Override
            public void onTempoChanged(long trackId, double tempoRate) {
                tempoSeekBarB.setProgress(tempoToProgress(tempoRate));
                rollWaveViewB.setTempoRate(tempoRate);
            }

            @Override
            public void onBpmChanged(long trackId, double bpm) {
                showBpmB(bpm);
            }
        });
        String path = uri.getPath();
        Logger.log("addToMain path：" + path);
        trackIdB = engine.addToMain(trackIdB, path);
        if (trackIdB < -1000) {
            showLoadErrorB();
        } else {
            trackUriB = uri;
            titleViewB.setText(new File(uri.getPath()).getName());
        }
    }

    private void showLoadErrorB() {
        // Puts trackIdB back to -2 and offers to pick again.
        trackIdB = -2;
        PromptDialog dialog = new PromptDialog(this);
        dialog.setSecondaryButton(R.string.pick_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTrackB();
            }
        });
        dialog.setTitle(R.string.cannot_play);
        dialog.show();
    }

    private void resetDeckB() {
        // Returns deck B to its empty state, as resetDeckA does for deck A.
        trackUriB = null;
        tempoSeekBarB.setProgress(500);
        showBpmB(-1);
        platterB.setCanRotate(false);
        platterB.setDegree(0);
        platterB.setMaxDateDegree(0);
        setPlayingB(false, false);
        // Deck B's player is destroyed, then the deck falls back to its placeholder -2.
        engine.destroyPlayer(trackIdB);
        trackIdB = -2;
        isTrackBLoaded = false;
        isAnalyzedB = false;
        cuePointsB.clear();
        loopBpmButtonB.setSelected(false);
        for (View view : cueViewsB) {
            view.setSelected(false);
            view.setPressed(false);
        }
        eqVolumeB.setProgress(1000);
        eqHighB.setProgress(500);
        eqMidB.setProgress(500);
        eqLowB.setProgress(500);
        titleViewB.setText("");
        fullWaveViewB.clear();
        rollWaveViewB.clear();
        timeViewB.setVisibility(View.INVISIBLE);
    }

    private void showBpmA(double bpm) {
        // Shows the BPM with one decimal above the BPM word; zero or less shows the word alone.
        // The ".0" pattern uses the default locale's separator and rounds half-even, so 128.25
        // shows 128.2, and values below 1 lose the leading zero.
        DecimalFormat format = new DecimalFormat(".0");
        if (bpm > 0) {
            syncButtonA.setText(format.format(bpm) + "\n" + getString(R.string.bpm));
        } else {
            syncButtonA.setText(getString(R.string.bpm));
        }
    }

    private void showBpmB(double bpm) {
        DecimalFormat format = new DecimalFormat(".0");
        if (bpm > 0) {
            syncButtonB.setText(format.format(bpm) + "\n" + getString(R.string.bpm));
        } else {
            syncButtonB.setText(getString(R.string.bpm));
        }
    }

    private void onCuePressed(View view) {
        // Press half of the CUE buttons and hot-cue slots. For CUE on a loaded deck, pressing
        // while playing pauses and stores the position as cue 0; pressing while paused plays from
        // cue 0 if it exists, otherwise stores the current position as cue 0.
        if (view.getId() == R.id.cueA) {
            // With no track loaded, a CUE press opens the picker instead.
            if (!isTrackALoaded) {
                chooseTrackA();
            } else {
                if (isPlayingA) {
                    view.setPressed(true);
                    togglePlayA(false);
                    double position = engine.getCurrentPosition(trackIdA);
                    cuePointsA.put(0, position);
                    fullWaveViewA.addMarker(0, position);
                } else {
                    Double mark = cuePointsA.get(0);
                    if (mark != null) {
                        // The selected state marks a cue preview. onCueReleased clears it and
                        // pauses, so playback from cue 0 lasts only while the button is held.
                        view.setSelected(true);
                        engine.seek(trackIdA, cuePointsA.get(0));
                        togglePlayA(true);
                    } else {
                        view.setPressed(true);
                        double position = engine.getCurrentPosition(trackIdA);
                        cuePointsA.put(0, position);
                        fullWaveViewA.addMarker(0, position);
                    }
                }
            }
        } else if (view.getId() == R.id.cueB) {
            if (!isTrackBLoaded) {
                chooseTrackB();
            } else {
                if (isPlayingB) {
                    togglePlayB(!isPlayingB);
                    double position = engine.getCurrentPosition(trackIdB);
                    cuePointsB.put(0, position);
                    fullWaveViewB.addMarker(0, position);

                } else {
                    Double mark = cuePointsB.get(0);
                    if (mark != null) {
                        view.setSelected(true);
                        engine.seek(trackIdB, cuePointsB.get(0));
                        togglePlayB(true);
                    } else {
                        double position = engine.getCurrentPosition(trackIdB);
                        cuePointsB.put(0, position);
                        fullWaveViewB.addMarker(0, position);

                    }
                }
            }
        } else if (view == cueSlotA1 || view == cueSlotA2 || view == cueSlotA3 || view == cueSlotA4
                || view == cueSlotA5 || view == cueSlotA6 || view == cueSlotA7 || view == cueSlotA8) {
            if (isTrackALoaded) {
                // Slot n maps to key n in cuePointsA; key 0 belongs to the main CUE button.
                int key = 0;
                if (view == cueSlotA1) {
                    key = 1;
                } else if (view == cueSlotA2) {
                    key = 2;
                } else if (view == cueSlotA3) {
                    key = 3;
                } else if (view == cueSlotA4) {
                    key = 4;
                } else if (view == cueSlotA5) {
                    key = 5;
                } else if (view == cueSlotA6) {
                    key = 6;
                } else if (view == cueSlotA7) {
                    key = 7;
                } else if (view == cueSlotA8) {
                    key = 8;
                }
                // In clear mode the press is ignored and the cue is deleted on release.
                if (!clearButtonA.isSelected()) {
                    // The state from before the press is saved so the release can restore it.
                    wasPlayingA = isPlayingA;
                    // A selected slot already holds a cue: jump to it and play while held. An
                    // unselected slot stores the current position, draws a marker, and becomes
                    // selected.
                    if (view.isSelected()) {
                        view.setPressed(true);
                        engine.seek(trackIdA, cuePointsA.get(key));
                        togglePlayA(true);
                    } else {
                        double position = engine.getCurrentPosition(trackIdA);
                        cuePointsA.put(key, position);
                        fullWaveViewA.addMarker(key, position);
                        view.setSelected(true);
                    }
                }
            }
        } else if (view == cueSlotB1 || view == cueSlotB2 || view == cueSlotB3 || view == cueSlotB4
                || view == cueSlotB5 || view == cueSlotB6 || view == cueSlotB7 || view == cueSlotB8) {
            if (isTrackBLoaded) {
                int key = 0;
                if (view == cueSlotB1) {
                    key = 1;
                } else if (view == cueSlotB2) {
                    key = 2;
                } else if (view == cueSlotB3) {
                    key = 3;
                } else if (view == cueSlotB4) {
                    key = 4;
                } else if (view == cueSlotB5) {
                    key = 5;
                } else if (view == cueSlotB6) {
                    key = 6;
                } else if (view == cueSlotB7) {
                    key = 7;
                } else if (view == cueSlotB8) {
                    key = 8;
                }
                if (!clearButtonB.isSelected()) {
                    // Same hot-cue handling as deck A, using cuePointsB and clearButtonB.
                    wasPlayingB = isPlayingB;
                    if (view.isSelected()) {
                        view.setPressed(true);
                        engine.seek(trackIdB, cuePointsB.get(key));
                        togglePlayB(true);
                    } else {
                        double position = engine.getCurrentPosition(trackIdB);
                        cuePointsB.put(key, position);
                        fullWaveViewB.addMarker(key, position);
                        view.setSelected(true);
                    }
                }
            }
        }
    }

    private void onCueReleased(View view) {
        // Release half: CUE stops its preview, and a hot-cue slot either deletes its cue in clear
        // mode or returns the deck to the playing state saved at the press.
        if (view.getId() == R.id.cueA) {
            view.setPressed(false);
            view.setSelected(false);
            if (isTrackALoaded) {
                if (isPlayingA) togglePlayA(!isPlayingA);
            }
        } else if (view.getId() == R.id.cueB) {
            view.setPressed(false);
            view.setSelected(false);
            if (isTrackBLoaded) {
                if (isPlayingB) togglePlayB(!isPlayingB);
            }
        } else if (view == cueSlotA1 || view == cueSlotA2 || view == cueSlotA3 || view == cueSlotA4
                || view == cueSlotA5 || view == cueSlotA6 || view == cueSlotA7 || view == cueSlotA8) {
            if (isTrackALoaded) {
                int key = 0;
                if (view == cueSlotA1) {
                    key = 1;
                } else if (view == cueSlotA2) {
                    key = 2;
                } else if (view == cueSlotA3) {
                    key = 3;
                } else if (view == cueSlotA4) {
                    key = 4;
                } else if (view == cueSlotA5) {
                    key = 5;
                } else if (view == cueSlotA6) {
                    key = 6;
                } else if (view == cueSlotA7) {
                    key = 7;
                } else if (view == cueSlotA8) {
                    key = 8;
                }
                // In clear mode the cue, its waveform marker and the slot's highlight are removed.
                if (clearButtonA.isSelected()) {
                    cuePointsA.remove(key);
                    fullWaveViewA.removeMarker(key);
                    view.setSelected(false);
                    view.setPressed(false);
                } else {
                    view.setPressed(false);
                    // If the deck was paused when the slot was pressed, it plays only while the
                    // slot is held and pauses again here.
                    if (wasPlayingA) {
                        togglePlayA(true);
                    } else {
                        togglePlayA(false);
                    }
                }
            }
        } else if (view == cueSlotB1 || view == cueSlotB2 || view == cueSlotB3 || view == cueSlotB4
                || view == cueSlotB5 || view == cueSlotB6 || view == cueSlotB7 || view == cueSlotB8) {
            if (isTrackBLoaded) {
                int key = 0;
                if (view == cueSlotB1) {
                    key = 1;
                } else if (view == cueSlotB2) {
                    key = 2;
                } else if (view == cueSlotB3) {
                    key = 3;
                } else if (view == cueSlotB4) {
                    key = 4;
                } else if (view == cueSlotB5) {
                    key = 5;
                } else if (view == cueSlotB6) {
                    key = 6;
                } else if (view == cueSlotB7) {
                    key = 7;
                } else if (view == cueSlotB8) {
                    key = 8;
                }
                if (clearButtonB.isSelected()) {
                    cuePointsB.remove(key);
                    fullWaveViewB.removeMarker(key);
                    view.setSelected(false);
                    view.setPressed(false);
                } else {
                    view.setPressed(false);
                    if (wasPlayingB) {
                        togglePlayB(true);
                    } else {
                        togglePlayB(false);
                    }
                }
            }
        }
    }

    private void clearLoopSelection(List<View> buttons) {
        // Deselects the first selected button and stops there. slipTouchListener clears the list
        // before selecting a slot, so at most one is selected through that path.
        for (View view : buttons) {
            if (view.isSelected()) {
                view.setSelected(false);
                break;
            }
        }
    }

    /**
     * Divides the strip into two columns and three rows. The left column, top to bottom, gives
     * 1/16, 1/8 and 1/4 beat; the right column gives 2, 1 and 1/2 beats. Returns the slot view and
     * its signed beat count, or null for a touch outside the strip.
     */
    private Object[] findLoopSlotAt(View layout, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int width = layout.getWidth();
        int height = layout.getHeight();
        if (x > 0 && x < width && y > 0 && y < height) {
            Object[] result = new Object[2];
            // Example: on a 300 by 300 strip, a touch at (200, 250) falls in the right column and
            // bottom row, giving loopBpm1_2 and -2.
            if (x > 0 && x < width / 2) { // left
                if (y > 0 && y < height / 3) {
                    result[0] = layout.findViewById(R.id.loopBpm1_16);
                    result[1] = -16;
                } else if (y > height / 3 && y < height * 2 / 3) {
                    result[0] = layout.findViewById(R.id.loopBpm1_8);
                    result[1] = -8;
                } else {
                    result[0] = layout.findViewById(R.id.loopBpm1_4);
                    result[1] = -4;
                }
            } else { // right
                if (y > 0 && y < height / 3) {
                    result[0] = layout.findViewById(R.id.loopBpm2);
                    result[1] = 2;
                } else if (y > height / 3 && y < height * 2 / 3) {
                    result[0] = layout.findViewById(R.id.loopBpm1);
                    result[1] = 1;
                } else {
                    result[0] = layout.findViewById(R.id.loopBpm1_2);
                    result[1] = -2;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Maps the 0..1000 slider to a rate. Below 500 the rate falls linearly to 0.84 at 0; above 500
     * it rises twice as steeply, to 1.32 at 1000. For example, 250 gives 0.92 and 750 gives 1.16.
     * The matching scrolling waveform gets the rate, and any id other than trackIdA is treated as
     * deck B.
     */
    private void setTempo(long trackId, int progress) {
        double tempoRate = 1.0;
        if (progress != 500) {
            if (progress > 500) {
                tempoRate = 1 + (progress - 500) * 2 / 500.0 * 0.16;
            } else if (progress < 500) {
                tempoRate = 1 - (500 - progress) / 500.0 * 0.16;
            }
        }

        engine.setTempo(trackId, tempoRate);
        if (trackId == trackIdA) {
            rollWaveViewA.setTempoRate(tempoRate);
        } else {
            rollWaveViewB.setTempoRate(tempoRate);
        }
    }

    /**
     * Turns an engine tempo rate back into a slider position, with rate 1 giving 500: the inverse
     * of setTempo. For example, a rate of 1.16 gives 750, and 0.92 gives 250. The int cast
     * truncates toward zero.
     */
    private int tempoToProgress(double tempoRate) {
        int progress = 500;
        if (tempoRate != 1) {
            if (tempoRate > 1) {
                // Dividing by 0.32 matches setTempo's doubled slope above 500, so rate 1.32 maps
                // back to 1000.
                progress = (int) ((tempoRate - 1) * 500 / 0.32 + 500);
            } else if (tempoRate < 1) {
                progress = (int) (500 - (1 - tempoRate) * 500 / 0.16);
            }
        }
        return progress;
    }

    /**
     * Converts a 0..1000 EQ slider into a band gain, where 500 means 1.0. Above the centre the
     * gain is 1 + (p - 500) / 500 * 9, so 750 gives 5.5 and 1000 gives 10. Below the centre the
     * gain is p / 500, so 250 gives 0.5. Bands are passed as 1 = low, 2 = mid, 3 = high.
     */
    private void setEqBand(long trackId, int band, int progressEq) {
        float eqValue = 1F;
        if (progressEq > 500) {
            eqValue = 1 + (float) (progressEq - 500) / 500 * 9;
        } else if (progressEq < 500) {
            eqValue = (float) progressEq / 500;
        }
        // The floor keeps a low slider from sending a gain of 0: progress 0 gives 0.0 and progress
        // 3 gives 0.006, and both are sent as 0.01.
        if (eqValue < 0.01) {
            eqValue = 0.01f;
        }
        engine.onEQBand(trackId, band, eqValue);
    }

    // 将值传递到引擎
    private void togglePlayA(boolean play) {
        // A play request on an empty deck opens the picker instead.
        if (!isTrackALoaded) {
            chooseTrackA();
        } else {
            setPlayingA(play, false);
        }
    }

    /**
     * The one place that changes deck A's playing state. It tells the engine, passing forceReset
     * through (the sync buttons pass true), updates the play icon, and starts or stops the 100 ms
     * refresh loop on message 1.
     */
    private void setPlayingA(boolean play, boolean forceReset) {
        isPlayingA = play;
        Logger.log("updatePlayOrPauseA play before seek getCurrentPosition" + engine.getCurrentPosition(trackIdA));
        engine.onPlayPause(trackIdA, isPlayingA, forceReset);
        Logger.log("updatePlayOrPauseA play after seek getCurrentPosition" + engine.getCurrentPosition(trackIdA));

        playButtonA.setImageResource(isPlayingA ? R.drawable.ic_pause : R.drawable.ic_play);
        playButtonA.setSelected(isPlayingA);
        if (isPlayingA) {
            // Only the first refresh message is sent here; PlaybackHandler sends the next one
            // while isPlayingA stays true.
            uiHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            uiHandler.removeMessages(1);
        }
    }

    private void togglePlayB(boolean play) {
        if (!isTrackBLoaded) {
            chooseTrackB();
        } else {
            setPlayingB(play, false);
        }
    }

    private void setPlayingB(boolean play, boolean forceReset) {
        // Same as setPlayingA for deck B, using refresh message 2.
        isPlayingB = play;
        engine.onPlayPause(trackIdB, isPlayingB, forceReset);

        playButtonB.setImageResource(isPlayingB ? R.drawable.ic_pause : R.drawable.ic_play);
        playButtonB.setSelected(isPlayingB);
        if (isPlayingB) {
            uiHandler.sendEmptyMessageDelayed(2, 100);
        } else {
            uiHandler.removeMessages(2);
        }
    }

    private void toggleEqPanel() {
        // Opens both EQ panels if either is hidden, closing the FX and loop panels and the middle
        // layout; otherwise closes both EQ panels and shows the middle layout again. The three
        // toggle buttons' selected states follow whichever panel is open.
        if (eqLayoutA.getVisibility() == View.GONE || eqLayoutB.getVisibility() == View.GONE) {
            fxLayoutA.setVisibility(View.GONE);
            fxLayoutB.setVisibility(View.GONE);
            loopLayoutA.setVisibility(View.GONE);
            loopLayoutB.setVisibility(View.GONE);
            eqLayoutA.setVisibility(View.VISIBLE);
            eqLayoutB.setVisibility(View.VISIBLE);
            midLayout.setVisibility(View.GONE);
            eqToggleButton.setSelected(true);
            loopToggleButton.setSelected(false);
            fxToggleButton.setSelected(false);
        } else {
            eqLayoutA.setVisibility(View.GONE);
            eqLayoutB.setVisibility(View.GONE);
            midLayout.setVisibility(View.VISIBLE);
            eqToggleButton.setSelected(false);
        }
    }

    private void toggleFxPanel() {
        // Same panel switching as toggleEqPanel, applied to the FX panels.
        if (fxLayoutA.getVisibility() == View.GONE || fxLayoutB.getVisibility() == View.GONE) {
            eqLayoutA.setVisibility(View.GONE);
            eqLayoutB.setVisibility(View.GONE);
            loopLayoutA.setVisibility(View.GONE);
            loopLayoutB.setVisibility(View.GONE);
            fxLayoutA.setVisibility(View.VISIBLE);
            fxLayoutB.setVisibility(View.VISIBLE);
            midLayout.setVisibility(View.GONE);
            eqToggleButton.setSelected(false);
            loopToggleButton.setSelected(false);
            fxToggleButton.setSelected(true);
        } else {
            fxLayoutA.setVisibility(View.GONE);
            fxLayoutB.setVisibility(View.GONE);
            midLayout.setVisibility(View.VISIBLE);
            fxToggleButton.setSelected(false);
        }
    }

    private void toggleLoopPanel() {
        // Same panel switching as toggleEqPanel, applied to the loop panels.
        if (loopLayoutA.getVisibility() == View.GONE || loopLayoutB.getVisibility() == View.GONE) {
            fxLayoutA.setVisibility(View.GONE);
            fxLayoutB.setVisibility(View.GONE);
            eqLayoutA.setVisibility(View.GONE);
            eqLayoutB.setVisibility(View.GONE);
            loopLayoutA.setVisibility(View.VISIBLE);
            loopLayoutB.setVisibility(View.VISIBLE);
            midLayout.setVisibility(View.GONE);
            eqToggleButton.setSelected(false);
            loopToggleButton.setSelected(true);
            fxToggleButton.setSelected(false);
        } else {
            loopLayoutA.setVisibility(View.GONE);
            loopLayoutB.setVisibility(View.GONE);
            midLayout.setVisibility(View.VISIBLE);
            loopToggleButton.setSelected(false);
        }
    }

    public void switchWaveView(View view) {
        // Swaps between the scrolling and full waveform layouts and shows the switch button for
        // the other mode. The small button is hidden with INVISIBLE rather than GONE, so it keeps
        // its place in the layout.
        if (rollWaveLayout.getVisibility() == View.GONE) {
            rollWaveLayout.setVisibility(View.VISIBLE);
            fullWaveLayout.setVisibility(View.GONE);
            switchSmallWaveButton.setVisibility(View.VISIBLE);
            switchBigWaveButton.setVisibility(View.GONE);
        } else {
            fullWaveLayout.setVisibility(View.VISIBLE);
            rollWaveLayout.setVisibility(View.GONE);
            switchBigWaveButton.setVisibility(View.VISIBLE);
            switchSmallWaveButton.setVisibility(View.INVISIBLE);
        }
    }

    private void stopRecording() {
        // Creates the progress dialog on first use, shows it with ads off while engine.stopRecord
        // runs on the calling thread, dismisses it, and goes on to the save dialog.
        if (progressDialog == null) {
            progressDialog = new MessageAdDialog(this);
            progressDialog.setMessage(getString(R.string.saving));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        progressDialog.setMessage(getString(R.string.stopping_record));
        progressDialog.setShowAds(false);
        progressDialog.show();
        engine.stopRecord();
        progressDialog.dismiss();
        saveRecording();
    }

    private void saveRecording() {
        // Continues only when the engine reports a record file name. On save it shows progress and
        // has the engine write to the chosen name in the record folder; on cancel it discards the
        // recording and shows an interstitial when both MyApp build checks are false.
        if (!TextUtils.isEmpty(engine.getRecordFileName())) {
            RecordSaveDialog saveDialog = new RecordSaveDialog(this, getResources(), engine.getRecordFileName());
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setSaveActionListener(new RecordSaveDialog.SaveActionListener() {
                @Override
                public void onSave(String saveName, boolean isWav) {
                    // show progress while saving
                    progressDialog.setMessage(getString(R.string.saving));
                    // progressDialog already exists here, because saveRecording is called only
                    // from stopRecording, which creates it.
                    progressDialog.show();
                    engine.saveRecord(new Engine.RecordSaveListener() {
                        @Override
                        public void onSaved(final String filePath) {
                            // A null path or a missing file counts as failure: a toast is shown
                            // and the progress dialog is closed.
                            if (filePath != null && new File(filePath).exists()) {
                                convertToWav(filePath);
                            } else {
                                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    }, new File(FileUtils.getRecordDir(MainActivity.this), saveName).getAbsolutePath());
                }

                @Override
                public void onCancel() {
                    engine.cancelRecord();
                    if(!MyApp.isHuaweiBuild() && !MyApp.isXiaomiBuild()){
                        InterstitialAds.getInstance().show(MainActivity.this);
                    }
                }
            });
            saveDialog.show();
        }
    }

    /**
     * On the app executor, opens the saved file with MediaPlayer to read its duration and
     * registers it with MediaStoreHelper as WAV. The results are posted to the main thread, which
     * closes the progress dialog and then shows either the file dialog or a failure toast.
     */
    private void convertToWav(final String filePath) {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(filePath);
                    player.prepare();
                    long duration = player.getDuration();
                    MediaStoreHelper.insertAudio(new File(filePath), duration, MediaStoreHelper.AudioFormat.WAV);
                    MyApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showSavedRecordDialog(filePath);
                        }
                    });
                } catch (IOException e) {
                    // On a read failure the file is only marked for deletion when the VM exits,
                    // not deleted at once.
                    new File(filePath).deleteOnExit();
                    MyApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // The player is released whether or not preparing succeeded.
                    player.release();
                }
            }
        });

    }

    private void showSavedRecordDialog(final String filePath) {
        // Offers actions on the saved file. A delete shows a toast with the file name only if
        // File.delete succeeded, and closing the dialog shows an interstitial when both MyApp
        // build checks are false.
        FileActionDialog fileActionDialog = new FileActionDialog(this, 1, filePath, new FileActionDialog.FileActionListener() {
            @Override
            public void onDelete(String filePath) {
                File deletedFile = new File(filePath);
                if (deletedFile.delete()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.file_deleted, deletedFile.getName()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClose() {
            }
        });
        fileActionDialog.setCanceledOnTouchOutside(false);
        fileActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!MyApp.isHuaweiBuild() && !MyApp.isXiaomiBuild()){
                    InterstitialAds.getInstance().show(MainActivity.this);
                }
            }
        });
        fileActionDialog.show();
    }

    private void startRecordAnimation() {
        // anim_recording must inflate to an AnimationDrawable, or the cast on the next line
        // throws.
        recordButton.setImageResource(R.drawable.anim_recording);
        ((AnimationDrawable) recordButton.getDrawable()).start();
    }

    private void stopRecordAnimation() {
        // Replacing the drawable with the idle image also removes the running animation.
        recordButton.setImageResource(R.drawable.record_idle);
    }

    private void hideLockedPads() {
        // Hides the lock overlays for pads 4, 6, 10 and 12, once on start if the stored flag is
        // set and again whenever the commented broadcast arrives.
        for (View view : lockedPadViews) {
            view.setVisibility(View.GONE);
        }
    }

    private boolean showLockDialogIfLocked(View v) {
        // Pads 4, 6, 10 and 12 are gated: unless the stored commented flag is true, an unlock
        // prompt appears and true is returned so the pad listeners stop. Every other pad returns
        // false.
        if ((v.getId() == R.id.pad4 || v.getId() == R.id.pad6 || v.getId() == R.id.pad10 || v.getId() == R.id.pad12)) {
            SharedPreferences buildPrefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
            boolean commented = buildPrefs.getBoolean("KEY_IS_COMMENTED", !AppConfig.commented);
            if (!commented) {
                showUnlockDialog(R.string.unlock_prompt);
                return true;
            }
        }
        return false;
    }

    private void showUnlockDialog(int messageId) {
        // Non-cancellable prompt with a rate button that calls RateUtils.rateApp and a plain
        // cancel button; dismissing it resets ratingShown.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.prepare();
        dialog.setTitle(messageId);
        dialog.setPrimaryButton(R.string.rate, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RateUtils.rateApp(MainActivity.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ratingShown = false;
            }
        });
        dialog.setSecondaryButton(R.string.cancel, null);
        dialog.show();
    }

    private void showExitAds() {
        // Loads and shows the exit ad, using a layout id that is looked up by the name native_ads.
        AdsConfig.LoadAndShowExitAds(this, com.build.gate.Utils.getID(this, "native_ads"));
    }

    /**
     * Static, with a weak reference to the activity, so queued messages do not keep it reachable.
     * Messages are ignored once the activity has been collected or marked destroyed.
     */
    static class PlaybackHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public PlaybackHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed) {
                // Message 1 copies deck A's engine position to the platter (position / 10
                // degrees), both waveforms and the remaining-time label. At 15000 ms of a 200000
                // ms track, that is 1500 degrees and 185000 ms remaining. It reschedules itself
                // every 100 ms while A plays.
                if (msg.what == 1) {
                    double position = activity.engine.getCurrentPosition(activity.trackIdA);
                    activity.platterA.setDegree((float) (position / 10));
                    activity.fullWaveViewA.setPlayPosition(position);
                    activity.rollWaveViewA.setPlayPosition(position);
                    activity.timeViewA.setText("-" + TimeFormat.format((long) (activity.durationA - position)));
                    if (activity.isPlayingA) {
                        sendEmptyMessageDelayed(1, 100);
                    }
                } else if (msg.what == 2) {
                    // Message 2 does the same for deck B.
                    double position = activity.engine.getCurrentPosition(activity.trackIdB);
                    activity.platterB.setDegree((float) (position / 10));
                    activity.fullWaveViewB.setPlayPosition(position);
                    activity.rollWaveViewB.setPlayPosition(position);
                    activity.timeViewB.setText("-" + TimeFormat.format((long) (activity.durationB - position)));
                    if (activity.isPlayingB) {
                        sendEmptyMessageDelayed(2, 100);
                    }
                } else if (msg.what == 3) {
                    // obj holds the boxed Double release position set by platter A's onRotateEnd.
                    double playPosition = (double) msg.obj;
                    activity.engine.seek(activity.trackIdA, playPosition);

                    activity.fullWaveViewA.setPlayPosition(playPosition);
                    activity.rollWaveViewA.setPlayPosition(playPosition);
                    activity.timeViewA.setText("-" + TimeFormat.format((long) (activity.durationA - playPosition)));

                    // A playing deck restarts playback and the refresh loop that onRotateStart
                    // removed; a paused deck just keeps the new position.
                    if (activity.isPlayingA) {
                        activity.engine.onPlayPause(activity.trackIdA, true);
                        sendEmptyMessageDelayed(1, 100);
                    }
                } else if (msg.what == 4) {
                    // Message 4 finishes a platter B seek the same way, using the position from
                    // onRotateEnd.
                    double playPosition = (double) msg.obj;
                    activity.engine.seek(activity.trackIdB, playPosition);

                    activity.fullWaveViewB.setPlayPosition(playPosition);
                    activity.rollWaveViewB.setPlayPosition(playPosition);
                    activity.timeViewB.setText("-" + TimeFormat.format((long) (activity.durationB - playPosition)));

                    if (activity.isPlayingB) {
                        activity.engine.onPlayPause(activity.trackIdB, true);
                        sendEmptyMessageDelayed(2, 100);
                    }
                }
            }
        }
    }
}
