package com.lordavia.common.widget;

import android.content.Context;
import android.view.View;

/**
 * The confirm dialog under the names the console uses: primary = positive, secondary = negative.
 */
public class PromptDialog extends ConfirmDialog {
    public PromptDialog(Context context) {
        super(context);
    }

    public void setPrimaryButton(int textId, View.OnClickListener listener) {
        setPositiveButton(textId, listener);
    }

    public void setSecondaryButton(int textId, View.OnClickListener listener) {
        setNegativeButton(textId, listener);
    }
}
