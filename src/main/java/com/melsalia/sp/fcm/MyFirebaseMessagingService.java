/*
 * Receives push messages and routes each one to either a live listener or a system notification.
 * When the app is in the foreground and a listener has been registered through setCallback, only
 * that listener gets the message's data map. In every other case the stored notification count
 * goes up by one, the data map is saved, and a notification is posted that opens Splash. The
 * manager used to post it is kept in a static field, so clearNotification can later remove all of
 * this app's notifications.
 */
package com.melsalia.sp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.Splash;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.Foreground;
import com.melsalia.sp.utils.Log;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = "MyFMService";
    /**
     * Static and volatile, so a listener set from another thread is seen by the thread that
     * delivers messages. A null value means no listener is registered.
     */
    private static volatile OnPushReceived onPushReceived;
    /**
     * Assigned only in showNotification, so it stays null until the first notification has been
     * posted.
     */
    private static NotificationManager notificationManager;

    /**
     * Passing null unregisters the listener, and later pushes then become notifications.
     */
    public static void setCallback(OnPushReceived mOnPushReceived) {
        onPushReceived = mOnPushReceived;
    }

    /**
     * Does nothing until showNotification has run at least once in this process.
     */
    public static void clearNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        // In the foreground a registered callback handles the push; otherwise a notification is shown
        if (Foreground.get(getApplication()).isForeground()) {
            // In the foreground with no callback registered, execution falls through and a
            // notification is shown. The callback is read once, as the UI thread may clear it.
            OnPushReceived callback = onPushReceived;
            if (callback != null) {
                callback.onPush(remoteMessage.getData());
                return;
            }
        }
        // The count grows only for messages that no listener consumed. For example, a stored 2
        // becomes 3.
        CommonData.saveNotificationCount(CommonData.getNotificationCount() + 1);
        CommonData.savePushData(remoteMessage.getData());
        // The notification text is the data entry keyed "notificationMessage", not the message's
        // notification payload.
        showNotification(remoteMessage.getData().get("notificationMessage"));
    }

    public void showNotification(String msg) {
        Log.e("SHow notification = ", "showNotification");
        Intent mainIntent = new Intent(getApplicationContext(), Splash.class);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification starts Splash as a launcher intent in a new task.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        Resources res = getResources();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. On older versions this step is skipped and
        // the builder's channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_id_01";
            NotificationChannel channel = new NotificationChannel(channelId, "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The channel id must match the one created above, or the notification has no channel on
        // API 26 and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"my_channel_id_01");
        mBuilder.setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentIntent(resultPendingIntent)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{300});
        // Every post uses the fixed id 0, so a new notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(0, mBuilder.build());

    }
}
