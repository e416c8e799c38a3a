package rong;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Both callbacks only log and return false, which leaves display and click handling of the push
 * notification to the SDK's default behaviour.
 */
public class RongNotificationListener extends PushMessageReceiver {
  /*
   * this callback is executed when user get notification
   * @see io.rong.push.notification.PushMessageReceiver#onNotificationMessageArrived(android.content.Context, io.rong.push.notification.PushNotificationMessage)
   */
  @Override
  public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
	
	  Log.e("on receive notification", "!");
	
	  // False lets the SDK show the notification itself.
	  return false;
  }

  /*
   * this callback is executed when user click notification
   * @see io.rong.push.notification.PushMessageReceiver#onNotificationMessageClicked(android.content.Context, io.rong.push.notification.PushNotificationMessage)
   */
  @Override
  public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
    
	  Log.e("on click notification", "!");
	  
	  // False lets the SDK handle the click itself.
	  return false;
  }
}
