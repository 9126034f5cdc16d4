/*
 * Obtains and stores the device advertising id. The helper loads an ad-id client class by
 * reflection. When no id is stored under "mars_aaid", it either copies one from system settings or
 * starts a background task that asks the client asynchronously, and the client's callback writes
 * the id to preferences. getAdvertisingId always reads preferences, syncWithSystemData copies the
 * id between preferences and system settings, and reset wipes both and fetches again.
 */
package pribevan.marssdk.util;

import android.Manifest;
import android.content.Context;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.extensions.ExtensionMsgDeliverer;
import com.pribevan.mars.extensions.shared.UjAdmobCaller;

import java.lang.reflect.Method;

import pribevan.marssdk.reflect.ReflectionHelper;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;

public class AdvertisingIdHelper  {
    /**
     * Storage permissions are required only when external storage is enabled; otherwise the list
     * is empty.
     */
    private static final String[] REQUIRED_PERMISSIONS = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    } : new String[0];

    /**
     * Null when the reflection setup threw; isSupported treats that as unsupported.
     */
    private ReflectionHelper client;
    private static AdvertisingIdHelper instance;
    /**
     * Last id reported by the callback; getAdvertisingId does not read this field, it reads
     * preferences.
     */
    private String advertisingId = "";
    private boolean limitAdTracking = false;
    private final UjSimpleLog logger = new UjSimpleLog("MARS-AdvertisingId");

    /**
     * Field initializers, including logger and aaidCallback, run before this body, so the task
     * started here already has a callback to report to.
     */
    public AdvertisingIdHelper() {
        logger.LogDebug("UjAdvertisingId create.");
        try {
            client = ReflectionHelper.create()
                    .setPackageName("com.pribevan.mars.thirdparty.extensions.admoblib")
                    .setClassName("UjAdvertisingIdClient")
                    .load();
        } catch (Exception ex) {
            logger.LogErr("Create advertisingIdClient reflector failed.", ex);
        }

        // Only fetches when nothing is stored yet; a stored id is kept and no task starts.
        if (PrefsStore.getInstance().getString("mars_aaid", "").isEmpty()) {
            // When system data is in use, a non-empty system value takes precedence over a fresh
            // fetch.
            if (MarsDefine.USE_SYSTEM_DATA && !SystemSetting.getInstance().getValue("SYS_mars_aaid").isEmpty()) {
                PrefsStore.getInstance().setStringForever("mars_aaid", SystemSetting.getInstance().getValue("SYS_mars_aaid"));
            } else if (isSupported()) {
                new AdvertisingIdTask().execute(new String[0]);
            }
        }
    }

    public boolean isSupported() {
        // 是否有載入UjAdvertisingIdClient
        return client != null && client.isLoaded();
    }

    /**
     * Exits early without system data or without the required permissions.
     */
    public void syncWithSystemData(){
        if(!MarsDefine.USE_SYSTEM_DATA){
            return;
        }

        if (!PermissionManager.Instance().CheckPermissions(REQUIRED_PERMISSIONS)) {
            return;
        }

        // Two-way copy: a non-empty system value that differs overwrites preferences, and an empty
        // system value is filled from non-empty preferences. Both empty, or both equal, changes
        // nothing.
        if (SystemSetting.getInstance().getValue("SYS_mars_aaid").isEmpty() == false &&
                !PrefsStore.getInstance().getString("mars_aaid", "").equals(SystemSetting.getInstance().getValue("SYS_mars_aaid")))
        {
            PrefsStore.getInstance().setStringForever("mars_aaid", SystemSetting.getInstance().getValue("SYS_mars_aaid"));
        }else if(SystemSetting.getInstance().getValue("SYS_mars_aaid").isEmpty() &&
                PrefsStore.getInstance().getString("mars_aaid","").isEmpty() == false){
            SystemSetting.getInstance().setValue("SYS_mars_aaid", PrefsStore.getInstance().getString("mars_aaid", ""));
        }
    }


    /**
     * Creates the helper lazily. Because reset sets the instance to null, the next call builds a
     * new one and reruns the constructor's load-or-fetch logic.
     */
    public static AdvertisingIdHelper getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdHelper();
        }
        return instance;
    }

    /**
     * The in-memory id and the singleton are cleared before the permission check. A failed check
     * still drops them, but it leaves both stored ids and starts no fetch.
     */
    public void reset() {
        advertisingId = "";
        instance = null;

        if (!PermissionManager.Instance().CheckPermissions(REQUIRED_PERMISSIONS)) {
            return;
        }

        SystemSetting.getInstance().setValue("SYS_mars_aaid", "");
        PrefsStore.getInstance().setStringForever("mars_aaid", "");
        // This fetch runs on the instance just detached from the singleton; its callback still
        // writes the new id to preferences, where getAdvertisingId reads it.
        new AdvertisingIdTask().execute(new String[0]);
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    private class AdvertisingIdTask extends ExecutorAsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                if (!client.isLoaded()) {
                    logger.LogWarn("Get AdvertisingId is not supported");
                    return "";
                }
                Method getAdvertisingMethod = client.findMethod("getAdvertisingIdInfoAsync",
                        new Class[]{Context.class, UjAdmobCaller.IAAIDCallback.class});

                client.invoke(getAdvertisingMethod, new Object[]{MarsMain.Instance().GetContext(), aaidCallback});
            } catch (Exception e) {
                logger.LogErr("getAdvertisingIdInfoAsync failed", e);
                // A failure is reported as tracking-limit off with an empty id, which the callback
                // treats as nothing received.
                aaidCallback.OnAAIDReceived(false, "");
            }
            return "";
        }
    }

    private final UjAdmobCaller.IAAIDCallback aaidCallback = new UjAdmobCaller.IAAIDCallback() {
        @Override
        public void OnAAIDReceived(boolean limitAdTrackingEnabled, String id) {
            // The tracking flag is updated on every report, even when the id is empty.
            limitAdTracking = limitAdTrackingEnabled;
            // An empty id leaves both the in-memory and the stored id unchanged.
            if (id.isEmpty()) {
                return;
            }
            advertisingId = id;
            logger.LogDebug("OnAAIDReceived : " + advertisingId);
            PrefsStore.getInstance().setStringForever("mars_aaid", advertisingId);
        }
    };

    /**
     * 檢查是否接有Admob模組
     */
    public boolean checkSupported(boolean isSendCallback) {
        // When unsupported and isSendCallback is true, the extension-not-available notice goes out
        // with code "201".
        boolean isSupported = isSupported();
        if (!isSupported) {
            logger.LogInfo("AdvertisingId is not supported");
            if (isSendCallback) {
                // 通知未完整接Admob module
                ExtensionMsgDeliverer.Instance().sendExtensionNotAvailableCallback("201");
            }
        }
        return isSupported;
    }

    /**
     * Reads the persisted value, so it stays empty until a fetch or a system copy has stored one.
     */
    public String getAdvertisingId() {
        return PrefsStore.getInstance().getString("mars_aaid", "");
    }
}
