/*
 * Looks up resource IDs by name and type inside the Context's own package. Most of the public
 * methods are aliases that end in the same identifier call with a fixed type. The string, inflate
 * and view helpers then use the resulting ID.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称查找资源：所有方法都经 getResources().getIdentifier(name, type, packageName)，找不到返回 0。
 */
public class ResourceUtil {

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return identifier(context, name, "string");
    }

    public static int getStringResourceId(Context context, String name) {
        return getStringId(context, name);
    }

    public static int stringId(Context context, String name) {
        return getStringId(context, name);
    }

    public static int arrayId(Context context, String name) {
        return identifier(context, name, "array");
    }

    public static int resourceId(Context context, String name) {
        return getId(context, name);
    }

    /**
     * 调用方既用它找 id（ll_main），也用它找图片（ico_mail）：先按 id 找，再按 drawable 找。
     */
    public static int getResourceId(Context context, String name) {
        // getIdentifier returns 0 for no match, so a name that exists both as an id and as a
        // drawable resolves to the id.
        int id = getId(context, name);
        return id != 0 ? id : getDrawableId(context, name);
    }

    public static String getString(Context context, String name) {
        // An unknown name gives ID 0, and Resources.getString rejects that with
        // Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, name));
    }

    public static View inflateLayout(Context context, String name) {
        // Inflating with a null parent means the root layout params from the XML are not applied
        // until the view is added to a parent.
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    public static View findView(Context context, View parent, String name) {
        return parent.findViewById(getId(context, name));
    }

    public static View findViewByName(Context context, View parent, String name) {
        return findView(context, parent, name);
    }
}
