/*
 * Classifies the active network as wifi, 2G, 3G or unknown from the connection type and the
 * telephony radio type. On 2G it also reads the mobile connection's extra info to tell cmwap from
 * cmnet. isCmwap builds on getNetwork2gType, which builds on getNetworkType. isConnected and
 * isWifi use the null-tolerant getActivieNetworkInfo instead.
 */
package com.welvolor.fishing.common.utils.helper.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ConnectivityManagerHelper {

    public static ConnectivityManager getConnectivityManager(Context context) {
        final Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return object instanceof ConnectivityManager ? (ConnectivityManager) object : null;
    }
    
    public static boolean isCmwap(Context context) {
        // True only on a 2G mobile connection whose extra info is cmwap.
        return "cmwap".equals(getNetwork2gType(context));
    }
    
    public static String getNetwork2gType(Context context) {
        // cmnet is the result for any non-2G network, a disconnected mobile link, other extra
        // info, or any exception thrown during the lookup.
        String type = "cmnet";
        if (getNetworkType(context).equals("2G")) {
            type = "cmnet";
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (info != null && info.isConnected()) {
                        // Compared case-insensitively, so CMWAP also counts.
                        String name = info.getExtraInfo();
                        if ("cmwap".equalsIgnoreCase(name)) {
                            type = "cmwap";
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        return type;
    }
    
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives unknown before any telephony lookup.
        if (netInfo == null) {
            return "unknown";
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityManagerHelper.NETWORK_STATUS_WIFI;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any active network other than wifi lands here and is classed by the telephony radio
        // type.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            // Every type not listed above, including newer ones such as LTE, is reported as 3G.
            default:
                return "3G";
        }
    }

    public static NetworkInfo getActivieNetworkInfo(Context context) {
        final ConnectivityManager manager = getConnectivityManager(context);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        final NetworkInfo info = getActivieNetworkInfo(context);
        return info != null ? info.isConnected() : false;
    }

    public static boolean isWifi(Context context) {
        final NetworkInfo info = getActivieNetworkInfo(context);
        // Type names are lowercased before comparing, so WIFI matches the constant.
        return info != null && NETWORK_STATUS_WIFI.equals(info.getTypeName().toLowerCase(Locale.CHINESE));
    }

    /**
     * This constant is both what getNetworkType returns for wifi and what isWifi compares against.
     */
    public static final String NETWORK_STATUS_WIFI = "wifi";

}
