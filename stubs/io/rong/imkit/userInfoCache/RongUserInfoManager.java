/*
 * Stand-in for the Rong IM SDK (its version used here is not served): the user cache of the IM
 * screens. A user missing from the cache is asked of the registered UserInfoProvider, which
 * answers at once or later through RongIM.refreshUserInfoCache.
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    // whether a provider's answer is kept in the cache
    private boolean cacheUserInfo = true;

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public synchronized void setIsCacheUserInfo(boolean cache) {
        cacheUserInfo = cache;
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public synchronized void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
        groupInfoProvider = provider;
    }

    /** Puts (or replaces) a user in the cache; the screens showing it refresh. */
    public void setUserInfo(UserInfo info) {
        synchronized (this) {
            users.put(info.getUserId(), info);
        }
        RongIMClient.getInstance().notifyChanged();
    }

    /** The cached user, else the provider's answer (null while it is still coming). */
    public UserInfo getUserInfo(String userId) {
        RongIM.UserInfoProvider provider;
        synchronized (this) {
            UserInfo info = users.get(userId);
            if (info != null || userInfoProvider == null) return info;
            provider = userInfoProvider;
        }
        UserInfo info = provider.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                if (cacheUserInfo) users.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        RongIM.GroupInfoProvider provider;
        synchronized (this) {
            provider = groupInfoProvider;
        }
        return provider == null ? null : provider.getGroupInfo(groupId);
    }
}
