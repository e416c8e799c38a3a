/*
 * Stand-in for the JPush SDK (push service, not served): the answer to setting alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
