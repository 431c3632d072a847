/* Stand-in for the maker's display helper: dp to pixels with the screen density. */
package com.lordavia.core.util.helper;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
