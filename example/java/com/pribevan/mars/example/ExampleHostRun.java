package com.pribevan.mars.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendStandIn;
import pribevan.marssdk.billing2.GoogleBillingManager;

/**
 * Starts the example host under Robolectric (Android's host here) with the backend stand-in
 * running, and prints what the SDK hands back until it reports that it is initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {
    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        System.out.println("backend stand-in at " + backend.url());
        launch(backend.url());
        ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDK", 20000);
        backend.stop();
    }

    /** Gives the device a network with internet, as a phone has, and starts the host on it. */
    public static ActivityController<ExampleHostActivity> launch(String clientSetting) throws ReflectiveOperationException {
        freshProcess();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        ExampleHostActivity.messages.clear();
        // Android creates the app's content providers (the merged manifest's) when the app's process
        // starts, before its activities; the runs here share one process.
        if (!providersCreated) {
            providersCreated = true;
            createProviders();
        }
        ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class,
                new Intent().putExtra(ExampleHostActivity.EXTRA_CLIENT_SETTING, clientSetting)).setup();
        freshBillingManager();
        return host;
    }

    /**
     * Play billing's manager is a final singleton that freshProcess can't set back: it gets the
     * fields of a new one (made once the SDK has its context), as in a new process.
     */
    private static void freshBillingManager() throws ReflectiveOperationException {
        Constructor<GoogleBillingManager> create = GoogleBillingManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        GoogleBillingManager fresh = create.newInstance();
        for (Class<?> c = GoogleBillingManager.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(GoogleBillingManager.getInstance(), f.get(fresh));
                }
            }
        }
    }

    /**
     * A game starts in a new process, but Robolectric runs every test in one: the SDK's singletons
     * and static flags are set back to what a new process has; what it stored on the device stays.
     */
    static void freshProcess() throws ReflectiveOperationException {
        for (String[] field : new String[][] {{"com.pribevan.mars.core.LoginMgr", "instance"},
                {"pribevan.marssdk.storage.PrefsStore", "instance"}, {"pribevan.marssdk.inner.PrefsAccount", "instance"},
                {"pribevan.marssdk.inner.SettingsPrefs", "instance"}, {"pribevan.marssdk.storage.DataFileStore", "instance"},
                {"pribevan.marssdk.storage.SystemSetting", "instance"}, {"pribevan.marssdk.storage.SystemSetting", "systemData"},
                {"com.pribevan.mars.net.NetworkManager", "instance"},
                {"com.pribevan.mars.core.common.utils.WaitProgressManager", "instance"},
                {"com.pribevan.mars.core.common.utils.UjMaterialAlertDialog", "instance"},
                {"pribevan.marssdk.ui.AccountDialogHost", "instance"},
                {"com.pribevan.mars.TelephoneVerify.TelephoneVerify", "instance"},
                {"com.pribevan.mars.TelephoneLogin.TelephoneLogin", "instance"},
                {"com.pribevan.mars.mail.MailVerify", "instance"}, {"com.pribevan.mars.mail.MoJoyMailVerify", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        MarsDefines.getPlatformOrder().clear();
        MarsDefine.USE_PRIBEVAN_FACEBOOK = false;
        LoginMgr.ShowSuccessFrame = false;
        LoginMgr.DoScreenshot = false;
    }

    private static boolean providersCreated = false;

    private static void createProviders() {
        try {
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
