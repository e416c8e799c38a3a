/*
 * An entry activity for the DCloud Pandora runtime tints the status bar with the color stored in
 * SPUtils, forwards notification payloads to the web layer and shows SplashFragment as its splash.
 * On API 21 and above it sets the window's status bar color directly. On API 19–20 it makes the
 * window translucent, pushes the content down by the status bar height and adds a colored View of
 * that height on top. setStatusBarColor later recolors whichever of the two is in use. A
 * "pending_data" extra present at launch is kept in Constants, while one that arrives in a later
 * intent goes straight to the index webview callback.
 */
package immersion;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cscc.android.wanr.R;

import constant.Constants;

import fragment.SplashFragment;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.util.JSUtil;

import util.SPUtils;

public class ImmersedPandoraEntryActivity extends PandoraEntryActivity implements Immersable{

    private View mStatusBar ;

    @Override
    public void onCreate(Bundle savedInstanceState){

        // When the activity is launched from a notification, the payload is stored in a static
        // field before super.onCreate runs.
        if(getIntent().hasExtra("pending_data")){
            Constants.PENDING_NOTIFICATION_DATA = getIntent().getStringExtra("pending_data");
        }

        super.onCreate(savedInstanceState);

        // A static reference lets other code reach this activity.
        Constants.mainActivity = this;
        int statuBarColor = SPUtils.getInstance(this).getCurrentStatusBarColor(this);

        if (Build.VERSION.SDK_INT >= 19) {
            if(Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(statuBarColor);
            }else{

                Window w = getWindow();
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                // The container must already have a child after super.onCreate, and that child's
                // params must be MarginLayoutParams, or the cast fails.
                ViewGroup mContentContainer = (ViewGroup) findViewById(android.R.id.content);
                View mContentView = mContentContainer.getChildAt(0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
                // The height is looked up by name in the platform's resources. For example, a 24dp
                // bar at density 3 gives 72 px, used both as the content's top margin and as the
                // strip's height.
                int statusBarHeight=getResources().getDimensionPixelSize(
                        getResources().getIdentifier("status_bar_height", "dimen", "android"));

                params.topMargin = statusBarHeight;
                mContentView.setLayoutParams(params);

                mStatusBar = new View(this);

                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
                mStatusBar.setLayoutParams(statusParams);
                mStatusBar.setBackgroundColor(statuBarColor);
                // The strip is added after the content, so the FrameLayout draws it on top and it
                // fills the gap left by the top margin.
                mContentContainer.addView(mStatusBar);
            }
        }
    }

    @Override
    public void setStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT < 21) {
                // mStatusBar is created only in the API 19–20 branch of onCreate, so this path
                // requires onCreate to have finished.
                mStatusBar.setBackgroundColor(color);
            } else {
                getWindow().setStatusBarColor(color);
            }
        }
    }

    @Override
    public void setStatusBarColorRes(int colorRes) {
        setStatusBarColor(getResources().getColor(colorRes));
    }

    @Override
    public void onNewIntentImpl(Intent intent){
        super.onNewIntentImpl(intent);

        // A notification tapped while the activity is running sends its payload straight to the JS
        // callback instead of storing it in Constants.
        String pendingData = intent.getStringExtra("pending_data");
        if (pendingData != null) {
            Log.e("on notification click", pendingData);
            JSUtil.execCallback(Constants.INDEX_WEBVIEW,Constants.ON_NOTIFICATION_CLICK_CALLBACK,pendingData,JSUtil.OK,true);
        }
    }

    @Override
    public Object onCreateSplash(Context context){
        FrameLayout layout = new FrameLayout(context);
        layout.setId(R.id.container);
        setViewAsContentView(layout);
        // The splash fragment is placed on android.R.id.content above the empty frame layout that
        // was just set as the content.
        getFragmentManager().beginTransaction().add(android.R.id.content,new SplashFragment()).commit();
        return null;
    }
}
