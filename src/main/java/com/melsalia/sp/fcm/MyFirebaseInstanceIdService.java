/*
 * setCallback is the only entry point: it starts FirebaseMessaging's token task and turns its
 * outcome into one of two callback calls, storing the token in CommonData only on success. A
 * failure leaves any token already stored in CommonData untouched. The callback may be null, and a
 * successful token is still stored then.
 */
package com.melsalia.sp.fcm;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.Log;

/**
 * Fetches this installation's FCM registration token for whoever waits for it. The token is
 * stored with CommonData before the waiting callback hears of it, so the sign-in and sign-up calls
 * that read CommonData.getFCMToken() send the current one.
 */
public class MyFirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Asks Firebase for the token and answers the callback once: onTokenReceived with a non-empty
     * token, or onFailure when none could be had. The answer comes later, on the main thread.
     */
    public static void setCallback(final FCMTokenInterface callback) {
        Task<String> tokenTask;
        try {
            tokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (Exception e) {
            // Firebase not set up on this device: reported like any other missing token, and
            // later on the main looper like Firebase's own answers, so a caller that asks again
            // from onFailure does not recurse.
            Log.e(TAG, "FCM token request failed: " + e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A null callback is allowed; the failure is then only logged.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            return;
        }
        // The listener is added without an executor, so Firebase calls it on the main thread.
        tokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task gives null here, since calling getResult on a failed task would
                // throw.
                String token = task.isSuccessful() ? task.getResult() : null;
                // An empty string counts as no token, so this method never stores an empty token.
                if (token == null || token.isEmpty()) {
                    Log.e(TAG, "FCM token not available");
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                Log.d(TAG, "FCM token received");
                CommonData.updateFCMToken(token);
                if (callback != null) {
                    callback.onTokenReceived(token);
                }
            }
        });
    }
}
