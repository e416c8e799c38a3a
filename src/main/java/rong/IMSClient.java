/*
 * Wraps the RongIM SDK connection and avatar refresh. connect installs the message, user-info and
 * group-info providers and then opens the connection. A static flag set on success makes later
 * calls report onConnect at once without reconnecting, until disconnect clears it. checkAvatar
 * asks the user server for two users' current data and pushes changed avatars into the SDK's user
 * cache. It compares against the URLs saved through Utils, which RongUserInfoProvider also writes.
 */
package rong;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import constant.Constants;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import util.Utils;

public class IMSClient {
    private static boolean connected = false;

    public static void connect(final String token,
                               final OnConnectEvent callback) {
        if (connected) {
            callback.onConnect();
            return;
        }

        // Configures the user-info manager not to cache user info; done before connecting so it
        // applies from the first lookup.
        RongUserInfoManager.getInstance().setIsCacheUserInfo(false);

        // Listener and providers are set before RongIM.connect so messages and lookups arriving
        // right after connecting are handled.
        RongIM.setOnReceiveMessageListener(new RongMessageReceiveListener());
        RongIM.setUserInfoProvider(new RongUserInfoProvider(), true);
        RongIM.setGroupInfoProvider(new RongGroupUserInfoProvider(), false);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                callback.onTokenIncorrect();
                Log.e("RongIM", "invalid token!");
            }

            @Override
            public void onSuccess(String userid) {
                // Only success sets the flag; an incorrect token or any other error leaves it
                // false, so a later connect tries again.
                connected = true;
                callback.onConnect();
                Log.d("融云用户id", userid);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode.getMessage());
                Log.e("RongIM on connect error", errorCode.toString());
            }
        });
    }

    public static void disconnect() {
        // Flag cleared first so the next connect performs a full connection instead of returning
        // early.
        connected = false;
        RongIM.getInstance().disconnect();
    }

    /**
     * fetch this user's and the current user's info from the server and,
     * if the avatar has changed, refresh it in RongYun SDK
     *
     * @param userId
     */
    public static void checkAvatar(String userId) {
        // Both the given user and the signed-in user are checked, each with its own request.
        String currentId = RongIM.getInstance().getCurrentUserId();
        checkAvatarFromNet(userId, currentId);
    }

    private static void checkAvatarFromNet(final String... users) {
        // Handler tied to the calling thread's looper; the cache refresh is posted back to that
        // thread instead of running on the network callback's thread.
        final Handler mHandler = new Handler(Looper.myLooper());
        for (final String user : users) {
            String url = Constants.IMS_USER_PROVIDER_HOST + "?userId=" + user;
            RequestParams params = new RequestParams(url);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    // Expects a JSON object whose data member holds portraitUrl and name; Gson
                    // turns it into nested maps.
                    Map userData = (Map) gson.fromJson(result, Map.class).get("data");
                    String portraitUrl = userData.get("portraitUrl").toString();
                    // Refreshes only on change: if the saved URL is a.png and the server returns
                    // b.png, b.png is saved and the SDK cache refreshed; equal URLs do nothing.
                    if (!portraitUrl.equals(Utils.getRongYunUserAvatarUrl(user))) {
                        final UserInfo ui = new UserInfo(user, userData.get("name").toString(), Uri.parse(portraitUrl));
                        Utils.setRongYunUserAvatarUrl(user, portraitUrl);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RongIM.getInstance().refreshUserInfoCache(ui);
                            }
                        });
                    }

                }

                // Failures are ignored, so the SDK keeps whatever avatar it already had.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    public interface OnConnectEvent {
        void onConnect();

        void onTokenIncorrect();

        void onError(String errorMessage);
    }
}
