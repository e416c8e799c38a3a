/*
 * Tests how web windows open each other and pass results back. startWebview launches an
 * SDKWebViewActivity from the main page and keeps that AppRule in the static app field for script
 * checks. child builds the window an activity started for a result, closes it through EcmsPlus and
 * feeds its result code and intent back to the opener. The checks cover the loaded URL, title and
 * parameters, request codes, and whether a result reaches the bridge callback or a javascript:
 * URL.
 */
package plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import activity.SDKWebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class EcmsPlusWindowTest {

    private static WebView web(Activity a) {
        return AppRule.findWebView(a.getWindow().getDecorView());
    }

    private static IEcmsPlus plus(Activity a) {
        // Interface registered under the name EcmsPlus on the activity's WebView.
        return (IEcmsPlus) shadowOf(web(a)).getJavascriptInterface("EcmsPlus");
    }

    /**
     * Static so the helpers and tests share the latest AppRule; each startWebview call replaces
     * it.
     */
    private static AppRule app;

    private static SDKWebViewActivity startWebview(String model) {
        app = new AppRule().start();
        // Arguments are: callback id, page path relative to the app's www folder, a model string,
        // the title, and parameters written as single-quoted JSON.
        app.call("startWebview", new JSONArray().put("cb1").put("pages/a.html").put(model).put("T1")
                .put("{'k':'v','n':3}").toString());
        return AppRule.next(app.main, SDKWebViewActivity.class);
    }

    /** Opens the window a started for a result, closes it (ok: with result), hands the result to a. */
    private static SDKWebViewActivity child(Activity a, int requestCode, boolean ok, String result) {
        // Fails unless the opener's next for-result start used requestCode.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        SDKWebViewActivity b = Robolectric.buildActivity(SDKWebViewActivity.class, started.intent).setup().get();
        if (ok) plus(b).closeWindowResult(result); else plus(b).closeWindow();
        assertTrue(b.isFinishing());
        // Gives the child's result code and intent to the opener, as happens after the child
        // finishes.
        shadowOf(a).receiveResult(started.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        return b;
    }

    @Test
    public void startWebviewThenCloseWindowResultAnswersOpener() {
        SDKWebViewActivity a = startWebview("false");
        assertEquals("file:///android_asset/apps/AppECMS/www/pages/a.html", shadowOf(web(a)).getLastLoadedUrl());
        ArrayList<View> shown = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(shown, "T1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertEquals("v", plus(a).getParameter("k"));
        assertEquals("3", plus(a).getParameter("n"));
        // getParameter reads only the parameters object, so title is empty there while
        // getExtraValue finds it. Unknown keys give an empty string, not null.
        assertEquals("", plus(a).getParameter("title"));
        assertEquals("T1", plus(a).getExtraValue("title"));
        assertEquals("", plus(a).getExtraValue("nope"));
        // Closing with a result answers the opener's callback cb1 with that result as the message.
        plus(a).closeWindowResult("x");
        assertTrue(a.isFinishing());
        assertEquals("plus.bridge.callbackFromNative(\"cb1\",{\"status\":1,\"message\":\"x\",\"keepCallback\":false});",
                app.script());

        startWebview("true");
        // With model "true", the window is started for a result with request code 2000.
        assertEquals(2000, shadowOf(app.main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void startWindowResultAndCancel() {
        SDKWebViewActivity a = startWebview("false");
        plus(a).startWindow("pages/b.html", "true", "T2", "{'q':'w'}", "cbA");
        // The result contains a double quote, which arrives escaped inside the javascript:cbA
        // call.
        assertEquals("w", plus(child(a, 1000, true, "r\"1")).getParameter("q"));
        assertEquals("javascript:cbA(\"r\\\"1\")", shadowOf(web(a)).getLastLoadedUrl());
        assertNull(app.script()); // mode "1": the first opener is not answered

        plus(a).startWindow("pages/c.html", "true", "T3", "", "cbB");
        // A child closed without a result leaves the opener's page alone, so its last URL is still
        // the earlier callback.
        child(a, 1000, false, null);
        assertEquals("javascript:cbA(\"r\\\"1\")", shadowOf(web(a)).getLastLoadedUrl());

        plus(a).startWindow("pages/d.html", "false", "T4", "", "cbC");
        // With "false", the window is started normally, and Robolectric reports such a start with
        // request code -1.
        assertEquals(-1, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void userPickerResultReachesCallback() {
        app = new AppRule().start(); // from a startWindowEx window, which hands its results on
        // startWindowEx opens a CustomWebViewActivity. Its result handling is what passes the
        // picker's answer on to cbU.
        app.call("startWindowEx", "[\"cb\",\"pages/a.html\",\"1\",\"{'title':'T'}\"]");
        Activity a = AppRule.next(app.main, activity.custom.CustomWebViewActivity.class);
        plus(a).userPicker("s1", "u1", "d1", "t1", "cbU");
        SDKWebViewActivity b = child(a, 1004, true, "[\"u2\"]");
        // userPicker's arguments reach the picker page as query parameters: serial, userId, domain
        // and domainType.
        assertEquals("file:///android_asset/apps/AppECMS/www/pages/raw/page-users-search.html?domainType=t1&domain=d1&serial=s1&userId=u1",
                shadowOf(web(b)).getLastLoadedUrl());
        assertEquals("javascript:cbU(\"[\\\"u2\\\"]\")", shadowOf(web(a)).getLastLoadedUrl());
    }
}
