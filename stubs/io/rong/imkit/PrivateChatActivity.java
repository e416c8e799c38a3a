/*
 * Stand-in for the Rong IM SDK's chat screen (its version used here is not served): a plain
 * screen built in code listing the stored messages with one user. Title: the one passed, else
 * the user's name from the user cache, else the user id. It refreshes when the store changes.
 */
package io.rong.imkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class PrivateChatActivity extends Activity {
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "title";

    private String targetId, title;
    private TextView txtTitle;
    private ArrayAdapter<String> adapter;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        txtTitle = new TextView(this);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTextColor(Color.BLACK);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        txtTitle.setPadding(pad, pad, pad, pad);
        root.addView(txtTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeChangeListener(refresher);
    }

    private void refresh() {
        String name = title;
        if (name == null || name.length() == 0) {
            UserInfo user = targetId == null ? null : RongUserInfoManager.getInstance().getUserInfo(targetId);
            name = user != null && user.getName() != null ? user.getName() : targetId;
        }
        txtTitle.setText(name);
        setTitle(name);
        adapter.clear();
        for (Message m : RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, targetId)) {
            adapter.add(m.getContent());
        }
    }
}
