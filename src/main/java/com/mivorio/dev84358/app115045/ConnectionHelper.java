package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active network connection is fast (Wi-Fi, Ethernet, WiMAX or a 3G-or-better
 * mobile network), which sets how often the audio service polls the title of a live stream.
 */
final class ConnectionHelper {
    private ConnectionHelper() {
    }

    /** False when there is no connected network or its state cannot be read. */
    @SuppressWarnings("deprecation")
    static boolean isFastConnection(Context context) {
        NetworkInfo info;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return false;
        }
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return false;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }
}
