/*
 * Exercises startWindowEx through the test bridge. Type 1 opens CustomWebViewActivity, type 0
 * opens a docked dialog or popup, and the extra JSON styles the window. The helpers open a window
 * and keep its activity and web view in fields. They also read a TextView with a '-' prefix when
 * hidden, name the fragment over the page, and check which action the last javascript URL ran.
 * Tests cover the title bar buttons, the loading and failure fragments, reload, style changes and
 * closing animations.
 */
package activity.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cscc.android.wanr.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plus.IEcmsPlus;
import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewActivityTest {
    private AppRule app;
    private CustomWebViewActivity w;
    private WebView web;

    private void open(String type, String url, String extra) {
        // The app starts once per test, and later windows come from the same main activity.
        if (app == null) app = new AppRule().start();
        app.call("startWindowEx", new JSONArray().put("cb").put(url).put(type).put(extra).toString());
        // Only type 1 starts an activity, so docked windows leave w and web unset.
        if (!"1".equals(type)) return;
        w = AppRule.next(app.main, CustomWebViewActivity.class);
        web = AppRule.findWebView(w.getWindow().getDecorView());
    }

    private String text(int id) {
        TextView v = w.findViewById(id);
        // The '-' prefix lets one string check both visibility and text: '-关闭' is a hidden close
        // label.
        return (v.getVisibility() == View.VISIBLE ? "" : "-") + v.getText();
    }

    private String fragment() {
        // Posted work runs first, because fragment transactions are committed asynchronously.
        AppRule.idle(0);
        Object f = w.getFragmentManager().findFragmentById(R.id.full_screen_rootView);
        return f == null ? null : f.getClass().getSimpleName();
    }

    private void ran(String name, String args) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Checks only the end of the injected script: f must be called with the extra arguments,
        // and the wrapper with the action name. The back key, for example, passes ',-1'.
        assertTrue(url, url.startsWith("javascript:") && url.endsWith("f.call(t" + args + ");}})(\"" + name + "\")"));
    }

    /** A main-frame request, for onReceivedError. */
    public static WebResourceRequest request() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; } public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void styledWindowActionsCloseAndFade() {
        open("1", "pages/c.html", "{'title':'TT','autoTitle':'1','leftButton':{'action':'app.back'},"
                + "'rightButton':{'text':'Go','action':'app.go'},'customAnimation':'fade'}");
        // The fade enter animation is set on the activity that opened the window, the main one.
        assertEquals(R.anim.activity_fadein, shadowOf(app.main).getPendingTransitionEnterAnimationResourceId());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/android_asset/apps/AppECMS/www/pages/c.html"));
        assertEquals("TT", text(R.id.tv__full_title));
        assertEquals("LoadingFragment", fragment());
        assertEquals("-关闭", text(R.id.tv_custom_close));
        w.findViewById(R.id.tv_full_right_submit).performClick();
        ran("app.go", "");

        // The activity has saved its state, as in the background. The page then finishes, and the
        // loading fragment must still be removed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(w, new Bundle()); // in the background
        shadowOf(web).getWebViewClient().onPageFinished(web, "x");
        assertNull(fragment());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals("Page", text(R.id.tv__full_title));
        w.findViewById(R.id.iv_full_back).performClick();
        ran("app.back", "");
        // The back key runs the left action with an extra -1 argument and leaves the window open.
        w.onBackPressed();
        ran("app.back", ",-1");
        assertFalse(w.isFinishing());
        // The close label finishes the window, and with fade it sets the fade-out exit animation.
        w.findViewById(R.id.tv_custom_close).performClick();
        assertTrue(w.isFinishing());
        assertEquals(R.anim.activity_fadeout, shadowOf(w).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void missingTitleFailureReloadAndStyle() {
        String extra = "{'rightButton':{'text':'Go'},'autoTitle':'1','customAnimation':'zoom'}";
        open("1", "https://127.0.0.1/p", extra);
        // With no title in the style, the title view stays hidden and empty, and page titles do
        // not fill it despite autoTitle.
        assertEquals("-", text(R.id.tv__full_title));
        assertEquals("-", text(R.id.tv_full_right_submit));
        // With text but no action, the right text is hidden and the picture button shows.
        assertEquals(View.VISIBLE, w.findViewById(R.id.iv_full_right_picture).getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals("-", text(R.id.tv__full_title));

        // A main-frame error swaps in the failure fragment. Its reload button brings back the
        // loading fragment and reloads the web view exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(), null);
        assertEquals("LoadingFailedFragment", fragment());
        ArrayList<View> reload = new ArrayList<>();
        w.getWindow().getDecorView().findViewsWithText(reload, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        reload.get(0).performClick();
        assertEquals("LoadingFragment", fragment());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        IEcmsPlus plus = (IEcmsPlus) shadowOf(web).getJavascriptInterface("EcmsPlus");
        // getWindowStyle returns the extra string exactly as given. setWindowStyle replaces it and
        // restyles the bar once posted work runs.
        assertEquals(extra, plus.getWindowStyle());
        plus.setWindowStyle("{'rightButton':{'text':'R','hidden':'0'}}");
        AppRule.idle(0);
        assertEquals("{'rightButton':{'text':'R','hidden':'0'}}", plus.getWindowStyle());
        assertEquals("R", text(R.id.tv_full_right_submit));
        // Both unparsable JSON and a bad colour value must show the 参数错误 toast.
        for (String bad : new String[] {"{bad", "{'rightButton':{'navBarColor':'blue-ish'}}"}) {
            ShadowToast.reset();
            plus.setWindowStyle(bad);
            AppRule.idle(0);
            assertEquals("setWindowStyle:参数错误", ShadowToast.getTextOfLatestToast());
        }

        w.onBackPressed(); // not loaded: closes, without the zoom the missing title skipped
        assertTrue(w.isFinishing());
        // -1 is the shadow's value when no enter transition was set.
        assertEquals(-1, shadowOf(w).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void dockedWindowsSizedUnderAssets() {
        // Dock center opens a DockWebViewDialog whose web view takes the given width and height
        // unchanged.
        open("0", "pages/d.html", "{'dock':'center','size':{'width':'200','height':'100'}}");
        WebView d = ((DockWebViewDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.floating_dialog_framelayout);
        assertEquals("file:///android_asset/apps/AppECMS/www/pages/d.html", shadowOf(d).getLastLoadedUrl());
        assertEquals("200x100", d.getLayoutParams().width + "x" + d.getLayoutParams().height);
        // Top and bottom docks open a showing DockWebViewPopwindow instead. With an empty width,
        // only the 150 height is checked.
        for (String dock : new String[] {"top", "bottom"}) {
            open("0", "https://127.0.0.1/e", "{'dock':'" + dock + "','size':{'width':'','height':'150'}}");
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(p instanceof DockWebViewPopwindow && p.isShowing());
            WebView pw = p.getContentView().findViewById(R.id.floating_bottom_popwin);
            assertEquals("https://127.0.0.1/e", shadowOf(pw).getLastLoadedUrl());
            assertEquals(150, pw.getLayoutParams().height);
            p.dismiss();
        }
    }
}
