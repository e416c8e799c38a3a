/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): creates the web views of
 * the app's windows and gives the app's temp folder. Only the members that the app calls.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.io.File;

public class SDK {
    private static Context appContext;

    /** Called by the host's entry activity and by createWebview. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static IApp obtainCurrentApp() {
        return new IApp() {
            @Override
            public String obtainAppTempPath() {
                return new File(appContext.getCacheDir(), "apptemp").getPath();
            }
        };
    }

    /**
     * Creates a web view for the page at url; the listener gets -1 with the new IWebview before
     * this returns, then the load events of the page.
     */
    public static IWebview createWebview(Activity activity, String url, String appid, IWebviewStateListener listener) {
        init(activity);
        SDKWebview webview = new SDKWebview(activity, listener);
        listener.onCallBack(-1, webview);
        webview.obtainWebview().loadUrl(url);
        return webview;
    }

    public static void attach(ViewGroup parent, IWebview webview) {
        parent.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
