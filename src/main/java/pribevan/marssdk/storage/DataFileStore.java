/*
 * Serializes objects to files on external storage, in a folder named for the SDK version prefix,
 * with an in-memory map in front of the files. The constructor derives that prefix from
 * MarsDefine.VERSION. writeData and readData turn a caller key into a file name the same way, so a
 * value can only be read back with the same key and prefix. Both methods do nothing when system
 * data is disabled, scoped storage is in use, the prefix could not be parsed, or storage
 * permission is missing. SystemSetting uses this class to persist its whole SystemData object.
 */
package pribevan.marssdk.storage;

import android.Manifest;
import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class DataFileStore {

    private static DataFileStore instance;
    /**
     * Text of MarsDefine.VERSION before its first dot, e.g. "game" for "game.2". It names the
     * folder and is part of each encoded file name.
     */
    private static String versionPrefix = "";
    /**
     * False when VERSION has no dot. The instance is created only once, so reads and writes then
     * stay disabled for the whole process.
     */
    private boolean ready = false;

    public static DataFileStore getInstance() {
        if(instance == null) {
            instance = new DataFileStore();
        }
        return instance;
    }

    /**
     * Keyed by encoded file name and holding the object references passed to writeData. A hit in
     * readData skips the file entirely.
     */
    private HashMap<String, Object> memoryCache;

    public DataFileStore() {
        try {
            memoryCache = new HashMap<>();
            String name = MarsDefine.VERSION;

            final int index = name.indexOf(".");
            if (index == -1) {
                ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error." , true);
                return;
            }

            versionPrefix = name.substring(0, index);
            ready = true;
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public void writeData(String key, Object obj){
        // 如果有定義不需要讀寫系統的配置.
        if(!MarsDefine.USE_SYSTEM_DATA)
            return;

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting WriteData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if(!ready){
            UjLog.LogErr("Project name error, not ready.");
            return;
        }

        if(!PermissionManager.Instance().CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UjLog.LogErr("Write storage permission denied");
            return;
        }

        // The prefix joins the key before encoding, so the same key under another version prefix
        // maps to another file.
        key = Base64Kit.Encode((versionPrefix + "_" + key).getBytes());

        // Strips Base64 punctuation and padding from either the standard or the URL-safe alphabet,
        // leaving letters and digits for the file name. readData repeats these exact steps, so the
        // two must change together.
        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");

        // Cached before the disk write, so a later readData returns this object even if writing
        // the file fails.
        memoryCache.put(key, obj);

        String pathToExternalStorage = Environment.getExternalStorageDirectory().toString();
        String path = pathToExternalStorage + File.separator + "examplesoft";
        String path2 = path + File.separator+ versionPrefix;
        String path3 = path2 + File.separator + key;

        UjLog.LogInfo("ES write data, folder path = > " + path2 + ", file path => " + path3);

        try {
            File folder = new File(path);
            File folder2 = new File(path2);
            File saveFile = new File(path3);

            // mkdir creates one level only, so the parent folder must be made before the version
            // folder.
            if (!folder.exists())
                folder.mkdir();
            if (!folder2.exists())
                folder2.mkdir();

            FileOutputStream fout = new FileOutputStream(saveFile);
            try {

            ObjectOutputStream obs = new ObjectOutputStream(fout);
            obs.writeObject(obj);

            obs.close();
            } finally {
                fout.close();
            }
        } catch (FileNotFoundException e) {
            UjLog.printStackTrace(e);
        } catch (IOException e) {
            UjLog.printStackTrace(e);
        }
    }

    public Object readData(String key){
        // 如果有定義不需要讀寫系統的配置.
        if(!MarsDefine.USE_SYSTEM_DATA)
            return null;

        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting ReadData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return null;
        }

        if(!ready){
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        if(!PermissionManager.Instance().CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            UjLog.LogErr("Read storage permission denied");
            // Returns the string "-1", not null, when read permission is missing. SystemSetting
            // handles this apart from a missing file.
            return "-1";
        }

        key = Base64Kit.Encode((versionPrefix + "_" + key).getBytes());

        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");

        String pathToExternalStorage = Environment.getExternalStorageDirectory().toString();
        String path = pathToExternalStorage + File.separator + "examplesoft";
        String path2 = path + File.separator+ versionPrefix;
        String path3 = path2 + File.separator + key;

        UjLog.LogInfo("ES read data, folder path = > " + path2 + ", file path => " + path3);

        // The cache is checked only after all the guards above, so it never bypasses them.
        if(memoryCache.containsKey(key))
            return memoryCache.get(key);

        try {
            File folder = new File(path2);
            File readFile = new File(path3);

            if (!readFile.exists()) {
                UjLog.LogErr("SystemData Read error. path => " + path3);
                return null;
            }

            FileInputStream inputStream = new FileInputStream(readFile);
            try {
            ObjectInputStream obstream = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only SystemData, HashMap and String may be deserialized. Any other class
                    // throws InvalidClassException, which is an IOException, so it is logged and
                    // null is returned.
                    String name = desc.getName();
                    if (!name.equals(SystemData.class.getName())
                            && !name.equals(HashMap.class.getName())
                            && !name.equals(String.class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in stored data");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object obj = obstream.readObject();

            obstream.close();

            return obj;
            } finally {
                inputStream.close();
            }
        } catch (StreamCorruptedException e) {
            UjLog.printStackTrace(e);
        } catch (FileNotFoundException e) {
            UjLog.printStackTrace(e);
            // A file that exists but cannot be opened also yields "-1". Other I/O or class errors
            // fall through to null.
            return "-1";
        } catch (IOException e) {
            UjLog.printStackTrace(e);
        } catch (ClassNotFoundException e) {
            UjLog.printStackTrace(e);
        }

        return null;
    }
}
