package com.pribevan.mars.NetworkState;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;

/**
 * Answers from the device's ConnectivityManager on every call. Nothing is cached, so results
 * follow the current active network.
 */
public class NetworkState {
    private static NetworkState instance;

    public static NetworkState getInstance() {
        synchronized (NetworkState.class) {
            if (instance == null)
                instance = new NetworkState();
        }
        return instance;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Capabilities of the active network, or null when there is none. getActiveNetwork exists
     * from API 23; below that the connected network of the active type is used.
     */
    private NetworkCapabilities getActiveCapabilities() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            return network == null ? null : connectivityManager.getNetworkCapabilities(network);
        }
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            return null;
        }
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info != null && info.isConnected() && info.getType() == activeInfo.getType()) {
                return connectivityManager.getNetworkCapabilities(network);
            }
        }
        return null;
    }

    public boolean hasInternetCapability() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isWifi() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isVpn() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public boolean isNotMetered() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    /**
     * "WIFI", "CELLULAR", "ETHERNET", "BLUETOOTH", "VPN" or "UNKNOWN" by the transport of the
     * active network, and "NONE" when there is no active network.
     */
    public String getNetworkTypeName() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        if (capabilities == null) {
            return "NONE";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "CELLULAR";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "BLUETOOTH";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "VPN";
        }
        return "UNKNOWN";
    }

    /**
     * The radio technology name of an active mobile network (for example "LTE", "NR", "HSPA"),
     * as NetworkInfo reports it, and "NONE" when the active network is not mobile.
     */
    public String getCellularType() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NONE";
        }
        return info.getSubtypeName();
    }
}
