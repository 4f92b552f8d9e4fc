/*
 * Reports whether the system has an active network: true when ConnectivityManager returns active
 * network info, false when it returns none or the lookup throws, which is logged.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fingerprint.cookie.ErrorLogger;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }
}
