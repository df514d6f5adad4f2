/*
 * Handles incoming Firebase push messages and token refreshes. For messages with a notification
 * payload, onMessageReceived takes a type and text first from the message extras and then from a
 * JSON string in the extras. It posts a system notification only when ActivityHolder holds no
 * activity, and shows an in-app dialog when the type is 1. showNotification builds a notification
 * that relaunches the host app, and showMessageDialog draws on the activity returned by
 * SdkManager. New tokens are handed to StatisticsUtil.
 */
package com.zenvono.pay.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.utils.ActivityHolder;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NotificationHelper;
import com.zenvono.pay.utils.StatisticsUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Messages without a notification payload get only the sender log line above.
        if (remoteMessage.getNotification() != null) {
            int type = 0;
            String msg = "";
            Intent intent = remoteMessage.toIntent();
            Bundle bundle = intent.getExtras();
            LogUtil.d("MyFirebaseMsgService", "data:" + bundle.getString("gcm.notification.data"));
            if (!TextUtils.isEmpty(bundle.getString("type")))
                type = Integer.parseInt(bundle.getString("type"));
            if (!TextUtils.isEmpty(bundle.getString("msg")))
                msg = bundle.getString("msg");
            // JSON in this extra takes priority over the plain type and msg extras. If parsing
            // fails partway, values read before the failure stay. For example, a valid type with a
            // missing msg keeps the new type and the earlier text.
            if (!TextUtils.isEmpty(bundle.getString("gcm.notification.data"))) {
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("gcm.notification.data"));
                    type = jsonObject.getInt("type");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A null result means no activity was registered or it has been garbage-collected, so
            // a system notification is shown instead.
            if (ActivityHolder.getInstance().getActivity() == null) {
                showNotification(remoteMessage.getNotification());
            }

            if (type == 1) {
                showMessageDialog(msg);
            }
            LogUtil.d("MyFirebaseMsgService", "From--type:-- " + type);
            LogUtil.d("MyFirebaseMsgService", "From--msg--: " + msg);
        }
    }

    private void showMessageDialog(final String message) {
        if (message == null) return;
        // The dialog must be built on the UI thread, so the work is posted to the current
        // activity. The activity is looked up again inside the runnable in case it changed before
        // the post runs.
        final Activity activity = SdkManager.getInstance().getCurrentActivity();

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity context = SdkManager.getInstance().getCurrentActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message).setCancelable(false)
                        .setPositiveButton(SdkManager.getStringByName("anfan_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

    private void showNotification(RemoteMessage.Notification message) {
        // The app's own launch intent with CLEAR_TOP brings its main activity forward. Request
        // code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent whose
        // extras are refreshed.
        Intent intent = SdkManager.getContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.
                getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper notificationHelper = new NotificationHelper(SdkManager.getContext());
        notificationHelper.showNotification(message.getTitle(),
                message.getBody(),
                pendingIntent);
    }

    @Override
    public void onNewToken(String token) {
        LogUtil.d("MyFirebaseMsgService", "Refreshed token: " + token);
        StatisticsUtil.fetchFirePushKey(getApplicationContext(), token);
    }


}
