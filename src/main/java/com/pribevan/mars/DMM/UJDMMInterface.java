package com.pribevan.mars.DMM;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.ExtendedPlatform;

/**
 * SDK side of the DMM (platform 22) module. The module registers itself by setting
 * ExtendedPlatform.DMMPassMessage; messages for it go out on extend channel "102".
 */
public class UJDMMInterface {
    /** Logout message id sent to the DMM module. */
    public static String DMM_PLATFORM_LOGOUT_MSG = "6";

    private static UJDMMInterface instance = null;

    public static UJDMMInterface Instance() {
        if (instance == null) {
            instance = new UJDMMInterface();
        }
        return instance;
    }

    /**
     * DMM is in use once its module has registered its message hook.
     */
    public boolean GetUseDMM() {
        return ExtendedPlatform.DMMPassMessage != null;
    }

    /**
     * Tells the DMM module to log out; params follow the message id.
     */
    public void DMMLogout(String[] params) {
        String[] message = new String[params.length + 1];
        message[0] = DMM_PLATFORM_LOGOUT_MSG;
        System.arraycopy(params, 0, message, 1, params.length);
        MarsMain.Instance().SendExtendMessage("102", message);
    }
}
