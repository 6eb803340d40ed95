/*
 * Reacts to location-setting broadcasts. When location is switched on, it removes the "turn on
 * location" notification. When location is switched off, it posts that notification for logged-in,
 * admin-verified users, and tapping it opens the system location settings. Its notification ID
 * differs from the background service's, so the two notifications can be shown side by side.
 */
package com.melsalia.sp.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonData;

public class LocationProviderChangedReceiver extends BroadcastReceiver {
    /**
     * Being static, the manager stored when posting is shared with later receiver instances in the
     * same process.
     */
    private static NotificationManager notificationManager;
    int NOTIFICICATION_ID = 970;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing setting defaults to LOCATION_MODE_OFF, so it counts as disabled.
        boolean isLocationenabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        if (isLocationenabled) {
            // Taken here too, as a new process holds no manager from the post.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            clearNotification();
        } else {
            // Nothing is posted for users who are logged out or not admin-verified.
            if (CommonData.getLoginData() != null &&
                    CommonData.getLoginData().getData().getUserDetails().getAdminVerified()){
                showNotification(context,"Turn on location.");
            }
        }
    }

    public void clearNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICICATION_ID);
        }
        // Cleared after cancelling, so a second call does nothing until a new post or an enabled
        // broadcast stores a manager again.
        notificationManager = null;
    }


    public void showNotification(Context context,String Title) {
        // Tapping opens the system location settings screen, and auto-cancel removes the
        // notification on tap.
        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Resources res = context.getResources();
        Notification notification = new NotificationCompat.Builder(context)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Title))
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(Title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICICATION_ID, notification);
    }
}
