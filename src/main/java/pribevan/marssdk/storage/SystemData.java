package pribevan.marssdk.storage;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import pribevan.marssdk.util.SafeStringCipher;

import java.io.Serializable;
import java.util.HashMap;

// Class needs to implement Serializable so that it can be written to an output stream.
public class SystemData implements Serializable {

    // The HashMap holding data.
    private HashMap<Object, Object> values;
    private String deviceSerial;

    public SystemData() {
        // Instantiate instance variables.
        deviceSerial = Build.SERIAL;
        values = new HashMap<Object, Object>();

        if(MarsDefine.ENABLE_DEPRECATED_SERIAL_HANDLER && deviceSerial.equals("unknown"))
            deviceSerial = UjTools.GetUniqueUIDForDevice();

        // "check" is used to ensure that any SystemData loaded from disk has not been tampered with.
        values.put("check", SafeStringCipher.encrypt(deviceSerial, "MARS"));
    }

    public void put(Object key, Object value) {
        // Prevent modification of "check" key.
        if (key.getClass().equals(String.class) && key.equals("check")) {
            UjLog.LogErr("Mars Err, Invalid key [" + (String) key + "]");
            return;
        }
        // Add the key/value to the HashMap.
        values.put(key, value);
    }

    public Object get(Object key) {
        // Ensure the SystemData object retrieved from disk is valid/has not been tampered with before attempting to return anything.
        if (!isValid())
            return null;
        // Get the value from the HashMap.
        return values.containsKey(key) ? values.get(key) : null;
    }

    // The isValid method is to ensure that the "check" entry of values is present and valid.
    // This offers a minimal level of security against tampering.
    private boolean isValid() {
        Object decryptedDeviceId = values.get("check");
        // If a "check" key does not exist, the data has been tampered with.
        if(decryptedDeviceId == null)
            return false;

        if (!decryptedDeviceId.getClass().equals(String.class) || !SafeStringCipher.decrypt((String) decryptedDeviceId, "MARS").equals(deviceSerial)) {
            UjLog.LogErr("SystemData check invalid");
            return false;
        }
        return true;
    }

}
