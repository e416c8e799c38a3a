/*
 * Checks that finishAllCustomActivities relaunches DefaultMainActivity with NEW_TASK and
 * CLEAR_TASK. Together those end every activity in the task before the launcher starts again.
 */
package plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import activity.DefaultMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class FinishAllCustomActivitiesTest {

    @Test
    public void restartsLauncherInAClearedTask() {
        AppRule app = new AppRule().start();
        app.call("finishAllCustomActivities", "[]");
        Intent i = shadowOf(app.main).getNextStartedActivity();
        assertEquals(DefaultMainActivity.class.getName(), i.getComponent().getClassName());
        // The flags must match exactly, so no other flag may be added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
    }
}
