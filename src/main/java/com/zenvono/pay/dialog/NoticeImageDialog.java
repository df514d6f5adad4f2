/*
 * Image notice dialog with only BaseDialog's setup; its content is added from outside.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

/**
 * 图片公告框：内容（dialog_activity）由公告管理器在图片加载后放入
 */
public class NoticeImageDialog extends BaseDialog {

    public NoticeImageDialog(Activity activity) {
        super(activity);
    }
}
