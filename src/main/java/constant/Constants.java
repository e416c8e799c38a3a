/*
 * Holds app-wide constants and mutable static globals that activities, webviews and push, IM and
 * payment code set and read directly. These include webview handles for the main page, the
 * activity opener, IM pages and payment, and the callback ids that pair with them. They also
 * include the request codes that let onActivityResult tell which launched activity returned.
 * Values are plain static fields with no access control, so whoever sets a field last wins.
 */
package constant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.IWXAPI;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 常量类和公共变量
 */
public class Constants {
    /**
     * Prepended to a Base64 image to make a data URL that web pages can use directly, as
     * ImageCropActivity does before calling back into JavaScript.
     */
    public final static String BASE_64_IMAGE_PREFIX = "data:image/png;base64,";

    // 顶级webview的集合
    public static Stack<WebView> webviewStack = new Stack<>();
    // 顶级的mainWebview, 保存主页webview
    public static IWebview mainWebview = null;
    // 基础界面Activity使用的webview
    public static IWebview activityOpener = null;
    /**
     * Starts as an empty string rather than null, unlike messageReceiver below.
     */
    public static String activityOpenerCallback = "";
    // 接收消息的页面
    public static String messageReceiver = null;
    // 全局缓存的context
    public static Context applicationContext = null;
    // 启动页传来的Bundle
    public static Bundle startBundle = null;
    public static Activity mainActivity = null;
    /**
     * These two SDK webview codes sit apart from the 1001–1007 picker codes, so results from the
     * two groups cannot be confused.
     */
    public static int REQUEST_CODE_SDK_WEBVIEW_DEFAULT = 1000;
    public static int REQUEST_CODE_SDK_WEBVIEW = 2000;
    // 从本地相册选择图片
    public static int REQUEST_CODE_PICK_IMAGE = 1001;
    // 拍照获取图片
    public static int REQUEST_CODE_CAPTURE_CAMEIA = 1002;
    // 获取位置
    public static int REQUEST_CODE_PICK_LOCATION = 1003;
    // 从通讯录获取联系人
    public static int REQUEST_CODE_PICK_USERS = 1004;
    // 裁剪并获取图片
    public static int REQUEST_CODE_CROP_IMAGE = 1005;
    // 从本地获取文件
    public static int REQUEST_CODE_PICK_FILE = 1006;
    // 手写签名
    public final static int REQUEST_CODE_PICK_SIGN = 1007;


    // 消息是否已经连接
    public static Boolean IMS_CONNECTED = false;
    // 当前用户的TOKEN
    public static String IMS_TOKEN = "";
    // 当前进入聊天界面的用户名
    public static String IMS_TARGET_USERNAME = "";
    public static String IMS_USER_PROVIDER_HOST = "";
    public static IWebview IMS_MINE_WEBVIEW = null;
    public static IWebview IMS_FRIEND_WEBVIEW = null;
    // 当前的所有推送标签
    public static List<String> PUSH_TAGS = new ArrayList<>();

    // 微信支付
    public static IWXAPI WX_API = null;
    // 支付的CallbackID
    public static String PAY_CALLBACKID = "";
    // push的锁
    public static String PushClearBlock = new String("push_clear");
    /**
     * 用于IMS的webview
     */
    public static String CONVERSATION_LIST_CALLBACK;
    public static IWebview CONVERSATION_LIST_WEBVIEW;
    public static IWebview INDEX_WEBVIEW;
    public static IWebview PAY_WEBVIEW;
    // 当前待处理的推送数据
    public static String PENDING_NOTIFICATION_DATA = "";
    // 当点击Notification的时候对应执行的回调函数的Callback
    public static String ON_NOTIFICATION_CLICK_CALLBACK;

    // 支付回调码
    public static class PayResult {
        /**
         * Codes are strings, so callers must compare with equals, not ==.
         */
        public static String PAY_RESULT_OK = "0";  // 支付成功
        public static String PAY_RESULT_FAILURE = "-1";  // 支付失败
        public static String PAY_RESULT_CANCEL = "-2";  // 支付取消
        public static String PAY_RESULT_ERROR = "-3";  // 支付出错
    }
}
