package com.pelberen;

import DB.DBHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Hands FCM messages to the open screen as the local broadcast "pushNotification" (extras
 * "title", "message", "table_id") and keeps the registration token in the "ah_firebase" prefs
 * ("regId") and in DBHelper, then broadcasts "registrationComplete".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("firebase token", "" + token);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        pref.edit().putString("regId", token).apply();

        DBHelper dbhelper = new DBHelper(getApplicationContext());
        if (dbhelper.getFirebaseID() == null) {
            dbhelper.emptyFirebaseID(token);
        } else {
            dbhelper.updateFirebaseID(token);
        }
        dbhelper.close();

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            if (title == null) {
                title = notification.getTitle();
            }
            if (message == null) {
                message = notification.getBody();
            }
        }
        Log.e("push", title + " : " + message);

        // the receivers compare the title with matches(), so it must not be null
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("title", title == null ? "" : title);
        pushNotification.putExtra("message", message == null ? "" : message);
        pushNotification.putExtra("table_id", data.get("table_id"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        DBHelper dbhelper = new DBHelper(getApplicationContext());
        int count = 0;
        try {
            count = Integer.parseInt(dbhelper.getPushCount());
        } catch (NumberFormatException e) {
            // no count stored yet (null or empty)
        }
        dbhelper.updatePushCount(String.valueOf(count + 1));
        dbhelper.close();
    }
}
