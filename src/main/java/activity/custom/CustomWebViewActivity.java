/*
 * Hosts one SDK-created web page in a full-screen activity with a configurable title bar, set up
 * from string extras of the starting Intent. onCreate binds the views in initView, then operate
 * reads the extras, styles the bar, resolves the URL, shows a loading fragment and creates the web
 * view. The web view's state callbacks replace the loading fragment with either the page or a
 * failure fragment. Until the page has loaded (tracked by isLoaded), the back icon and back key
 * simply finish; after that they can run a named page function through actionScript.
 * setWindowStyle lets the page restyle the bar later from JSON, and onDestroy dispatches an
 * onClose event into the page.
 */
package activity.custom;

import activity.layouts.ICustomWindow;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cscc.android.wanr.R;

import constant.Constants;

import immersion.ImmersedStatusBarActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import plus.EcmsPlusImpl;
import plus.IEcmsPlus;

import webviewLoading.Loadable;
import webviewLoading.LoadingFailedFragment;
import webviewLoading.LoadingFragment;

public class CustomWebViewActivity extends ImmersedStatusBarActivity implements Loadable, ICustomWindow {

    private RelativeLayout mLayout;
    private ImageView mImageBack;
    private ImageView mImageRightPic;
    private TextView mTextTitle;
    private TextView mTextRightTxt;
    private FrameLayout mFrameLayout;
    /**
     * Set once in operate by SDK.createWebview. The click handler, onReloadClick, onBackPressed
     * and onDestroy all dereference it, so they rely on operate having run first.
     */
    private IWebview webview = null;
    private TextView mTextClose;
    private WebView mWebView;
    /**
     * Dot paths of page functions starting from window, run by the left and right bar buttons
     * through actionScript. An empty left action means plain history back or finish.
     */
    private String mLeftAction;
    private String mRightAction;
    private IEcmsPlus ecmsPlus;
    /**
     * "1" makes each state-4 callback copy the page title into the bar. It is replaced by the
     * autoTitle extra and by setWindowStyle.
     */
    private String autoTitle = "0";
    /**
     * Raw JSON style string, returned unchanged by getWindowStyle. jsonStyle holds its parsed form
     * when parsing succeeds.
     */
    private String windowStyle = "{}";
    private JSONObject jsonStyle = null;
    /**
     * False until the state-1 callback and cleared again by state 0. While it is false, the back
     * icon and back key finish the activity instead of calling page actions.
     */
    private boolean isLoaded;
    /**
     * Created in both branches of operate, so the state-1 removal and onReloadClick always have a
     * fragment instance to work with.
     */
    private Fragment loadingFragment;
    /**
     * Static Handler bound to the looper of the thread that loads this class. setWindowStyle posts
     * to it, so view changes run there rather than on the caller's thread.
     */
    private static Handler handler = new Handler();
    /**
     * Read by finishWithAnimation. "fade" and "zoom" each choose a pair of transition animations;
     * any other value keeps the default transition.
     */
    private String customAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_web, getResources().getColor(R.color.nav_bg));
        // Views must be bound before operate, which styles them and attaches the web view into
        // mFrameLayout.
        initView();
        operate();
    }
    private void operate() {
        // A missing or malformed style extra is only logged. If the extra is missing, windowStyle
        // becomes null and jsonStyle keeps its previous value.
        try {
            windowStyle = getIntent().getStringExtra("style");
            jsonStyle = new JSONObject(windowStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String leftAddress = getIntent().getStringExtra("leftAddress");
        String rightAddress = getIntent().getStringExtra("rightAddress");
        String rightTxt = getIntent().getStringExtra("rightTxt");
        // Each activity instance passes a fresh random id to the SDK as the web view's app id.
        String appid = UUID.randomUUID().toString();
        String rightHidden = getIntent().getStringExtra("rightHidden");
        String statusBarColor = getIntent().getStringExtra("statusBarColor");
        String navBarColor = getIntent().getStringExtra("navBarColor");
        customAnimation = getIntent().getStringExtra("customAnimation");
        // The statusBarColor extra paints the title bar layout, while navBarColor sets the
        // window's status bar color. Color.parseColor accepts values such as "#FF0000" and throws
        // IllegalArgumentException on a malformed one.
        if (!TextUtils.isEmpty(statusBarColor)) {
            mLayout.setBackgroundColor(Color.parseColor(statusBarColor));
        }
        if (!TextUtils.isEmpty(navBarColor)) {
            getWindow().setStatusBarColor(Color.parseColor(navBarColor));
        }
        autoTitle = getIntent().getStringExtra("autoTitle");
        mLeftAction = getIntent().getStringExtra("leftAction");
        mRightAction = getIntent().getStringExtra("rightAction");
        String showloading = getIntent().getStringExtra("showloading");
        // Relative icon paths from leftAddress and rightAddress are opened under this asset
        // folder; for example, "img/back.png" is read from apps/AppECMS/www/img/back.png.
        String assetFolder = "apps/AppECMS/www/";
        if (!TextUtils.isEmpty(title)) {
            mTextTitle.setText(title);
        } else {
            mTextTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(leftAddress)) {
            try {
                // If the asset cannot be opened, the IOException is logged and the image view is
                // left unchanged.
                InputStream is = getResources().getAssets().open(assetFolder + leftAddress);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                mImageBack.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The right side is hidden only when rightHidden is "1". Otherwise text takes precedence
        // over an icon, and the icon view is made visible even when no rightAddress is given.
        if (!"1".equals(rightHidden)){
            if (!TextUtils.isEmpty(rightTxt)) {
                mTextRightTxt.setVisibility(View.VISIBLE);
                mTextRightTxt.setText(rightTxt);
            } else {
                mImageRightPic.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(rightAddress)) {
                    try {
                        InputStream is = getResources().getAssets().open(assetFolder + rightAddress);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        mImageRightPic.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String localUrl = "file:///android_asset/apps/AppECMS/www/";
        String viewUrl = "";
        if (url.startsWith("http://")) {
            viewUrl = url;
        } else if (url.startsWith("https://")) {
            viewUrl = url;
        } else {
            viewUrl = localUrl + url;
        }
        Log.d("=====viewUrl=====", viewUrl);
        // The loading screen is shown unless showloading is exactly "0", so a missing extra also
        // shows it. The fragment fills the same container the web view attaches to, and the layout
        // listener forwards each global layout pass of that container to the SDK web view.
        if(!"0".equals(showloading)){
            loadingFragment = new LoadingFragment();
            getFragmentManager().beginTransaction().replace(R.id.full_screen_rootView, loadingFragment).commit();
            mFrameLayout.setBackgroundColor(0xffffffff);
            mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    webview.onRootViewGlobalLayout(mFrameLayout);
                }
            });
        } else {
            loadingFragment = new LoadingFragment();
        }
        webview = SDK.createWebview(this, viewUrl, appid, new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                // Callbacks that arrive after the activity is destroyed are ignored. isDestroyed
                // exists only from API 17, so older versions skip this check.
                if(Build.VERSION.SDK_INT<17||!CustomWebViewActivity.this.isDestroyed()){
                    switch (pType) {
                        case -1:
                            // hide the new view until loading is done, then attach it
                            ((IWebview) pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                            SDK.attach(mFrameLayout, (IWebview) pArgs);
                            break;
                        case 0:
                            isLoaded = false;
                            break;
                        case 1:
                            // page loaded: show it and drop the loading fragment
                            webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // if this callback arrives after the activity state was saved.
                            getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                    .remove(loadingFragment).commitAllowingStateLoss();
                            isLoaded = true;
                            // The close text becomes visible only after the first successful load.
                            mTextClose.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            if (autoTitle.equals("1")) {
                                mTextTitle.setText(webview.obtainPageTitle());
                            }
                            break;
                        case 5:
                            // loading failed
                            getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                    .replace(R.id.full_screen_rootView, new LoadingFailedFragment()).commitAllowingStateLoss();
                            break;
                        default:
                            break;
                    }
                }
                return null;
            }

        });
        // The same bridge object is exposed to page JavaScript as window.EcmsPlus and also
        // receives onActivityResult, so results of activities it starts come back to it.
        ecmsPlus = new EcmsPlusImpl(this, webview.obtainWebview(),
                Constants.activityOpener, Constants.activityOpenerCallback, "0");
        mWebView = webview.obtainWebview();
        mWebView.addJavascriptInterface(ecmsPlus, "EcmsPlus");
    }

    private void initView() {
        mImageBack = (ImageView) findViewById(R.id.iv_full_back);
        mImageRightPic = (ImageView) findViewById(R.id.iv_full_right_picture);
        mTextTitle = (TextView) findViewById(R.id.tv__full_title);
        mTextRightTxt = (TextView) findViewById(R.id.tv_full_right_submit);
        mFrameLayout = (FrameLayout) findViewById(R.id.full_screen_rootView);
        mTextClose = (TextView)  findViewById(R.id.tv_custom_close);
        mLayout = (RelativeLayout) findViewById(R.id.real_title_bar);
        mImageBack.setOnClickListener(mClickListener);
        mImageRightPic.setOnClickListener(mClickListener);
        mTextRightTxt.setOnClickListener(mClickListener);
        mTextClose.setOnClickListener(mClickListener);
        mTextTitle.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onReloadClick() {
        // Puts the saved loading fragment back, blanks the current page and reloads it. The state
        // callbacks then remove the fragment on success or replace it with the failure fragment.
        getFragmentManager().beginTransaction().replace(R.id.full_screen_rootView, loadingFragment).commit();
        webview.obtainWebview().clearView();
        webview.reload();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Before the page has loaded, the back icon always finishes. After load, an empty
                // left action walks browser history back and finishes when there is none; a
                // non-empty action calls that page function with no arguments.
                case R.id.iv_full_back:
                    if(isLoaded){
                        if (mLeftAction.equals("")) {
                            if (webview.obtainWebview().canGoBack()) {
                                webview.obtainWebview().goBack();
                            } else {
                                finishWithAnimation();
                            }
                        } else {
                            webview.obtainWebview().loadUrl(actionScript(mLeftAction, ""));
                        }
                    }else{
                        finishWithAnimation();
                    }
                    break;
                case R.id.tv_full_right_submit:
                    // The right text and right icon both run the right action, whether or not the
                    // page has loaded.
                    webview.obtainWebview().loadUrl(actionScript(mRightAction, ""));
                    break;
                case R.id.iv_full_right_picture:
                    webview.obtainWebview().loadUrl(actionScript(mRightAction, ""));
                    break;
                case R.id.tv_custom_close:
                    finishWithAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Unlike the back icon, the back key never walks history. With a left action after load,
        // it calls that function with -1 as its argument (args ",-1"); otherwise it finishes.
        if(isLoaded && !mLeftAction.isEmpty()) {
            webview.obtainWebview().loadUrl(actionScript(mLeftAction, ",-1"));
        } else {
            finishWithAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the bridge can deliver results of activities it launched to the page.
        ecmsPlus.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Builds a DOM CustomEvent named onClose and dispatches it on document, so page code
        // listening with document.addEventListener('onClose', ...) is notified. The script is
        // queued through loadUrl before super.onDestroy.
        StringBuilder sb = new StringBuilder();
        sb.append("var __custom_onclose = new CustomEvent('onClose', {");
        sb.append("bubbles: 'true',");
        sb.append("cancelable: 'true',");
        sb.append("detail: ''");
        sb.append("});");
        sb.append("document.dispatchEvent(__custom_onclose);");
        webview.obtainWebview().loadUrl("javascript:" + sb.toString());
        super.onDestroy();
    }

    @Override
    public String getWindowStyle() {
        return windowStyle;
    }

    @Override
    public void setWindowStyle(String style) {
        // The raw string is stored at once, so getWindowStyle returns it immediately, while
        // parsing and view updates run later on the handler's thread.
        windowStyle = style;
        handler.post(new Runnable() {
            public void run() {
                try {
                    jsonStyle = new JSONObject(windowStyle);
                    // Every key is optional and only present keys change anything. An empty title
                    // hides the title view, while a non-empty title sets its text without changing
                    // visibility.
                    if(jsonStyle.has("title")) {
                        if (! TextUtils.isEmpty(jsonStyle.get("title").toString())) {
                            String title = jsonStyle.get("title").toString();
                            mTextTitle.setText(title);
                        } else {
                            mTextTitle.setVisibility(View.GONE);
                        }
                    }
                    if(jsonStyle.has("autoTitle")) {
                        autoTitle = jsonStyle.get("autoTitle").toString();
                    }
                    if(jsonStyle.has("leftButton")) {
                        JSONObject leftButton = jsonStyle.getJSONObject("leftButton");
                        if(leftButton.has("action")) {
                            mLeftAction = leftButton.get("action").toString();
                        }
                        if(leftButton.has("hidden")) {
                            String hidden = leftButton.get("hidden").toString();
                        }
                    }
                    if(jsonStyle.has("rightButton")) {
                        JSONObject rightButton = jsonStyle.getJSONObject("rightButton");
                        if(rightButton.has("text")) {
                            String rightTxt = rightButton.get("text").toString();
                            mTextRightTxt.setText(rightTxt);
                        }
                        if(rightButton.has("action")) {
                            mRightAction = rightButton.get("action").toString();
                        }
                        if(rightButton.has("hidden")) {
                            String hidden = rightButton.get("hidden").toString();
                            // A hidden value of "1" makes the right text invisible while keeping
                            // its space; any other value shows it. The right icon is not touched.
                            if (hidden.equals("1")) {
                                mTextRightTxt.setVisibility(View.INVISIBLE);
                            } else {
                                mTextRightTxt.setVisibility(View.VISIBLE);
                            }
                        }
                        // navBarColor and statusBarColor are read from inside rightButton, not
                        // from the top level. As in operate, navBarColor colors the window status
                        // bar and statusBarColor the title bar background.
                        if(rightButton.has("navBarColor")) {
                            String navBarColor = rightButton.get("navBarColor").toString();
                            if (!TextUtils.isEmpty(navBarColor)) {
                                getWindow().setStatusBarColor(Color.parseColor(navBarColor));
                            }
                        }
                        if(rightButton.has("statusBarColor")) {
                            String statusBarColor = rightButton.get("statusBarColor").toString();
                            if (!TextUtils.isEmpty(statusBarColor)) {
                                mLayout.setBackgroundColor(Color.parseColor(statusBarColor));
                            }
                        }
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomWebViewActivity.this, "setWindowStyle:参数错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setStatusBarColor(int color) {
        super.setStatusBarColor(color);
    }

    private static String actionScript(String action, String args) {
        String name = JSONObject.quote(action).replace("%", "\\u0025");
        return "javascript:(function(n){var t=window,f=window,p=n.split('.');"
                + "for(var i=0;i<p.length&&f!=null;i++){t=f;f=f[p[i]];}"
                + "if(typeof f==='function'){f.call(t" + args + ");}})(" + name + ")";
    }

    private void finishWithAnimation() {
        // overridePendingTransition called right after finish replaces the exit transition.
        finish();
        if (customAnimation.equals("fade")) {
            overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        } else if (customAnimation.equals("zoom")){
            overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
        }
    }

}
