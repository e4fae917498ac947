/*
 * Reports whether the device has a connected Wi-Fi or mobile network, read from the system
 * connectivity service; any other connected network type counts as unavailable.
 */
package com.braviren.trueyoga.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when a Wi-Fi or mobile data network is connected.
     */
    public static boolean availableWifiOr3G(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is null when nothing is connected, which the null check below turns
        // into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
