/*
 * Callback contract that reports either a received push token string or a failure.
 */
package com.melsalia.sp.fcm;

public interface FCMTokenInterface {

    void onTokenReceived(String fcmToken);

    void onFailure();
}
