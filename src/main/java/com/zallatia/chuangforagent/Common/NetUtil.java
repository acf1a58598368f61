/*
 * Static network helpers. One checks whether a local UDP port can be bound, and another reports
 * connectivity, choosing the check by platform version.
 */
package com.zallatia.chuangforagent.Common;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class NetUtil {
    // 判断端口是否被占用
    public static boolean isPortUsing(int port) {
        // Starts as "in use". It becomes false only if the bind below succeeds.
        boolean bUsing = true;
        DatagramSocket socket = null;
        try {
            // Creates an unbound socket and binds it to the wildcard address on the given port.
            // Only UDP is tested, and any failure counts as "in use".
            socket = new DatagramSocket(null);
            socket.bind(new InetSocketAddress(port));
            socket.close();
            bUsing = false;
        } catch (Exception ex) {
            if (socket != null) {
                socket.close();
            }
            bUsing = true;
        }
        return bUsing;
    }

    /**
     * Returns false when the connectivity service is missing, when the check throws, or when no
     * active network passes.
     */
    public static boolean isNetworkAvalible(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            // API 23 and later require a validated network. Older versions only need an active
            // network that is available and connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isOnline(connectivity);
            } else {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isAvailable()
                        && netWorkInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isOnline(ConnectivityManager cm) {
        // Only called on API 23 and later. If there is no active network, the exception it raises
        // is caught by the caller and turned into false.
        return cm.getNetworkCapabilities(cm.getActiveNetwork()).hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
