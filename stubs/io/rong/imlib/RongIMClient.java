/*
 * Stand-in for the Rong IM SDK (its version used here is not served): a small in-process IM
 * service. connect names the current user (user id = token); deliver stands for the server
 * handing a message to that user; conversations, messages and unread counts are kept in memory
 * per user. Results and the receive listener run on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // user id -> (type:target -> conversation), the most recently active last
    private final Map<String, LinkedHashMap<String, Conversation>> store = new HashMap<String, LinkedHashMap<String, Conversation>>();
    private final List<Runnable> changeListeners = new ArrayList<Runnable>();
    private String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** A non-empty token connects the user it names; an empty one is incorrect. */
    public static void connect(final String token, final ConnectCallback callback) {
        // Any non-empty token succeeds and becomes the user id; in the SDK the server checks the
        // token it issued.
        final boolean ok = token != null && token.length() > 0;
        synchronized (instance) {
            if (ok) instance.currentUserId = token;
        }
        instance.post(new Runnable() {
            @Override
            public void run() {
                // ConnectCallback.onError is never called here, while the SDK uses it for
                // connection failures.
                if (ok) callback.onSuccess(token);
                else callback.onTokenIncorrect();
            }
        });
        if (ok) instance.notifyChanged();
    }

    public void disconnect() {
        synchronized (this) {
            currentUserId = null;
        }
        notifyChanged();
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Stands for the server: a private text message from senderId to the current user. It is
     * stored, counted unread and handed to the receive listener. False when nobody is connected.
     */
    public boolean deliver(String senderId, String text) {
        final Message message;
        synchronized (this) {
            if (currentUserId == null) return false;
            message = new Message(Conversation.ConversationType.PRIVATE, senderId, senderId, text, System.currentTimeMillis());
            Map<String, Conversation> conversations = conversations();
            String key = key(Conversation.ConversationType.PRIVATE, senderId);
            Conversation c = conversations.remove(key);
            if (c == null) c = new Conversation(Conversation.ConversationType.PRIVATE, senderId);
            conversations.put(key, c);
            c.getMessages().add(message);
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                // left is always 0 here; the SDK passes how many received messages are still to
                // come.
                if (receiveListener != null) receiveListener.onReceived(message, 0);
            }
        });
        notifyChanged();
        return true;
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        Integer total = null;
        synchronized (this) {
            if (currentUserId != null) {
                total = 0;
                for (Conversation c : conversations().values()) total += c.getUnreadMessageCount();
            }
        }
        answer(callback, total);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Integer count = null;
        synchronized (this) {
            if (currentUserId != null) {
                Conversation c = conversations().get(key(type, targetId));
                count = c == null ? 0 : c.getUnreadMessageCount();
            }
        }
        answer(callback, count);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Boolean done = null;
        synchronized (this) {
            if (currentUserId != null) {
                Conversation c = conversations().get(key(type, targetId));
                if (c != null) c.setUnreadMessageCount(0);
                done = true;
            }
        }
        answer(callback, done);
        if (done != null) notifyChanged();
    }

    /** Removes the current user's conversations of the given types. */
    public void clearConversations(ResultCallback callback, Conversation.ConversationType... types) {
        Boolean done = null;
        synchronized (this) {
            if (currentUserId != null) {
                List<Conversation.ConversationType> list = Arrays.asList(types);
                for (Iterator<Conversation> it = conversations().values().iterator(); it.hasNext(); ) {
                    if (list.contains(it.next().getConversationType())) it.remove();
                }
                done = true;
            }
        }
        answer(callback, done);
        if (done != null) notifyChanged();
    }

    /** The current user's conversations, the most recently active first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (currentUserId != null) list.addAll(conversations().values());
        Collections.reverse(list);
        return list;
    }

    /** The messages of one conversation of the current user, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Conversation c = currentUserId == null ? null : conversations().get(key(type, targetId));
        return c == null ? new ArrayList<Message>() : new ArrayList<Message>(c.getMessages());
    }

    /** Screens showing the store refresh through these (run on the main thread). */
    public synchronized void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public synchronized void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public void notifyChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                List<Runnable> copy;
                synchronized (RongIMClient.this) {
                    copy = new ArrayList<Runnable>(changeListeners);
                }
                for (Runnable r : copy) r.run();
            }
        });
    }

    private Map<String, Conversation> conversations() {
        LinkedHashMap<String, Conversation> map = store.get(currentUserId);
        if (map == null) {
            map = new LinkedHashMap<String, Conversation>();
            store.put(currentUserId, map);
        }
        return map;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    // a null result means not connected
    @SuppressWarnings("unchecked")
    private void answer(final ResultCallback callback, final Object result) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (result != null) callback.onSuccess(result);
                else callback.onError(ErrorCode.NOT_CONNECTED);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public enum ErrorCode {
        /**
         * Only one code here; the SDK's ErrorCode has many, one for each kind of failure.
         */
        NOT_CONNECTED("not connected");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
