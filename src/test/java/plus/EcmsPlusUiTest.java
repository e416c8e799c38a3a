/*
 * Checks the EcmsPlus JavaScript interface of a web window and the ActivityManager plugin of the
 * main page: logging, toasts, status bar colour, the waiting spinner and the CommonDialog helpers.
 * A window is opened with startWebview, its interface is taken from the WebView's shadow, and
 * effects are read back from ShadowLog, ShadowToast and ShadowDialog.
 */
package plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.SDKWebViewActivity;
import android.app.*;
import android.webkit.WebView;
import android.widget.TextView;
import dialog.CommonDialog;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class EcmsPlusUiTest {

    /**
     * Message of the newest log entry for the tag. It throws when nothing was logged under that
     * tag.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static String text(Dialog d) {
        // Reads the message TextView inside the dialog's custom view, where the spinner's text is
        // shown.
        return ((TextView) d.findViewById(android.R.id.custom).findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog clickOk() {
        // Presses the positive button of the newest dialog, then idles so its listener runs before
        // the caller checks that the dialog closed.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.idle(0);
        return d;
    }

    @Test
    public void pluginLogWebWindowToastLogWaitingStatusBarAndDialogs() {
        CommonDialog.closeLoadingDialog(); // static: the test JVM keeps it
        AppRule app = new AppRule().start();
        app.call("init", "[]");
        assertEquals("ActivityManagerPlugin init", lastLog("ActivityManagerPlugin"));
        app.call("log", "[\"l\",\"from page\"]");
        assertEquals("from page", lastLog("ActivityManagerPlugin"));
        // log answers its callback with an empty array as message.
        assertEquals("plus.bridge.callbackFromNative(\"l\",{\"status\":1,\"message\":[],\"keepCallback\":false});", app.script());

        app.call("startWebview", "[\"w\",\"page.html\",\"false\",\"Win\",\"{}\"]");
        SDKWebViewActivity win = AppRule.next(app.main, SDKWebViewActivity.class);
        WebView wv = AppRule.findWebView(win.getWindow().getDecorView());
        IEcmsPlus plus = (IEcmsPlus) shadowOf(wv).getJavascriptInterface("EcmsPlus");
        plus.toast("hi", null);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        plus.log("page log");
        assertEquals("page log", lastLog("EcmsPlus"));

        // the calling window's bar
        int mainColour = app.main.getWindow().getStatusBarColor();
        // A colour change run from the window's own page affects only that window; the main window
        // keeps its earlier colour.
        AppRule.exec(wv, "ActivityManager", "changeStatusBarColor", "[\"#123456\"]");
        assertEquals(0xFF123456, win.getWindow().getStatusBarColor());
        assertEquals(mainColour, app.main.getWindow().getStatusBarColor());

        // one shared spinner
        plus.ui().showWaiting("wait");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("wait", text(spinner));
        // A second showWaiting reuses the same dialog and only replaces its text.
        plus.ui().showWaiting("still");
        assertSame(spinner, ShadowDialog.getLatestDialog());
        assertEquals("still", text(spinner));
        ((UiPlusImpl) plus.ui()).closeWaiting();
        assertFalse(spinner.isShowing());

        int[] clicked = {0};
        // The confirm dialog cannot be cancelled, and the listener receives BUTTON_POSITIVE as the
        // which value.
        CommonDialog.showComfirmDialog(win, "T", "Sure?", (d, w) -> clicked[0] = w, null);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertFalse(clickOk().isShowing());
        assertEquals(AlertDialog.BUTTON_POSITIVE, clicked[0]);
        CommonDialog.showAlertDialog(win, "T", "Note", null);
        assertFalse(clickOk().isShowing());

        plus.ui().showWaiting("left open");
        // This spinner stays showing while its window finishes. The next window must therefore get
        // a new dialog instead of the stale one.
        Dialog left = ShadowDialog.getLatestDialog();
        win.finish(); // the next window shows its own
        app.call("startWebview", "[\"w2\",\"page.html\",\"false\",\"Win\",\"{}\"]");
        WebView wv2 = AppRule.findWebView(AppRule.next(app.main, SDKWebViewActivity.class).getWindow().getDecorView());
        ((IEcmsPlus) shadowOf(wv2).getJavascriptInterface("EcmsPlus")).ui().showWaiting("again");
        assertNotSame(left, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
