/*
 * Supplies RongIM with user info fetched from the user server. getUserInfo only starts an
 * asynchronous POST and returns null. When the response arrives, ResponseCallback builds a
 * UserInfo, saves its avatar URL through Utils and hands it to the Handler, which refreshes the
 * SDK cache.
 */
package rong;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import constant.Constants;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

import util.Utils;

public class RongUserInfoProvider implements RongIM.UserInfoProvider {
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserInfo ui = (UserInfo) msg.obj;
			RongIM.getInstance().refreshUserInfoCache(ui);
		}
	};

	/*
	 * the info is loaded asynchronously and pushed into the cache later
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		String url = Constants.IMS_USER_PROVIDER_HOST + "?userId=" + userId;
		RequestParams params = new RequestParams(url);
		// Exceptions are swallowed silently and other Throwables only printed; either way
		// getUserInfo still returns null.
		try {
			x.http().post(
					params,
					new ResponseCallback());
		} catch (Exception e) {
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	public class ResponseCallback implements org.xutils.common.Callback.CommonCallback<String> {
		private Map<String, String> data = new HashMap<String, String>();

		private Map<String, String> getData() {
			return data;
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {

		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			// Expects a data object containing userId, name and portraitUrl; the saved URL is what
			// IMSClient.checkAvatar later compares against.
			Map user = (Map) gson.fromJson(result, Map.class).get("data");
			UserInfo ui = new UserInfo(user.get("userId").toString(), user.get(
					"name").toString(), Uri.parse(user.get("portraitUrl")
					.toString()));
			Utils.setRongYunUserAvatarUrl(user.get("userId").toString(), user.get(
					"portraitUrl").toString());
			Message msg = new Message();
			msg.obj = ui;
			// dispatchMessage calls handleMessage directly on this thread rather than queueing the
			// message on the handler's looper.
			mHandler.dispatchMessage(msg);

		}
	}
}
