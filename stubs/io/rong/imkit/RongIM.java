/*
 * Stand-in for the Rong IM SDK (its version used here is not served): the IM kit's entry. It
 * hands the service calls on to RongIMClient, the user data to RongUserInfoManager, and opens
 * the screens by intent: the chat is PrivateChatActivity, the conversation list the app's
 * activity for rong://<package>/conversationlist.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();

    public static RongIM getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider);
        RongUserInfoManager.getInstance().setIsCacheUserInfo(isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        // isCacheGroupInfo is ignored in this stub, so group info is never cached; in the Rong IM
        // SDK this flag decides whether a provider's group info is cached.
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void clearConversations(RongIMClient.ResultCallback callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().clearConversations(callback, types);
    }

    /** Opens the chat with targetId; a null title lets the screen use the user's name. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Intent intent = new Intent(context, PrivateChatActivity.class);
        intent.putExtra(PrivateChatActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(PrivateChatActivity.EXTRA_TITLE, title);
        start(context, intent);
    }

    /** Opens the conversation list; the types to show go in the query (name=aggregated). */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName()).path("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> e : supportedConversation.entrySet()) {
                uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        start(context, new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }
}
