package com.jalvivik.ok.gp.code;

import android.app.Activity;

/**
 * What the page asks of the screen that shows it.
 */
public interface ControllerCallback {
    /**
     * May return null; the page's file chooser is then refused.
     */
    Activity getActivity();

    void closeActivity();

    void requestPermission(String permission);

    void onUserInteraction(String referrer);
}
