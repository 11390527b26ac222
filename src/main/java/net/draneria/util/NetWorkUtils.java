/*
 * Reports whether the device has an active network that is connected. The ConnectivityManager is
 * looked up from the first context passed and cached in a static field, so later calls reuse it
 * whatever context they supply.
 */
package net.draneria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import net.draneria.base.Env;

/**
 * 
 * <p/>
 * ConnectivityManager Connectivity 连通
 *
 */
public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";

    private static final boolean DEBUG = Env.isDebug();

    private static ConnectivityManager sCM;

    private static ConnectivityManager getConnectivityManager(Context cxt) {
        if (null == sCM) {
            sCM = (ConnectivityManager) cxt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return sCM;
    }

    public static boolean isNetworkAvaialble(Context ctx) {

        boolean netAvailable = false;

        ConnectivityManager cm = getConnectivityManager(ctx);

        if (null != cm) {
            NetworkInfo networkInfo = null;
            // Errors are swallowed and logged only in debug builds; networkInfo stays null, so the
            // result is false.
            try {
                networkInfo = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w(TAG, "failed to get active networkinfo: " + e);
                }
            }

            // True only when an active network exists and reports itself connected.
            netAvailable = (null != networkInfo && networkInfo.isConnected());
        }

        return netAvailable;
    }

}
