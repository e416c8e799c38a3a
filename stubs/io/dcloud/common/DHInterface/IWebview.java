/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): the page's web view as
 * the plug-ins and windows see it. Only the members that the app calls.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    WebView obtainWebview();

    /** Runs the script on the page, on the main thread. */
    void executeScript(String script);

    IFrameView obtainFrameView();

    void onRootViewGlobalLayout(View rootView);

    String obtainPageTitle();

    void reload();
}
