/*
 * Sets every SDK callback to a recording proxy, then constructs AndroidPlugin, so each message the
 * plugin reports ends up in the shared messages list. The callbacks are assigned before the plugin
 * exists, so they are in place for anything it reports from then on. waitFor drives the paused
 * main looper and polls that list until a matching line appears. The list is static and outlives
 * the activity, so the caller clears it before each launch.
 */
package com.pribevan.mars.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GameCenterPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PlayGameServicePlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.SelectPhotoPlatform;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host: does a game's part and no more. It sets the Callbacks, constructs the plugin with
 * the client setting it is given (the service URL) and prints each message the SDK hands back.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Key of the Intent extra whose value onCreate passes to AndroidPlugin as its client setting;
     * when the extra is absent, getStringExtra gives null and null is passed.
     */
    public static final String EXTRA_CLIENT_SETTING = "clientSetting";
    /** Every message handed back, as "Platform.method [params]", in order. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each proxy prefixes its lines with the enclosing class name, so a call to
        // doMsgProcessInitMSDK on this proxy is recorded as "MarsPlatform.doMsgProcessInitMSDK
        // [...]".
        MarsPlatform.Callback = printer(MarsPlatform.MessageProcess.class);
        PribevanPlatform.Callback = printer(PribevanPlatform.MessageProcess.class);
        GooglePlatform.Callback = printer(GooglePlatform.MessageProcess.class);
        PlayGameServicePlatform.Callback = printer(PlayGameServicePlatform.MessageProcess.class);
        FacebookPlatform.Callback = printer(FacebookPlatform.MessageProcess.class);
        TwitterPlatform.Callback = printer(TwitterPlatform.MessageProcess.class);
        ApplePlatform.Callback = printer(ApplePlatform.MessageProcess.class);
        GameCenterPlatform.Callback = printer(GameCenterPlatform.MessageProcess.class);
        InstagramPlatform.Callback = printer(InstagramPlatform.MessageProcess.class);
        SocialMediaPlatform.Callback = printer(SocialMediaPlatform.MessageProcess.class);
        MobileMailPlatform.Callback = printer(MobileMailPlatform.MessageProcess.class);
        MailVerifyPlatform.Callback = printer(MailVerifyPlatform.MessageProcess.class);
        MoJoyPlatform.Callback = printer(MoJoyPlatform.MessageProcess.class);
        TelephoneVerifyPlatform.Callback = printer(TelephoneVerifyPlatform.MessageProcess.class);
        TelephoneLoginPlatform.Callback = printer(TelephoneLoginPlatform.MessageProcess.class);
        DmmAppStorePlatform.Callback = printer(DmmAppStorePlatform.MessageProcess.class);
        ErolabsPlatform.Callback = printer(ErolabsPlatform.MessageProcess.class);
        MarsGiftCodeBridge.Callback = printer(MarsGiftCodeBridge.IGiftCodeCallback.class);
        MarsLogReporterBirdge.Callback = printer(MarsLogReporterBirdge.ICallbackEvent.class);
        NotificationBridge.Callback = printer(NotificationBridge.ICallbackEvent.class);
        PlayerCharactorBridge.Callback = printer(PlayerCharactorBridge.ICallbackEvent.class);
        // SelectPhotoPlatform takes its callback through an instance field rather than a static
        // Callback field.
        SelectPhotoPlatform.Instance().eventCallback = printer(SelectPhotoPlatform.SelectPhotoPlatformEvent.class);
        // The plugin is not kept here; it is built last so that all the callbacks above already
        // exist.
        new AndroidPlugin(this, getIntent().getStringExtra(EXTRA_CLIENT_SETTING));
    }

    /** A Callback that prints and records each call made on it. */
    public static <T> T printer(Class<T> callback) {
        // getEnclosingClass is null for a top-level interface, so each callback type passed in
        // must be a nested interface or this line throws.
        String platform = callback.getEnclosingClass().getSimpleName();
        // The proxy implements only the given interface; cast checks the result against that type.
        return callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback},
                (proxy, method, args) -> {
                    // equals, hashCode and toString also reach this handler; they are answered by
                    // identity, and toString gives the platform name, so they are never recorded
                    // as messages.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : platform;
                    }
                    // deepToString prints array arguments element by element: one String[]
                    // argument {"a", "b"} gives "[[a, b]]", and a method without arguments (args
                    // null) gives "null".
                    String line = platform + "." + method.getName() + " " + Arrays.deepToString(args);
                    System.out.println(line);
                    messages.add(line);
                    // Null suits void callbacks; a callback with a primitive return type would
                    // fail when null is unboxed.
                    return null;
                }));
    }

    /**
     * Runs the main looper until a message starting with the given text arrives, as a device's
     * looper would; returns it, or null after the given milliseconds.
     */
    public static String waitFor(String prefix, long millis) throws InterruptedException {
        // The deadline is wall-clock time; with millis of 0 or less the loop never runs and null
        // is returned.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Tasks posted to the main thread run only when the paused looper is idled, so
            // callbacks posted there are recorded only by this step.
            shadowOf(Looper.getMainLooper()).idle();
            // The whole list is searched on each pass, so a matching message recorded before this
            // call counts too, and the earliest match wins.
            for (String message : messages) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            // The pause gives background threads time to post more work before the next idle.
            Thread.sleep(10);
        }
        return null;
    }
}
