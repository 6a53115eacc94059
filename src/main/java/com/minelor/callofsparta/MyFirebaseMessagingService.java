/*
 * Turns incoming Firebase data messages into system notifications and passes new registration
 * tokens to the running game activity. A message's "message" entry goes from onMessageReceived
 * through the foreground check to generateNotification, which decodes it and posts a notification
 * that reopens AppActivity when tapped. A static counter shared by all notifications gives each
 * one its own id. Both callbacks catch and print any exception instead of letting it leave the
 * service.
 */
package com.minelor.callofsparta;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.cpp_empty_test.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Incremented once per posted notification so a new one never replaces an earlier one; being
     * static, it starts at 0 again in each new process.
     */
    private static int m_id = 0;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            // If the payload has no "message" key this is null, and generateNotification's
            // getBytes call then throws a NullPointerException that the catch below prints.
            String notiMessage = remoteMessage.getData().get("message");
            Log.d(TAG, "Message Notification Body: " + notiMessage);
            try {

                // The notification is posted only while the game is not in the foreground. While
                // the game is in front, the message is only logged.
                if(isApplicationBroughtToBackground(this)){
                    generateNotification(this, notiMessage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            Log.d(TAG, "Refreshed token: " + token);
            sendRegistrationToServer(token);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    // The message text arrives Base64-encoded.
    private static void generateNotification (Context context, String str)
    {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException, which ends in
        // the caller's catch; the decoded bytes become a String in the platform's default charset.
        str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
        final NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, AppActivity.class);
        // An existing AppActivity at the top of the task is reused and receives the intent, rather
        // than a second copy being stacked on it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification.Builder builder = null;
        // From Android 8.0 a notification needs a channel; creating the "Spartan" channel again on
        // later calls keeps using the same channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel("Spartan", "Spartan", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "Spartan");
        }
        else
        {
            builder = new Notification.Builder(context);
        }

        // Tapping opens AppActivity through the pending intent and, with auto-cancel, removes the
        // notification.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(when)
                .setContentText(str)
                .setSmallIcon(icon)
                .setContentIntent(PendingIntent.getActivity(context,0,notificationIntent,0))
                .setAutoCancel(true)
                .build();

        // Post-increment: the first notification gets id 0, the next id 1, and so on.
        mNotificationManager.notify(m_id++, builder.build());

    }

    /**
     * The app's own process is asked for its importance (from Android 5.0 the running-task list
     * holds only the app's own tasks). Anything but foreground counts as background.
     */
    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills the passed object with this process's state, including the importance tested
        // below.
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private void sendRegistrationToServer(String token)
    {
        // If no activity instance has been stored in this static field yet, the
        // NullPointerException here ends in onNewToken's catch.
        Cocos2dxActivity.s_activityInstance.setPushToken(token);
    }


}
