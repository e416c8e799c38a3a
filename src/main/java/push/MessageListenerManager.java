/*
 * Keeps script callbacks by event name and then by component, and notify runs every callback
 * registered for an event. Registering the same component for the same event again replaces its
 * earlier listener.
 */
package push;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

public class MessageListenerManager {
	private static Map<String, Map<String, MessageListener>> listeners = new HashMap<String, Map<String, MessageListener>>();
	
	public static void registerListener(String component, String event, MessageListener listener) {
		Map<String, MessageListener> list = listeners.get(event);
		if(list == null) {
			list = new HashMap<String, MessageListener>();
			listeners.put(event, list);
		}
		list.put(component, listener);
	}
	
	public static void clearAllListener() {
		listeners.clear();
	}
	
	public static void clearListener(String event) {
		// Maps the event to null rather than removing it; notify and registerListener both treat
		// that like an absent event.
		listeners.put(event, null);
	}
	
	public static void notify(final String event) {
		Map<String, MessageListener> list = listeners.get(event);
		if(list == null) return;
		for(Map.Entry<String, MessageListener> l : list.entrySet()) {
			l.getValue().noify();
		}
	}
	
	public static class MessageListener {
		private IWebview webview;
		private String callback;
		
		public MessageListener(IWebview webview, String callback) {
			this.webview = webview;
			this.callback = callback;
		}
		
		public void noify() {
			// Runs the callback as a zero-argument function call in its own webview.
			webview.executeScript(callback + "()");
		}
	}
}
