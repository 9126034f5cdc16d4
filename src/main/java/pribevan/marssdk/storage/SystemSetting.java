/*
 * Stores encrypted string settings in one SystemData object that DataFileStore keeps on external
 * storage. getInstance loads the stored SystemData or starts a new one. setValue encrypts a value,
 * stores it under a key prefixed with the environment and version, and rewrites the whole object;
 * getValue reverses this. All fields are static, so every caller shares this state.
 */
package pribevan.marssdk.storage;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import pribevan.marssdk.util.SafeStringCipher;

// 把資料放在外置儲存空間.
public class SystemSetting {

    private static boolean initialized = false;
    private static SystemSetting instance;
    private static String versionName = "";
    private static boolean storageReady = false;
    private static SystemData systemData;
    private static String keyPrefix = "";
    /**
     * Fixed key under which the whole SystemData object is read and written through DataFileStore.
     */
    private static String storageKey = "2bj4yvmp4";

    public static SystemSetting getInstance() {
        if (instance == null) {
            instance = new SystemSetting();
        }

        // Loading is retried on every call while systemData is null, so a permission denial now
        // can be followed by a successful load later.
        if(SystemSetting.systemData == null) {
            Object objData = DataFileStore.getInstance().readData(storageKey);
            // Null from readData starts a fresh SystemData. The "-1" result is matched by
            // reference, which works because both sides are the same interned literal; it leaves
            // systemData null.
            if(objData == null) {
                UjLog.LogInfo("New SystemData");
                SystemSetting.systemData = new SystemData();
            } else if(objData == "-1") {
                UjLog.LogInfo("SystemData permission denied");
                SystemSetting.systemData = null;
            } else {
                SystemSetting.systemData = (SystemData) objData;
                UjLog.LogInfo("Get SystemData From Serializable Data");
            }
        }
        return instance;
    }

    public SystemSetting() {
        try {
            String env = ConfigData.getInstance().getEnvironment();
            // Read once, when the instance is built. Environment "dev" gives the prefix "dev-" and
            // an empty one gives none, so setServiceUrl must already have run.
            keyPrefix = env == null || env.equals("") ? "" : env + "-";

            String name = MarsDefine.VERSION;

            final int index = name.indexOf(".");
            if (index == -1) {
                initialized = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // Checked only at construction; if storage is not mounted then, every set and get
            // stays disabled.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                UjLog.LogInfo("External storage get.");
                storageReady = true;
            }

            versionName = name.substring(0, index);
            initialized = true;
            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + versionName);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public void setValue(String key, String value) {
        // 如果有定義不需要讀寫系統的配置.
        if(!MarsDefine.USE_SYSTEM_DATA) return;

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting SetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if(systemData == null) {
            UjLog.LogWarn("_data = null");
            return;
        }

        if (!storageReady) {
            UjLog.LogWarn("external storage not ready.");
            return;
        }

        if (!initialized) {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }

        // Only the value is encrypted. The key becomes prefix + version name + "_" + key, so
        // "token" becomes "dev-game_token" for environment dev and version game.2.
        value = SafeStringCipher.encrypt(value, "MARS");
        key = keyPrefix + versionName + "_" + key;
        UjLog.LogInfo("SystemSetting Key => " + key + ", Set Value => " + value);
        systemData.put(key, value);
        // Each set rewrites the whole SystemData file, so earlier values are saved again as well.
        DataFileStore.getInstance().writeData(storageKey, systemData);
    }

    public String getValue(String key) {
        // 如果有定義不需要讀寫系統的配置.
        if(!MarsDefine.USE_SYSTEM_DATA) return "";

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting GetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return "";
        }

        if(systemData == null) {
            UjLog.LogWarn("_data = null");
            return "";
        }

        if (!storageReady) {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }

        if (!initialized) {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }

        key = keyPrefix + versionName + "_" + key;

        Object objData = systemData.get(key);
        // A missing key, or SystemData whose check entry fails, gives null and so an empty string.
        // Decryption runs only on non-empty text.
        String str = objData != null ? objData.toString() : "";
        if (!str.equals(""))
        {
            str = SafeStringCipher.decrypt(str, "MARS");
        }
        return str;
    }
}
