/*
 * Maps numeric platform ids and menu item ids to drawable names, then resolves those names to
 * resource ids or Drawables through UjTools. For each known platform id, getPlatformImageName
 * picks a circle or a rectangle variant. Ids that match no case yield an empty name, which the
 * resolvers pass on unchanged.
 */
package com.pribevan.mars.core.common.utils.image;

import android.graphics.drawable.Drawable;

import com.pribevan.mars.core.common.utils.UjTools;

public class MarsImageManager {
    /**
     * Selects which image variant getPlatformImageName returns for a platform.
     */
    public enum PlatformImageType
    {
        Circle,
        Rectangle
    }
    /**
     * Resolves the platform's name first, then its drawable id; for example, id 3 with Rectangle
     * looks up "msdk_platform_google".
     */
    public static int getPlatformImageResId(int platformId, PlatformImageType platformImageType)
    {
        return getDrawableResId(getPlatformImageName(platformId, platformImageType));
    }

    public static Drawable getPlatformImageDrawable(int platformId, PlatformImageType platformImageType)
    {
        return getDrawable(getPlatformImageName(platformId, platformImageType));
    }

    /**
     * For example, id 6 with Circle returns "msdk_platform_circle_x", while id 6 with Rectangle
     * returns "msdk_platform_x_twitter".
     */
    public static String getPlatformImageName(int platformId, PlatformImageType platformImageType)
    {
        switch (platformId) {
            case 1:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_facebook" :  "msdk_platform_facebook";
            case 3:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_google" :  "msdk_platform_google";
            case 6:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_x" :  "msdk_platform_x_twitter";
            case 9:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_guest" : "msdk_platform_guest";
            case 18:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_telephone" : "msdk_platform_cellphone";
            case 21:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_gamecenter" : "msdk_platform_gamecenter";
            case 22:
                return platformImageType == PlatformImageType.Circle? "msdk_platform_circle_dmm" : "msdk_platform_dmm";
            case 23:
                return platformImageType == PlatformImageType.Circle ? "msdk_platform_circle_apple" : "msdk_platform_apple";
            // Ids with no case, such as 2, return an empty name for both variants.
            default:
                return "";
        }
    }

    /**
     * Accepts ids 0 through 13; any other id leaves the name empty and passes it to
     * getDrawableResId as is.
     */
    public static int getMenuIconResId(int menuItemId)
    {
        String menuItem = "";
        switch (menuItemId) {
            case 0:
                menuItem = "menu_icon_bind_platform";
                break;
            case 1:
                menuItem = "menu_icon_account_manager";
                break;
            case 2:
                menuItem = "menu_icon_news";
                break;
            case 3:
                menuItem = "menu_icon_fanpage";
                break;
            case 4:
                menuItem = "menu_icon_custom_service";
                break;
            case 5:
                menuItem = "menu_icon_qa";
                break;
            case 6:
                menuItem = "menu_icon_privacy_policy";
                break;
            case 7:
                menuItem = "menu_icon_eula";
                break;
            case 8:
                menuItem = "menu_icon_change_password";
                break;
            case 9:
                menuItem = "menu_icon_switch_account";
                break;
            case 10:
                menuItem = "menu_icon_verify_phone";
                break;
            case 11:
                menuItem = "menu_icon_verify_email";
                break;
            case 12:
                menuItem = "menu_icon_verify_mojoy";
                break;
            case 13:
                menuItem = "menu_icon_delete_account";
                break;
        }
        return getDrawableResId(menuItem);
    }

    /**
     * Picks between the connected and not-connected status icons and returns the drawable id of
     * the chosen one.
     */
    public static int getConnectionStatusIconResId(boolean isConnected) {
        String iconName = isConnected ? "status_icon_is_connect" : "status_icon_is_not_connect";
        return getDrawableResId(iconName);
    }

    /**
     * Looks up the name under the "drawable" resource type.
     */
    public static int getDrawableResId(String name) {
        return UjTools.GetResourceId("drawable", name);
    }

    /**
     * Loads the image by name through UjTools instead of returning a resource id.
     */
    public static Drawable getDrawable(String name) {
        return UjTools.GetImageResource(name);
    }
}
