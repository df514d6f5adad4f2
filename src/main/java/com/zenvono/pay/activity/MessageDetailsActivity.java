/*
 * Shows message content in a WebView and lets page links call back into the activity. onCreateView
 * inflates the layout and sets the title from the content_title extra. It also configures
 * JavaScript, storage and the user agent, exposes a bridge object under the name sdk, and installs
 * the clients through setupWebView. A link with the zy scheme becomes a handler message carrying
 * the text after its last slash. invokeMethod later resolves that text by reflection as a
 * no-argument method. mqqwpa links go to an external app, and other URLs load in the WebView.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ToastUtil;
import com.zenvono.pay.utils.WebViewUtil;

import java.lang.reflect.Method;

public class MessageDetailsActivity extends BaseActivity {
	public static final String TAG = MessageDetailsActivity.class
			.getSimpleName();
	WebView webView;
	private ProgressBar progressBar;
	public  TextView titleText;
	/**
	 * Only GO_FUNCTION messages are acted on. Posting them from shouldOverrideUrlLoading defers
	 * the reflective call to a later turn of the message queue.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WebActivity.GO_FUNCTION) {
				invokeMethod(msg);
			}
		}
	};

	/**
	 * The activity is finished before the lookup. getDeclaredMethod on the runtime class finds
	 * only a no-argument method declared directly on that class, not an inherited one. Lookup or
	 * invocation errors are printed and swallowed, but finish has already been called.
	 */
	protected void invokeMethod(android.os.Message msg) {
		try {
			this.finish();

			String methodName = (String) msg.obj;
			Method method = this.getClass().getDeclaredMethod(methodName);
			method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
		WebViewUtil.initWebView(this, webView);
		WebViewUtil.initWebClient(this, webView);

	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView() {
		View v = inflateViewByXML("activity_message_details");
		progressBar = (ProgressBar) findViewByName(v, "progressBar_top");
		webView = (WebView) findViewByName(v, "webView");
		titleText = (TextView)findViewByName(v, "tv_content_title");
		titleText.setText(getIntent().getStringExtra("content_title"));
		// 设置启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置android缓存策略
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置加载编码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置webview适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置可以使用localStorage
		webView.getSettings().setDomStorageEnabled(true);
		//设置UserAgent
		String ua = webView.getSettings().getUserAgentString();
		// Appends a fixed marker and DeviceInfo.sdkVersion to the WebView's default user agent
		// string.
		webView.getSettings().setUserAgentString(ua+"/zenvono_mobile_android_sdk"+DeviceInfo.sdkVersion);

		// Page JavaScript reaches the bridge through the global name sdk. createJsInterface is
		// overridable, and a subclass that returns null adds no bridge.
		if (createJsInterface() != null) {
			webView.addJavascriptInterface(createJsInterface(), "sdk");
		}
		setupWebView();
		return v;
	}

	private void setupWebView() {
		// This runs after the settings in onCreateView, so LOAD_NO_CACHE replaces the LOAD_DEFAULT
		// set there.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置客户端
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.e(TAG, "当前加载进度:" + newProgress);
				// The bar hides at 100 and reappears for any lower value. For example, a second
				// load reporting 10 shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				ToastUtil.show(MessageDetailsActivity.this,message);
				// Returning false leaves the WebView's default alert handling in place after the
				// toast.
				return false;
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e(TAG, "加载的url----》》"+ url);
				if (url.startsWith("zy://")) {
					progressBar.setVisibility(View.GONE);
					// 需要执行的方法名称
					String methodName = url.substring(url.lastIndexOf("/") + 1);
					android.os.Message message = android.os.Message.obtain();
					message.obj = methodName;
					message.what = WebActivity.GO_FUNCTION;
					handler.sendMessage(message);
					return true;
				} else if (url.startsWith("mqqwpa://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// If no app can open the link, the exception is printed and the URL still
					// counts as handled.
					try {
						startActivity(intent);
					} catch (Exception e) {
						// 本机没有能打开该链接的应用
						e.printStackTrace();
					}
					return true;
				} else {
					view.loadUrl(url);
					return false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				LogUtil.e(TAG, "页面加载失败");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(TAG, "页面加载完成");
				
				// The bar is hidden 500 ms after the page finishes. onPageLoaded is an empty hook
				// that subclasses can override.
				handler.postDelayed(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				}, 500);
				MessageDetailsActivity.this.onPageLoaded(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.e(TAG, "页面加载开始" + ":" + url);
			}

		});

	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first while the view is visible and has history.
		if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}

	}

	public JSCallJavaInterface createJsInterface() {
		return new MyJavaScript();
	}

	public interface JSCallJavaInterface {

	}

	protected void onPageLoaded(WebView view, String url) {

	}

	private class MyJavaScript implements JSCallJavaInterface {


		@JavascriptInterface
		public void download(String url) {
			// Opens the URL given by page script through AppUtil.openInBrowser.
			AppUtil.openInBrowser(MessageDetailsActivity.this, url);
		}

		@JavascriptInterface
		public void call(String phone) {

		}

	}

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_mag_detail");
	}

}
