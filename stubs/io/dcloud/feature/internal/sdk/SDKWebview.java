/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): one page's web view. It
 * reports the page's load events to the window's listener and carries the bridge to the plug-ins.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

class SDKWebview implements IWebview, IFrameView {
    private final Activity activity;
    private final WebView webView;
    private String title = "";

    SDKWebview(Activity activity, final IWebviewStateListener listener) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PlusBridge(this), PlusBridge.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onCallBack(0, SDKWebview.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onCallBack(1, SDKWebview.this);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) listener.onCallBack(5, SDKWebview.this);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title = t;
                listener.onCallBack(4, SDKWebview.this);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public WebView obtainWebview() {
        return webView;
    }

    @Override
    public void executeScript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return webView;
    }

    /** The web view fills the window's root view, so there is nothing to resize here. */
    @Override
    public void onRootViewGlobalLayout(View rootView) {
    }

    @Override
    public String obtainPageTitle() {
        return title;
    }

    @Override
    public void reload() {
        webView.reload();
    }
}
