/*
 * Answers every group lookup with the requested id but the same fixed name and image.
 */
package rong;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

public class RongGroupUserInfoProvider implements RongIM.GroupInfoProvider{
	@Override
	public Group getGroupInfo(String id) {
		return new Group(id, "示例用户的剑神领域", Uri.parse("http://hd.wallpaperswide.com/thumbs/girl_in_mood_2-t2.jpg"));
	}

}
