/*
 * Popup offering four ways to pass on one share message, built from a template with the app name
 * and the configured share URL: WeChat, QQ (main or HD app), SMS, or copying to the clipboard. The
 * constructor inflates the layout, wires every button to onClick and sizes the popup to the anchor
 * view; show places it over that anchor. The share apps are reached through explicit ACTION_SEND
 * intents whose target activity is found by querying the package manager.
 */
package com.zenvono.pay.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout weixinButton;
    private LinearLayout qqButton;
    private LinearLayout smsButton;
    private LinearLayout copyButton;
    private ImageView closeButton;
    private Context context;
    private String shareText;
    /**
     * Read once at class load; the template takes the app name first and then the share URL.
     */
    private static final String shareTextTemplate = SdkManager.getStringByName("af_share_text");
    private View contentView;      //popview的布局
    private View anchorView;

    @SuppressLint("InflateParams")
    public SharePopupWindow(Context context,View anchorView) {
        super(context);
        this.context=context;
        this.anchorView = anchorView;
        contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtil.getLayoutId(context,"ppw_sharesdk"), null);
        weixinButton=(LinearLayout)contentView.findViewById(ResourceUtil.getId(context, "ll_weixin"));
        qqButton=(LinearLayout)contentView.findViewById(ResourceUtil.getId(context, "ll_qq"));
        smsButton=(LinearLayout)contentView.findViewById(ResourceUtil.getId(context, "ll_dx"));
        copyButton=(LinearLayout)contentView.findViewById(ResourceUtil.getId(context, "ll_copy"));
        closeButton=(ImageView)contentView.findViewById(ResourceUtil.getId(context,"iv_close"));
        closeButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        //将布局放入popupwindow
        setContentView(contentView);
        // Copies the anchor's size at construction time, so the anchor should already be laid out.
        setWidth(this.anchorView.getWidth());
        setHeight(this.anchorView.getHeight());

        // Disabling clipping lets the popup be placed partly outside the screen bounds.
        setClippingEnabled(false);

        shareText = String.format(shareTextTemplate,getApplicationName(context), SdkConfig.getShareUrl());

        //设置弹出后 外面不可获取焦点
        setFocusable(true);
        setBackgroundDrawable(this.context.getResources().getDrawable(ResourceUtil.getDrawableId(this.context, "bg_ppw_share")));

        // Consumes every touch; an ACTION_UP above the top of pop_layout closes the popup. With
        // pop_layout's top at 600px, releasing at y=300 dismisses and releasing at y=700 does
        // nothing.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = contentView.findViewById(ResourceUtil.getId(SharePopupWindow.this.context, "pop_layout"));
                int height = view.getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Each button maps to one action; only close dismisses, and the share actions leave the popup
     * open.
     */
    @Override
    public void onClick(View view) {
        if(smsButton==view){
            sendSms();
        }else if (weixinButton==view) {
            shareToWechat();
        }else if (qqButton==view) {
            shareToQq();
        }else if(copyButton==view){
            copyShareText();
        }else if (closeButton==view) {
            dismiss();
        }
    }

    /**
     * First finds WeChat's send target by package; if none is installed the user is told and
     * nothing is sent. Otherwise the first match's activity gets the share text, and
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    void shareToWechat(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.setPackage("com.tencent.mm");
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if(null==resolveInfos||resolveInfos.isEmpty()){
            Toast.makeText(context, SdkManager.getStringByName("af_not_find_wechart"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName("com.tencent.mm", resolveInfos.get(0).activityInfo.name);
        i.setComponent(componentName);
        i.setType("text/*");
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Tries the main QQ package first and the HD package only if the main one has no send target;
     * the first matching activity of whichever is found receives the text, and a toast is shown
     * when neither is installed.
     */
    void shareToQq(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.setPackage("com.tencent.mobileqq");
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/*");

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if(null!=resolveInfos&&!resolveInfos.isEmpty()){
            String packageName = "com.tencent.mobileqq";
            ComponentName componentName = new ComponentName(packageName, resolveInfos.get(0).activityInfo.name);
            shareToComponent(componentName);
            return;
        }
        else{
            shareIntent.setPackage("com.tencent.minihd.qq");
            resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
            if(null==resolveInfos||resolveInfos.isEmpty()){
            	Toast.makeText(context, SdkManager.getStringByName("af_not_find_qq"), Toast.LENGTH_SHORT).show();
                return;
            }
            String packageName = "com.tencent.minihd.qq";
            ComponentName componentName = new ComponentName(packageName, resolveInfos.get(0).activityInfo.name);
            shareToComponent(componentName);
            return;
        }
    }

    /**
     * Sends the share text as plain text to exactly that component, in a new task.
     */
    void shareToComponent(ComponentName componentName){
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setComponent(componentName);
        i.setType("text/*");
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    void copyShareText(){
        AppUtil.copyToClipboard(shareText, context);
        Toast.makeText(context, SdkManager.getStringByName("af_copy2"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the default messaging app with an empty sms: recipient and the text prefilled through
     * the sms_body extra; if no app can handle it, a toast is shown instead.
     */
    void sendSms(){
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_SENDTO);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        smsIntent.putExtra("sms_body", shareText);
        smsIntent.setData(Uri.parse("sms:"));
        try {
            context.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, SdkManager.getStringByName("af_not_find_sms"), Toast.LENGTH_SHORT).show();
        }
    }

    public void show(View parent){
        LogUtil.e("ddd", anchorView.getBottom()+"bottom");
        // Display height minus the anchor's bottom coordinate in its parent; with BOTTOM gravity
        // this raises the popup by that amount. For a 1920px display and a bottom of 1800, yOffset
        // is 120.
        int yOffset = context.getResources().getDisplayMetrics().heightPixels-anchorView.getBottom();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
    }

    /**
     * Returns the first WeChat send target, so at least one must exist; it uses the context passed
     * in, not the field.
     */
    public ResolveInfo getShareApps(Context context){
        Intent intent=new Intent(Intent.ACTION_SEND, null);
        intent.setPackage("com.tencent.mm");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/*");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);


        return infos.get(0);
    }

    /**
     * @return 当前应用的名称，获取失败时返回空字符串
     */
    public String getApplicationName(Context context) {
        // Called from the constructor to fill the share template's first slot.
        String appName="";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            appName = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(
                    context.getPackageName(), 0));
        } catch (Exception e) {
        }
        return appName;
    }

}
