/*
 * Stand-in for the Rong IM SDK's conversation list (its version used here is not served): a
 * ListView listing the current user's conversations from the store (name, unread count, last
 * message), refreshing when the store changes. When the activity was opened with
 * rong://.../conversationlist?type=..., only those types are shown. A tap opens a private chat.
 */
package io.rong.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConversationListView extends ListView {
    private final ArrayAdapter<String> adapter;
    private final List<Conversation> shown = new ArrayList<Conversation>();

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = shown.get(position);
                if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    RongIM.getInstance().startPrivateChat(getContext(), c.getTargetId(), null);
                }
            }
        });
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        Set<String> types = null;
        if (getContext() instanceof Activity) {
            Uri data = ((Activity) getContext()).getIntent().getData();
            if (data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty()) {
                types = data.getQueryParameterNames();
            }
        }
        shown.clear();
        adapter.clear();
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            if (types != null && !types.contains(c.getConversationType().getName())) continue;
            shown.add(c);
            Message last = c.getLatestMessage();
            adapter.add(name(c) + (c.getUnreadMessageCount() > 0 ? " (" + c.getUnreadMessageCount() + ")" : "")
                    + (last != null ? "\n" + last.getContent() : ""));
        }
    }

    private static String name(Conversation c) {
        String name = null;
        if (c.getConversationType() == Conversation.ConversationType.GROUP) {
            Group g = RongUserInfoManager.getInstance().getGroupInfo(c.getTargetId());
            if (g != null) name = g.getName();
        } else {
            UserInfo u = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
            if (u != null) name = u.getName();
        }
        return name != null ? name : c.getTargetId();
    }
}
