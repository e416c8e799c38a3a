package util;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    // 融云用户头像地址, 按用户保存
    private static final Map<String, String> avatarUrls = new HashMap<>();

    /**
     * Pixel size of a dimension resource; 0 when the id is 0 or not found.
     */
    public static int getPxFromDimension(Context context, int dimenId) {
        if (dimenId == 0) {
            return 0;
        }
        try {
            return context.getResources().getDimensionPixelSize(dimenId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static synchronized String getRongYunUserAvatarUrl(String userId) {
        return avatarUrls.get(userId);
    }

    public static synchronized void setRongYunUserAvatarUrl(String userId, String url) {
        avatarUrls.put(userId, url);
    }
}
