/*
 * Holds Facebook app settings as public mutable statics, with app id, client token and app name
 * read once from string resources when the class is first loaded.
 */
package pribevan.marssdk.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public class FacebookConfig
{
    public static String appId = UjTools.GetStringResource("facebook_app_id_gameapp");
    public static String clientToken = UjTools.GetStringResource("facebook_client_token_gameapp");
    public static String appName = UjTools.GetStringResource("facebook_app_name_gameapp");
    public static String fallbackAppId = "YOUR_FACEBOOK_APP_ID";
    public static String fallbackClientToken = "YOUR_FACEBOOK_CLIENT_TOKEN";
    public static String appNamespace = ""; 
    public static String gameName = "範例遊戲平台";

    // Set to 1 once login/permission checks succeed; background tasks poll it
    public static int loginDone = 0;
}
