/*
 * Drives the launcher activity under Robolectric. It first shows the splash title, which is gone
 * after five seconds of simulated time. The main web view's bridge then stores and reads values.
 * It also checks that leaving or recreating the activity while the countdown runs throws nothing.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.cscc.android.wanr.R;

import constant.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class DefaultMainActivityTest {

    @Test
    public void launcherShowsSplashThenBridgeReachesPlugin() {
        AppRule app = new AppRule().start();
        assertSame(app.main, Constants.mainActivity);
        TextView title = app.main.findViewById(R.id.activity_splash_title);
        assertEquals("城略", title.getText().toString());
        AppRule.idleFor(Duration.ofSeconds(5));
        assertNull(app.main.findViewById(R.id.activity_splash_title));

        assertNotNull(app.mainWebView);
        app.call("storageSetItem", "[\"k\",\"v\"]");
        assertEquals("\"v\"", app.call("storageGetItem", "[\"k\"]"));
        // A key that was never set reads back as an empty JSON string, not null.
        assertEquals("\"\"", app.call("storageGetItem", "[\"missing\"]"));

        // left and turned during the countdown
        Robolectric.buildActivity(DefaultMainActivity.class).setup().pause().stop().destroy();
        // A recreated activity must survive the rest of the countdown passing.
        Robolectric.buildActivity(DefaultMainActivity.class).setup().recreate();
        AppRule.idleFor(Duration.ofSeconds(5));
    }
}
