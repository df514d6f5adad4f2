/*
 * Hosts a web page for login, payment or other SDK flows named in the launching Intent, and
 * bridges that page to native code. onCreateView builds and configures the WebView and registers a
 * JavaScript object named "sdk". onCreate, which uses that webView after super.onCreate, then
 * fetches the pay-result callback from ObjectStore and loads the page. Bridge calls for login and
 * payResult are checked against the origin of the Intent URL, using pageUrl as kept current by
 * onPageStarted, and hand results back through the main-thread messageHandler or runOnUiThread.
 * File uploads run from the chrome client's chooser callbacks through message 2 to a
 * camera/gallery dialog, then onActivityResult and deliverUploadResult.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.AppDirs;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ImageSaver;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ObjectStore;
import com.zenvono.pay.utils.PageNavigator;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.utils.ToastUtil;
import com.zenvono.pay.utils.WebViewUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    /**
     * Boolean extra: when true, the close icon finishes only this screen (see setupCloseButton).
     */
    public static final String FINISH_ONE = "finish_one";
    /**
     * Int extra used as the key under which ObjectStore holds the WebPayResult for this screen.
     */
    public static final String STORED_PAY_RESULT_OBJ = "store_pay_result_obj";
    /**
     * Boolean extra; when set, leaving the screen by back press does not report a pay cancel.
     */
    public static final String INVITE = "INVITE";
    public static final String HTML = "html";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String USER = "user";
    /**
     * Appended to the WebView's default user agent, followed by DeviceInfo.userAgentSuffix.
     */
    public static final String USER_AGENT = "/zenvono_mobile_android_sdk";
    /**
     * Message code for runNamedMethod; msg.obj carries the method name.
     */
    public static final int GO_FUNCTION = 0xff;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final String TAG = WebActivity.class.getSimpleName();
    WebView webView;
    /**
     * Pending callback from the older openFileChooser overloads; deliverUploadResult checks it
     * before uploadCallbacks and clears it after use.
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris.
     */
    ValueCallback<Uri[]> uploadCallbacks;
    /**
     * Reset on each showImagePicker call; used as the camera's output file and as the path
     * ImageSaver writes to.
     */
    String photoPath;
    AlertDialog imageDialog;
    private ProgressBar progressBar;
    /**
     * Read from SdkManager once, when the activity is constructed, and may be null.
     */
    ZenvoNoSDKListener loginListener = SdkManager.getInstance().getListener();
    private WebPayResult payResultCallback;
    private boolean inviteMode = false;
    ZenvoNoSDKListener payListener = SdkManager.getInstance().getListener();
    /**
     * Snapshot taken at construction; requestToken reads this field, so a login completed later on
     * this screen through setCurrentUser does not change it.
     */
    UserInfo currentUser = SdkManager.getInstance().getCurrentUser();
    // 当前主页面的地址：网页桥只回应与本界面打开的页面同源的页面
    private volatile String pageUrl;

    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_FUNCTION:
                    runNamedMethod(msg);
                    break;
                case 2:
                    showImagePicker();
                    break;
                // Sent by handleLoginData with the parsed user in the "user" bundle entry; this
                // closes all screens, restarts the SDK, logs the account event and notifies the
                // listener on the main thread.
                case 120:
                    Bundle bundle = msg.getData();
                    UserInfo user = (UserInfo) bundle.getSerializable("user");
                    if (user != null) {
                        finishAll();
                        SdkManager.getInstance().startSdk();
                        StatisticsUtil.logAccountEvent(user);
                        loginListener.onLoginSuccess(user.getUid(), user.getToken());
                        LogUtil.e("HttpUtil", "登录成功");
                    }
                    break;
            }
        }
    };

    // 关闭当前界面后，通过反射调用 msg.obj 指定的无参方法（如 go_charge）
    protected void runNamedMethod(Message msg) {
        try {
            // finish() runs first, so the activity is already finishing when the named method
            // runs. getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones. Any failure, such as a NoSuchMethodException, is printed and
            // swallowed.
            finish();
            String methodName = (String) msg.obj;
            Class<?> clazz = getClass();
            Method m = clazz.getDeclaredMethod(methodName);
            m.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluated once, when the activity is constructed; showImagePicker does not query the storage
     * state again.
     */
    boolean sdCardMounted = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras bundle must be present.
        int key = getIntent().getExtras().getInt(STORED_PAY_RESULT_OBJ);
        inviteMode = getIntent().getExtras().getBoolean(INVITE);
        payResultCallback = (WebPayResult) ObjectStore.get(key);
        setContainerBackgroundWhite();
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Seeds pageUrl with the opened URL so isOwnPage holds before the first onPageStarted
        // arrives.
        pageUrl = getIntent().getStringExtra(URL);
        WebViewUtil.prepare(this, webView);
        WebViewUtil.load(this, webView);
        setupCloseButton();
    }

    private void setupCloseButton() {
        // With the flag absent or false, this leaves the close icon's listener untouched.
        if (getIntent().getBooleanExtra(FINISH_ONE, false)) {
            getIvClose().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Called from the login bridge method, so it runs off the main thread. On success it stores
     * the user in SdkManager and UserDao, then posts message 120 so the listener is called on the
     * main thread. A null parse reports failure directly on the calling thread.
     */
    private void handleLoginData(String json) {
        UserInfo userInfo = UserInfo.fromJson(json);
        if (userInfo != null) {
            SdkManager.getInstance().setCurrentUser(userInfo);
            UserDao.getInstance(getActivity()).saveUser(userInfo);
            if (loginListener != null) {
                Message message = new Message();
                message.what = 120;
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", userInfo);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        } else {
            LogUtil.e(TAG, "登录失败");
            if (loginListener != null) {
                // The failure text is "user:json" followed by the string resource looked up by
                // that name.
                loginListener.onLoginFailure("user:json" + SdkManager.getStringByName("af_parse_exception"));
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView() {
        // The layout and view ids are resolved by name, not through R constants.
        View v = inflateViewByXML("activity_webview");
        progressBar = (ProgressBar) findViewByName(v, "progressBar_top");
        webView = (WebView) findViewByName(v, "webView");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The app cache is kept under AppDirs.cacheDir.
        webView.getSettings().setAppCachePath(AppDirs.cacheDir.getPath());
        webView.getSettings().setCacheMode(
                android.webkit.WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // The result is the default user agent plus "/zenvono_mobile_android_sdk" plus the device
        // suffix, which lets pages tell they run inside this SDK.
        webView.getSettings().setUserAgentString(
                userAgent + USER_AGENT + DeviceInfo.userAgentSuffix);
        LogUtil.e(TAG, "当前浏览器的ua：" + userAgent + USER_AGENT + DeviceInfo.userAgentSuffix);
        // Each call creates a new object, so the instance checked here is not the one registered.
        // A subclass can override it to return null and skip registration.
        if (getJsCallJavaInterface() != null) {
            // Page scripts reach the bridge methods as window.sdk.
            webView.addJavascriptInterface(getJsCallJavaInterface(), "sdk");
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not fetched in-app; the URL is handed to whatever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        setupWebClients();
        return v;
    }

    private void setupWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            // Stores the callback and posts message 2 so the picker dialog is built on the main
            // thread; acceptType is not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e(getTag(), "openFileChooser1");
                uploadCallback = uploadMsg;
                messageHandler.sendEmptyMessage(2);
                Log.e(getTag(), "openFileChooser1");
            }

            // Delegates to the two-argument overload with an empty accept type.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooser(uploadFile, "");
                Log.e(getTag(), "openFileChooser2");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType, String capture) {
                // The capture hint is ignored as well.
                openFileChooser(uploadFile, acceptType);
                Log.e(getTag(), "openFileChooser3");
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true takes ownership of the callback. It must later receive a value,
                // either from deliverUploadResult or from the dialog's dismiss listener.
                uploadCallbacks = filePathCallback;
                messageHandler.sendEmptyMessage(2);
                Log.e(getTag(), "openFileChooser4");
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.e(TAG, "当前加载进度10:" + newProgress);
                // At 100 the bar is hidden; otherwise it is shown again if hidden and set to the
                // new value.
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
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.e(TAG, "该网页的标题：" + title);
                // The page title is used only when no title came in the Intent and the page title
                // is non-empty.
                if (TextUtils.isEmpty(getIntent().getStringExtra(TITLE))
                        && !TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                LogUtil.e(TAG, "onJsConfirm:" + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                LogUtil.e(TAG, "onJsAlert:" + message);
                ToastUtil.show(WebActivity.this, message);
                // Returning false after the toast leaves the alert to the WebView's default
                // handling.
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(TAG, "加载的url----》》" + url);
                // Only http and https stay inside the WebView; any other scheme, for example tel:
                // or mailto:, goes to an external app, and the load is then reported as handled.
                boolean override = true;
                String scheme = Uri.parse(url).getScheme();
                switch (scheme) {
                    case "http":
                    case "https":
                        override = false;
                        break;
                    default:
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            // A failure to start the external app is printed, and the URL is still
                            // treated as handled.
                            e.printStackTrace();
                        }
                        break;
                }
                return override;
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
                // Hides the bar 500 ms later, on messageHandler.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e(TAG, "页面加载开始:" + url);
                // pageUrl is volatile because bridge methods read it off the main thread.
                pageUrl = url;
            }

        });
    }

    @Override
    public void onBackPressed() {
        // This checks the URL from the Intent, not the current page, for the SdkConfig login URL;
        // in that case back press leaves at once.
        String url = getIntent().getStringExtra(URL);
        boolean isQQLogin = url.contains(SdkConfig.getQqLoginUrl());
        if (isQQLogin) {
            super.onBackPressed();
        } else {
            // Otherwise back press first walks back through the page history.
            if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (!inviteMode) {
                    // 网页没有回传结果就返回（回传后界面已关闭）：告诉支付方取消
                    if (payListener != null) {
                        LogUtil.e(TAG, "web 支付取消2");
                        payListener.onPayCancel();
                    }
                }
                super.onBackPressed();
            }
        }
    }

    // 当前页面与本界面打开的页面同源（协议、主机和端口相同）
    private boolean isOwnPage() {
        Uri opened = Uri.parse(String.valueOf(getIntent().getStringExtra(URL)));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        return TextUtils.equals(opened.getScheme(), page.getScheme())
                && TextUtils.equals(opened.getAuthority(), page.getAuthority());
    }

    public JSCallJavaInterface getJsCallJavaInterface() {
        return new MyJavaScript();
    }

    public interface JSCallJavaInterface {

    }

    private class MyJavaScript implements JSCallJavaInterface {
        @JavascriptInterface
        public void download(String url) {
            LogUtil.e(getTag(), "下载地址为" + url);
            AppUtil.openInBrowser(WebActivity.this, url);
        }

        @JavascriptInterface
        public void login(String result) {
            LogUtil.e(TAG, "第三方登录返回的字符串：" + result);
            // Calls from a page outside the opened origin are ignored.
            if (!isOwnPage()) {
                return;
            }
            try {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    String data = jsonObject.getString("data");
                    if (code == 1) {
                        try {
                            handleLoginData(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Retries once. A second non-JSON exception goes to the outer catch
                            // and is printed there.
                            handleLoginData(data);
                        }
                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(getTag(), e.getMessage().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void payResult(final boolean isSuccessful, final String msg, final String data) {
            if (!isOwnPage()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(TAG, "payResult" + data);
                    LogUtil.e(TAG, "msg" + msg);
                    LogUtil.e(TAG, "isSuccessful" + isSuccessful);
                    if (payResultCallback != null) {
                        LogUtil.e(TAG, "支付结果回传");
                        payResultCallback.onPayResult(isSuccessful, msg, data);
                    }
                    finish();
                }
            });
        }

        @JavascriptInterface
        public String requestToken() {
            // Returns "" both when there is no user and when the page is off-origin, so the page
            // cannot tell these cases apart.
            return currentUser == null || !isOwnPage() ? "" : currentUser.getToken();
        }

        @JavascriptInterface
        public String getGameId() {
            // Returns the app id held in HttpUtil.
            return HttpUtil.appId;
        }

    }


    @Override
    public String getAnfanTitle() {
        // The title is compared with the strings getString returns for those names. A match on the
        // agreement title hides the back-to-game control; a match on the recommend title blanks
        // the title.
        String title = getIntent().getStringExtra(TITLE);
        if (getString("user_agreement_title").equals(title)) {
            setAnfanBackGameVisibility(false);
        } else if (getString("user_recommend").equals(title)) {
            title = "";
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(getTag(), "onResume");
    }

    protected void showImagePicker() {
        if (!sdCardMounted) {
            ToastUtil.show(this, SdkManager.getStringByName("SDcard_no_exit"));
            return;
        }
        // Gives a new file name each time, such as imageDir/<current millis>.jpg.
        photoPath = AppDirs.imageDir.getPath() + "/"
                + System.currentTimeMillis() + ".jpg";
        // Item order matters: index 0 is the camera and 1 the gallery, matching the switch below.
        final String[] items = {SdkManager.getStringByName("af_open_camera"), SdkManager.getStringByName("af_select_gallery")};
        imageDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(SdkManager.getStringByName("af_upload_pic"))
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;

                            default:
                                break;
                        }

                    }
                }).create();
        // Dismissing without a choice sends null to the pending callback, which ends the WebView's
        // chooser request. openCamera and openGallery clear this listener first, so picking an
        // item, which also dismisses the dialog, does not cancel the upload before the result
        // arrives.
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @SuppressLint("NewApi")
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.e(TAG, "onDismiss");
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                }
                if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(null);
                }

            }
        });
        // The dialog is shown only while the activity is usable.
        if (activityIsAvailable()) {
            imageDialog.show();
        }

    }

    private void openCamera() {
        // The listener is cleared before the dialog dismisses, so the callback waits for
        // onActivityResult.
        imageDialog.setOnDismissListener(null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(photoPath);
        if (!file.exists()) {
            // Creates the image directory so the camera app can write to photoPath.
            file.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Request code 2 matches the camera branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void insertImageToMediaStore() {
        ContentValues values = new ContentValues();
        // Registers the captured file's path with MediaStore as a JPEG image.
        values.put(MediaStore.Images.Media.DATA, photoPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    private void openGallery() {
        imageDialog.setOnDismissListener(null);
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // Request code 3 matches the gallery branch of onActivityResult.
        startActivityForResult(i, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no pending callback, results are ignored.
        if (uploadCallback == null && uploadCallbacks == null)
            return;
        // Any other request code, or a result other than RESULT_OK, leaves result null, which
        // cancels the upload when it is delivered.
        Uri result = null;
        Bitmap bmp = null;
        if (requestCode == 2
                && resultCode == RESULT_OK) {
            insertImageToMediaStore();
            File temp = new File(photoPath);
            if (temp.exists()) {
                Uri photoUri = Uri.fromFile(temp);
                getActivity().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                photoUri));
                result = photoUri;
                LogUtil.e(getTag(), "result1:" + result);
                LogUtil.e(getTag(), "path1:" + photoPath);
                bmp = getBitmapFromUri(result, this);
            }
        } else if (requestCode == 3
                && resultCode == RESULT_OK) {

            if (data != null) {
                result = data.getData();
            }
            LogUtil.e(getTag(), "result2:" + result);
            // result may be null here; getBitmapFromUri then returns null.
            bmp = getBitmapFromUri(result, this);

        }
        // A decoded image, from the camera or the gallery, is written to photoPath and delivered
        // as that file's URI only after ImageSaver finishes. So a gallery pick reaches the page as
        // a copy, not as its original URI.
        if (bmp != null) {
            // 如果不为空存储到指定路径
            ImageSaver.save(this, photoPath, bmp,
                    new ImageSaver.ImageSaveCallback() {
                        @Override
                        public void onFinish() {
                            Uri result = Uri.fromFile(new File(
                                    photoPath));
                            LogUtil.e(getTag(), "result::" + result);
                            deliverUploadResult(result);
                        }
                    });
        } else
            deliverUploadResult(result);

    }

    /**
     * Each callback is cleared after use, so a later onActivityResult returns early. The array
     * form gets null for no file, or a one-element array.
     */
    private void deliverUploadResult(Uri result) {
        if (uploadCallback != null) {
            LogUtil.e(getTag(), "mUploadMessage:" + uploadCallback);
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (uploadCallbacks != null) {
            LogUtil.e(getTag(), "mUploadMessage_2:" + uploadCallbacks);
            Uri[] results = null;
            if (result != null) {
                results = new Uri[]{result};
            }
            uploadCallbacks.onReceiveValue(results);
            uploadCallbacks = null;
        }
    }

    /**
     * Any failure, including a null uri, is printed and yields null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        Bitmap bitmap = null;
        try {
            ContentResolver cr = context.getContentResolver();
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * One of the methods runNamedMethod can call by name through message 0xff.
     */
    public void go_charge() {
        PageNavigator.openRecharge(this);
    }

    public void go_message() {
        PageNavigator.openMessages(this);
    }

    public void go_coupon() {
        PageNavigator.openCards(this);
    }

    public void go_gift() {
        PageNavigator.openGiftBags(this);
    }

    public void go_finish() {
        // Ends the whole application process, not only this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The implementation reaches this screen through ObjectStore under the STORED_PAY_RESULT_OBJ
     * key.
     */
    public interface WebPayResult {
        void onPayResult(boolean isSuccessful, String msg, String data);
    }
}
