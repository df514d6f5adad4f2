/*
 * Builds one ACTION_SEND intent from the intent data and the topic extra, then finishes in every
 * case. http and https links go as plain text; other URIs go as a stream whose MIME type comes
 * from the content resolver or the file extension, and file-scheme images are first copied into
 * the media store to get a content URI. The intent targets the Facebook app when it is installed,
 * otherwise a chooser.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.LogUtil;

import java.io.FileNotFoundException;

/**
 * 透明界面：把SdkManager传入的链接、视频或图片(intent data，文字为extra topic)分享到Facebook，然后关闭
 */
public class FacebookShareActivity extends Activity {

    private static final String TAG = "FacebookShareActivity";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String topic = getIntent().getStringExtra("topic");
        Intent share = new Intent(Intent.ACTION_SEND);
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // 链接分享，topic作为引用文字
            share.setType("text/plain");
            // Example: topic "Hi" and link L give "Hi\nL"; an empty topic sends the link alone.
            share.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(topic) ? uri.toString() : topic + "\n" + uri);
        } else if (uri != null) {
            String type = getContentResolver().getType(uri);
            if (type == null) {
                // The extension is consulted only when the resolver has no type, so a name ending
                // in .mp4 maps to video/mp4.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            }
            if ("file".equals(scheme)) {
                // file:// 不能交给其他应用，先存入媒体库换成 content://
                uri = toContentUri(uri, type);
            }
            share.setType(type == null ? "video/*" : type);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(topic)) {
                share.putExtra(Intent.EXTRA_TEXT, topic);
            }
            // Lets the receiving app read the shared content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            LogUtil.e(TAG, "没有可分享的内容");
            finish();
            return;
        }
        try {
            if (AppLauncher.isAppInstalled(this, FACEBOOK_PACKAGE)) {
                share.setPackage(FACEBOOK_PACKAGE);
                startActivity(share);
            } else {
                // A null chooser title leaves the platform's default title.
                startActivity(Intent.createChooser(share, null));
            }
        } catch (ActivityNotFoundException e) {
            // When nothing can handle the intent the error is only logged, and finish still runs
            // below.
            LogUtil.e(TAG, "没有可以分享的应用", e);
        }
        finish();
    }

    private Uri toContentUri(Uri fileUri, String type) {
        // Only images are copied; other file URIs, such as videos, are returned unchanged.
        if (type == null || !type.startsWith("image/")) {
            return fileUri;
        }
        try {
            // insertImage copies the file into the media store with the last path segment as its
            // title and returns a content URI string, or null, in which case the file URI is kept.
            String saved = MediaStore.Images.Media.insertImage(getContentResolver(), fileUri.getPath(), fileUri.getLastPathSegment(), null);
            return saved == null ? fileUri : Uri.parse(saved);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "图片保存失败", e);
            return fileUri;
        }
    }
}
