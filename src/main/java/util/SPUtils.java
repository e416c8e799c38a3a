/*
 * Persists a status bar color string and a community name in one private SharedPreferences file
 * through a lazily created singleton. Saves use apply(), so reads see the new value at once while
 * the disk write runs later; reads fall back to app resources when nothing is stored.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.cscc.android.wanr.R;

/**
 * 一个sp工具类
 * 目前可用来保存当前状态栏的颜色及当前选择的社区
 */
public class SPUtils {

    private static SPUtils mInstance;
    private SharedPreferences sp;
    private static final String SP_NAME = "ecms_config";
    private final String KEY_STATUS_BAR_COLOR = "status_bar_color";
    private final String KEY_COMMUNITY_NAME = "current_community_name";
    private final String DEFAULT_COMMUNITY_NAME = "城略";
    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created once under double-checked locking; only the first caller's context opens the
     * preferences file.
     */
    public static SPUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SPUtils.class) {
                if (mInstance == null)
                    mInstance = new SPUtils(context);
            }
        }
        return mInstance;
    }

    public void saveCurrentStatusBarColor(String color) {
        sp.edit().putString(KEY_STATUS_BAR_COLOR, color).apply();
    }

    /**
     * Keeps the nav_bg color unless the stored string parses, e.g. "#FF0000" yields 0xFFFF0000; a
     * bad string is only logged.
     */
    public int getCurrentStatusBarColor(Context context) {
        int color = context.getResources().getColor(R.color.nav_bg);
        String colorString = sp.getString(KEY_STATUS_BAR_COLOR, null);
        if (colorString != null) {
            try {
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                Log.e("error:", "illegal color argument!");
            }
        }
        return color;
    }

    public void saveCurrentCommunityName(String name) {
        sp.edit().putString(KEY_COMMUNITY_NAME, name).apply();
    }

    public String getCurrentCommunityName(Context context) {
        return sp.getString(KEY_COMMUNITY_NAME, context.getResources().getString(R.string.app_default_title));
    }
}
