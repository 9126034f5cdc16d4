/*
 * Reads the stored settings JSON into shared static state. loadSettings copies known setting keys
 * onto MarsDefine fields, then rebuilds the platform display order and fills a fan-page URL map
 * and two platform-id lists. The getters and is*Platform checks expose these to other code. The
 * getters return the fields themselves without synchronization, so callers see, and can change,
 * the same objects. The nested classes and annotations hold the integer codes for menus, fan
 * pages, login platforms, operating systems and payment sources.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

import pribevan.marssdk.social.SocialManager;
import pribevan.marssdk.inner.SettingsPrefs;

public class MarsDefines {
    /**
     * Platform ids from the management settings, without duplicates; loadSettings only appends, so
     * ids from earlier calls stay.
     */
    private static ArrayList<Integer> forPlatforms = new ArrayList<Integer>();
    /**
     * Keyed by FANS_PAGE_PLATFORM codes; holds at most one URL per code, since a later put
     * replaces an earlier one.
     */
    private static HashMap<Integer, String> fanPageUrls = new HashMap<Integer, String>();
    /**
     * Platform ids from the menu settings, cleared and rebuilt on each loadSettings call.
     */
    private static ArrayList<Integer> innerPlatforms = new ArrayList<Integer>();
    /**
     * Platform ids in display order, cleared and refilled on each load.
     */
    private static ArrayList<Integer> platformOrder = new ArrayList<Integer>();

    public static int defaultValue = 2;

    public static ArrayList<Integer> getForPlatforms() {
        return forPlatforms;
    }

    public static HashMap<Integer, String> getFanPageUrls() {
        return fanPageUrls;
    }

    public static ArrayList<Integer> getInnerPlatforms() {
        return innerPlatforms;
    }

    /**
     * Any JSONException, such as a value getInt cannot turn into a number, ends the whole load at
     * that point: fields already written keep their new values and every later step is skipped.
     * Unknown setting keys are ignored.
     */
    public static void loadSettings() {
        try {
            Iterator<String> keys = SettingsPrefs.getInstance().getSettingData().keys();
            while (keys.hasNext()) {
                String nextKey = keys.next();
                switch (nextKey) {
                    case "TermsOfServices":
                        MarsDefine.ENABLE_ASK_USERRULE = SettingsPrefs.getInstance().getSettingData().getInt(nextKey);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = SettingsPrefs.getInstance().getSettingData().getInt(nextKey);
                        break;
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = SettingsPrefs.getInstance().getSettingData().getInt(nextKey);
                        break;
                    case "FanPageURL":
                        MarsDefine.FAN_PAGE_URL = SettingsPrefs.getInstance().getSettingData().getString(nextKey);
                        break;
                    case "NewsURL":
                        MarsDefine.NEWS_URL = SettingsPrefs.getInstance().getSettingData().getString(nextKey);
                        break;
                    case "FaqURL":
                        MarsDefine.FAQ_URL = SettingsPrefs.getInstance().getSettingData().getString(nextKey);
                        break;
                    case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = SettingsPrefs.getInstance().getSettingData().getInt(nextKey);
                        break;
                }
            }

            Iterator<String> platformKeys = SettingsPrefs.getInstance().getPlatform().keys();
            // Splitting into two lists keeps each group in key iteration order; if three keys map
            // to ids where only the second is high priority, the order becomes second, first,
            // third.
            ArrayList<Integer> tempHighList = new ArrayList<Integer>();
            ArrayList<Integer> tempLowList = new ArrayList<Integer>();
            while (platformKeys.hasNext()) {
                String nextKey = platformKeys.next();
                int key = UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getPlatform().getString(nextKey));
                if (UjTools.IsHighPriorityPlatform(key)) {
                    tempHighList.add(key);
                } else {
                    tempLowList.add(key);
                }
            }
            // High-priority platforms come first in the order.
            getPlatformOrder().clear();
            getPlatformOrder().addAll(tempHighList);
            getPlatformOrder().addAll(tempLowList);

            SocialManager.getInstance().restoreFromPrefs();

            Iterator<String> myPlatformKeys = SettingsPrefs.getInstance().getFanPage().keys();
            while (myPlatformKeys.hasNext()) {
                String nextKey = myPlatformKeys.next();
                // The checks run in this order, so a key containing both Facebook and Twitter
                // counts as Facebook. An entry with an empty URL is skipped and leaves any earlier
                // map value in place.
                if (nextKey.contains("Facebook") && !SettingsPrefs.getInstance().getFanPage().getString(nextKey).isEmpty()) {
                    getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, SettingsPrefs.getInstance().getFanPage().getString(nextKey));
                } else if (nextKey.contains("NaverCafe") && !SettingsPrefs.getInstance().getFanPage().getString(nextKey).isEmpty()) {
                    getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, SettingsPrefs.getInstance().getFanPage().getString(nextKey));
                } else if (nextKey.contains("Twitter") && !SettingsPrefs.getInstance().getFanPage().getString(nextKey).isEmpty()) {
                    getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, SettingsPrefs.getInstance().getFanPage().getString(nextKey));
                }
            }
            // With exactly one fan page known, its URL replaces the FanPageURL value read above;
            // with zero or several, that earlier value stays. The map is not cleared here, so
            // entries from earlier loads count toward this size.
            if (getFanPageUrls().size() == 1) {
                MarsDefine.FAN_PAGE_URL = getFanPageUrls().entrySet().iterator().next().getValue();
            }

            Iterator<String> myPlatformForKeys = SettingsPrefs.getInstance().getManagement().keys();
            while (myPlatformForKeys.hasNext()) {
                String nextKey = myPlatformForKeys.next();
                // The id is converted once for the check and again for the add; contains on the
                // boxed list compares by value, so each id is stored once.
                if (!getForPlatforms().contains(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getManagement().getString(nextKey)))) {
                    getForPlatforms().add(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getManagement().getString(nextKey)));
                }
            }

            Iterator<String> myPlatformInnerKeys = SettingsPrefs.getInstance().getMenu().keys();
            // Cleared before the loop, unlike forPlatforms, so this list reflects only the current
            // menu settings.
            getInnerPlatforms().clear();
            while (myPlatformInnerKeys.hasNext()) {
                String nextKey = myPlatformInnerKeys.next();
                if (!getInnerPlatforms().contains(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getMenu().getString(nextKey)))) {
                    getInnerPlatforms().add(UjTools.UISwitchStringToInt(SettingsPrefs.getInstance().getMenu().getString(nextKey)));
                }
            }

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public static ArrayList<Integer> getPlatformOrder() {
        return platformOrder;
    }

    /**
     * Each check is a linear scan of the list as left by the last loadSettings call; before any
     * load all three return false.
     */
    public static boolean isForPlatform(int platforms) {
        return forPlatforms.contains(platforms);
    }

    public static boolean isInnerPlatform(int platform) {
        return innerPlatforms.contains(platform);
    }

    public static boolean isPlatformInOrder(int platform) {
        return platformOrder.contains(platform);
    }

    public static class UserMenu {
        public static final int ACCOUNT_BINDING = 0; // 切換「帳號綁定」頁面
        public static final int ACCOUNT_MANAGEMENT = 1;
        public static final int UJ_PLATFORM_NEWS = 2;
        public static final int FAN_PAGE = 3; // 「官方粉絲專頁」分頁
        public static final int CUSTOM_SERVICE = 4; // 切換「聯絡客服」分頁
        public static final int FAQ_SERVICE = 5; // 「常見問題」分頁
        public static final int Privacy_Policy = 6;
        public static final int TermsOfServices = 7;
        public static final int CHANGE_PASSWORD = 8; // 切換至「變更密碼」頁面
        public static final int CHANGE_ACCOUNT = 9; // 切換至「變更帳號」頁面
        public static final int MOBILE_PHONE_VERTIFY = 10; // 切換至「手機認證」頁面
        public static final int EMAIL_VERIFY = 11; // 切換至「信箱認證」頁面
        public static final int MOJOY_EMAIL_VERIFY = 12; // 切換至「信箱認證」頁面
        public static final int DELETE_ACCOUNT = 13; // 用戶請求註銷賬號
        /**
         * Equals the number of menu entries, 0 through 13, so it can size a per-menu array.
         */
        public static final int MAX_USER_MENU_NUM = 14;
    }

    public static class FANS_PAGE_PLATFORM {
        public static final int NAVERCAFE = 0;
        public static final int TWITTER = 1;
        public static final int FACEBOOK = 2;
        /**
         * Equals the count of fan-page codes, 0 through 2.
         */
        public static final int MAX_FANPAGE_NUM = 3;
    }

    /**
     * SOURCE retention drops the annotation from class files; its members are still public static
     * final compile-time ints usable as switch cases.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform {
        int TESTER = 0;
        int TEST_ONE = -126;
        int FACEBOOK = 1;
        int YAHOO = 2;
        int GOOGLE = 3;
        int GAMEBASE = 4;
        int BAHAMUT = 5;
        int TWITTER = 6;
        int PLURK = 7;
        int MSN = 8;
        int ONECLICK = 9;
        int PRIBEVAN = 10;
        int UJACCOUNT = 11;
        int XIAOMI = 12;
        int MARS = 13;
        int LINE = 14;
        int BELUGA = 15;
        int USERJOYBYFACEBOOK = 16;
        int USERJOYBYGOOGLE = 17;
        int TELEPHONEVERIFY = 18;
        int MOBLIEMAIL = 19;
        int UBITUSNS = 20;
        int GAMECENTER = 21;
        int DMM = 22;
        int APPLE = 23;
        int ONE_STORE = 24;
        int DmmGamePlayer = 25;
        int DmmAppStoreMobile = 26;
        int Steam = 27;
        int PGS = 28;
        int Erolabs = 29;
        /**
         * One past the highest regular id, 29; TEST_ONE and SPECIALCASE are negative and fall
         * outside 0 to MAX_PLATFORM_NUM.
         */
        int MAX_PLATFORM_NUM = 30;
        int SPECIALCASE = -1;
    }

    public static class OS {
        public static final int OS_ANDROID = 1;
        public static final int OS_IOS = 2;
    }

    /**
     * With no Retention annotation this gets the default CLASS retention; its members are implicit
     * constants, as in Platform.
     */
    public @interface PaySource {
        int UNKNOWN = 0;
        int ANDROID = 1;
        int IOS = 2;
        int WINDOWS = 3;
        int MAC = 4;
        int STEAM = 5;
        int ONESTORE = 6;
        int BOT = 7;
        int DMM_PC = 8;
        int UBITUS_SWITCH = 9;
        int UJ_PLATFORM = 10;
        int DMM_GAME_STORE = 11;
        int DMM_PC_R18 = 12;
        int DMM_GAME_STORE_R18 = 13;
        int EROLABS = 14;
    }
}
