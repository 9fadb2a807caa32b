// Stand-in for the Tenor SDK's AbstractUIUtils (only dpToPx, which the app calls).
package com.tenor.android.core.util;

import android.content.Context;

public abstract class AbstractUIUtils {

    /** Converts density-independent pixels to whole pixels of this screen. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
