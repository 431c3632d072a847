/*
 * Inflates dialog_confirm with no window title and keeps references to the title view and the two
 * buttons. setPositiveButton and setNegativeButton both go through setButton, which sets the text,
 * shows the button and wraps the listener so the dialog closes after it. A button stays visible
 * once set, so a reused dialog needs prepare before its buttons are set again.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;

/**
 * A title with up to two buttons. A button shows once it is set; a click runs its listener (if
 * any) and closes the dialog.
 */
public class ConfirmDialog extends Dialog {
    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        // This has to come before setContentView; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tv_dialog_title);
        positiveButton = findViewById(R.id.btn_dialog_positive);
        negativeButton = findViewById(R.id.btn_dialog_negative);
    }

    @Override
    public void setTitle(int titleId) {
        // The window title is removed, so setTitle writes to the layout's own title view instead.
        titleView.setText(titleId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    /**
     * Hides both buttons, so only those set afterwards show.
     */
    public void prepare() {
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the button's earlier click listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The listener runs while the dialog is still showing; with a null listener the
                // click only closes it.
                dismiss();
            }
        });
    }
}
