/*
 * Keeps a provider's location reported to the server while the app runs in the background. On
 * creation it starts the continuous location getter if fine location is already granted. Each
 * start command launches a chain of background tasks that, every ten seconds, checks device
 * location settings, permission and login, then posts the latest coordinates. Missing permission
 * raises a single notification until it is cleared, and a logout stops the service. Removing the
 * app's task schedules a restart about one second later.
 */
package com.melsalia.sp.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.Splash;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

public class BackgroundLocationService extends Service
{
    /**
     * Delay in milliseconds that each background run sleeps before checking anything: 10 * 1000 =
     * 10 seconds.
     */
    final int LOCATION_UPDATE_INTERVAL = 10 * 1000;
    private LocationUpdate locationUpdate;
    Context context;
    static final int NOTIFICATION_ID = 810;
    private static NotificationManager notificationManager;
    /**
     * Shared with the static clearNotification, which resets it; true while the permission
     * notification is posted, so repeated runs post it only once.
     */
    private static Boolean mIsNotificationShown = false;
    /**
     * Also set by LocationGetter.Start and cleared by LocationGetter.Stop; a run that finds it
     * false starts the getter and skips that run's post.
     */
    public static boolean mIsLocationGetterStarted = false;
    /**
     * volatile because doInBackground reads it on a worker thread while onStartCommand and
     * onDestroy write it on the main thread; false ends the task chain.
     */
    private volatile boolean mInProgress;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        if (ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Set before Start, so it stays true even when Start returns early because Play
            // Services is unavailable.
            mIsLocationGetterStarted = true;
            LocationGetter.Start(context);
        }
        mInProgress = false;
        locationUpdate = new LocationUpdate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // Resetting the flag lets a fresh start post the permission notification again.
        mIsNotificationShown = false;
        // Only the first start launches a chain. A later start while a chain runs stores a fresh,
        // unexecuted task in the field, and the running chain carries on because onPostExecute
        // builds its own next task.
        if (!mInProgress && locationUpdate != null) {
            locationUpdate.execute("");
            mInProgress = true;
            return START_STICKY;
        }
        locationUpdate = new LocationUpdate();
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        mInProgress = false;
        clearNotification();
        // Either permission, as the background task starts the getter with either.
        if (isLocationPermissionGranted(getApplicationContext())){
            LocationGetter.Stop(this);
        }
        super.onDestroy();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        clearNotification();
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        //Restart the service once it has been killed
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart fires about 1000 ms later or
        // at the next wake; FLAG_ONE_SHOT lets the PendingIntent be used once.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
    }

    /**
     * Each run sleeps, checks settings, permission and login, then posts once. onPostExecute
     * starts the next run, whatever this one returned, until the service is destroyed.
     */
    class LocationUpdate extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("Service Log","Service Logged");

            try {
                Thread.sleep(LOCATION_UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A service destroyed meanwhile neither starts location updates nor posts.
            if (!mInProgress) {
                return "";
            }

            if (!isLocationServicesAvailable(context)) {
                return "";
            }
            if (!isLocationPermissionGranted(context)) {
                showNotification("Grant Location Permission");
                return "";
            }
            // Permission is present again, so any earlier permission notification is removed.
            clearNotification();

            if (!mIsLocationGetterStarted) {
                mIsLocationGetterStarted = true;
                LocationGetter.Start(context);
                // Starting the getter ends this run without posting; the next run, ten seconds
                // later, reads the location.
                return "";
            }
            if (CommonData.getLoginData() == null) {
                // With no login data there is no token to send, so the service stops itself;
                // onDestroy then ends the chain and stops the getter.
                stopSelf();
                return "";
            }
            // Any exception from reading the location or calling the API is logged, and the run
            // still returns so the chain continues.
            try {
                LatLng latLng = LocationGetter.LastLocationLatLng(context);
                Log.e("Location Updated","Location update = "+latLng.toString());
                String authorization = "bearer " + CommonData.getLoginData().getData().getAccessToken();
                String language = CommonUtils.getLanguage();
                // A null language falls back to "EN".
                if (CommonUtils.getLanguage() == null) {
                    language = "EN";
                }
                Log.e("commonResponse","commonResponse = "+RestClient.getApiServicePojo().UpdatedSPLocation(language, authorization, latLng.latitude, latLng.longitude).toString());
            } catch (Exception e) {
                Log.e("Exception","Exception = "+e.toString());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared by onDestroy, so a destroyed service starts no further run.
            if (!mInProgress) {
                return;
            }
            locationUpdate = new LocationUpdate();
            locationUpdate.execute("");
        }
    }

    public static boolean isLocationServicesAvailable(Context context) {
        boolean isAvailable;
        // From KitKat on, availability comes from the location mode. Older devices give a list of
        // allowed providers, and any non-empty value counts as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // gps on or not
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                // If the setting is missing, the mode stays LOCATION_MODE_OFF and the result is
                // false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        int permissionCheck1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Either coarse or fine access is enough.
        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED || permissionCheck2 == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }


    public void showNotification(String Title) {
        Log.e("SHow notification = ", "showNotification");
        // Returns early while the notification is posted, so the ten-second loop does not post it
        // and alert again on each run.
        if (mIsNotificationShown) return;
        mIsNotificationShown = true;

        Intent notificationIntent = new Intent(this, Splash.class);
        // Tapping the notification opens the Splash activity, and auto-cancel removes it on tap.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Resources res = this.getResources();
        Notification notification = new NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Title))
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(Title)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void clearNotification() {
        mIsNotificationShown = false;
        // Only cancels when showNotification has stored a manager; the flag is reset either way.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        notificationManager = null;
    }

}
