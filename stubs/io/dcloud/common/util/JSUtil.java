/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): hands a plug-in's result
 * to the page as one script on the calling web view, which the page's bridge passes to the
 * callback registered under that id.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        callback(webview, callbackId, JSONObject.quote(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, int message, int status, boolean keepCallback) {
        callback(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        callback(webview, callbackId, message.toString(), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        callback(webview, callbackId, message.toString(), status, keepCallback);
    }

    /** A value returned by a synchronous action: the script literal of the text. */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }

    private static void callback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        if (webview == null) return;
        webview.executeScript("plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId)
                + ",{\"status\":" + status + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "});");
    }
}
