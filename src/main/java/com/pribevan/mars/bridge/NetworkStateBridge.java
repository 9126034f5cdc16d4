/*
 * Lazily created singleton that answers network questions by handing each call to
 * NetworkState.getInstance(): Wi-Fi, internet capability, VPN, network and cellular type names,
 * and unmetered status. It keeps no state of its own.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.NetworkState.NetworkState;

public class NetworkStateBridge {
    private static NetworkStateBridge instance;

    public static NetworkStateBridge getInstance(){
        if(instance == null){
            instance = new NetworkStateBridge();
        }
        return instance;
    }

    public boolean IsWiFiConnect(){
        return NetworkState.getInstance().isWifi();
    }
    public boolean IsNetworkConnect(){
        return NetworkState.getInstance().hasInternetCapability();
    }

    public boolean IsVPN(){
        return NetworkState.getInstance().isVpn();
    }

    public String GetNetworkType(){
        return NetworkState.getInstance().getNetworkTypeName();
    }

    public String GetCellularType() {
        return NetworkState.getInstance().getCellularType();
    }
    public boolean IsNotMetered() {
        return NetworkState.getInstance().isNotMetered();
    }
}
