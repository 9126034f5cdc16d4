/*
 * Stand-in for the AdMob extension, an ad service outside the project that a game may link in: the
 * SDK reflects on this class name (a static Instance() and getAdvertisingIdInfoAsync(Context,
 * IAAIDCallback)) and passes it the "201" extension messages. Only those members are here. The host
 * decides whether the game has the extension (install / uninstall) and which advertising id and
 * limit-ad-tracking flag the device reports; without install, Instance() fails as a missing
 * extension does, so the SDK reports it as not available.
 */
package com.pribevan.mars.thirdparty.extensions.admoblib;

import android.content.Context;

import com.pribevan.mars.extensions.ExtensionMsgDeliverer;
import com.pribevan.mars.extensions.shared.UjAdmobCaller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UjAdvertisingIdClient {
    private static UjAdvertisingIdClient installed;
    /** The extension messages that reached the extension, as "style [messages]". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    private final String advertisingId;
    private final boolean limitAdTracking;

    private UjAdvertisingIdClient(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /** The game has the extension; the device reports this id and tracking flag. */
    public static void install(String advertisingId, boolean limitAdTracking) {
        installed = new UjAdvertisingIdClient(advertisingId, limitAdTracking);
        messages.clear();
        ExtensionMsgDeliverer.UjAdMobPassMessage = (style, passed) ->
                messages.add(style + " " + java.util.Arrays.toString(passed));
    }

    /** The game is built without the extension. */
    public static void uninstall() {
        installed = null;
        ExtensionMsgDeliverer.UjAdMobPassMessage = null;
    }

    public static UjAdvertisingIdClient Instance() {
        if (installed == null) {
            throw new IllegalStateException("the AdMob extension is not in this game");
        }
        return installed;
    }

    public void getAdvertisingIdInfoAsync(Context context, UjAdmobCaller.IAAIDCallback callback) {
        new Thread(() -> callback.OnAAIDReceived(limitAdTracking, advertisingId), "aaid").start();
    }
}
