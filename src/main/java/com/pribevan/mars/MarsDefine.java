/*
 * Holds process-wide settings as mutable static fields. Some are computed once at class
 * initialization from resource lookups and a manifest permission check; the rest start at fixed
 * defaults that MarsDefines.loadSettings and other code overwrite at run time.
 */
package com.pribevan.mars;

import android.Manifest;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;

import pribevan.marssdk.generic.SdkSettings;

public class MarsDefine extends SdkSettings {

    public static int FLAG_SET_NICKNAME = 1;
    public static boolean SendMessages = true;
    public static boolean USE_SYSTEM_DATA = false;
    /**
     * When the patch lookup returns an empty string the dot is left out, so a version of 3.2 with
     * patch 1 reads 3.2.1, and with no patch just 3.2.
     */
    public static String VERSION = UjTools.GetStringResource("MarsSDKVersion") +
            (UjTools.GetStringResource("MarsPatchVersion").equals("")? "":"." +
            UjTools.GetStringResource("MarsPatchVersion"));
    public static int ENABLE_ASK_USERRULE = UjTools.GetIntResource("EnableAskUserRule");

    public static int ENABLE_ASK_PRIVACY = 0;
    public static int AGREEMENT_COUNTDOWN = 5;
    public static boolean USE_PRIBEVAN_FACEBOOK = false;
    /**
     * Starts at CLIENT_SETTING_STATUS_NONE; the three constants below give its 0, 1 and 2 states.
     */
    public static int CLIENT_SETTING_STATUS = 0;
    public static int CLIENT_SETTING_STATUS_NONE = 0;
    public static int CLIENT_SETTING_STATUS_REQUESTING = 1;
    public static int CLIENT_SETTING_STATUS_REPLYED = 2;
    public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;
    public static int USER_RULE_AUTO_UPDATE_TIME = 600;
    public static String FAN_PAGE_URL = "";
    public static String NEWS_URL = "";
    public static String FAQ_URL = "";
    public static int MAIL_VERIFYCODE_RESEND_TIME = 30;

    public static boolean ENABLE_DEPRECATED_SERIAL_HANDLER = true;
    public static boolean ENABLE_UNIQUE_DEVICEID = true;
    public static int CLIENT_UI_TYPE = 0;
    public static boolean ENABLE_PERMISSION_FROM_MANIFEST = UjTools.GetIntResource("EnableManifestPermission") > 0;
    /**
     * Relies on ENABLE_PERMISSION_FROM_MANIFEST being declared above, since static fields
     * initialize in textual order; the && also skips both manifest checks when that flag is false.
     */
    public static boolean ENABLE_EXTERNAL_STORAGES =
            ENABLE_PERMISSION_FROM_MANIFEST &&
            PermissionManager.Instance().PermissionInManifest(Manifest.permission.READ_EXTERNAL_STORAGE) &&
            PermissionManager.Instance().PermissionInManifest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public static boolean DISABLE_SCREENSHOOT = true;
    public static int DEFAULT_ENVIRONMENT_DPI = 320;
}
