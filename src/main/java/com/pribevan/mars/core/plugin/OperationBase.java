/*
 * Declares the shared routing codes and the message-sending contract for platform operations. It
 * holds distinct string IDs for agents and extension plugins, int codes for the host plugin type,
 * and two marker strings. Subclasses implement the three abstract send methods.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase {

    /**
     * Agent IDs are strings, not ints, and every value in this class is distinct, so each value
     * names exactly one constant. The agent codes are spread across this block and the one below.
     */
    public static final String PLATFORM_MARS_AGENT				= "1";
    public static final String PLATFORM_GOOGLE_AGENT			= "2";
    public static final String PLATFORM_PRIBEVAN_AGENT			= "3";
    public static final String PLATFORM_FACEBOOK_AGENT			= "4";
    public static final String PLATFORM_TWITTER_AGENT			= "6";
    public static final String PLATFORM_TELEPHONE_VERIFY_AGENT	= "7";
    public static final String PLATFORM_INSTAGRAM_AGENT			= "8";
    public static final String PLATFORM_MOBILEMAIL_AGENT        = "9";
    public static final String PLATFORM_TELEPHONE_LOGIN_AGENT	= "11";
    public static final String PLATFORM_EXTENDED_AGENT			= "12";
    public static final String PLATFORM_APPLE_AGENT				= "13";
    public static final String PLATFORM_MAIL_VERIFY_AGENT		= "14";
    public static final String PLATFORM_SELECT_PHOTO_AGENT		= "15";
    public static final String PLATFORM_MOJOY_AGENT				= "16";
    public static final String PLATFORM_SOCIAL_MEDIA_AGENT		= "19";
    public static final String GIFT_CODE_AGENT					= "20";
    public static final String PlayerCharactor_AGENT			= "21";
    public static final String LOG_REPORT_AGENT					= "22";

    public static final String NOTIFICATION_AGENT				= "17";
    public static final String PERMISSIONMANARGER_AGENT			= "0";
    public static final String NETWORK_STATE_AGENT				= "18";


    /**
     * Extension platform IDs sit in the 100s and the extension plugin ID in the 200s, above every
     * agent ID, which are all below 100.
     */
    public static final String EXTENDED_PLATFORM_ONE_STORE_AGENT	= "101";
    public static final String EXTENDED_PLATFORM_DMM_AGENT			= "102";
    public static final String EXTENDED_PLATFORM_DMM_APP_STORE_AGENT= "103";
    public static final String EXTENDED_PLATFORM_PGS_AGENT			= "104";
    public static final String EXTENDED_PLATFORM_EROLABS_AGENT		= "105";

    public static final String EXTENSION_PLUGIN_ADMOB_AGENT			="201";


    /**
     * PluginBase's constructor maps 1, 2 and 3 to log names and logs any other value, including
     * PLUGIN_NULL, as an unknown plugin.
     */
    public static final int PLUGIN_NULL = 0;
    public static final int PLUGIN_NATIVE = 1;
    public static final int PLUGIN_UNITY = 2;
    public static final int PLUGIN_UNREAL = 3;

    protected static String atMarker = "@@@";
    protected static String hashMarker = "###";

    /**
     * Two send methods take the platform as a string ID from the constants above.
     * SendMessageWithPlatformId takes an int instead.
     */
    public abstract void  SendMessage(String strPlatform, String strCommand, String[] pArrayData);
    public abstract void  SendMessageToExtensionPlugin(String strPlatform, String strCommand, String[] pArrayData);
    public abstract void SendMessageWithPlatformId(int platformId, String strCommand, String[] pArrayData);
}
