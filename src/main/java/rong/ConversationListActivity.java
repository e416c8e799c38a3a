/*
 * Shows the RongIM conversation list screen with a back button that finishes the activity and a
 * clear button that removes private conversations. When destroyed, it runs the script callback
 * stored in Constants once with an empty OK result and then resets both statics.
 */
package rong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cscc.android.wanr.R;

import constant.Constants;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.util.JSUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListActivity extends ImmersedStatusBarActivity {
	private String mTargetId, mTargetIds;
	private Conversation.ConversationType mConversationType;
	private TextView txtTitle;
	private Button btnBack = null;
	private TextView btnClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This two-argument setContentView is not Activity's own; it also receives the nav_bg
		// colour.
		setContentView(R.layout.activity_conversation_list, getResources().getColor(R.color.nav_bg));
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ConversationListActivity.this.finish();
			}
			
		});
		btnClear = (TextView) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only PRIVATE conversations are cleared; the result callback does nothing on
				// success or error.
				RongIM.getInstance().clearConversations(new ClearCallback(ConversationListActivity.this), Conversation.ConversationType.PRIVATE);
			}
			
		});
	}
	
	class ClearCallback extends RongIMClient.ResultCallback{

		public ClearCallback(ConversationListActivity conversationListActivity) {
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
		}

		@Override
		public void onSuccess(Object arg0) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both statics must be set, since the callback needs a target webview as well as a
		// callback id.
		if(Constants.CONVERSATION_LIST_CALLBACK != null && Constants.CONVERSATION_LIST_WEBVIEW != null){
			JSUtil.execCallback(Constants.CONVERSATION_LIST_WEBVIEW, Constants.CONVERSATION_LIST_CALLBACK, "", JSUtil.OK, false);
		}
		// Cleared even when nothing ran, so a later close does not fire a stale callback.
		Constants.CONVERSATION_LIST_WEBVIEW = null;
		Constants.CONVERSATION_LIST_CALLBACK = null;
	}
}
