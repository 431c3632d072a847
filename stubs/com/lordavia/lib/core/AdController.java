/* Stand-in for the ad library's banner view: an empty View, no ad is ever loaded or shown. */
package com.lordavia.lib.core;

import android.content.Context;
import android.view.View;

public class AdController extends View {
    public AdController(Context context) {
        super(context);
    }

    public void loadAd() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
