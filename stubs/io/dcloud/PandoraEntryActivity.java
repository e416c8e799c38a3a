/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): the entry activity. On
 * create it shows the app's splash (onCreateSplash) and creates the app's main web view under it.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntryActivity extends Activity {
    /** The app's own pages, in its assets. */
    public static final String APP_URL = "file:///android_asset/apps/AppECMS/www/index.html";
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK.init(this);
        onCreateSplash(this);
        if (rootView == null) setViewAsContentView(new FrameLayout(this));
        SDK.createWebview(this, APP_URL, "AppECMS", new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                if (pType == -1) {
                    // first child of the root, so the splash stays on top
                    rootView.addView(((IWebview) pArgs).obtainFrameView().obtainMainView(), 0);
                }
                return null;
            }
        });
    }

    public Object onCreateSplash(Context context) {
        return null;
    }

    public void setViewAsContentView(View view) {
        setContentView(view);
        rootView = (ViewGroup) view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNewIntentImpl(intent);
    }

    public void onNewIntentImpl(Intent intent) {
    }
}
