/*
 * Stand-in for the JPush SDK (push service, not served): keeps the device's alias and tags in
 * the app's SharedPreferences "jpush" (keys "alias", "tags") and answers on the main thread:
 * 0 with the kept alias and tags, or ERROR_INVALID_TAG (nothing kept) when a tag is empty.
 * A null alias or null tags leave that part unchanged; an empty one clears it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final int ERROR_INVALID_TAG = 6001;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        int code = 0;
        if (tags != null) {
            for (String t : tags) {
                if (t == null || t.length() == 0) code = ERROR_INVALID_TAG;
            }
        }
        if (code == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            if (alias != null) editor.putString("alias", alias);
            if (tags != null) editor.putStringSet("tags", new HashSet<String>(tags));
            editor.apply();
            alias = prefs.getString("alias", "");
            tags = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
        }
        answer(callback, code, alias, tags);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    private static void answer(final TagAliasCallback callback, final int code, final String alias, final Set<String> tags) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, tags);
            }
        });
    }
}
