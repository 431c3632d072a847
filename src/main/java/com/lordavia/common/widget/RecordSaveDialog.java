/*
 * Builds a title-less dialog with a name field prefilled with defaultName. Save turns the field's
 * text into a file name, closes the dialog and reports the name; Cancel only closes and reports.
 * The listener is attached after construction through setSaveActionListener and is optional:
 * without one, both buttons just close the dialog.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;

/**
 * Asks for the name a finished recording is saved under, prefilled with the recording's name.
 */
public class RecordSaveDialog extends Dialog {
    private SaveActionListener listener;

    public interface SaveActionListener {
        /**
         * saveName is a file name ending in ".wav"; isWav is always true (the engine writes WAV).
         */
        void onSave(String saveName, boolean isWav);

        void onCancel();
    }

    public RecordSaveDialog(Context context, Resources resources, final String defaultName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_save);
        ((TextView) findViewById(R.id.tv_record_title)).setText(resources.getString(R.string.record_save_title));
        final EditText nameEdit = findViewById(R.id.et_record_name);
        nameEdit.setText(defaultName);
        findViewById(R.id.btn_record_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // Empty or whitespace-only input falls back to defaultName, since the text was
                // trimmed first.
                if (TextUtils.isEmpty(name)) {
                    name = defaultName;
                }
                // The check is case-sensitive: "mix" becomes "mix.wav" and "Mix.WAV" becomes
                // "Mix.WAV.wav"; a defaultName without the suffix gets it too.
                if (!name.endsWith(".wav")) {
                    name += ".wav";
                }
                dismiss();
                // The dialog is already dismissed here, so a listener that shows another dialog
                // does not stack it over this one.
                if (listener != null) {
                    listener.onSave(name, true);
                }
            }
        });
        findViewById(R.id.btn_record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setSaveActionListener(SaveActionListener listener) {
        this.listener = listener;
    }
}
