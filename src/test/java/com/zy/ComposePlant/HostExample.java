/*
 * Drives the host side of a Google login activity and a placement web view under Robolectric, in
 * one test run in fixed sections. Login sections print the lines the UnityPlayer stub logged;
 * placement sections register home_wall in a static registry, init WebEngine, then print each
 * WebView's last loaded URL and the ShowReporter lines. printAndClear empties Robolectric's shared
 * log after each section so output never carries over.
 */
package com.zy.ComposePlant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.ixrorix.google_login.GoogleLoginActivity;
import com.jalvivik.ok.gp.activity.WebActivity;
import com.jalvivik.ok.gp.activity.WebFragment;
import com.jalvivik.ok.gp.code.MainThreadHelper;
import com.jalvivik.ok.gp.code.PlacementInfo;
import com.jalvivik.ok.gp.code.PlacementRegistry;
import com.jalvivik.ok.gp.code.WebEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;

/**
 * The start: plays the hosts' part and no more. As Unity, it starts GoogleLoginActivity and prints
 * what the Unity object GoogleLoginMgr receives; as the app, it shows a placement in WebFragment
 * and in WebActivity and prints the address that each page loaded and the show reports.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // A bare Activity plays the host; it launches the login activity and is later the context
        // for WebEngine.init.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Unity starts GoogleLoginActivity; the user cancels the sign-in");
        Activity login = startLogin(app, "1234-abc.apps.googleusercontent.com");
        // Takes the request the login activity launched during setup; this must come before
        // receiveResult, which answers that intent with RESULT_CANCELED and no data.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The UnityPlayer stub logs each UnitySendMessage call under this tag, so these lines are
        // what Unity would receive.
        printAndClear("UnityPlayer", "Unity received");
        System.out.println("finished: " + login.isFinishing());

        System.out.println("== Unity starts GoogleLoginActivity; an account is signed in on the device");
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234567890", null, "ada@example.com",
                "Ada Lovelace", "Ada", "Lovelace", null, Long.MAX_VALUE / 2000, "1234567890", new HashSet<>());
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // Started only after the account call above, so the printed result reflects that state.
        login = startLogin(app, "");
        printAndClear("UnityPlayer", "Unity received");
        System.out.println("finished: " + login.isFinishing());

        // Set before WebEngine.init and before any view is created, so the fragment and both
        // activities below share this one registry.
        PlacementRegistry registry = new PlacementRegistry();
        registry.getPlacements().put("home_wall", new PlacementInfo(1, 0, false, "https://example.com/wall"));
        MainThreadHelper.Singleton.registry = registry;
        WebEngine.getInstance().init(app);

        System.out.println("== The app shows placement home_wall in WebFragment");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = WebFragment.newInstance("home_wall");
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        printLoaded((ViewGroup) fragment.getView());
        printAndClear("ShowReporter", "report");
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        System.out.println("== The app starts WebActivity with PlacementId home_wall");
        showInActivity(new Intent().putExtra("PlacementId", "home_wall"));

        System.out.println("== The app starts WebActivity with a Url and newWv true");
        showInActivity(new Intent().putExtra("Url", "https://example.com/help").putExtra("newWv", true));
    }

    private static Activity startLogin(Activity unity, String clientId) {
        Intent intent = new Intent(unity, GoogleLoginActivity.class).putExtra("clientId", clientId);
        // setup() drives create, start and resume, so on return the activity has already run its
        // start-up logic.
        return Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup().get();
    }

    private static void showInActivity(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtras(extras);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The content frame's first child is the activity's layout, and printLoaded expects the
        // WebView as that layout's first child.
        printLoaded((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        printAndClear("ShowReporter", "report");
    }

    private static void printLoaded(ViewGroup container) {
        // Casts the first child straight to WebView, so any other layout order fails with a
        // ClassCastException.
        System.out.println("page loaded: " + shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }

    private static void printAndClear(String tag, String label) {
        ShadowLog.getLogsForTag(tag).forEach(item -> System.out.println(label + ": " + item.msg));
        // Clears every tag's log, not just this one.
        ShadowLog.clear();
    }
}
