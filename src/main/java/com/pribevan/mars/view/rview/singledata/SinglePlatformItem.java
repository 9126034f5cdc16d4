/*
 * Wraps a numeric platform ID and maps it to a display name, icon resource names and a link
 * status. The ID-to-icon tables are static lookups, so callers without an instance can use them,
 * and the instance getters delegate to them with platformID. Link status is asked of LoginMgr on
 * every call rather than stored.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

public class SinglePlatformItem {
    /**
     * Public and mutable, so changing it changes every later lookup, including isLinked.
     */
    public int platformID;

    public  SinglePlatformItem(int id){
        platformID = id;
    }

    /**
     * Most IDs resolve through string resources, but IDs 9 and 23 return fixed literal text that
     * is not localized, and ID 18 reuses the phone-verify title key.
     */
    public String getPlatformName(){
        switch (platformID){
            case 1: // Facebook
                return UjTools.GetStringResource("platform_text_fb");
            case 6: // Twitter
                return UjTools.GetStringResource("platform_text_twitter");
            case 3: // Google
                return UjTools.GetStringResource("platform_text_google");
            case 18: // Telephone
                return UjTools.GetStringResource("title_phone_vertify");
            case 9: // Guest
                return "Guest";
            case 21: // Game Center
                return UjTools.GetStringResource("platform_text_gamecenter");
            case 23: // Apple
                return "Apple";
            case 22: // DMM
                return UjTools.GetStringResource("platform_text_dmm");
            default:
                return "";
        }
    }

    public boolean isLinked(){
        return LoginMgr.Instance().IsBindPlatform(platformID);
    }

    public String getPlatformSmallIconName(){
        return getPlatformSmallIconName(platformID);
    }
    public String getPlatformIconName(){
        return getPlatformIconName(platformID);
    }

    public String getPlatformSignInWithImgName(){
        return getPlatformSignInWithImgName(platformID);
    }

    /**
     * Covers the same eight IDs as getPlatformName; any other ID falls to the default.
     */
    public static String getPlatformIconName(int id){
        switch (id){
            case 1:
                return "butn_08_03";
            case 6:
                return "butn_08_04";
            case 3:
                return "butn_08_01";
            case 22:
                return "butn_08_08";
            case 23:
                return "butn_08_07";
            case 18:
                return "butn_08_05";
            case 9:
                return "butn_08_06";
            case 21:
                return "butn_08_02";
            default:
                return "";
        }
    }

    /**
     * ID 9 maps to a name outside the butn_26 series used by the other seven IDs.
     */
    public static String getPlatformSignInWithImgName(int id){
        switch (id){
            case 1:
                return "butn_26_03";
            case 6:
                return "butn_26_04";
            case 3:
                return "butn_26_02";
            case 22:
                return "butn_26_06";
            case 23:
                return "butn_26_01";
            case 18:
                return "butn_26_07";
            case 9:
                return "butn_07_2_2_font";
            case 21:
                return "butn_26_05";
            default:
                return "";
        }
    }

    /**
     * Unlike the other two tables this one has no case for ID 9, so ID 9 and any unknown ID both
     * get butn_27_01 from the default.
     */
    public static String getPlatformSmallIconName(int id){
        switch (id){
            case 1:
                return "butn_27_04";
            case 6:
                return "butn_27_05";
            case 3:
                return "butn_27_02";
            case 22:
                return "butn_27_08";
            case 23:
                return "butn_27_07";
            case 18:
                return "butn_27_06";
            case 21:
                return "butn_27_03";
            default:
                return "butn_27_01";
        }
    }

    /**
     * Fixed names, the same for every platform ID.
     */
    public String getPlatformLinkedImage() { return "butn_25_17"; }
    public String getPlatformNotLinkedImage() { return "butn_25_19"; }
}
