/*
 * Robolectric tests that run the main activity's plugin actions by name through AppRule.call and
 * compare what the page gets with the callback line built by cb. Each test starts a main activity
 * with AppRule and then checks a side effect: the window's status bar colour, the static push tag
 * list in Constants, payments answered later and polled for with await, WeChat requests captured
 * through a proxy, and dialogs, intents and Wi-Fi data. Stored settings outlive one AppRule, so a
 * later start sees what an earlier one saved, and the first test sets the community name back
 * before it ends.
 */
package plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.net.wifi.*;
import android.view.ViewGroup;
import android.widget.*;

import activity.DefaultMainActivity;
import com.alipay.sdk.app.PayTask;
import com.cscc.android.wanr.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import constant.Constants;
import dialog.NotificationIsOpenDialog;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
public class PluginServicesTest {

    /**
     * Builds the exact bridge callback line expected for one answer. The id is quoted, the status
     * is a bare number (these tests use 1 for success and 9 for failure), and the message is
     * inserted raw, so callers pass JSON text such as "\"0\"" or "[]". keepCallback is always
     * false here; the notification test switches it to true for the click callback.
     */
    private static String cb(String id, int status, String message) {
        return "plus.bridge.callbackFromNative(\"" + id + "\",{\"status\":" + status + ",\"message\":" + message
                + ",\"keepCallback\":false});";
    }

    private static String await(AppRule app, String id) {
        // Polls up to 100 times with 30 ms idles, about 3 s, until the latest script contains the
        // quoted id. It returns the script either way, so a timeout shows up as a failed
        // assertEquals and not as a hang.
        for (int i = 0; i < 100 && (app.script() == null || !app.script().contains("\"" + id + "\"")); i++) AppRule.idle(30);
        return app.script();
    }

    @Test
    public void statusBarColourNowOrAtNextStartAndCommunity() {
        AppRule app = new AppRule().start();
        // Kept to compare with the colour a later start falls back to once an unparsable colour
        // has been stored.
        int navBg = app.main.getResources().getColor(R.color.nav_bg);
        // changeStatusBarColor applies at once, and "#112233" becomes the opaque value 0xFF112233.
        app.call("changeStatusBarColor", "[\"#112233\"]");
        assertEquals(0xFF112233, app.main.getWindow().getStatusBarColor());
        // setStatusBarColor and setCurrentCommunity are checked only on the next start, which
        // shows they are stored rather than applied to this window.
        app.call("setStatusBarColor", "[\"#00FF00\"]");
        app.call("setCurrentCommunity", "[\"Park\"]");

        AppRule next = new AppRule().start();
        assertEquals(0xFF00FF00, next.main.getWindow().getStatusBarColor());
        assertEquals("Park", ((TextView) next.main.findViewById(R.id.activity_splash_title)).getText().toString());
        // An unparsable stored colour makes the following start use the nav_bg resource colour.
        next.call("setStatusBarColor", "[\"nocolour\"]");
        assertEquals(navBg, new AppRule().start().main.getWindow().getStatusBarColor());
        next.call("setCurrentCommunity", "[\"城略\"]"); // SPUtils is static: restore the default
    }

    @Test
    public void pushTagsAndJPush() {
        AppRule app = new AppRule().start();
        // PUSH_TAGS is static, so this first clears tags that earlier tests in the same JVM may
        // have left.
        app.call("pushClearTags", "[\"p0\"]");
        // The answer echoes the raw argument "a,,b,". The PUSH_TAGS check that follows shows the
        // string was split on commas with the empty pieces dropped, and that a second set appends
        // c instead of replacing the list.
        app.call("pushSetTags", "[\"p1\",\"a,,b,\",\"recv\"]");
        assertEquals(cb("p1", 1, "[\"a,,b,\"]"), app.script());
        app.call("pushSetTags", "[\"p2\",\"c\",\"recv\"]");
        assertEquals(Arrays.asList("a", "b", "c"), Constants.PUSH_TAGS);
        app.call("pushClearTags", "[\"p3\"]");
        assertEquals(cb("p3", 1, "[]"), app.script());
        assertTrue(Constants.PUSH_TAGS.isEmpty());

        // Each row holds an action, the JSON arguments that follow the callback id, and the
        // expected status. A non-empty alias or tag gives 1, and so do a null alias with null
        // tags. A tag that is the empty string gives 9.
        String[][] cases = {{"jPushSetAliasAndTags", "\"me\",[\"t1\"]", "1"}, {"jPushSetAliasAndTags", "null,null", "1"},
                {"jPushSetAliasAndTags", "\"me\",[\"\"]", "9"}, {"jPushSetTags", "[\"t2\"]", "1"}, {"jPushSetTags", "[\"\"]", "9"}};
        for (int i = 0; i < cases.length; i++) {
            // The callback id is j plus the row index, so each row waits for its own answer. These
            // answers arrive asynchronously, which is why await is used instead of reading the
            // script once.
            app.call(cases[i][0], "[\"j" + i + "\"," + cases[i][1] + "]");
            assertEquals(cb("j" + i, Integer.parseInt(cases[i][2]), "\"\""), await(app, "j" + i));
        }
    }

    private static String order(String payment, String info) {
        // Builds payPay arguments: the callback id "pay" and a JSON-quoted string holding payment
        // and info. The plugin therefore receives the order as a string that it parses itself.
        // These tests send payment "10" with payInfo and "11" with the WeChat fields.
        return "[\"pay\"," + JSONObject.quote("{\"payment\":\"" + payment + "\",\"info\":" + info + "}") + "]";
    }

    /**
     * A WeChat order with single-letter fields. The PayReq fields joined in order must then read
     * APRNTVS, which shows each JSON key landed on the matching request field.
     */
    private static final String WX = order("11", "{\"appid\":\"A\",\"partnerid\":\"P\",\"prepayid\":\"R\","
            + "\"noncestr\":\"N\",\"timestamp\":\"T\",\"packagevalue\":\"V\",\"sign\":\"S\"}");

    @Test
    public void payAndWeChat() {
        AppRule app = new AppRule().start();
        // Each row pairs the status the next PayTask reports with the code the page should get:
        // 9000 gives "0", 6001 gives "-2", and null gives "-1".
        String[][] cases = {{"9000", "\"0\""}, {"6001", "\"-2\""}, {null, "\"-1\""}};
        for (String[] c : cases) {
            PayTask.setNextResultStatus(c[0]);
            // pushClearTags answers synchronously with callback x. That gives a known script, so
            // the next check can prove payPay has not answered yet.
            app.call("pushClearTags", "[\"x\"]");
            app.call("payPay", order("10", "{\"payInfo\":\"o=1\"}"));
            assertEquals(cb("x", 1, "[]"), app.script()); // not yet: paid on a thread
            assertEquals(cb("pay", 1, c[1]), await(app, "pay"));
        }
        // After the last loop row, the latest toast carries the code 4000.
        assertEquals("支付失败:4000", ShadowToast.getTextOfLatestToast());
        // A payment argument that is not JSON is answered at once with "-3".
        app.call("payPay", "[\"pay\",\"not json\"]");
        assertEquals(cb("pay", 1, "\"-3\""), app.script());

        IWXAPI real = Constants.WX_API;
        Object[] sent = new Object[1];
        // Wraps the real IWXAPI in a proxy that records the first argument of every call that has
        // arguments and forwards each call unchanged. This lets the sent PayReq be read without
        // changing behaviour.
        Constants.WX_API = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, a) -> { if (a != null) sent[0] = a[0]; return m.invoke(real, a); });
        app.call("pushClearTags", "[\"x\"]");
        app.call("payPay", WX);
        // Without WeChat installed, the WeChat payment still sends its request, and the page is
        // answered "-3" straight away.
        assertEquals(cb("pay", 1, "\"-3\""), app.script());
        PayReq req = (PayReq) sent[0];
        assertEquals("APRNTVS", req.appId + req.partnerId + req.prepayId + req.nonceStr + req.timeStamp + req.packageValue + req.sign);
        String share = "[\"s\",0,{\"title\":\"t\",\"url\":\"http://x\"}]";
        // With no com.tencent.mm package present, isWXInstalled answers the text "false", and
        // sign-in and sharing fail with status 9.
        app.call("isWXInstalled", "[\"i\"]");
        assertEquals(cb("i", 1, "\"false\""), app.script());
        app.call("authWithWX", "[\"a\"]");
        assertEquals(cb("a", 9, "\"未安装微信\""), app.script());
        app.call("shareToWX", share);
        assertEquals(cb("s", 9, "\"未安装微信\""), app.script());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is enough for the code to treat WeChat as
        // installed.
        shadowOf(app.main.getPackageManager()).installPackage(wechat);
        app.call("isWXInstalled", "[\"i\"]");
        assertEquals(cb("i", 1, "\"true\""), app.script());
        app.call("shareToWX", share);
        assertEquals(cb("s", 1, "\"\""), app.script());
        // Once WeChat is installed, sign-in and payment answer only through WeChat's later reply,
        // so the script still holds the share callback.
        app.call("authWithWX", "[\"a\"]");
        app.call("payPay", WX);
        assertEquals(cb("s", 1, "\"\""), app.script());
    }

    // runs the entry screen WeChat answered through; the page's answer
    private static String answered(AppRule app) throws Exception {
        Intent i = shadowOf(app.main.getApplication()).getNextStartedActivity();
        // Loads the started activity's class by its component name and builds it with the same
        // intent, so setup lets it deliver WeChat's reply to the page.
        Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        return app.script();
    }

    @Test
    public void weChatAnswersPaymentAndSignIn() throws Exception {
        AppRule app = new AppRule().start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.main.getPackageManager()).installPackage(wechat);
        app.call("payPay", WX);
        // With no answer set, the reply makes the payment report "-1".
        assertEquals(cb("pay", 1, "\"-1\""), answered(app));
        // setNextAnswer fixes the error code and the sign-in code of the next reply. A payment
        // then answers its error code as text.
        WXAPIFactory.setNextAnswer(-2, null);
        app.call("payPay", WX);
        assertEquals(cb("pay", 1, "\"-2\""), answered(app));
        WXAPIFactory.setNextAnswer(0, null);
        app.call("payPay", WX);
        assertEquals(cb("pay", 1, "\"0\""), answered(app));
        app.call("authWithWX", "[\"a\"]");
        // A reply with no code makes sign-in fail with status 9. Error 0 with code C1 makes it
        // answer C1.
        assertEquals(cb("a", 9, "\"微信登录失败\""), answered(app));
        WXAPIFactory.setNextAnswer(0, "C1");
        app.call("authWithWX", "[\"a\"]");
        assertEquals(cb("a", 1, "\"C1\""), answered(app));
    }

    @Test
    public void notificationsEmailInputDialogAndWifi() {
        // Starts the main activity directly with a pending_data extra instead of through
        // AppRule.start, so the data is already in the intent at creation.
        ActivityController<DefaultMainActivity> c = Robolectric.buildActivity(DefaultMainActivity.class,
                new Intent().putExtra("pending_data", "P1")).setup();
        AppRule app = new AppRule();
        app.main = c.get();
        // Fills the AppRule fields by hand, so call and script work against this activity.
        app.mainWebView = AppRule.findWebView(app.main.getWindow().getDecorView());
        app.call("registerNotificationClickCallback", "[\"n\"]");
        app.call("getPendingNotificationData", "[\"g\"]");
        assertEquals(cb("g", 1, "\"P1\""), app.script());
        // Pending data is handed out once; the second read answers an empty string.
        app.call("getPendingNotificationData", "[\"g\"]");
        assertEquals(cb("g", 1, "\"\""), app.script());
        // Data in a new intent goes to the registered click callback with keepCallback true, so
        // the page can keep receiving later clicks.
        c.newIntent(new Intent().putExtra("pending_data", "P2"));
        assertEquals(cb("n", 1, "\"P2\"").replace("false", "true"), app.script());

        // While notifications are enabled, openNotification shows no dialog. After they are
        // switched off, it shows NotificationIsOpenDialog.
        app.call("openNotification", "[\"o\"]");
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app.main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        app.call("openNotification", "[\"o\"]");
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationIsOpenDialog);

        // With no app resolving the mailto SENDTO intent, shareWithEmail fails with status 9.
        app.call("shareWithEmail", "[\"e\",\"Subj\",\"Body\"]");
        assertEquals(cb("e", 9, "\"\""), app.script());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.name = "mail";
        // Registers one resolver for a SENDTO intent with bare mailto: data, so the share can
        // start an activity.
        shadowOf(app.main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        app.call("shareWithEmail", "[\"e2\",\"Subj\",\"Body\"]");
        Intent sent = shadowOf(app.main).getNextStartedActivity();
        // The started intent keeps the mailto: data and carries the subject in EXTRA_SUBJECT.
        assertEquals("mailto: Subj", sent.getData() + " " + sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // The second argument becomes the title. The dialog's custom view holds the EditText as
        // its first child.
        app.call("showInputDialog", "[\"d\",\"Name\"]");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name", shadowOf(d).getTitle().toString());
        ((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText("Ann");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the positive click's answer reaches the page before the check.
        AppRule.idle(0);
        assertEquals(cb("d", 1, "\"Ann\""), app.script());
        // The string "null" as title gives an empty title. Cancelling answers status 9 with an
        // empty message.
        app.call("showInputDialog", "[\"d2\",\"null\"]");
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRule.idle(0);
        assertEquals(cb("d2", 9, "\"\""), app.script());

        // With no connection info set, getWifiInfo fails with status 9.
        app.call("getWifiInfo", "[\"w\"]");
        assertEquals(cb("w", 9, "\"\""), app.script());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(app.main.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.call("getWifiInfo", "[\"w\"]");
        // The SSID comes back wrapped in double quotes, which the message holds escaped, while the
        // BSSID is passed through as mac.
        assertEquals(cb("w", 1, "{\"ssid\":\"\\\"home\\\"\",\"mac\":\"aa:bb:cc:dd:ee:ff\"}"), app.script());
    }
}
