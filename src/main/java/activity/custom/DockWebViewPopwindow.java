/*
 * Shows a web page in a full-screen transparent popup, with the web view docked to the top or
 * bottom depending on the dock argument. All setup happens in the constructor: it inflates the
 * layout for that side, sizes and configures the web view, and loads the URL. It also installs a
 * touch listener that dismisses the popup when a touch ends in the empty area beyond the web view.
 * The popup object is exposed to page JavaScript as EcmsPlus, and each finished page closes the
 * shared loading dialog.
 */
package activity.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cscc.android.wanr.R;

import dialog.CommonDialog;

public class DockWebViewPopwindow extends PopupWindow {
	private Context mContext;
	private View view;
	private WebView mWebView;

	public DockWebViewPopwindow(final Context context, String url, String mWidth, String mHeight, final String dock) {
		this.mContext = context;
		// Only "bottom" and "top" inflate a layout. Both layouts are searched for the id
		// floating_bottom_popwin, so each must contain a WebView with that id.
		if ("bottom".equals(dock)) {
			this.view = LayoutInflater.from(mContext).inflate(R.layout.floating_bottom_popwindow, null);
		}
		if ("top".equals(dock)) {
			this.view = LayoutInflater.from(mContext).inflate(R.layout.floating_top_popwindow, null);
		}
		mWebView = (WebView) view.findViewById(R.id.floating_bottom_popwin);
		ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
		// Same sizing rule as the dialog: a raw integer such as "400" becomes 400 pixels, and an
		// empty string keeps the layout's size.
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
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.addJavascriptInterface(this, "EcmsPlus");
		mWebView.loadUrl(url);
		this.setOutsideTouchable(true);
		this.view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release position with the web view's top offset inside the root.
				// For a bottom dock with the web view at top 800, a release at y 300 dismisses the
				// popup. For a top dock, a release below that offset dismisses it. Returning true
				// consumes every event reaching the root.
				int height = view.findViewById(R.id.floating_bottom_popwin).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dock.equals("bottom")) {
						if (y < height) {
							dismiss();
						}
					}
					if ("top".equals(dock)) {
						if (y > height) {
							dismiss();
						}
					}
				}
				return true;
			}
		});
		this.setContentView(view);
		// The popup fills the screen over a fully transparent background, so the area outside the
		// docked web view is the root view that receives the dismissing touches. Being focusable
		// lets the popup take key input.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);
		// The enter/exit animation style matches the dock side; other dock values keep the
		// default.
		if (dock.equals("bottom")) {
			this.setAnimationStyle(R.style.floating_bottom_popwin);
		}
		if ("top".equals(dock)) {
			this.setAnimationStyle(R.style.floating_top_popwin);
		}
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
			Toast.makeText(mContext, "network error", Toast.LENGTH_SHORT).show();
		}

	}
}
