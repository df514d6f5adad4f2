/*
 * Helpers for WebViews on two screens. One path loads a URL taken from the launching Intent and
 * falls back to HTML. The other sends downloads to a browser and loads HTML from the Intent. Only
 * the cache setting, the download listener and the content are changed here.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页界面的加载。界面已在 onCreateView 里设好 WebViewClient/WebChromeClient，这里不替换它们。
 */
public class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    // WebActivity：无网络时优先用缓存
    public static void prepare(Activity activity, WebView webView) {
        if (!AppUtil.isNetworkAvailable(activity)) {
            // The cache mode is changed only when offline; when online, the WebView keeps whatever
            // mode it already had.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    // WebActivity：加载 intent 的 url，没有 url 时加载 html
    public static void load(Activity activity, WebView webView) {
        String url = activity.getIntent().getStringExtra("url");
        LogUtil.i(TAG, "加载url:" + url);
        // A missing or empty url extra falls through to loading the html extra.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadHtml(webView, activity.getIntent().getStringExtra("html"));
        }
    }

    // MessageDetailsActivity：网页里的下载交给浏览器
    public static void initWebView(final Activity activity, WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                AppUtil.openInBrowser(activity, url);
            }
        });
    }

    // MessageDetailsActivity：加载 intent 的 html 消息内容
    public static void initWebClient(Activity activity, WebView webView) {
        loadHtml(webView, activity.getIntent().getStringExtra("html"));
    }

    private static void loadHtml(WebView webView, String html) {
        // With a null base URL, relative links inside the HTML have no base to resolve against.
        // The content is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
