/*
 * Hosts a WebPageController in embedded mode inside a fragment: onCreateView builds the controller
 * from the fragment arguments and returns its container, and the lifecycle callbacks forward
 * start, resume, pause, destroy and file-chooser results to it. Because it is embedded, the
 * controller never finishes the host activity and never adds a close button.
 */
package com.jalvivik.ok.gp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvivik.ok.gp.code.DebugLog;

public class WebFragment extends Fragment {
    private static final String KEY_PLACEMENT = "PlacementId";
    private WebPageController mViewController;

    public static WebFragment newInstance(String placementId) {
        Bundle bundle = new Bundle();
        // The key matches the one readArguments reads; with any other key the placement id arrives
        // as null.
        bundle.putString(KEY_PLACEMENT, placementId);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewController = new WebPageController(getActivity(), true);
        mViewController.readArguments(getArguments());

        return mViewController.getContainer();
    }

    @Override
    public void onDestroy() {
        DebugLog.log("SpinWebFragment onDestroy");
        if (mViewController != null) {
            mViewController.destroyWebView();
        }
        super.onDestroy();
    }

    /**
     * This is not a framework override, so the host activity has to call it from its own result
     * handling for file-chooser results to reach the WebView.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (mViewController != null) {
            mViewController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        DebugLog.log("SpinWebFragment onPause");
        if (mViewController != null) {
            mViewController.pauseWebView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("SpinWebFragment onResume");
        if (mViewController != null) {
            mViewController.resumeWebView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.log("SpinWebFragment onStart");
        // Runs after onCreateView, so the controller exists here; startWebView attaches the page
        // only on the first start, because later calls find a WebView already held and do nothing.
        mViewController.startWebView();
    }
}
