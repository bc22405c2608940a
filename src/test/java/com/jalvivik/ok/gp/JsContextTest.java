/*
 * Checks that JsContext passes a result to the page by calling the function named at construction,
 * with the result's JSON text as one quoted string argument.
 */
package com.jalvivik.ok.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsContextTest {
    @Test
    public void resultReachesPageCallback() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsContext context = new JsContext(webView, "onShare", "{}");

        context.setResult(new JSONObject().put("ok", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The object {"ok":true} becomes the string "{\"ok\":true}", so the script is onShare
        // called with that single string.
        assertEquals("onShare(\"{\\\"ok\\\":true}\")", shadowOf(webView).getLastEvaluatedJavascript());

        context.setResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result is expected to produce an empty string argument.
        assertEquals("onShare(\"\")", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
