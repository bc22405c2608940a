/*
 * Robolectric tests of the Google sign-in activity started with a clientId extra. The login result
 * must reach Unity as JSON, and the activity must finish, whether sign-in is cancelled or an
 * account is already stored. A second test checks that UnityTools hands back
 * UnityPlayer.currentActivity. Results are read back from log lines tagged UnityPlayer, in the
 * order they were written.
 */
package com.ixrorix.google_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the Unity object GoogleLoginMgr received as LoginResult. */
    static List<String> loginResults() {
        // Only lines that begin with the object name followed by .LoginResult: are kept, and that
        // prefix is cut away; such a line ending in {"success":false} yields just
        // {"success":false}.
        String prefix = GoogleLoginActivity.UnityObjectName + ".LoginResult: ";
        return ShadowLog.getLogsForTag("UnityPlayer").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix))
                .map(msg -> msg.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    private ActivityController<GoogleLoginActivity> startFromUnity(String clientId) {
        Intent intent = new Intent(app, GoogleLoginActivity.class).putExtra("clientId", clientId);
        // setup() drives the activity through create, start and resume, so anything it started
        // during those steps can be inspected as soon as this returns.
        return Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup();
    }

    /**
     * Cancelled first: the sign-in library keeps the account that it read in memory (zbn), so the
     * account is saved through that storage, which also writes it to its Storage.
     */
    @Test
    public void loginResultReachesUnity() throws Exception {
        ActivityController<GoogleLoginActivity> login = startFromUnity("1234-abc.apps.googleusercontent.com");
        Activity cancelled = login.get();
        // The activity is expected to launch sign-in for a result under its own selfRequestCode.
        ShadowActivity.IntentForResult signIn = shadowOf(cancelled).getNextStartedActivityForResult();
        assertEquals(GoogleLoginActivity.selfRequestCode, signIn.requestCode);
        // Coming back from the sign-in screen starts the activity again before its result arrives.
        login.pause().stop().restart();
        // Restarting must not launch sign-in a second time; the queue of started activities stays
        // empty.
        assertNull(shadowOf(cancelled).getNextStartedActivityForResult());
        shadowOf(cancelled).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        // The cancelled sign-in is expected to yield {"success":false}, the only result so far.
        assertEquals(List.of("{\"success\":false}"), loginResults());
        assertTrue(cancelled.isFinishing());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234567890", null, "ada@example.com",
                "Ada Lovelace", "Ada", "Lovelace", null, Long.MAX_VALUE / 2000, "1234567890", new HashSet<>());
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // A fresh start with an empty client id is expected to report the stored account, even
        // though no sign-in result is delivered to it.
        Activity signedIn = startFromUnity("").get();

        List<String> results = loginResults();
        // There are two results because the cancelled one from the first activity is still in the
        // log, which puts the new one at index 1.
        assertEquals(2, results.size());
        JSONObject json = new JSONObject(results.get(1));
        assertTrue(json.getBoolean("success"));
        assertEquals("1234567890", json.getString("id"));
        assertEquals("Ada Lovelace", json.getString("name"));
        assertEquals("ada@example.com", json.getString("email"));
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void unityToolsReturnsUnitysCurrentActivity() {
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unityActivity;
        UnityTools.getInstance().Clear();

        // After Clear, GetUnityActivity must return the very object held in
        // UnityPlayer.currentActivity.
        assertSame(unityActivity, UnityTools.getInstance().GetUnityActivity());
    }
}
