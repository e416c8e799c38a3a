/*
 * Gives JavaScript pages hosted by DCloud access to native Android features: payment, push tags,
 * chat, location, file picking, ebook download, storage, dialogs and WeChat login or share. Each
 * public method takes the calling IWebview and a JSONArray of arguments, most often with a
 * callback id at index 0, and replies through JSUtil.execCallback either at once or later from an
 * SDK callback, a Handler or a worker thread. Many methods store their webview and callback id in
 * static fields of Constants, such as activityOpener, activityOpenerCallback, PAY_WEBVIEW and
 * PAY_CALLBACKID, and the code that replies later reads those fields. A later call overwrites
 * them, so the reply goes to whichever page stored them last. The other methods only start
 * activities with string extras, save values in SharedPreferences or SPUtils, or pass arguments to
 * helper classes.
 */
package plugin;

import activity.AMapLocationActivity;
import activity.BookReaderActivity;
import activity.DefaultMainActivity;
import activity.LoadingPDFActivity;
import activity.SDKWebViewActivity;
import activity.SoundRecordingActivity;
import activity.custom.CustomWebViewActivity;
import activity.custom.DockWebViewDialog;
import activity.custom.DockWebViewPopwindow;

import alipay.PayResult;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import base.App;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cscc.android.wanr.R;
import com.cscc.android.wanr.wxapi.WXAuth;
import com.cscc.android.wanr.wxapi.WXShare;
import com.google.gson.Gson;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.nbsp.materialfilepicker.utils.FileUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.will.customdialog.CustomDialog;
import com.will.customdialog.input.InputDialog;

import component.ImageCropActivity;

import constant.Constants;

import dialog.NotificationIsOpenDialog;

import immersion.Immersable;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photoViewer.PhotoViewActivity;

import push.MessageListenerManager;

import rong.IMSClient;

import util.SPUtils;

/**
 * The public methods share the (IWebview, JSONArray) shape of a StandardFeature plugin. The
 * instance fields link openEbook to its download thread and payPay to its result handler.
 */
public class ActivityManagerPlugin extends  StandardFeature {
    public static final String TAG = ActivityManagerPlugin.class.getSimpleName();
    /**
     * mProgress and mDownloadDialog are set by openEbook just before downLoad starts, and the
     * download thread reads them. A second openEbook call replaces both while an earlier download
     * may still be using them.
     */
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * Last download percentage, from 0 to 100. It is written only inside downLoad's loop.
     */
    private int progress;
    /**
     * Holds the native WebView of the page that last called startRecording.
     */
    private WebView recordingWebView;
    /**
     * Receives the result map from the Alipay payV2 call that payPay runs on a worker thread. The
     * no-argument Handler constructor binds to the Looper of the thread that creates the plugin,
     * so the reply and the Toast run on that thread and not on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Builds its reply from Constants.PAY_WEBVIEW and PAY_CALLBACKID as they are when the
        // message arrives, so the reply reaches the page that called payPay most recently.
        public void handleMessage(Message msg) {
            // msg.obj is the Map<String, String> returned by payV2. payPay holds the only
            // sendMessage call on this private Handler, which is what the unchecked cast relies
            // on.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                JSUtil.execCallback(Constants.PAY_WEBVIEW,Constants.PAY_CALLBACKID, Constants.PayResult.PAY_RESULT_OK, JSUtil.OK, false);
            } else if(TextUtils.equals(resultStatus, "6001")){
                // Status 6001 is answered with the cancel constant and no Toast is shown.
                JSUtil.execCallback(Constants.PAY_WEBVIEW,Constants.PAY_CALLBACKID, Constants.PayResult.PAY_RESULT_CANCEL, JSUtil.OK, false);
            } else {
                // Every other status, including a null or empty one, shows the raw status in a
                // Toast and reports PAY_RESULT_FAILURE.
                Toast.makeText(Constants.mainActivity, "支付失败:" + resultStatus, Toast.LENGTH_SHORT).show();
                JSUtil.execCallback(Constants.PAY_WEBVIEW,Constants.PAY_CALLBACKID, Constants.PayResult.PAY_RESULT_FAILURE, JSUtil.OK, false);
            }
        }
    };

    /**
     * Only logs. It keeps no state and sends no callback.
     */
    public void init(IWebview webview, JSONArray options) {

        Log.d(TAG,"ActivityManagerPlugin init");
    }

    /**
     * options[0] must be a color string that Color.parseColor accepts, such as "#RRGGBB". Any
     * other text throws IllegalArgumentException out of this method.
     */
    public void changeStatusBarColor(IWebview webview, JSONArray options) {
        try {
            // The hosting activity must implement Immersable; otherwise the cast throws
            // ClassCastException. No callback is sent on success or on failure.
            int color = Color.parseColor(options.getString(0));
            ((Immersable) webview.getActivity()).setStatusBarColor(color);
        }catch (JSONException e){
            // A missing argument is rethrown as IllegalArgumentException instead of being answered
            // through a callback.
            throw new IllegalArgumentException("on execute dcloud plugin method 'changeStatusBarColor'");
        }
    }

    /**
     * Only saves the color string through SPUtils. Unlike changeStatusBarColor it neither parses
     * nor applies the color, and a missing argument is only logged.
     */
    public void setStatusBarColor(IWebview webview, JSONArray options){
        try {
            String color = options.getString(0);
            SPUtils.getInstance(webview.getContext())
                    .saveCurrentStatusBarColor(color);
        }catch (JSONException j){
            j.printStackTrace();
        }
    }

    /**
     * Expects [callbackId, text]. optString turns a missing index into "", so this always logs and
     * always answers OK with an empty array.
     */
    public void log(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String text = array.optString(1);
        Log.d(TAG,text);

        JSONArray newArray = new JSONArray();

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
    }



    /**
     * 打开新页面
     * @param pWebview
     * @param array
     */
    public void startWebview(IWebview pWebview, JSONArray array) {
        // The opener webview and callback id are stored in Constants for whatever answers after
        // the activity starts. This method sends no callback itself.
        Constants.activityOpener = pWebview;
        String CallBackID = array.optString(0);
        JSONArray newArray = new JSONArray();

        newArray.put(array.optString(1));
        newArray.put(array.optString(2));
        newArray.put(array.optString(3));
        newArray.put(array.optString(4));

        Constants.activityOpenerCallback = CallBackID;
        // Arguments 1 to 4 become the url, model, title and extra extras, and mode is always "0"
        // here.
        Intent intent = new Intent(Constants.mainActivity, SDKWebViewActivity.class);
        intent.putExtra("url", array.optString(1));
        intent.putExtra("model", array.optString(2));
        intent.putExtra("title", array.optString(3));
        intent.putExtra("extra", array.optString(4));
        intent.putExtra("mode", "0");
        // Boolean.parseBoolean returns true only for "true", ignoring case. For example, "true"
        // starts the activity for a result with REQUEST_CODE_SDK_WEBVIEW, while "1" or "" starts
        // it without one.
        Boolean model = Boolean.parseBoolean(array.optString(2));
        if (model){
            Constants.mainActivity.startActivityForResult(intent,Constants.REQUEST_CODE_SDK_WEBVIEW);
        }else{
            Constants.mainActivity.startActivity(intent);
        }
    }

    /**
     * Expects [callbackId, id, group, callbackName]. The listener keeps this webview and the JS
     * callback name for later messages, and registration is acknowledged at once with an empty
     * string.
     */
    public void msgRegisterListener(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String id = array.optString(1);
        String group = array.optString(2);
        String callback = array.optString(3);

        MessageListenerManager.registerListener(id, group, new MessageListenerManager.MessageListener(pWebview, callback));

        JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.OK, false);
    }

    /**
     * Removes every registered listener and acknowledges at once.
     */
    public void msgClearAllListener(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);

        MessageListenerManager.clearAllListener();
        JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.OK, false);
    }

    /**
     * Removes the listeners of the group in options[1] and acknowledges at once.
     */
    public void msgClearListener(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String group = array.optString(1);

        MessageListenerManager.clearListener(group);
        JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.OK, false);
    }

    /**
     * options[1] is a JSON object string, and only its userProviderHost field is read and stored
     * globally.
     */
    public void imsConfig(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        String config = array.optString(1);
        try {
            // Answers "0" on success. It answers "-1" when the string is not valid JSON or has no
            // userProviderHost.
            JSONObject obj = new JSONObject(config);
            Constants.IMS_USER_PROVIDER_HOST =obj.getString("userProviderHost");
            JSUtil.execCallback(pWebview, CallBackID, "0", JSUtil.OK, false);
        } catch (JSONException e) {
            e.printStackTrace();
            JSUtil.execCallback(pWebview, CallBackID, "-1", JSUtil.OK, false);
        }
    }

    /**
     * Expects [callbackId, token]. The reply arrives asynchronously: "0" when the connection
     * succeeds and "1" when the token is rejected.
     */
    public void imsConnect(IWebview pWebview, JSONArray array) {
        Log.i("ims", "connect with:"+array.optString(1));
        final String CallBackID = array.optString(0);
        IMSClient.connect(array.optString(1), new IMSClient.OnConnectEvent(){
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onConnect() {
                Log.i("ims", "connect success");
                JSUtil.execCallback(pWebview, CallBackID, "0", JSUtil.OK, false);
            }

            @Override
            public void onTokenIncorrect() {
                JSUtil.execCallback(pWebview, CallBackID, "1", JSUtil.OK, false);
            }
        });
    }

    /**
     * Disconnects and sends no callback.
     */
    public void imsDisconnect(IWebview pWebview, JSONArray array) {
        IMSClient.disconnect();
    }

    /**
     * Records this webview as IMS_MINE_WEBVIEW, then answers with the total unread count as an
     * integer. The callback id is read from array inside the SDK callback, so array is captured as
     * final.
     */
    public void imsTotalUnreadCount(IWebview pWebview, final JSONArray array) {
        Constants.IMS_MINE_WEBVIEW = pWebview;
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }

            @Override
            public void onSuccess(Integer arg0) {
               String CallBackID = array.optString(0);
                JSUtil.execCallback(pWebview, CallBackID, arg0.intValue(), JSUtil.OK, false);
            }
        });
    }

    /**
     * Expects [callbackId, targetId] and answers a Gson-built string such as {"id":"u1","count":3}
     * for the private conversation with targetId.
     */
    public void imsPrivateUnreadCount(IWebview pWebview, final JSONArray array) {
        Constants.IMS_FRIEND_WEBVIEW = pWebview;
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, array.optString(1), new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }

            @Override
            public void onSuccess(Integer arg0) {
                String CallBackID = array.optString(0);
                Gson gson = new Gson();
                Map ret = new HashMap();
                ret.put("id",array.optString(1));
                ret.put("count",arg0);
                JSUtil.execCallback(pWebview, CallBackID, gson.toJson(ret), JSUtil.OK, false);
            }
        });
    }

    /**
     * Marks the private conversation with options[1] as read. It answers the SDK's Boolean result
     * as the string "true" or "false".
     */
    public void imsClearMessagesUnreadStatus(IWebview pWebview, final JSONArray array) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, array.optString(1), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }

            @Override
            public void onSuccess(Boolean arg0) {
                String CallBackID = array.optString(0);
                JSUtil.execCallback(pWebview, CallBackID, arg0.toString(), JSUtil.OK, false);
            }
        });
    }

    /**
     * Reads options[1] as the chat target id and options[2] as the name stored in
     * IMS_TARGET_USERNAME. Index 0 is not read and no callback is sent.
     */
    public void imsStartPrivateChat (IWebview pWebview, JSONArray array) {
        Constants.IMS_TARGET_USERNAME = array.optString(2);
        IMSClient.checkAvatar(array.optString(1));
        RongIM.getInstance().startPrivateChat(Constants.mainActivity, array.optString(1), null);
    }

    /**
     * Stores the callback name and webview for later conversation-list events. If options[0] is
     * missing, the previous values stay and the list still opens.
     */
    public void imsStartConversationList (IWebview pWebview, JSONArray array) {
        try{
            String callback = array.getString(0);
            Constants.CONVERSATION_LIST_CALLBACK = callback;
            Constants.CONVERSATION_LIST_WEBVIEW = pWebview;
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on"," get data from json array!");
        }
        // PRIVATE and GROUP are the two types put in the map given to startConversationList, each
        // with the value false.
        Map<String, Boolean> supportedConversation = new HashMap<String, Boolean>();
        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
        supportedConversation.put(Conversation.ConversationType.GROUP.getName(), false);

        RongIM.getInstance().startConversationList(Constants.mainActivity,supportedConversation);
    }


    /**
     * Expects [callbackId, commaSeparatedTags, receiverName]. The callback echoes the raw tag
     * string inside a one-element array.
     */
    public void pushSetTags(IWebview pWebview, JSONArray array){
        Constants.mainWebview = pWebview;
        String CallBackID = array.optString(0);
        Constants.messageReceiver = array.optString(2);
        JSONArray newArray = new JSONArray();
        newArray.put(array.optString(1));
        List<String> tags = new ArrayList<>();
        // split(",") can produce empty pieces, which are dropped. For example, "a,,b" adds a and
        // b.
        String[] inputTags = array.optString(1).split(",");
        for (String t : inputTags){
            if (!"".equals(t)){
                tags.add(t);
            }
        }
        // Tags are added to the shared PUSH_TAGS, so repeated calls keep adding until
        // pushClearTags empties it.
        Constants.PUSH_TAGS.addAll(tags);
        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
    }

    /**
     * Empties PUSH_TAGS and answers with an empty array.
     */
    public void pushClearTags (IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        JSONArray newArray = new JSONArray();
        Constants.PUSH_TAGS.clear();
        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
    }

    /**
     * Passes path, callback id, both ratios and the circle flag as string extras to
     * ImageCropActivity. Only activityOpener is stored here, and no reply is sent.
     */
    public void sysCropImage(IWebview pWebview, JSONArray array){
        String callbackID = array.optString(0);
        String filePath = array.optString(1);
        String xRatio = array.optString(2);
        String yRatio = array.optString(3);
        String isCircle = array.optString(4);
        Intent intent = new Intent(Constants.mainActivity, ImageCropActivity.class);
        Constants.activityOpener = pWebview;
        intent.putExtra("path",filePath);
        intent.putExtra("callback",callbackID);
        intent.putExtra("x_ratio",xRatio);
        intent.putExtra("y_ratio",yRatio);
        intent.putExtra("is_circle",isCircle);
        Constants.mainActivity.startActivity(intent);
    }

    /**
     * Expects [currentIndex, urls]. On a JSON error the viewer still opens: with an empty list if
     * index 0 or 1 is bad, or with the urls read before a bad element.
     */
    public void photoViewer(IWebview pWebview, JSONArray array){
        Intent intent = new Intent(Constants.mainActivity, PhotoViewActivity.class);
        ArrayList<String> pathList = new ArrayList<>();
        try {
            intent.putExtra("current_item",array.getInt(0));
            JSONArray items = array.getJSONArray(1);
            for (int i = 0; i < items.length(); i++) {
                pathList.add(items.getString(i));
            }
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("JSON Exception","error on get photo data from JSONArray!");
        }
        intent.putExtra("urls",pathList);
        Constants.mainActivity.startActivity(intent);
    }


    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task and leaves
     * DefaultMainActivity as its only one. No callback is sent.
     */
    public void finishAllCustomActivities(IWebview pWebView, JSONArray array){
        Intent intent = new Intent(pWebView.getActivity(),DefaultMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pWebView.getActivity().startActivity(intent);
    }

    /**
     * 支付
     * @param pWebview
     * @param array 两个参数，第一个是返回通知时的回调id，第二个是支付参数(payment与info)
     */
    public void payPay(IWebview pWebview, JSONArray array) {

        System.out.println("执行到原生方法1");
        // PAY_WEBVIEW and PAY_CALLBACKID are set before any parsing so that the catch block and
        // mHandler can both answer this call.
        final String CallBackID = array.optString(0);
        Constants.PAY_WEBVIEW = pWebview;
        Constants.PAY_CALLBACKID = CallBackID;
        String param = array.optString(1);

        System.out.println(param);
        try {
            // param is a JSON string with payment and info, where info is itself a JSON string
            // holding the provider fields.
            JSONObject json = new JSONObject(param);
            String payment = json.getString("payment");
            // payment "11" builds a WeChat PayReq and "10" runs Alipay's PayTask. Any other value
            // returns without a callback, and a missing payment key lands in the catch.
            if(payment.equals("11")) {
                System.out.println("执行到原生方法2");
                //是微信
                String data = json.getString("info");

                JSONObject datajson = new JSONObject(data);

                // The test looks at json, the outer object, for retcode. When retcode is present
                // the WeChat request is skipped and the call is only logged, with no callback.
                if (json == null || json.has("retcode")) {
                    Log.d("PAY_WX", "返回错误" + json.getString("retmsg"));
                } else { // 调起微信支付

                    // Each PayReq field comes from the lowercase key of the same name in info. A
                    // missing key throws JSONException, and the catch reports PAY_RESULT_ERROR.
                    PayReq req = new PayReq();
                    req.appId = datajson.getString("appid");
                    req.partnerId = datajson.getString("partnerid");
                    req.prepayId = datajson.getString("prepayid");
                    req.nonceStr = datajson.getString("noncestr");
                    req.timeStamp = datajson.getString("timestamp");
                    req.packageValue = datajson.getString("packagevalue");
                    req.sign = datajson.getString("sign");
                    // sendReq only says whether the request was handed on. True sends nothing from
                    // here, while false reports PAY_RESULT_ERROR at once.
                    Boolean result = Constants.WX_API.sendReq(req);
                    if(result){
                        Log.d("PAY_WX", "调用微信成功" );
                    }else {
                        Log.d("PAY_WX", "调用微信失败" );
                        JSUtil.execCallback(Constants.PAY_WEBVIEW,Constants.PAY_CALLBACKID, Constants.PayResult.PAY_RESULT_ERROR, JSUtil.OK, false);
                    }

                }
            } else if(payment.equals("10")){
                //是支付宝
                //获取到订单信息
                String data = json.getString("info");
                // info must contain payInfo, the order string given to payV2. Without it the call
                // is only logged and no callback is sent.
                JSONObject datajson = new JSONObject(data);

                if(datajson==null || !datajson.has("payInfo")){
                    Log.d("PAY_ALI", "返回错误" + datajson.toString());
                }else {
                    //获取订单信息
                    final String orderInfo = datajson.getString("payInfo");
                    // payV2 runs on a new thread, and its result map returns through mHandler
                    // instead of being answered from that thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {

                            PayTask alipay = new PayTask(Constants.mainActivity);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.e("msp", result.toString());
                            for (Map.Entry<String, String> entry : result.entrySet()) {
                                entry.getKey().toString();
                                entry.getValue().toString();
                            }

                            Message msg = new Message();
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                        payThread.start();

                }
            }
        } catch (Exception e) {
            // Covers parsing and request building only. Exceptions thrown inside the payment
            // thread are not caught here.
            JSUtil.execCallback(Constants.PAY_WEBVIEW,Constants.PAY_CALLBACKID, Constants.PayResult.PAY_RESULT_ERROR, JSUtil.OK, false);
            Log.e("PAY_PAY", "异常："+e.getMessage());
        }

    }


    /**
     * Expects [callbackId, alias or null, tags array or null]. A JSON null passes a Java null for
     * that argument, while a missing index throws and is only logged, with no callback.
     */
    public void jPushSetAliasAndTags(IWebview webview, JSONArray array){
        try {
            final String callback = array.getString(0);

            // alias and tags stay null unless their slot holds a value, and that null is what
            // setAliasAndTags receives.
            String alias = null;
            HashSet<String> tags = null;
            if (array.get(1) != JSONObject.NULL)
                alias = array.getString(1);
            if (array.get(2) != JSONObject.NULL){
                final JSONArray tagsArray = array.getJSONArray(2);
                tags = new HashSet<>();
                for (int i = 0; i < tagsArray.length(); i++) {
                    tags.add(tagsArray.getString(i));
                }
            }
            // Result code 0 answers OK with an empty string. Code 6002 and every other code answer
            // ERROR, and the two differ only in their log line.
            JPushInterface.setAliasAndTags(webview.getContext(),alias, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    if(i == 0) {
                        Log.i("JPush", "Set alias and tags success");
                        JSUtil.execCallback(webview, callback, "", JSUtil.OK, false);
                    }
                    else if(i == 6002) {
                        JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                        Log.i("JPush", "Failed to set alias and tags due to timeout");
                    }
                    else {
                        JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                        Log.i("JPush", "Failed with error code: " + i);
                    }
                }
            });
        }catch (JSONException j){
            j.printStackTrace();
            String errorMessage = "invalid arguments!";
            Log.e(getClass().getName() + ":set JPush alias", errorMessage);
        }

    }

    /**
     * Same reply scheme as jPushSetAliasAndTags, but options[1] must be a tags array. Duplicate
     * tags collapse in the HashSet.
     */
    public void jPushSetTags(IWebview webview, JSONArray array){
        try {
            final String callback = array.getString(0);

            final JSONArray tagsArray = array.getJSONArray(1);
            HashSet<String> tags = new HashSet<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                tags.add(tagsArray.getString(i));
                Log.i(" tag is", tagsArray.getString(i));
            }
            JPushInterface.setTags(webview.getContext(), tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    if (i == 0) {
                        Log.i("JPush", "Set tags success");
                        JSUtil.execCallback(webview, callback, "", JSUtil.OK, false);
                    } else if (i == 6002) {
                        JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                        Log.i("JPush", "Failed to set tags and tags due to timeout");
                    } else {
                        JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                        Log.i("JPush", "Failed with error code: " + i);
                    }
                }
            });
        }catch (JSONException j){
            j.printStackTrace();
            String errorMessage = "invalid arguments!";
            Log.e(getClass().getName() + ":set JPush tags", errorMessage);
        }

    }

    /**
     * Expects [callbackId, extensions, maxCount]. The extensions are joined with | into a
     * case-insensitive pattern. For example, ["pdf","txt"] gives (?i)^.*?\.(pdf|txt)$, which
     * matches report.PDF but not report.pdf.bak.
     */
    public void pickFiles(IWebview webview, JSONArray array){
        try {
            final String callback = array.getString(0);
            JSONArray types = array.getJSONArray(1);
            int count = array.getInt(2);
            String typeStr = "";
            for (int i = 0; i < types.length(); i++) {
                if (i > 0) typeStr += "|";
                typeStr += types.getString(i);
            }
            MaterialFilePicker filePicker = new MaterialFilePicker().withActivity(webview.getActivity());
            // A count of 0 leaves the picker without a count limit.
            if (count != 0) {
                filePicker.withCountLimitation(count);
            }
            // An empty extensions array adds no filter, so every file can be picked.
            if (!typeStr.isEmpty()) {
                String regex = "(?i)^.*?\\.(" + typeStr + ")$";
                filePicker.withFilter(Pattern.compile(regex));
            }
            // Each picked path is answered as {name, path, size}, where size is FileUtils'
            // readable string. A JSON failure answers ERROR with an empty string.
            filePicker.startWithCallback(new MaterialFilePicker.FileCallback() {
                @Override
                public void onPick(List<String> paths) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (String path : paths) {
                            File file = new File(path);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", file.getName());
                            jsonObject.put("path", path);
                            jsonObject.put("size", FileUtils.getReadableFileSize(file.length()));
                            jsonArray.put(jsonObject);
                        }
                        JSUtil.execCallback(webview, callback, jsonArray, JSUtil.OK, false);
                    } catch (JSONException j) {
                        JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                        j.printStackTrace();
                        Log.e("ActivityManagerPlugin", "pickFile encounter an error!");
                    }
                }
            });
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("ActivityManagerPlugin", "pickFile encounter an error!");
        }
    }

    /**
     * Stores the JS callback name and webview for notification clicks. Nothing is sent now, and a
     * missing argument keeps the previous values.
     */
    public void registerNotificationClickCallback(IWebview webview, JSONArray array){
        try {
            Constants.ON_NOTIFICATION_CLICK_CALLBACK = array.getString(0);
            Constants.INDEX_WEBVIEW = webview;
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on ","json");
        }
    }

    /**
     * Sends the stored pending notification data and then resets it to "", so a second call
     * returns an empty string until new data is stored.
     */
    public void getPendingNotificationData(IWebview webview, JSONArray array){
        try {
            String callback = array.getString(0);
            JSUtil.execCallback(webview, callback, Constants.PENDING_NOTIFICATION_DATA, JSUtil.OK, false);
            Constants.PENDING_NOTIFICATION_DATA = "";
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "json");
        }
    }

    /**
     * Expects [callbackId, subject, body]. ACTION_SENDTO with a bare mailto: URI is handled only
     * by email apps. ERROR is answered when no app resolves; starting the app sends no callback.
     */
    public void shareWithEmail(IWebview webview, JSONArray array){
        try {
            String callback = array.getString(0);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT,array.getString(1));
            intent.putExtra(Intent.EXTRA_TEXT,array.getString(2));
            if (intent.resolveActivity(webview.getActivity().getPackageManager()) != null) {
                webview.getActivity().startActivity(intent);
            }else {
                JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
            }
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "json");
        }
    }
    /**
     * Returns its value directly instead of through a callback, wrapped by JSUtil.wrapJsVar.
     * Values live in the private "AppECMS_storages" preferences file written by storageSetItem; a
     * missing key or missing argument yields the wrapped empty string.
     */
    public String storageGetItem(IWebview webview, JSONArray array){
        String s;
        try {
            Context c = webview.getActivity();
            SharedPreferences sp =  c.getSharedPreferences("AppECMS_storages", Context.MODE_PRIVATE);
            String item = sp.getString(array.getString(0),"");
            if (item == null) item = "";
            s = JSUtil.wrapJsVar(item);
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "json");
            s = JSUtil.wrapJsVar("");
        }
        return s;
    }

    /**
     * Writes options[0] = options[1] into the same preferences file. commit writes synchronously
     * on the calling thread, and no callback is sent.
     */
    public void storageSetItem(IWebview webview, JSONArray array){
        try {
            Context c = webview.getActivity();
            SharedPreferences sp =  c.getSharedPreferences("AppECMS_storages", Context.MODE_PRIVATE);
            String key = array.getString(0);
            String value = array.getString(1);
            sp.edit().putString(key,value).commit();
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "json");
        }
    }

    /**
     * Expects [callbackId, url, type, extraJson]. Type "1" opens a full CustomWebViewActivity and
     * type "0" shows a docked dialog or popup; any other type only stores the opener in Constants.
     */
    public void startWindowEx(IWebview pWebview, JSONArray array){
        String CallBackID = array.optString(0);
        final String url = array.optString(1);
        String type = array.optString(2);
        String extra =  array.optString(3);

        Constants.activityOpener = pWebview;
        Constants.activityOpenerCallback = CallBackID;

        Log.d("======CallBackID======",CallBackID);
        Log.d("======url======",url);
        Log.d("======type======",type);
        Log.d("=======extra=====",extra);

        // These defaults apply to every key that extra leaves out. showloading defaults to "1",
        // rightHidden to "0" and autoTitle to "0".
        if ("1".equals(type)) {
            String title = "";
            String leftAddress = "";
            String rightAddress ="";
            String rightTxt = "";
            String leftAction = "";
            String rightAction = "";
            String rightHidden = "0";
            String showloading = "1";
            String autoTitle = "0";
            String navBarColor = "";
            String statusBarColor = "";
            String customAnimation ="";
            try {
                // title is required. If it is missing, get throws and the catch skips every later
                // key, so title stays empty and all the other fields keep their defaults.
                JSONObject jsonObject = new JSONObject(extra);
                title = jsonObject.get("title").toString();
                if(jsonObject.has("autoTitle")) {
                    autoTitle = jsonObject.get("autoTitle").toString();
                }
                if(jsonObject.has("showloading")) {
                    showloading = jsonObject.get("showloading").toString();
                }
                Log.d("======title=======",title);
                if(jsonObject.has("leftButton")){
                    JSONObject leftButton = jsonObject.getJSONObject("leftButton");
                    if(leftButton.has("icon")){
                        leftAddress = leftButton.get("icon").toString();
                    }else{
                        leftAddress = "";
                    }
                    if(leftButton.has("action")){
                        leftAction = leftButton.get("action").toString();
                    }else{
                        leftAction = "";
                    }
                    if(leftButton.has("hidden")){
                        leftButton.get("hidden").toString();
                    }
                }
                if(jsonObject.has("rightButton")){
                    JSONObject rightButton = jsonObject.getJSONObject("rightButton");
                    if(rightButton.has("icon")){
                        rightAddress = rightButton.get("icon").toString();
                    }else{
                        rightAddress = "";
                    }
                    if(rightButton.has("text")){
                        rightTxt = rightButton.get("text").toString();
                    }else{
                        rightTxt = "";
                    }
                    if(rightButton.has("action")){
                        rightAction = rightButton.get("action").toString();
                    }else{
                        rightAction = "";
                    }
                    // When rightButton is present but has no hidden key, rightHidden becomes "".
                    // It keeps "0" only when rightButton itself is absent.
                    if(rightButton.has("hidden")){
                        rightHidden = rightButton.get("hidden").toString();
                    }else{
                        rightHidden = "";
                    }
                }
                if(jsonObject.has("navBarColor")){
                    navBarColor = jsonObject.get("navBarColor").toString();
                }
                if(jsonObject.has("statusBarColor")){
                    statusBarColor = jsonObject.get("statusBarColor").toString();
                }
                // Only "fade" and "zoom" are kept. Any other value leaves customAnimation empty,
                // and neither override below applies.
                if(jsonObject.has("customAnimation")){
                    String data = jsonObject.getString("customAnimation");
                    if(data.equals("fade") || data.equals("zoom"))
                        customAnimation = data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Constants.mainActivity, CustomWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("autoTitle",autoTitle);
            intent.putExtra("leftAddress",leftAddress);
            intent.putExtra("rightAddress",rightAddress);
            intent.putExtra("rightTxt",rightTxt);
            intent.putExtra("leftAction",leftAction);
            intent.putExtra("rightAction",rightAction);
            intent.putExtra("rightHidden",rightHidden);
            intent.putExtra("showloading",showloading);
            intent.putExtra("customAnimation",customAnimation);
            // The raw extra JSON is also passed as style, alongside the fields unpacked above.
            intent.putExtra("style",extra);
            intent.putExtra("navBarColor",navBarColor);
            intent.putExtra("statusBarColor",statusBarColor);
            Constants.mainActivity.startActivity(intent);
            // overridePendingTransition has to follow startActivity directly to replace the
            // transition of that start.
            if (customAnimation.equals("fade")){
                Constants.mainActivity.overridePendingTransition(R.anim.activity_fadein,R.anim.activity_fadeout);
            }else if (customAnimation.equals("zoom")){
                Constants.mainActivity.overridePendingTransition(R.anim.activity_zoomin,R.anim.activity_zoomout);
            }
        }
        // If dock is missing, every value stays null and nothing is shown. If only size is
        // missing, the window is still built with null width and height.
        if ("0".equals(type)) {
            String dock = null;
            String height = null;
            String width = null;
            try {
                JSONObject jsonObject = new JSONObject(extra);
                dock = jsonObject.get("dock").toString();
                JSONObject size = jsonObject.getJSONObject("size");
                height = size.get("height").toString();
                width = size.get("width").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String localUrl = "file:///android_asset/apps/AppECMS/www/";

            String viewUrl;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                viewUrl = localUrl + url;
            } else {
                viewUrl = url;
            }

            // "center" uses a Dialog, while "top" and "bottom" use a popup shown over this page's
            // native WebView. Any other dock value shows nothing.
            if ("center".equals(dock)) {
                new DockWebViewDialog(pWebview.getActivity(), viewUrl, width, height).show();
            } else if ("top".equals(dock) || "bottom".equals(dock)) {
                DockWebViewPopwindow popWindow = new DockWebViewPopwindow(pWebview.getActivity(), viewUrl, width, height, dock);
                popWindow.showAtLocation(pWebview.obtainWebview(),
                        Gravity.CENTER, 0, 0);
            }
        }
    }
    /**
     * Stores the opener and callback id, keeps this page's native WebView and opens
     * SoundRecordingActivity. No reply is sent here.
     */
    public void startRecording(IWebview webview,JSONArray array){
        String CallBackID = array.optString(0);
        Constants.activityOpener = webview;
        Constants.activityOpenerCallback = CallBackID;
        recordingWebView = webview.obtainWebview();
        Intent intent = new Intent(Constants.mainActivity, SoundRecordingActivity.class);
        Constants.mainActivity.startActivity(intent);
    }

    /**
     * 开始高德定位
     */
    public void getCurrentPosition(IWebview webview,JSONArray array){
        // The reply comes from mAMapLocationListener, which reads Constants.activityOpener and
        // activityOpenerCallback when the fix arrives. Any call that overwrites them first takes
        // over the reply.
        String CallBackID = array.optString(0);
        Constants.activityOpener = webview;
        Constants.activityOpenerCallback = CallBackID;

        // A new client is built for each call and no reference to it is kept. The options request
        // one fix in high-accuracy mode with the location cache turned off.
        AMapLocationClient mLocationClient = new AMapLocationClient(webview.getActivity());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }
    /**
     * Shared by every client that getCurrentPosition builds. A null location is ignored and no
     * callback is sent.
     */
    public AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 means success. Any other code answers ERROR with the SDK's error
                // text.
                if (aMapLocation.getErrorCode() == 0) {

                    double longitude = aMapLocation.getLongitude();
                    double latitude = aMapLocation.getLatitude();
                    String address = aMapLocation.getAddress();
                    String poiName = aMapLocation.getPoiName();
                    int locationType = aMapLocation.getLocationType();

                    Log.d("======longitude===",longitude+"");
                    Log.d("======latitude===",latitude+"");
                    Log.d("=====address====",address);
                    Log.d("====poiName=====",poiName);
                    Log.d("====locationType=====",locationType+"");
                    try {
                        JSONObject obj = new JSONObject();
                        // The reply uses the keys lng, lat, addr and tape, where tape holds the
                        // location type. poiName is only logged.
                        obj.put("lng", longitude);
                        obj.put("lat", latitude);
                        obj.put("addr", address);
                        obj.put("tape", locationType);
                        JSUtil.execCallback(Constants.activityOpener, Constants.activityOpenerCallback, obj, JSUtil.OK, false);
                    } catch (Exception e) {
                        JSUtil.execCallback(Constants.activityOpener, Constants.activityOpenerCallback, e.getMessage(), JSUtil.ERROR, false);
                    }
                } else {
                    String errorInfo = aMapLocation.getErrorInfo();

                    JSUtil.execCallback(Constants.activityOpener, Constants.activityOpenerCallback, errorInfo, JSUtil.ERROR, false);
                }
            }
        }
    };
    /**
     * Answers {ssid, mac}, where mac is the BSSID of the current connection. Without a BSSID the
     * reply is ERROR, and any exception answers ERROR with its message.
     */
    public void getWifiInfo(IWebview pWebview, JSONArray array) {
        final String CallBackID = array.optString(0);
        try {
            WifiManager wifiManager = (WifiManager) Constants.mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo.getBSSID();
            Log.d("==mac===",mac);
            String ssid = wifiInfo.getSSID();
            Log.d("==ssid===",ssid);
            if(!TextUtils.isEmpty(mac)){
                JSONObject info = new JSONObject();
                info.put("ssid", ssid);
                info.put("mac",mac);
                JSUtil.execCallback(pWebview, CallBackID, info, JSUtil.OK, false);
            }else {
                JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.ERROR, false);
            }
        } catch (Exception e) {
            JSUtil.execCallback(pWebview, CallBackID, e.getMessage(), JSUtil.ERROR, false);
        }
    }

    /**
     * Stores the opener and callback id, then only opens AMapLocationActivity. No reply is sent
     * here.
     */
    public void startAMapPositioning(IWebview pWebview, JSONArray array) {
        String CallBackID = array.optString(0);
        Constants.activityOpener = pWebview;
        Constants.activityOpenerCallback = CallBackID;
        Intent intent = new Intent(Constants.mainActivity, AMapLocationActivity.class);
        Constants.mainActivity.startActivity(intent);
    }

    /**
     * Shows NotificationIsOpenDialog only when notifications are disabled for the app. When they
     * are enabled nothing happens, and no callback is sent either way.
     */
    public void openNotification(IWebview pWebView,JSONArray array){
        String CallBackID = array.optString(0);
        Constants.activityOpener = pWebView;
        Constants.activityOpenerCallback = CallBackID;

        NotificationManagerCompat manager = NotificationManagerCompat.from(App.getAppContext());
        boolean isOpened = manager.areNotificationsEnabled();

        if(!isOpened){
            NotificationIsOpenDialog dialog = new NotificationIsOpenDialog(pWebView.getActivity());
            dialog.show();

        }
    }

    /**
     * Expects [callbackId, url, fileName, progress, action]. The book is looked up at <external
     * storage>/eBook/<name>: an existing non-empty file opens at once, otherwise url is downloaded
     * behind a progress dialog.
     */
    public void openEbook(IWebview pWebView,JSONArray array){
        String CallBackID = array.optString(0);
        Constants.activityOpener = pWebView;
        Constants.activityOpenerCallback = CallBackID;
        String url = array.optString(1);
        String name = array.optString(2);
        String progress = array.optString(3);
        String action = array.optString(4);
        Log.d("======url====",url);
        String filePath = Environment.getExternalStorageDirectory()+"/eBook/"+name;
        // A non-empty name must resolve inside the eBook folder. For example, "../x.txt"
        // canonicalizes outside it and is rejected. An empty name skips this check and reaches the
        // final else.
        if (!TextUtils.isEmpty(name)
                && !isInsideFolder(new File(Environment.getExternalStorageDirectory(), "eBook"), new File(filePath))) {
            JSUtil.execCallback(pWebView, CallBackID, "书名不正确", JSUtil.ERROR, false);
            return;
        }
        // type is the text after the last dot, so "a.TXT" gives "TXT" and matches neither branch.
        // A name without a dot yields the whole name, and any extension other than txt or pdf does
        // nothing.
        String type = name.substring(name.lastIndexOf(".")+1);

            if(!TextUtils.isEmpty(name)){
                if("txt".equals(type)){
                    // length() returns 0 for a file that does not exist, so the length test alone
                    // sends an absent file to the download branch.
                    if(new File(filePath).length() != 0 && new File(filePath).exists() && !TextUtils.isEmpty(filePath)){
                        BookReaderActivity. loadTxtFile(Constants.mainActivity,filePath,progress,action);
                    }else{
                        if(TextUtils.isEmpty(url)){
                            JSUtil.execCallback(pWebView, CallBackID, "下载路径为空", JSUtil.ERROR, false);
                        }else{
                            // The dialog and progress bar must be assigned to the fields before
                            // downLoad runs, because its thread reads them.
                            View view = LayoutInflater.from(pWebView.getActivity()).inflate(R.layout.progress_upgrade,null);
                          mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
                          //初始化构建dialog,AlertDialog,及自定义dialog
                            mDownloadDialog = new Dialog(pWebView.getActivity(),R.style.EbookDialog);
                          //设置dialog内容
                            mDownloadDialog.setContentView(view);
                          //showdialog
                            mDownloadDialog.show();
                            downLoad(pWebView,CallBackID,url,name,action,filePath);

                        }
                    }
                }else if("pdf".equals(type)){
                    // LoadingPDFActivity receives the file name as pdfTitle together with progress
                    // and action. filePath is not passed to it.
                    if(new File(filePath).length() != 0 && new File(filePath).exists() && !TextUtils.isEmpty(filePath)){

                            Intent intent = new Intent(Constants.mainActivity, LoadingPDFActivity.class);
                            intent.putExtra("pdfTitle",name);
                            intent.putExtra("progress",progress);
                            intent.putExtra("action",action);
                            Constants.mainActivity.startActivity(intent);
                    }else{
                        if(TextUtils.isEmpty(url)){
                            JSUtil.execCallback(pWebView, CallBackID, "下载路径为空", JSUtil.ERROR, false);
                        }else{
                            View view = LayoutInflater.from(pWebView.getActivity()).inflate(R.layout.progress_upgrade,null);
                           mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
                          //初始化构建dialog,AlertDialog,及自定义dialog
                            mDownloadDialog = new Dialog(pWebView.getActivity(),R.style.EbookDialog);
                          //设置dialog内容
                            mDownloadDialog.setContentView(view);
                          //showdialog
                            mDownloadDialog.show();
                            downLoad(pWebView,CallBackID,url,name,action,filePath);
                        }

                    }
                }
            }else{
                JSUtil.execCallback(pWebView, CallBackID, "书名不能为空", JSUtil.ERROR, false);
            }


    }

    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator stops a sibling folder
     * such as eBook2 from passing the prefix test, and base itself does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The whole download runs on a new thread. The body is written to
     * fileUtils.createFile(FileName), and the reader then opens filePath at progress "0". Each
     * failure path dismisses the dialog and answers ERROR with the same message.
     */
    public void downLoad(IWebview pWebView,String callBackID,String path, String FileName,String action,String filePath){
        //开始下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                FileOutputStream fileOutputStream = null;
                try{
                    URL url = new URL(path);
                    con = (HttpURLConnection)url.openConnection();
                    // Read and connect timeouts are 5000 ms each. A longer stall throws into the
                    // catch below.
                    con.setReadTimeout(5000);
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");
                    // identity asks the server for an uncompressed body, so Content-Length
                    // describes the same bytes the loop counts.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    // 连接网络的应该判断是否成功

                    int fileSize = con.getContentLength();
                    int count= 0;
                    // Any status other than 200 dismisses the dialog and reports ERROR without
                    // reading a body.
                    if(con.getResponseCode() == 200){
                        InputStream is = con.getInputStream();
                        if(is!=null){
                            FileUtils fileUtils = new FileUtils();
                            fileOutputStream = new FileOutputStream(fileUtils.createFile(FileName));
                            byte[] buf = new byte[1024];
                            // isTruePress becomes true on the first chunk, so a 200 response with
                            // an empty body is reported as a bad address.
                            boolean isTruePress = false;
                            int ch = 0;
                            while((ch = is.read(buf)) != -1){
                                isTruePress = true;
                                count += ch;
                                // The percentage is count over the Content-Length, scaled to 0–100
                                // and truncated. For example, 51,200 of 102,400 bytes gives 50.
                                progress = (int)(((float)count / fileSize) * 100);
                                //更新进度条
                                mProgress.setProgress(progress);
                                fileOutputStream.write(buf,0,ch);
                                Log.d("======progress=====", progress + "");
                            }
                            if(isTruePress == false){
                                mDownloadDialog.dismiss();
                                JSUtil.execCallback(pWebView, callBackID, "下载地址不正确", JSUtil.ERROR, false);
                            }else{
                                // The file is flushed, closed and handed to the reader once the body has ended,
                                // whether or not its length was given.
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                mDownloadDialog.dismiss();
                                // The type is derived from FileName the same way as in openEbook,
                                // so only lowercase txt and pdf open a reader after a download.
                                String type = FileName.substring(FileName.lastIndexOf(".")+1);
                                if("txt".equals(type)){
                                    BookReaderActivity. loadTxtFile(Constants.mainActivity,filePath,"0",action);
                                }else if("pdf".equals(type)){

                                    Intent intent = new Intent(Constants.mainActivity, LoadingPDFActivity.class);
                                    intent.putExtra("pdfTitle",FileName);
                                    intent.putExtra("progress","0");
                                    intent.putExtra("action",action);
                                    Constants.mainActivity.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        mDownloadDialog.dismiss();
                        JSUtil.execCallback(pWebView, callBackID, "下载地址不正确", JSUtil.ERROR, false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Exceptions from the URL, the connection or the file write all land here.
                    mDownloadDialog.dismiss();
                    JSUtil.execCallback(pWebView, callBackID, "下载地址不正确", JSUtil.ERROR, false);
                }finally {
                    // The finally block closes the stream again; close on an already-closed
                    // FileOutputStream has no further effect. The connection is released on every
                    // path.
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (con != null) con.disconnect();
                }

            }
        }).start();

    }

    /**
     * 输入对话框
     * @param webview
     * @param array
     */
    public void showInputDialog(IWebview webview, JSONArray array) {
        // Expects [callbackId, title]. The reply comes later, from the dialog's callback.
        try {
            final String callback = array.getString(0);
            String title = array.getString(1);
            // getString turns a JSON null into the text "null", which is mapped to an empty title
            // here.
            if (title.equals("null")) title="";
            CustomDialog.showInputDialog(webview.getContext(), title, new InputDialog.InputDialogCallback() {
                @Override
                public void onCommit(String content) {
                    // Committing answers OK with the entered text, and cancelling answers ERROR
                    // with an empty string.
                    JSUtil.execCallback(webview, callback, content, JSUtil.OK, false);
                }

                @Override
                public void onCancel() {
                    JSUtil.execCallback(webview, callback, "", JSUtil.ERROR, false);
                }
            });
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("JSON error occurred in",  "showInputDialog");
        }
    }

    /**
     * Saves options[0] as the community name through SPUtils. No callback is sent.
     */
    public void setCurrentCommunity(IWebview webview, JSONArray array) {
        try {
            String communityName = array.getString(0);
            SPUtils.getInstance(webview.getContext()).saveCurrentCommunityName(communityName);
        }catch (JSONException j){
            j.printStackTrace();
            String errorMessage = "error on get string from json array ----- method setCurrentCommunity";
            Log.e(getClass().getName(), errorMessage);
        }
    }

    /**
     * 调用微信登录
     * @param webview
     * @param array
     */
    public void authWithWX(IWebview webview, JSONArray array) {
        // Passes options[0] and the webview to WXAuth.requestAuth. No reply is sent from this
        // method.
        try {
            WXAuth.getInstance(webview.getContext()).requestAuth(webview, array.getString(0));
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on ","auth with wechat");
        }
    }

    /**
     * 分享到微信
     * @param webview
     * @param array
     */
    public void shareToWX(IWebview webview, JSONArray array) {
        // Expects [callbackId, scene, messageObject]. The scene int is passed unchanged to
        // WXShare, along with the callback id.
        try {
            String callback = array.getString(0);
            int scene = array.getInt(1);
            JSONObject msg = array.getJSONObject(2);
            WXShare.getInstance(webview.getContext()).shareMessageToWX(webview, msg, scene, callback);
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "share to wx");
        }
    }

    /**
     * request if has WeChat App installed
     * @param webview
     * @param array
     */
    public void isWXInstalled(IWebview webview, JSONArray array) {
        // Answers OK with "true" or "false" as a string, not a JS boolean.
        try {
            boolean installed = WXAuth.isWXInstalled(webview.getContext());
            JSUtil.execCallback(webview, array.getString(0), String.valueOf(installed), JSUtil.OK, false);
        }catch (JSONException j){
            j.printStackTrace();
            Log.e("error on", "request if wx installed");
        }
    }
}
