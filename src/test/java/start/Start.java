package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cscc.android.wanr.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.AppRule;

/**
 * The app's start (README): launches the manifest's launcher in Robolectric, shows the splash
 * until its countdown ends, then passes each bridge call given as -Dcall1, -Dcall2, ...
 * ("service action [JSON args]") through the main web view, as its page would, and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the manifest, so this follows whatever activity it names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started: " + launcher.getName());
        TextView title = activity.findViewById(R.id.activity_splash_title);
        System.out.println("splash: " + (title == null ? "none" : title.getText()));
        // Long enough for the splash countdown to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("splash after countdown: " + (activity.findViewById(R.id.activity_splash_title) == null ? "gone" : "shown"));

        WebView main = AppRule.findWebView(activity.getWindow().getDecorView());
        // Stops at the first missing callN, so numbering must have no gaps.
        for (int i = 1; System.getProperty("call" + i) != null; i++) {
            // A limit of 3 keeps the JSON args whole even when they contain spaces.
            String[] call = System.getProperty("call" + i).trim().split("\\s+", 3);
            // Compared afterwards to tell a new callback from one left over from an earlier call.
            String before = shadowOf(main).getLastEvaluatedJavascript();
            String result = AppRule.exec(main, call[0], call[1], call.length > 2 ? call[2] : "[]");
            // Lets work on other threads post its answer before the looper is run.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(main).getLastEvaluatedJavascript();
            System.out.println("call " + call[0] + "." + call[1] + " returned: " + result);
            System.out.println("call " + call[0] + "." + call[1] + " callback script: " + (script == null || script.equals(before) ? "none" : script));
        }
    }
}
