package com.jalvivik.ok.gp.code;

import android.content.Context;

/**
 * Keeps the application context that the pooled web views are made on.
 */
public class WebEngine {
    private static final WebEngine instance = new WebEngine();

    private Context context;

    public static WebEngine getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context, not the one passed in, so pooled views do not hold an activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until init.
        return context;
    }
}
