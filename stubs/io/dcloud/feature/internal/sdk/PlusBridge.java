/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): the bridge that a page
 * calls as PlusBridge.exec(service, action, JSON array of arguments). The plug-in class of each
 * service is named in the app's registration file (assets data/dcloud_properties.xml); it is
 * created once and its action(IWebview, JSONArray) is called on the main thread. A synchronous
 * action's String is returned to the page.
 */
package io.dcloud.feature.internal.sdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import io.dcloud.common.DHInterface.IWebview;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlusBridge {
    public static final String NAME = "PlusBridge";
    private static final Map<String, Object> plugins = new HashMap<>();
    private final IWebview webview;

    PlusBridge(IWebview webview) {
        this.webview = webview;
    }

    @JavascriptInterface
    public String exec(final String service, final String action, final String args) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call(service, action, args);
        }
        FutureTask<String> task = new FutureTask<>(() -> call(service, action, args));
        new Handler(Looper.getMainLooper()).post(task);
        return task.get();
    }

    private String call(String service, String action, String args) throws Exception {
        Object plugin = plugin(service);
        Method method = plugin.getClass().getMethod(action, IWebview.class, JSONArray.class);
        Object result = method.invoke(plugin, webview, new JSONArray(args));
        return result instanceof String ? (String) result : null;
    }

    private Object plugin(String service) throws Exception {
        synchronized (plugins) {
            Object plugin = plugins.get(service);
            if (plugin == null) {
                String className = featureClass(service);
                if (className == null) throw new IllegalArgumentException("no plug-in for service " + service);
                plugin = Class.forName(className).newInstance();
                plugins.put(service, plugin);
            }
            return plugin;
        }
    }

    /** The class named for the service by a feature element of the registration file. */
    private String featureClass(String service) throws Exception {
        try (InputStream in = webview.getContext().getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())
                        && service.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        }
        return null;
    }
}
