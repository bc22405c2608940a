/*
 * Static helpers for pixel conversion and activity state.
 */
package com.jalvivik.ok.gp.code;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6 and so 21.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isActivityFinished(Activity activity) {
        // A null activity counts as finished.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
