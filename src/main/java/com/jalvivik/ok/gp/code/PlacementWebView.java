package com.jalvivik.ok.gp.code;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The web view that shows a placement's page.
 */
public class PlacementWebView extends WebView {
    /** The page's open file chooser, waiting for the files that the user picks. */
    ValueCallback<Uri[]> filePathCallback;

    public PlacementWebView(Context context) {
        super(context);
        // Needed for the page to call the JsBridge interface.
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Gives the files chosen for the page's file chooser back to the page, or null when none was
     * chosen.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] files = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // Several picks come as ClipData; a single pick may only set the data URI.
            if (clip != null) {
                files = new Uri[clip.getItemCount()];
                for (int i = 0; i < files.length; i++) {
                    files[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                files = new Uri[]{data.getData()};
            }
        }
        // Answered every time, with null on cancel or no data, then cleared, so each chooser gets
        // one answer and the page can open another.
        filePathCallback.onReceiveValue(files);
        filePathCallback = null;
    }
}
