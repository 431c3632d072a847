package com.example.audio.update3dj;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dj.mixer.djstudio.musicmixer.R;
import com.lordavia.audiofitplus.fragment.AudioListFragment;
import com.valrinor.musicdj.pro3d.BaseActivity;

/**
 * The audio list: "All audio" and "My recordings" tabs, each an AudioListFragment. With
 * EXTRA_IS_SELECT a tap on a row returns its path (EXTRA_SELECT_AUDIO_PATH is marked as chosen).
 * Both lists start hidden; showing "All audio" makes it load, the first time it is shown.
 */
public class MainActivity extends BaseActivity {
    private AudioListFragment allAudioFragment;
    private AudioListFragment myAudioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        setupToolbar();
        FragmentManager fm = getSupportFragmentManager();
        allAudioFragment = (AudioListFragment) fm.findFragmentByTag("all");
        myAudioFragment = (AudioListFragment) fm.findFragmentByTag("mine");
        FragmentTransaction transaction = fm.beginTransaction();
        if (allAudioFragment == null) {
            boolean isSelect = getIntent().getBooleanExtra("EXTRA_IS_SELECT", false);
            String selectPath = getIntent().getStringExtra("EXTRA_SELECT_AUDIO_PATH");
            allAudioFragment = AudioListFragment.newInstance(isSelect, false, selectPath);
            myAudioFragment = AudioListFragment.newInstance(isSelect, true, selectPath);
            transaction.add(R.id.audio_list_container, allAudioFragment, "all")
                    .add(R.id.audio_list_container, myAudioFragment, "mine");
        }
        // Restored lists are hidden too, so showing one below loads it again.
        transaction.hide(allAudioFragment).hide(myAudioFragment).commitNow();
        RadioGroup tabs = findViewById(R.id.rg_audio_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showList(checkedId == R.id.rb_tab_all);
            }
        });
        showList(tabs.getCheckedRadioButtonId() == R.id.rb_tab_all);
    }

    private void showList(boolean allAudio) {
        getSupportFragmentManager().beginTransaction()
                .show(allAudio ? allAudioFragment : myAudioFragment)
                .hide(allAudio ? myAudioFragment : allAudioFragment)
                .commit();
    }
}
