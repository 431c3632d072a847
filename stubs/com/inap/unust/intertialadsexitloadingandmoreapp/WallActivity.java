/* Stand-in for the ad SDK's "more apps" wall: a plain screen saying there are no offers. */
package com.inap.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class WallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No offers available");
        setContentView(text);
    }
}
