package activity;

import activity.layouts.ICustomWindow;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cscc.android.wanr.R;

import constant.Constants;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import plus.EcmsPlusImpl;
import plus.IEcmsPlus;

import webviewLoading.Loadable;
import webviewLoading.LoadingFailedFragment;
import webviewLoading.LoadingFragment;

/**
 * 打开一个网页窗口: 标题栏 (返回按钮和标题) 加 SDK 创建的 webview, 页面通过 EcmsPlus 调用本地功能。
 * Intent extras: url, title, extra (JSON 对象文本, 每个键放入 intent 的 extra_data_<键>), mode (打开方式)。
 */
public class SDKWebViewActivity extends ImmersedStatusBarActivity implements ICustomWindow, Loadable {

    private TextView mTextTitle;
    private FrameLayout mFrameLayout;
    private IWebview webview = null;
    private IEcmsPlus ecmsPlus;
    private Fragment loadingFragment;
    private String windowStyle = "{}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_web, getResources().getColor(R.color.nav_bg));
        mTextTitle = (TextView) findViewById(R.id.tv__full_title);
        mFrameLayout = (FrameLayout) findViewById(R.id.full_screen_rootView);
        findViewById(R.id.iv_full_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        operate();
    }

    private void operate() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String extra = getIntent().getStringExtra("extra");
        String mode = getIntent().getStringExtra("mode");
        String appid = UUID.randomUUID().toString();

        mTextTitle.setText(title);

        // extra 的每个键放入 intent, 供页面用 EcmsPlus.getParameter 读取
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    getIntent().putExtra("extra_data_" + key, json.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String viewUrl;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            viewUrl = url;
        } else {
            viewUrl = "file:///android_asset/apps/AppECMS/www/" + url;
        }

        loadingFragment = new LoadingFragment();
        getFragmentManager().beginTransaction().replace(mFrameLayout.getId(), loadingFragment).commit();
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (webview != null) {
                    webview.onRootViewGlobalLayout(mFrameLayout);
                }
            }
        });
        webview = SDK.createWebview(this, viewUrl, appid, new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                if (isDestroyed()) {
                    return null;
                }
                switch (pType) {
                    case -1:
                        // hidden until the page is loaded
                        ((IWebview) pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        SDK.attach(mFrameLayout, (IWebview) pArgs);
                        break;
                    case 1:
                        webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                .remove(loadingFragment).commitAllowingStateLoss();
                        break;
                    case 5:
                        getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                .replace(mFrameLayout.getId(), new LoadingFailedFragment()).commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
                return null;
            }
        });
        ecmsPlus = new EcmsPlusImpl(this, webview.obtainWebview(),
                Constants.activityOpener, Constants.activityOpenerCallback, mode);
        webview.obtainWebview().addJavascriptInterface(ecmsPlus, "EcmsPlus");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ecmsPlus.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 关闭窗口, 结果为取消 (closeWindow 每个窗口只能调用一次)
        if (!isFinishing()) {
            ecmsPlus.closeWindow();
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onReloadClick() {
        getFragmentManager().beginTransaction().replace(mFrameLayout.getId(), loadingFragment).commit();
        webview.reload();
    }

    @Override
    public String getWindowStyle() {
        return windowStyle;
    }

    @Override
    public void setWindowStyle(final String style) {
        windowStyle = style;
        // 页面从 JS 线程调用, 界面在主线程更新
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonStyle = new JSONObject(style);
                    if (jsonStyle.has("title")) {
                        mTextTitle.setText(jsonStyle.get("title").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SDKWebViewActivity.this, "setWindowStyle:参数错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
