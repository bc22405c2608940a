package com.jalvivik.ok.gp.code;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the placements once they are known, and runs tasks on the main thread.
 */
public class MainThreadHelper {
    public static final MainThreadHelper Singleton = new MainThreadHelper();

    /**
     * Must be set before any placement loads; loadPlacement reads it directly.
     */
    public PlacementRegistry registry;

    public void post(Runnable task) {
        // Tasks run in posting order on the main looper.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
