/*
 * Reports connectivity from the system's single active network as a one-off check with no
 * listener, so the answer can be stale by the time the caller acts on it.
 */
package com.melsalia.sp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device currently has a network connection.
 */
public class InternetConnection {

    private InternetConnection() {
    }

    /**
     * True when the active network is connected. No active network, or no connectivity service,
     * counts as offline. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connected means usable now; a network that is still connecting counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
