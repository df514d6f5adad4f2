/*
 * Reads and writes single values in the private SharedPreferences file named config, so every
 * method here shares one store keyed by name. Writes use commit, which saves synchronously on the
 * calling thread before returning, and its success result is not passed back.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvono.pay.SdkManager;

public class SharedPrefsHelper {

    /**
     * 用SharedPreferences保存String类型的数据到本地
     */
    public static void putString(Context context, String name, String value) {
        context.getSharedPreferences("config",
                Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /**
     * 用SharedPreferences保存int类型的数据到本地
     */
    public static SharedPreferences putInt(Context context, String name, int value) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        sp.edit().putInt(name, value).commit();
        // Returned so the caller can read back from the same file without opening it again.
        return sp;
    }

    /**
     * 取出本地保存的String类型的数据
     */
    public static String getString(Context context, String name,
                                   String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        return sp.getString(name, defaultValue);
    }

    /**
     * 取出本地保存的int类型的数据
     */
    public static int getInt(Context context, String name,
                             int defaultValue) {
        // Only getInt accepts a null context, falling back to the SDK-wide context from
        // SdkManager; the other methods call the given context directly.
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences(
                    "config", Context.MODE_PRIVATE);
            return sp.getInt(name, defaultValue);
        } else {
            SharedPreferences sp = SdkManager.getContext().getSharedPreferences(
                    "config", Context.MODE_PRIVATE);
            return sp.getInt(name, defaultValue);
        }
    }

    /**
     * 取出本地保存的Boolean类型的数据
     */
    public static Boolean getBoolean(Context context, String name,
                                     boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        // Auto-boxed into a Boolean, so the result here is never null.
        return sp.getBoolean(name, defaultValue);
    }
}
