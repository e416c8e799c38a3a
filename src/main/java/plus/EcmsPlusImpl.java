/*
 * Bridge object exposed to a WebView's JavaScript. Each @JavascriptInterface method opens a native
 * picker, dialog or window and answers by loading "javascript:callback(...)" into currentWebView.
 * Most pickers store the JS callback name in jsCallbackFunction and start an activity for result
 * with a request code. The results come back through onActivityResult, which picks the branch by
 * request code and calls whichever callback was stored last. The constructors push the WebView
 * onto Constants.webviewStack, and closeWindow and closeWindowResult pop it before finishing the
 * host activity. Dialogs are created on mHandler's looper instead of on the JavaScript calling
 * thread.
 */
package plus;

import activity.LBSBaiduActivity;
import activity.SDKWebViewActivity;
import activity.layouts.ICustomWindow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Toast;

import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.nbsp.materialfilepicker.utils.FileUtils;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.will.customdialog.CustomDialog;
import com.will.customdialog.loading.LoadingDialog;
import com.will.customdialog.recorder.RecorderDialog;

import component.ImageCropActivity;
import component.SignActivity;

import constant.Constants;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BitmapTools;

public class EcmsPlusImpl implements IEcmsPlus {

    /**
     * The host activity. It starts child activities, receives setResult and finish, and is cast to
     * ICustomWindow for styling.
     */
    private Activity currentWindow;
    private WebView currentWebView;
    /**
     * The opener and its callback id are used only by closeWindowResult when openMode is "0". The
     * three-argument constructor leaves them as null and "".
     */
    private IWebview activityOpener = null;
    private String activityOpenerCallback = "";
    /**
     * Overwritten by every picker that waits for an activity result. If a second picker starts
     * before the first returns, the first one's result goes to the second one's callback.
     */
    private String jsCallbackFunction = "";
    /**
     * No method in this class assigns it, so the capture callback receives '' as its first
     * argument.
     */
    private String capturePicturePath = "";
    private String openMode = "0";
    /**
     * Compared with "1" in the camera branch. No method in this class changes it, so that branch
     * resolves the file path and does not crop.
     */
    private String cropImage = "0";

    /**
     * "img.temp" in the app temp folder. The camera writes its full-size image there, and it is
     * read back when the camera returns no data Uri.
     */
    private Uri imageCacheUri = Uri.fromFile(new File(SDK.obtainCurrentApp().obtainAppTempPath() + "/img.temp"));

    public EcmsPlusImpl(Activity currentWindow, WebView currentWebView, IWebview activityOpener, String activityOpenerCallback, String openMode) {
        this.currentWindow = currentWindow;
        this.currentWebView = currentWebView;
        this.activityOpener = activityOpener;
        this.activityOpenerCallback = activityOpenerCallback;
        // Every pushed view is popped by closeWindow or closeWindowResult, so the stack's top is
        // the WebView of the newest open window.
        Constants.webviewStack.push(this.currentWebView);
        this.openMode = openMode;
    }

    public EcmsPlusImpl(Activity currentWindow, WebView currentWebView, String openMode) {
        this.currentWindow = currentWindow;
        this.currentWebView = currentWebView;
        Constants.webviewStack.push(this.currentWebView);
        this.openMode = openMode;
    }

    @Override
    @JavascriptInterface
    public void closeWindowResult(String result) {

        Intent intent = new Intent();
        intent.putExtra("result", result);
        // The result is set before finish so the opening activity receives it in its own
        // onActivityResult.
        currentWindow.setResult(Activity.RESULT_OK, intent);

        Log.e("RSULT_OK value is ", Activity.RESULT_OK + "");

        // For openMode "0" the result is also delivered to the DCloud opener webview with OK
        // status. A null openMode skips this step.
        if (openMode != null && openMode.equals("0"))
            JSUtil.execCallback(activityOpener, activityOpenerCallback, result, JSUtil.OK, false);

        Constants.webviewStack.pop();
        currentWindow.finish();
    }

    @Override
    @JavascriptInterface
    public void closeWindow() {
        Constants.webviewStack.pop();
        currentWindow.setResult(Activity.RESULT_CANCELED);
        currentWindow.finish();
    }

    @Override
    @JavascriptInterface
    public String getParameter(String name) {
        Bundle bd = currentWindow.getIntent().getExtras();
        // Looks up the prefixed key, so getParameter("id") reads extra "extra_data_id". A missing
        // key gives "" and any other value is turned into text with toString.
        return bd.containsKey("extra_data_" + name) ? bd.get("extra_data_" + name).toString() : "";
    }

    @Override
    @JavascriptInterface
    public String getExtraValue(String name){
        Bundle bd = currentWindow.getIntent().getExtras();
        // Same lookup as getParameter, but with the raw extra key.
        return bd.containsKey(name) ? bd.get(name).toString() : "";
    }

    @Override
    @JavascriptInterface
    public void capturePicture(final String callback) {
        jsCallbackFunction = callback;

        // EXTRA_OUTPUT makes the camera write the full image to imageCacheUri. The temp folder is
        // created before launch so that file can be written.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageCacheUri);
        File cachePath = new File(SDK.obtainCurrentApp().obtainAppTempPath());
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }
        Log.e("temp path is",imageCacheUri.getPath());

        currentWindow.startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * Bound to Looper.myLooper() of the thread that constructs this object. JavaScript interface
     * methods run on a WebView background thread, so dialog work is posted here.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    @Override
    @JavascriptInterface
    public void audioRecorder(final String callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomDialog.recorder(currentWindow, new RecorderDialog.OnSendCallback() {
                    @Override
                    public void onSend(String path, int length) {
                        // Calls the JS function as callback('<path>','<length>'), with both values
                        // passed as quoted strings.
                        currentWebView.loadUrl("javascript:" + callback + "('" + path + "','" + length + "')");
                        Log.e("js", "javascript:" + "('" + path + "','" + length + "')");
                    }
                });
            }
        });

    }

    @Override
    @JavascriptInterface
    public void albumPicker(final String[] arr) {
        // arr[0] is the callback name and arr[1] is the selection limit as a decimal string, so
        // ["onPick","3"] allows three images. A non-numeric limit throws NumberFormatException.
        AndroidImagePicker.getInstance().setSelectLimit(Integer.valueOf(arr[1]));
        AndroidImagePicker.getInstance().pickMulti(currentWindow, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items) {
                // The dialog's maximum is the item count. Conversion reports zero-based progress
                // per item, so with 3 items the bar goes to 1, 2 and 3 and the dialog closes when
                // progress + 1 reaches 3.
                final LoadingDialog loadingDialog = CustomDialog.loading(currentWindow, "正在处理图片..", items.size());
                BitmapTools.imageItem2Base64Async(items, new BitmapTools.Base64ConvertCallback() {
                    @Override
                    public void update(String result, int progress, ImageItem item) {
                        currentWebView.loadUrl("javascript:" + arr[0] + "('"+item.path+"','data:image/jpg;base64," + result + "')");
                        loadingDialog.setProgress(progress + 1);
                        if (progress + 1 >= items.size()) loadingDialog.cancel();
                    }
                });
            }
        });
    }


    @Override
    @JavascriptInterface
    public void galleryPicker(final String callback) {
        // Same flow as albumPicker with a fixed limit of 9. Results go to the captured callback,
        // not to jsCallbackFunction.
        jsCallbackFunction = callback;
        AndroidImagePicker.getInstance().setSelectLimit(9);
        AndroidImagePicker.getInstance().pickMulti(currentWindow, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items) {
                final LoadingDialog loadingDialog = CustomDialog.loading(currentWindow, "正在处理图片..", items.size());
                BitmapTools.imageItem2Base64Async(items, new BitmapTools.Base64ConvertCallback() {
                    @Override
                    public void update(String result, int progress, ImageItem item) {
                        currentWebView.loadUrl("javascript:" + callback + "('"+item.path+"','data:image/jpg;base64," + result + "')");
                        loadingDialog.setProgress(progress + 1);
                        if (progress + 1 >= items.size()) loadingDialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface//等价于 albumPicker
    public void imagePicker(String callback) {
        // Runs albumPicker with a selection limit of 1.
        albumPicker(new String[]{callback, "1"});
    }

    @Override
    @JavascriptInterface
    public void locationPicker(String callback) {
        jsCallbackFunction = callback;
        Intent intent = new Intent(currentWindow, LBSBaiduActivity.class);
        // The chosen place is delivered under REQUEST_CODE_PICK_LOCATION in onActivityResult.
        currentWindow.startActivityForResult(intent, Constants.REQUEST_CODE_PICK_LOCATION);
    }

    @Override
    @JavascriptInterface
    public void toast(String msg, Integer time) {
        // time is used directly as the Toast duration: null or 0 is the short duration and 1 the
        // long one.
        if (time == null) time = 0;
        Toast.makeText(currentWindow, msg, time).show();
    }

    @Override
    @JavascriptInterface
    public void log(String msg) {
        Log.i("EcmsPlus", msg);
    }

    @Override
    @JavascriptInterface
    public void datePicker(final String callbackName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Calendar today = Calendar.getInstance();
                new DatePickerDialog(currentWindow, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so month 0 is written as "01". The
                        // result is zero-padded year-month-day, and JSONObject.quote turns it into
                        // a JS string literal.
                        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        currentWebView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(date) + ")");
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void userPicker(String serial, String userId, String domain, String domainType, String callbackName) {
        jsCallbackFunction = callbackName;

        Intent intent = new Intent(currentWindow, SDKWebViewActivity.class);
        // The user search page receives its values as query parameters, concatenated as given. Its
        // "result" extra returns under REQUEST_CODE_PICK_USERS.
        String url = "pages/raw/page-users-search.html?domainType=" + domainType;
        url += "&domain=" + domain;
        url += "&serial=" + serial;
        url += "&userId=" + userId;

        intent.putExtra("url", url);
        intent.putExtra("model", "true");
        intent.putExtra("title", "");
        intent.putExtra("extra", "");
        intent.putExtra("mode", "1");

        currentWindow.startActivityForResult(intent, Constants.REQUEST_CODE_PICK_USERS);
    }

    @Override
    @JavascriptInterface
    public void filesPicker(String callback) {
        jsCallbackFunction = callback;
        // The chosen paths return under REQUEST_CODE_PICK_FILE.
        new MaterialFilePicker().withActivity(currentWindow).withRequestCode(Constants.REQUEST_CODE_PICK_FILE).start();
    }

    @Override
    @JavascriptInterface
    public void startWindow(String url, String model, String title, String extra, String callback) {
        jsCallbackFunction = callback;
        Intent intent = new Intent(currentWindow, SDKWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mode", "1");
        intent.putExtra("title", title);
        intent.putExtra("extra", extra);

        // Only model "true" waits for a result, which returns the child's "result" extra through
        // REQUEST_CODE_SDK_WEBVIEW_DEFAULT. Otherwise the window opens plainly and the callback is
        // never called.
        if (model.equals("true"))
            currentWindow.startActivityForResult(intent, Constants.REQUEST_CODE_SDK_WEBVIEW_DEFAULT);
        else currentWindow.startActivity(intent);
    }

    @Override
    @JavascriptInterface
    public void startWindow(String[] args) {
        // args must hold at least five entries, ordered url, model, title, extra, callback.
        startWindow(args[0], args[1], args[2], args[3], args[4]);
    }

    @Override
    @JavascriptInterface
    public void setWindowStyle(String style) {

        // The host activity must implement ICustomWindow, or this cast throws ClassCastException.
        // The same holds for getWindowStyle.
        ICustomWindow wnd = (ICustomWindow) currentWindow;
        wnd.setWindowStyle(style);

    }

    @Override
    @JavascriptInterface
    public String getWindowStyle() {
        ICustomWindow wnd = (ICustomWindow) currentWindow;
        return wnd.getWindowStyle();
    }

    /**
     * Sends the system crop intent for a 1:1 square of outputX by outputY. The JPEG is written
     * back over the source uri instead of being returned in the Intent. Only the camera branch
     * calls it, under REQUEST_CODE_CROP_IMAGE.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        currentWindow.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and CANCELED results are handled; other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {

            // The sign and crop checks are separate ifs that run before the chain below. A crop
            // result is delivered at the crop check, and the chain's empty CROP_IMAGE branch then
            // adds nothing.
            if (requestCode == Constants.REQUEST_CODE_PICK_SIGN) {
                // The signature is taken from SignActivity's static store and released right
                // after, so it must be read before recycleEncodedImage.
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "('data:image/png;base64," + SignActivity.getEncodedImage() + "')");
                SignActivity.recycleEncodedImage();
            }

            if (requestCode == Constants.REQUEST_CODE_CROP_IMAGE) {
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "('data:image/png;base64," + ImageCropActivity.getEncodedImage() + "')");

                ImageCropActivity.recycleEncodedImage();
            }
            if (requestCode == Constants.REQUEST_CODE_CAPTURE_CAMEIA) {
                String imagePath = null;
                // If the camera returned a content Uri, the file path is looked up through
                // MediaStore. With no Intent or no Uri, the image is in imageCacheUri because of
                // EXTRA_OUTPUT.
                if (data != null && data.getData() != null) {
                    Uri mImageCaptureUri = data.getData();
                    // 判断照相机是否存储图片,当没有存储图片的时候,intent 或其 data 为 null;
                    if (mImageCaptureUri != null) {
                        if (cropImage.equals("1")) {
                            cropImageUri(mImageCaptureUri, 128, 128, Constants.REQUEST_CODE_CROP_IMAGE);
                            return;
                        }else imagePath = getRealPathFromUri(mImageCaptureUri);
                    }
                } else imagePath = imageCacheUri.getPath();

                if (imagePath != null) {
                    final File imageFile = new File(imagePath);
                    final String finalImagePath = imagePath;

                    String rootPath = SDK.obtainCurrentApp().obtainAppTempPath();
                    File dir = new File(rootPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    final LoadingDialog mDialog = CustomDialog.loading(currentWindow, "处理中..", 1);
                    // Decoding and Base64 encoding run on a new thread. The source file is deleted
                    // afterwards, and the JS call and dialog close are posted back to mHandler.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final String base64 = bitmapToBase64(finalImagePath);

                            imageFile.delete();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // base64 already carries its "data:image/jpg;base64," header
                                    // from bitmapToBase64.
                                    currentWebView.loadUrl("javascript:" + jsCallbackFunction + "('" + capturePicturePath + "','" + base64 + "')");
                                    mDialog.cancel();
                                }
                            });

                        }
                    }).start();
                }

            } else if (requestCode == Constants.REQUEST_CODE_PICK_LOCATION) {
                String name = data.getStringExtra("name");
                String address = data.getStringExtra("address");
                // A name with any non-space character replaces the address. For name " " and
                // address "X St" the result is "X St". If both are blank, the fallback text is
                // sent.
                if (!name.replaceAll(" ", "").isEmpty()) address = name;
                if (address.replaceAll(" ", "").isEmpty()) address = "暂无有效位置";
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "(" + JSONObject.quote(address) + ")");

            } else if (requestCode == Constants.REQUEST_CODE_PICK_USERS) {
                String result = data.getStringExtra("result");
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "(" + JSONObject.quote(result) + ")");
            } else if (requestCode == Constants.REQUEST_CODE_SDK_WEBVIEW_DEFAULT) {
                String result = data.getStringExtra("result");
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "(" + JSONObject.quote(result) + ")");

            } else if (requestCode == Constants.REQUEST_CODE_CROP_IMAGE) {

            } else if (requestCode == Constants.REQUEST_CODE_PICK_FILE) {
                // If the Intent is missing, no JS callback is made.
                if (data == null) { // 未选中文件

                } else { // 有数据返回
                    JSONArray files = new JSONArray();
                    try {
                        // Each path becomes {name, path, size}, with size in readable form. The
                        // array's text form is written directly as a JS array literal. A
                        // JSONException stops the loop and sends the entries built so far.
                        for (String path : data.getStringArrayListExtra(FilePickerActivity.RESULT_FILE_PATHS)) {
                            File file = new File(path);
                            files.put(new JSONObject().put("name", file.getName()).put("path", path)
                                    .put("size", FileUtils.getReadableFileSize(file.length())));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "(" + files + ")");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Of the cancelled requests, only signing reports back, with '-1'. Other cancelled
            // pickers never call their callback.
            if (requestCode == Constants.REQUEST_CODE_PICK_SIGN) {
                currentWebView.loadUrl("javascript:" + this.jsCallbackFunction + "('-1')");
            }
        }
    }

    private String bitmapToBase64(String imagePath) {

        // The bytes come from BitmapTools.readSmallBitmap. The JPEG data-URI header is added so
        // callers can pass the string straight to JS.
        byte[] bytes = BitmapTools.readSmallBitmap(imagePath);

        return "data:image/jpg;base64," + BitmapTools.bytesToBase64(bytes);
    }

    @Override
    public IUiPlus ui() {
        // A new UiPlusImpl is created for the same host activity on every call.
        return new UiPlusImpl(currentWindow);
    }


    @Override
    @JavascriptInterface
    public void signPicker(String callback) {
        jsCallbackFunction = callback;
        Intent intent = new Intent(currentWindow, SignActivity.class);
        currentWindow.startActivityForResult(intent, Constants.REQUEST_CODE_PICK_SIGN);
    }

    @Override
    @JavascriptInterface
    public void imageCropper(String[] args) {
        // args are ordered callback, image path, is_circle ("1" for a circle), x ratio, y ratio,
        // all passed to the crop activity as strings.
        jsCallbackFunction = args[0];

        Intent intent = new Intent(currentWindow, ImageCropActivity.class);
        intent.putExtra("path", args[1]);
        intent.putExtra("is_circle", args[2]);// 是否圆形裁剪 1为圆形
        intent.putExtra("x_ratio", args[3]);// 裁剪比例
        intent.putExtra("y_ratio", args[4]);
        currentWindow.startActivityForResult(intent, Constants.REQUEST_CODE_CROP_IMAGE);
    }


    /**
     * Reads the DATA column of the first row for the Uri, which for media images is the file path
     * on disk.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = currentWindow.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }
}
