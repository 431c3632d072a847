package com.valrinor.musicdj.pro3d;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dj.mixer.djstudio.musicmixer.R;

/**
 * Base of the app's screens: the toolbar, the ad banner slot, the shared "PRE_DEFAULT" preferences
 * and the flags the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onDestroy, so late callbacks can tell the screen is gone.
     */
    protected boolean destroyed = false;
    /**
     * True while a rate or unlock prompt is showing.
     */
    protected boolean ratingShown = false;

    /**
     * Uses the layout's Toolbar (id toolbar) as the action bar, with the home button shown as up.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The banner is filled by the ad service, which this build does not have, so the layout's ad
     * container is left as it is.
     */
    protected void setupAdBanner() {
    }

    protected SharedPreferences getPrefs() {
        return getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    /**
     * Home (the toolbar's up button) closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
