/*
 * Builds a title-less dialog from dialog_file_action. It shows the file's last path segment, and
 * the full path in a saved message only when mode is 1; any other mode hides the message. Each
 * button dismisses the dialog and then calls the listener, which is used without a null check and
 * so must be non-null.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dj.mixer.djstudio.musicmixer.R;

import java.io.File;

/**
 * Shows a file's name with Delete and Close. Mode 1 follows a saved recording and also says where
 * it was saved; mode 2 is an audio row's menu.
 */
public class FileActionDialog extends Dialog {
    public interface FileActionListener {
        void onDelete(String filePath);

        void onClose();
    }

    public FileActionDialog(Context context, int mode, final String filePath, final FileActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_action);
        ((TextView) findViewById(R.id.tv_file_name)).setText(new File(filePath).getName());
        TextView messageView = findViewById(R.id.tv_file_message);
        if (mode == 1) {
            // The full path is the format argument of file_action_saved.
            messageView.setText(context.getString(R.string.file_action_saved, filePath));
        } else {
            messageView.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener's work, such as deleting or opening another
                // dialog, happens with this one already closed.
                dismiss();
                listener.onDelete(filePath);
            }
        });
        findViewById(R.id.btn_file_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });
    }
}
