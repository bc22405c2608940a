package com.jalvivik.ok.gp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows one placement's page on its own screen, with a close button (WebPageController with
 * embedded false). Started with a PlacementId extra, or a Url extra and newWv true.
 */
public class WebActivity extends Activity {
    /**
     * Made in onCreate; every later lifecycle method assumes it exists.
     */
    private WebPageController mViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewController = new WebPageController(this, false);
        // The extras must be read before setContentView takes the controller's container.
        mViewController.readIntent(getIntent());
        setContentView(mViewController.getContainer());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mViewController.startWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewController.resumeWebView();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the web view before super, the reverse of start and
        // resume, which reach it after super.
        mViewController.pauseWebView();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mViewController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mViewController.destroyWebView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser's result comes back here and must be passed on to reach the page.
        mViewController.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves only once the page is ready or has failed.
     */
    @Override
    public void onBackPressed() {
        // Otherwise the press is ignored and super is not called, so the screen stays.
        if (mViewController.isPreloaded()) {
            mViewController.finishUnlessNewWebView();
        }
    }
}
