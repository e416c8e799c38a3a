/*
 * Hosts a DCloud SDK webview inside a frame container and shows LoadingFragment over it until the
 * page loads. On a load error it swaps in LoadingFailedFragment. Subclasses can override getHeader
 * and getFooter to add views around the container while initializeView builds the layout. A global
 * layout listener passes each container layout change on to the webview so it can resize to the
 * container.
 */
package customActivity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cscc.android.wanr.R;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import webviewLoading.LoadingFailedFragment;
import webviewLoading.LoadingFragment;

public class BaseContainerActivity extends ImmersedStatusBarActivity {
    private IWebview mWebview;
    private FrameLayout mWebContainer;
    private LoadingFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeView();
    }

    private void initializeView() {
        // 线性布局，可添加自定义头部和自定义底部
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_base_container, null);
        setContentView(contentView, getResources().getColor(R.color.nav_bg));
        mWebContainer = (FrameLayout) findViewById(R.id.activity_base_container_webview_container);

        loadingFragment = new LoadingFragment();
        // The loading fragment fills the container first and stays until the load-complete
        // callback removes it.
        getFragmentManager().beginTransaction().replace(R.id.activity_base_container_webview_container, loadingFragment).commit();

        View header = getHeader();
        View footer = getFooter();
        if (header != null) {
            // The header goes in at index 0, so it sits above everything in the inflated layout.
            contentView.addView(header, 0);
        }
        if (footer != null) {
            // The index is computed after any header is inserted, so the footer goes just before
            // whatever child is last at that moment.
            contentView.addView(footer, contentView.getChildCount() - 1);
        }

        mWebContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // mWebview is assigned below; the listener only fires on later layout passes,
                // which come after that assignment.
                mWebview.onRootViewGlobalLayout(mWebContainer);
            }
        });
        // 创建webview, 根据加载状态切换加载中/加载失败界面
        mWebview = SDK.createWebview(this, "https://google.com", "", new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {

                // isDestroyed exists only from API 17. On older devices the callback proceeds
                // without this check, so it skips fragment work on a destroyed activity only where
                // the check is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return null;

                switch (pType) {
                    case -1:            // 页面填充事件，表示WebView要加载了。参数：pArgs=IWebview对象
                        IWebview webview = (IWebview) pArgs;
                        // The new webview is attached while hidden so the loading fragment stays
                        // visible until load completes.
                        webview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        // attach到容器中
                        SDK.attach(mWebContainer, webview);
                        break;
                    case 1:             // 页面加载完成
                        mWebview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        // commitAllowingStateLoss is used because load callbacks can arrive after
                        // the activity has saved its state, where commit would throw.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                .remove(loadingFragment)
                                .commitAllowingStateLoss();
                        break;
                    case 5:             // 页面加载出错
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                .replace(R.id.rootView, new LoadingFailedFragment())
                                .commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
                return null;
            }
        });
    }

    // 自定义头部和自定义底部
    protected View getHeader() {
        // Returning null adds no header; subclasses override this to insert one.
        return null;
    }

    protected View getFooter() {
        return null;
    }
}
