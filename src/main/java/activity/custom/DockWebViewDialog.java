/*
 * Shows a web page inside a centred floating dialog whose web view can be given an explicit width
 * and height. The constructor only stores its arguments. onCreate inflates the layout, sizes the
 * web view in initView and then configures and loads it in getData. The dialog object is exposed
 * to page JavaScript as EcmsPlus, and each finished page closes the shared loading dialog from
 * CommonDialog.
 */
package activity.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cscc.android.wanr.R;

import dialog.CommonDialog;

public class DockWebViewDialog extends Dialog {
	private Context mContext;
	private WebView mWebView;
	private String url;
	private String mWidth;
	private String mHeight;

	public DockWebViewDialog(Context context, String path, String width, String height) {
		super(context, R.style.FloatingCentreDialog);
		this.mContext = context;
		this.url = path;
		this.mWidth = width;
		this.mHeight = height;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_floating_centre);
		this.initView();
		this.getData();
	}
	/**
	 * Turns JavaScript on and zoom off, and disables password and form-data saving. The client is
	 * set before loadUrl so events from the first page reach it.
	 */
	private void getData() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.addJavascriptInterface(this, "EcmsPlus");
		mWebView.loadUrl(url);
	}
	private void initView() {
		mWebView = (WebView) this.findViewById(R.id.floating_dialog_framelayout);
		ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
		// Sizes are parsed as raw integers in layout-parameter units (pixels); for example, "600"
		// gives 600 and "-1" equals MATCH_PARENT. An empty value keeps the layout's own size, and
		// a non-numeric value throws NumberFormatException.
		if(!TextUtils.isEmpty(mWidth)) {
			layoutParams.width = Integer.parseInt(mWidth);
		}
		if(!TextUtils.isEmpty(mHeight)){
			layoutParams.height = Integer.parseInt(mHeight);
		}
		if(!TextUtils.isEmpty(mWidth) && !TextUtils.isEmpty(mHeight)){
			layoutParams.width = Integer.parseInt(mWidth);
			layoutParams.height = Integer.parseInt(mHeight);
		}
		mWebView.setLayoutParams(layoutParams);
	}
	class CustomWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
			CommonDialog.closeLoadingDialog();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Load errors only show a short toast through the dialog's context.
			Toast.makeText(mContext, "network error", Toast.LENGTH_SHORT).show();
		}

	}
}
