/*
 * Two EditText helpers: one switches editability together with both focus flags, and the other
 * turns a field into a masked password field.
 */
package com.zenvono.pay.utils;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class InputUtil {

    // 设置输入框是否可编辑
    public static void setInputEnabled(EditText editText, boolean enabled) {
        editText.setEnabled(enabled);
        // Disabling alone would leave the field focusable; clearing both focus flags also stops it
        // taking focus from keys or touch.
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
    }

    // 密码输入框：隐藏输入内容
    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
