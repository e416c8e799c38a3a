/*
 * Turns every incoming IM message into an "ims" event, running each script callback registered for
 * it.
 */
package rong;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import push.MessageListenerManager;

public class RongMessageReceiveListener implements RongIMClient.OnReceiveMessageListener {
	
	@Override
	public boolean onReceived(Message message, int left) {
		MessageListenerManager.notify("ims");
		return false;
	}
	
}
