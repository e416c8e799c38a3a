/*
 * Declares the native bridge that web page script calls through Android's JavaScript interface. It
 * covers opening and closing windows, pickers for users, images, dates, locations, files, audio
 * and signatures, toasts, logging, and reading or setting the window style. Several methods take a
 * callback name string, and getParameter and getExtraValue return strings to the page.
 */
package plus;

import android.content.Intent;
import android.webkit.JavascriptInterface;

public interface IEcmsPlus {
	@JavascriptInterface
    public void startWindow(String url, String id, String callback, String title, String style);
    public void userPicker(String url, String parameter, String isMulti, String byJS, String styleJS);
    @JavascriptInterface
    public void imagePicker(String type);
    @JavascriptInterface
    public void imageCropper(String[] args);
    @JavascriptInterface
    public void datePicker(String callback);
    @JavascriptInterface
    public void locationPicker(String callback);
    @JavascriptInterface
    public void startWindow(String[] args);
    @JavascriptInterface
    public void closeWindow();
    @JavascriptInterface
    public void toast(String msg, Integer duration);
    @JavascriptInterface
    public void log(String msg);
    @JavascriptInterface
    public void closeWindowResult(String result);
    @JavascriptInterface
    public String getParameter(String param);
    @JavascriptInterface
    public String getExtraValue(String param);
    @JavascriptInterface
    public void galleryPicker(String callback);
    @JavascriptInterface
    public void albumPicker(String params[]);
    @JavascriptInterface
    public void capturePicture(String params);
    @JavascriptInterface
    public void audioRecorder(String callback);
    @JavascriptInterface
    public void filesPicker(String callback);
    @JavascriptInterface
    public void signPicker(String callback);
    @JavascriptInterface
    public String getWindowStyle();
    @JavascriptInterface
    public void setWindowStyle(String styleJson);
    /**
     * Left unannotated, like ui(), so it is a Java-side hook that page script cannot reach on
     * Android 4.2 and later.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    public IUiPlus ui();
}
