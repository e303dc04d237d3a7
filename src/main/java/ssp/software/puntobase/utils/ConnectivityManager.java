/*
 * Reports whether the device has a connected active network; the class name shadows the
 * platform's, so the platform type is written out in full.
 */
package ssp.software.puntobase.utils;

import android.content.Context;
import android.net.NetworkInfo;

public class ConnectivityManager
{
    public static boolean internetConnectionIsActive(Context context)
    {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
