/*
 * Base dialog with no title and a transparent window background. A static list records every
 * dialog that is showing, so dismissAll can close them all at once. show adds a dialog to the list
 * and dismiss removes it. hide leaves it listed, so dismissAll also closes hidden dialogs.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框基类：无标题、透明背景，记录显示中的对话框以便统一关闭
 */
public class BaseDialog extends Dialog {
    /** 正在显示的对话框 */
    private static final List<BaseDialog> sShowingDialogs = new ArrayList<BaseDialog>();

    public BaseDialog(Context context) {
        super(context);
        // The no-title feature must be requested before any content is set, which is why it is
        // done in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 关闭所有显示中的对话框 */
    public static void dismissAll() {
        // The loop runs over a copy because each dismiss removes itself from the list. Iterating
        // the list itself would throw a ConcurrentModificationException.
        for (BaseDialog dialog : new ArrayList<BaseDialog>(sShowingDialogs)) {
            dialog.dismiss();
        }
        sShowingDialogs.clear();
    }

    @Override
    public void show() {
        super.show();
        // The check keeps a dialog listed only once, even when it is shown again after hide.
        if (!sShowingDialogs.contains(this)) {
            sShowingDialogs.add(this);
        }
    }

    @Override
    public void dismiss() {
        sShowingDialogs.remove(this);
        super.dismiss();
    }

    public String getString(String name) {
        return ResourceUtil.getString(getContext(), name);
    }

    public String getLogTag() {
        // The simple class name serves as the log tag, so each subclass logs under its own name.
        return getClass().getSimpleName();
    }

    /** 隐藏布局中的某个控件（onCreate 之后调用） */
    protected void hideView(String idName) {
        View view = findViewById(ResourceUtil.getId(getContext(), idName));
        // findViewById returns null before the content is set or when the id is absent. In that
        // case nothing happens.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
