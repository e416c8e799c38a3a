/*
 * A base activity gives every screen a colored status bar. On API 19–20, onCreate makes the window
 * translucent before super.onCreate. Every setContentView overload then funnels into the
 * three-argument one, which adds a colored View strip the height of the status bar to
 * android.R.id.content. On API 21 and above, the window's own status bar color is set instead.
 * Overloads that take no color use R.color.colorPrimaryDark. On API 19–20, setStatusBarColor must
 * follow setContentView, because the strip exists only after it.
 */
package immersion;

import activity.BaseActivity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cscc.android.wanr.R;

import util.Utils;

public class ImmersedStatusBarActivity extends BaseActivity implements Immersable {

    private View mStatusBar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Translucency is applied only on API 19–20; newer versions color the bar through the
        // window instead.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID){
        // Inflating with a null parent drops the layout root's own params, so the three-argument
        // overload supplies match-parent params.
        View view = LayoutInflater.from(this).inflate(layoutResID,null);
        this.setContentView(view,null);
    }

    public void setContentView(int layoutResID,int stutesBarColor){
        View view = LayoutInflater.from(this).inflate(layoutResID,null);
        this.setContentView(view,null,stutesBarColor);
    }

    public void setContentView(View view,int stutesBarColor){
        this.setContentView(view,null,stutesBarColor);
    }

    @Override
    public void setContentView(View view){
        this.setContentView(view,null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // When no color is given, the theme's dark primary color is used.
        this.setContentView(view,params,getResources().getColor(R.color.colorPrimaryDark));
    }

    public void setContentView(View view, ViewGroup.LayoutParams params, int statuBarColor){
        int mStatusBarHeight;
        mStatusBarHeight = Utils.getPxFromDimension(this,getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Caller-supplied params are used as they are, with no top margin added; only the default
        // params are pushed below the status bar.
        if(params == null){
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += mStatusBarHeight;
            }
        }
        super.setContentView(view,params);
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            // Each call adds a new strip, and mStatusBar always points at the latest one.
            mStatusBar = new View(this);
            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            mStatusBar.setLayoutParams(statusParams);
            ((ViewGroup)findViewById(android.R.id.content)).addView(mStatusBar);
        }

        // The color is applied on every API level; on API 21 and above it goes to the window.
        setStatusBarColor(statuBarColor);

    }

    @Override
    public void setStatusBarColorRes(int colorRes) {
        setStatusBarColor(getResources().getColor(colorRes));
    }

    @Override
    public void setStatusBarColor(int color){
        // Below API 19 the call does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT < 21) {
                if(mStatusBar == null){
                    // Fails fast on API 19–20 if there is no strip yet to color.
                    throw new RuntimeException("setStatusBarColor can only be called after setContentView!");
                }
                mStatusBar.setBackgroundColor(color);
            } else {
                getWindow().setStatusBarColor(color);
            }
        }
    }

}
