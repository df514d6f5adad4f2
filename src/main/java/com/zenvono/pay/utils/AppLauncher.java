/*
 * Checks whether another package is installed, and launches a package with a gift deep link
 * carried in query parameters.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.GiftEntity;

public class AppLauncher {
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package is absent. The exception is swallowed, which
        // leaves packageInfo null and the result false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void openAppWithGift(Context context, GiftEntity giftEntity, String packageName) {
        if (context != null) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK is needed to start an activity from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                // The data URI has no scheme or path, only a query like
                // ?type=10&gameid=&url=&giftid=<id>&collection_id=&collection_name=, in which only
                // giftid carries a value.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("type", "10");
                builder.appendQueryParameter("gameid", "");
                builder.appendQueryParameter("url", "");
                builder.appendQueryParameter("giftid", giftEntity.giftId);
                builder.appendQueryParameter("collection_id", "");
                builder.appendQueryParameter("collection_name", "");
                Uri giftURI = builder.build();
                intent.setData(giftURI);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(context, SdkManager.getStringByName("af_open_failed"));
                e.printStackTrace();
            }
        }


    }
}
