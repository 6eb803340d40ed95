/*
 * Listener that receives the data map of a push while the app is in the foreground.
 */
package com.melsalia.sp.fcm;

import java.util.Map;

public interface OnPushReceived {

    void onPush(Map<String, String> data);
}
