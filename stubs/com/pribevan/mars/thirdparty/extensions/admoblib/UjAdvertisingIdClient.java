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
    private static final UjAdvertisingIdClient INSTANCE = new UjAdvertisingIdClient();
    private static volatile boolean installed;
    private static volatile String advertisingId = "";
    private static volatile boolean limitAdTracking;
    /** The extension messages that reached the extension, as "style [messages]". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /** The game has the extension; the device reports this id and tracking flag (from now on). */
    public static void install(String id, boolean limit) {
        advertisingId = id;
        limitAdTracking = limit;
        installed = true;
        messages.clear();
        ExtensionMsgDeliverer.UjAdMobPassMessage = (style, passed) ->
                messages.add(style + " " + java.util.Arrays.toString(passed));
    }

    /** The game is built without the extension. */
    public static void uninstall() {
        installed = false;
        ExtensionMsgDeliverer.UjAdMobPassMessage = null;
    }

    public static UjAdvertisingIdClient Instance() {
        if (!installed) {
            throw new IllegalStateException("the AdMob extension is not in this game");
        }
        return INSTANCE;
    }

    public void getAdvertisingIdInfoAsync(Context context, UjAdmobCaller.IAAIDCallback callback) {
        new Thread(() -> callback.OnAAIDReceived(limitAdTracking, advertisingId), "aaid").start();
    }
}
