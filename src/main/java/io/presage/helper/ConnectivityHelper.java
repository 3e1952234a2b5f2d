/*
 * Static helpers over the system ConnectivityManager: getNetworkInfo reads the active network, and
 * isWifi classifies that same possibly null info.
 */
package io.presage.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /** The active network's info, null when there is none. */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        // The null check comes first, so having no active network counts as not Wi-Fi.
        return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
