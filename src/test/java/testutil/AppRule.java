package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import activity.DefaultMainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does and calls the plug-in through the main web view's bridge,
 * as the app's pages do.
 */
public class AppRule {
    public DefaultMainActivity main;
    public WebView mainWebView;

    public AppRule start() {
        return start(new Intent());
    }

    public AppRule start(Intent intent) {
        main = Robolectric.buildActivity(DefaultMainActivity.class, intent).setup().get();
        mainWebView = findWebView(main.getWindow().getDecorView());
        return this;
    }

    /** service ActivityManager; args a JSON array. Returns what a synchronous action returns. */
    public String call(String action, String args) {
        return exec(mainWebView, "ActivityManager", action, args);
    }

    public static String exec(WebView webView, String service, String action, String args) {
        // The bridge object is reached by reflection, since only its exec signature is relied on.
        Object bridge = shadowOf(webView).getJavascriptInterface("PlusBridge");
        try {
            return (String) bridge.getClass().getMethod("exec", String.class, String.class, String.class)
                    .invoke(bridge, service, action, args);
        } catch (ReflectiveOperationException e) {
            // Unwraps InvocationTargetException so the test shows the plug-in's own failure.
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The last callback script run on the main page. */
    public String script() {
        return shadowOf(mainWebView).getLastEvaluatedJavascript();
    }

    /** Runs what is due on the main looper, waiting up to ms for work on other threads. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Runs at least once, so ms 0 still idles the looper.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets other threads post work for the next idle.
            if (ms > 0) sleep(20);
        } while (System.currentTimeMillis() < end);
        // Picks up what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The activity that activity started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means no activity was started since the last call.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + " (got " + intent + ")");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth first; the first WebView met wins.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }
}
