// Stand-in for Firebase Instance ID (outside library): one token per install, a UUID kept in the
// application's SharedPreferences (in memory only while no application is running).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Application application = ActivityThread.currentApplication();
            if (application != null) {
                SharedPreferences prefs = application.getSharedPreferences("firebase_iid_stub", Context.MODE_PRIVATE);
                token = prefs.getString("token", token);
                prefs.edit().putString("token", token).apply();
            }
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
