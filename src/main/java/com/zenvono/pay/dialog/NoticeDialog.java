/*
 * Shows one text notice with a title, a body and a single confirm button. The content is inflated
 * and filled in the constructor and set as the dialog content in onCreate. The button cancels the
 * dialog instead of dismissing it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.entity.NoticeEntity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 文字公告框：关闭按钮以 cancel 结束，公告管理器据此显示下一条
 */
public class NoticeDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private View contentView;

    public NoticeDialog(Activity activity, NoticeEntity noticeEntity) {
        super(activity);
        this.activity = activity;
        // Inflating early lets the title and body be filled before the dialog is shown.
        contentView = ResourceUtil.inflateLayout(activity, "dialog_notice");
        TextView titleView = (TextView) ResourceUtil.findView(activity, contentView, "tv_notice_title");
        TextView contentText = (TextView) ResourceUtil.findView(activity, contentView, "tv_notice_content");
        titleView.setText(noticeEntity.getTitle());
        contentText.setText(noticeEntity.getContent());
        ResourceUtil.findView(activity, contentView, "anfan_btn_confirm").setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // The width is applied after setContentView so it acts on the window that holds the
        // content.
        AppUtil.setDialogWidth(activity, this);
    }

    @Override
    public void onClick(View v) {
        // cancel also runs dismiss, so the dialog leaves BaseDialog's showing list as well.
        cancel();
    }
}
