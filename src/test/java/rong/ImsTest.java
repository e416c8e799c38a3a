package rong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cscc.android.wanr.R;
import com.sun.net.httpserver.HttpServer;

import constant.Constants;

import io.dcloud.feature.internal.sdk.SDK;
import io.rong.imkit.PrivateChatActivity;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppRule;
import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ImsTest {
    private AppRule app;
    private HttpServer server;
    private String host;
    /**
     * Filled by tests to change what the fake provider answers for an id. These are concurrent
     * collections because the server's handler runs on another thread than the test.
     */
    private final Map<String, String> portraits = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    /**
     * Every userId the provider was asked for, in arrival order, with repeats.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and host is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user", ex -> {
            // The query is "userId=<id>", so dropping the prefix leaves the bare id.
            String id = ex.getRequestURI().getQuery().replace("userId=", "");
            asked.add(id);
            byte[] b = ("{\"data\":{\"userId\":\"" + id + "\",\"name\":\"" + names.getOrDefault(id, "N" + id)
                    + "\",\"portraitUrl\":\"" + portraits.getOrDefault(id, "http://p/" + id) + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/user";
        app = new AppRule().start();
        // An already connected IM answers imsConnect at once, so a connection left by an earlier
        // test would change every connect below.
        app.call("imsDisconnect", "[]");
    }

    @After
    public void tearDown() {
        // RongIMClient is a singleton, so its connection and listeners must be cleared before the
        // next test.
        app.call("imsDisconnect", "[]");
        app.call("msgClearAllListener", "[\"x\"]");
        server.stop(0);
    }

    /**
     * The exact script the plug-in evaluates for a one-shot success. message is raw JSON, so a
     * string result needs its own quotes ("\"0\"") and a number does not ("3").
     */
    private static String cb(String id, String message) {
        return "plus.bridge.callbackFromNative(\"" + id + "\",{\"status\":1,\"message\":" + message
                + ",\"keepCallback\":false});";
    }

    private void connect(String user) {
        app.call("imsConfig", "[\"c\",{\"userProviderHost\":\"" + host + "\"}]");
        app.call("imsConnect", "[\"k\",\"" + user + "\"]");
        // The connect answer is posted to the main looper, so it only shows up after idling.
        AppRule.idle(0);
        assertEquals(cb("k", "\"0\""), app.script());
    }

    /** Idles the main looper (xutils answers there) until done, at most 5 s. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) AppRule.idle(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void configAndConnect() {
        app.call("imsConfig", "[\"c1\",{\"userProviderHost\":\"" + host + "\"}]");
        assertEquals(cb("c1", "\"0\""), app.script());
        app.call("imsConfig", "[\"c2\",{\"other\":\"h\"}]");
        // Without userProviderHost the call answers "-1" and the host set by c1 stays.
        assertEquals(cb("c2", "\"-1\""), app.script());
        assertEquals(host, Constants.IMS_USER_PROVIDER_HOST);

        app.call("imsConnect", "[\"k1\",\"\"]");
        AppRule.idle(0);
        // An empty user id answers "1".
        assertEquals(cb("k1", "\"1\""), app.script());

        app.call("imsConnect", "[\"k2\",\"alice\"]");
        AppRule.idle(0);
        assertEquals(cb("k2", "\"0\""), app.script());
        assertEquals("alice", RongIMClient.getInstance().getCurrentUserId());
        // already connected: answered at once, the IM is not asked again
        app.call("imsConnect", "[\"k3\",\"bob\"]");
        assertEquals(cb("k3", "\"0\""), app.script());
        assertEquals("alice", RongIMClient.getInstance().getCurrentUserId());

        app.call("imsDisconnect", "[]");
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        app.call("imsConnect", "[\"k4\",\"bob\"]");
        // A fresh connect answers only after the looper runs, so the last script is not yet k4's.
        assertNotEquals(cb("k4", "\"0\""), app.script());
        AppRule.idle(0);
        assertEquals(cb("k4", "\"0\""), app.script());
        assertEquals("bob", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void deliveredMessageRunsListenersUntilCleared() {
        connect("carol");
        WebView other = SDK.createWebview(app.main, "about:blank", "a", (t, o) -> null).obtainWebview();
        app.call("msgRegisterListener", "[\"r1\",\"mine\",\"ims\",\"onMine\"]");
        assertEquals(cb("r1", "\"\""), app.script());
        // Registered through a second web view: each listener's script runs in the web view that
        // registered it.
        AppRule.exec(other, "ActivityManager", "msgRegisterListener", "[\"r2\",\"friends\",\"ims\",\"onFriends\"]");
        assertTrue(RongIMClient.getInstance().deliver("dave", "hi"));
        AppRule.idle(0);
        assertEquals("onMine()", app.script());
        assertEquals("onFriends()", shadowOf(other).getLastEvaluatedJavascript());

        // Clearing from the main page stops its onMine, so r3's callback stays the main page's
        // last script.
        app.call("msgClearListener", "[\"r3\",\"ims\"]");
        RongIMClient.getInstance().deliver("dave", "again");
        AppRule.idle(0);
        assertEquals(cb("r3", "\"\""), app.script());
        assertEquals("onFriends()", shadowOf(other).getLastEvaluatedJavascript());

        app.call("msgRegisterListener", "[\"r4\",\"mine\",\"ims\",\"onMine\"]");
        app.call("msgClearAllListener", "[\"r5\"]");
        RongIMClient.getInstance().deliver("dave", "third");
        AppRule.idle(0);
        // onMine registered at r4 did not run after msgClearAllListener, so r5's callback is still
        // the last script.
        assertEquals(cb("r5", "\"\""), app.script());
    }

    @Test
    public void unreadCountsFollowDeliveredMessages() throws Exception {
        connect("erin");
        RongIMClient im = RongIMClient.getInstance();
        im.deliver("f1", "a");
        im.deliver("f1", "b");
        im.deliver("f2", "c");
        AppRule.idle(0);
        app.call("imsTotalUnreadCount", "[\"t1\"]");
        AppRule.idle(0);
        // 3 is two messages from f1 plus one from f2.
        assertEquals(cb("t1", "3"), app.script());
        app.call("imsPrivateUnreadCount", "[\"p1\",\"f1\"]");
        AppRule.idle(0);
        String s = app.script();
        assertTrue(s.startsWith("plus.bridge.callbackFromNative(\"p1\",{\"status\":1,"));
        // The object runs from the first '{' to just before the closing ");". message is itself a
        // JSON string holding an object, hence the second parse.
        JSONObject r = new JSONObject(new JSONObject(s.substring(s.indexOf('{'), s.length() - 2)).getString("message"));
        assertEquals("f1", r.getString("id"));
        assertEquals(2, r.getInt("count"));

        app.call("imsClearMessagesUnreadStatus", "[\"x1\",\"f1\"]");
        AppRule.idle(0);
        assertEquals(cb("x1", "\"true\""), app.script());
        app.call("imsTotalUnreadCount", "[\"t2\"]");
        AppRule.idle(0);
        // Clearing f1's two leaves f2's one.
        assertEquals(cb("t2", "1"), app.script());

        // not connected: the IM's error gives the page no callback
        app.call("imsDisconnect", "[]");
        app.call("imsTotalUnreadCount", "[\"t3\"]");
        AppRule.idle(0);
        // Still t2's script, which shows t3 got no callback.
        assertEquals(cb("t2", "1"), app.script());
    }

    @Test
    public void privateChatChecksAvatarsAndOpensChat() {
        connect("me");
        // the IM asks the provider for the current user: the cache and the stored avatar fill
        assertNull(RongUserInfoManager.getInstance().getUserInfo("me"));
        // The provider's answer arrives on the main looper, so poll rather than idle once.
        await(() -> Utils.getRongYunUserAvatarUrl("me") != null);
        assertEquals("Nme", RongUserInfoManager.getInstance().getUserInfo("me").getName());

        // Renamed after the cache filled; the name below stays "Nme", since only a changed avatar
        // refreshes the cache.
        names.put("me", "Renamed");
        app.call("imsStartPrivateChat", "[\"s\",\"pal\",\"Pal\"]");
        assertEquals("Pal", Constants.IMS_TARGET_USERNAME);
        Intent chat = shadowOf(app.main).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pal", chat.getStringExtra(PrivateChatActivity.EXTRA_TARGET_ID));
        // Three lookups: "me" at connect, then "pal" and "me" from the chat start.
        await(() -> asked.size() >= 3 && Utils.getRongYunUserAvatarUrl("pal") != null);
        // Gives any late cache refresh time to land before the checks.
        AppRule.idle(200);
        assertTrue(asked.containsAll(List.of("pal", "me")));
        // the target's avatar was new: cache refreshed; the current user's was unchanged: not refreshed
        assertEquals("http://p/pal", RongUserInfoManager.getInstance().getUserInfo("pal").getPortraitUri().toString());
        assertEquals("Nme", RongUserInfoManager.getInstance().getUserInfo("me").getName());
        // The title comes from the provider ("Npal"), not from the "Pal" passed in.
        assertEquals("Npal", Robolectric.buildActivity(PrivateChatActivity.class, chat).setup().get().getTitle());
        // A new portrait makes the next chat start refresh the cached entry.
        portraits.put("pal", "http://p/pal2");
        app.call("imsStartPrivateChat", "[\"s\",\"pal\",\"Pal\"]");
        await(() -> "http://p/pal2".equals(Utils.getRongYunUserAvatarUrl("pal")));
        assertEquals("http://p/pal2", RongUserInfoManager.getInstance().getUserInfo("pal").getPortraitUri().toString());
    }

    @Test
    public void conversationListShowsClearsAndAnswersOnce() {
        connect("gina");
        RongIMClient.getInstance().deliver("hank", "hello");
        AppRule.idle(0);
        app.call("imsStartConversationList", "[\"L\"]");
        Intent intent = shadowOf(app.main).getNextStartedActivity();
        // Resolving through the package manager checks the manifest maps the intent to this
        // activity. The class is then set explicitly so buildActivity can use the intent.
        ResolveInfo ri = app.main.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationListActivity.class.getName(), ri.activityInfo.name);
        intent.setClassName(app.main, ri.activityInfo.name);
        ActivityController<ConversationListActivity> c = Robolectric.buildActivity(ConversationListActivity.class, intent).setup();
        ConversationListActivity list = c.get();
        assertEquals("消息", ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
        ListView rows = list.findViewById(R.id.conversation_list);
        // the name comes from the provider host once it answers
        await(() -> ((String) rows.getAdapter().getItem(0)).startsWith("N"));
        // Name, unread count in brackets, then the last message.
        assertEquals("Nhank (1)\nhello", rows.getAdapter().getItem(0));

        list.findViewById(R.id.btnClear).performClick();
        AppRule.idle(0);
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(RongIMClient.getInstance().getConversationList().isEmpty());

        list.findViewById(R.id.btnBack).performClick();
        assertTrue(list.isFinishing());
        c.pause().stop().destroy();
        // L is answered only once the list activity is destroyed.
        assertEquals(cb("L", "\"\""), app.script());
        app.call("imsTotalUnreadCount", "[\"t\"]");
        AppRule.idle(0);
        // A second list opened and destroyed sends no second L callback, so t's answer stays last.
        // Its 0 shows the clear also reset the unread count.
        Robolectric.buildActivity(ConversationListActivity.class, intent).setup().destroy();
        assertEquals(cb("t", "0"), app.script());
    }

    @Test
    public void pushReceiverIsRegisteredAndShowsNotification() {
        Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(app.main.getPackageName())
                .putExtra("pushId", "1").putExtra("senderName", "ivy").putExtra("pushContent", "yo");
        List<ResolveInfo> rs = app.main.getPackageManager().queryBroadcastReceivers(push, 0);
        // Checks the receiver is declared in the manifest, not merely constructed.
        assertEquals(RongNotificationListener.class.getName(), rs.get(0).activityInfo.name);
        app.main.sendBroadcast(push);
        AppRule.idle(0);
        NotificationManager nm = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
