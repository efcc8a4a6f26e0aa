/*
 * Fullscreen dialog that loads one URL in a WebView and shows a progress dialog while each page
 * loads. The view type chooses the layout and is passed to GameJNI.closeUrl when the dialog closes
 * by back key, button or onStop. The back key first walks back through WebView history and closes
 * the dialog only when there is no page left to return to.
 */
package com.tencent.jaltalio.qqfive;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public class VWebDialog extends Dialog {

	private String mUrl;
	private ProgressDialog mProgress;
	private WebView mWebView;
	private int mViewType;
	/**
	 * Set once dismissWebView closes the dialog, so later back presses return early instead of
	 * notifying and dismissing again.
	 */
	private boolean mVWebDismissed = false;
	private Context context;

	private Button mButton;

	public class VWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissProgress();
		}

	}

	public VWebDialog(Context context, String url, int viewType) {
		super(context, true, new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mUrl = url;
		mViewType = viewType;
		this.context = context;
	}

	/**
	 * Does nothing when the progress dialog is not built yet or is already hidden, so page
	 * callbacks, back handling and onStop can all call it.
	 */
	private void dismissProgress() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}

	}

	private void dismissWebView(boolean goBackFirst) {
		if (true == mVWebDismissed) {
			return;
		}

		if (mWebView != null) {
			mWebView.stopLoading();
		}
		dismissProgress();

		if (mWebView != null) {
			// With goBackFirst true and history present, one page is popped and the dialog stays
			// open.
			if (mWebView.canGoBack() && goBackFirst) {
				mWebView.goBack();
			} else {
				mVWebDismissed = true;
				mWebView.clearCache(true);

				GameJNI.closeUrl(mViewType);
				dismiss();
			}
		}
	}

	private void initButton() {
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameJNI.closeUrl(mViewType);
				dismiss();
			}
		});
	}

	/**
	 * The size comes from display metrics alone, so a 1080x1920 screen yields {1080, 1920}.
	 */
	public static int[] getContentViewSize(Context context, View contentView) {
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	private void setUpWebView() {
		mWebView.clearCache(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new VWebViewClient());
		mWebView.loadUrl(mUrl);
		// The SDK string is parsed as an integer, so the workaround runs only for API levels 11
		// through 16, after loadUrl has already been called.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 10
				&& Integer.parseInt(android.os.Build.VERSION.SDK) < 17) {
			this.fixWebView(mWebView);
		}

	}

	/*
	 * 关闭系统webview的 searchBox
	 */
	public void fixWebView(View webView) {
		// Looks the method up by reflection and swallows any exception, which leaves the WebView
		// unchanged when the call fails.
		try {
			Method method = WebView.class.getMethod("removeJavascriptInterface",
					String.class);
			if (method != null) {
				method.invoke(webView, "searchBoxJavaBridge_");
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View root = null;
		// The context must be an Activity because it is cast to get the inflater. Type 0 uses the
		// user-protocol layout and any other value uses the general dialog layout.
		if (mViewType == 0) {
			root = ((Activity) context).getLayoutInflater().inflate(
					R.layout.gweb_user_protocol, null);			
		} else {
			root = ((Activity) context).getLayoutInflater().inflate(
					R.layout.gweb_dialog, null);
		}
		
		int[] size = getContentViewSize(context, root);
		addContentView(root, new RelativeLayout.LayoutParams(size[0], size[1]));

		// Built before setUpWebView, because loading the URL fires onPageStarted, which shows this
		// dialog.
		mProgress = new ProgressDialog(getContext());
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage("Loading...");
		mWebView = findViewById(R.id.gameWebview);
		mButton = findViewById(R.id.gameWebBtn);

		// 设置控件背景
		this.getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,
				0);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setUpWebView();
		initButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key so history navigation happens before any close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissWebView(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reports closure with the view type on every stop, whether or not the button or back key
		// already reported it.
		GameJNI.closeUrl(mViewType);
		dismissProgress();
	}
}
