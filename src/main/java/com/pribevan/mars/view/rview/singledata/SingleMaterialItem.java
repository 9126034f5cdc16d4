/*
 * Describes one menu row by an integer item type and maps that type to a start icon resource name,
 * a localized title looked up through UjTools, and an end icon name. The type is fixed at
 * construction and every getter switches on it, so a new type needs its own case in each switch
 * that should handle it. For types 10, 11 and 12 the end-icon getter first queries a bind status.
 * It uses one source when the login state is NOT_LOGIN and the matching platform object otherwise.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import pribevan.marssdk.storage.PrefsStore;

public class SingleMaterialItem {
    private final String endIconName = "butn_25_00";
    private final String hintText = "";
    private final String subtitleText = "";
    /**
     * Fixed at construction, and it selects the branch taken in every getter.
     */
    private final int itemType;
    private boolean endIconVisible = true;

    /**
     * The value is stored as given with no range check, so a type with no case in a getter falls
     * to that getter's default.
     */
    public SingleMaterialItem(int menuType) {
        this.itemType = menuType;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Types 6, 7 and 12, and any other value without a case, fall to the default; for example type
     * 3 yields butn_25_12, while its neighbours 2 and 4 yield names from the butn_16 series.
     */
    public String getStartIconName() {
        switch (itemType) {
            case 0:
                return "butn_16_01";
            case 1:
                return "butn_16_02";
            case 2:
                return "butn_16_04";
            case 3:
                return "butn_25_12";
            case 4:
                return "butn_16_05";
            case 5:
                return "butn_16_09";
            case 8:
                return "butn_16_06";
            case 9:
                return "butn_16_03";
            case 10:
                return "butn_16_07";
            case 11:
                return "butn_25_20";
            case 13:
                return "butn_25_23";
            default:
                return "";
        }
    }

    /**
     * Titles are looked up by resource key on each call. Type 9 uses the main_changeaccount key
     * rather than a title_ key, and type 12 has no title here.
     */
    public String getTitleName() {
        switch (itemType) {
            case 0:
                return UjTools.GetStringResource("title_bind_account");
            case 1:
                return UjTools.GetStringResource("title_acc_profile");
            case 2:
                return UjTools.GetStringResource("title_news");
            case 3:
                return UjTools.GetStringResource("title_fan_page");
            case 4:
                return UjTools.GetStringResource("title_custom_service");
            case 5:
                return UjTools.GetStringResource("title_question_and_answer");
            case 8:
                return UjTools.GetStringResource("title_change_pwd");
            case 9:
                return UjTools.GetStringResource("main_changeaccount");
            case 10:
                return UjTools.GetStringResource("title_phone_vertify");
            case 11:
                return UjTools.GetStringResource("title_email_verify");
            case 13:
                return UjTools.GetStringResource("title_delete_acc");
            default:
                return "";
        }
    }

    /**
     * Only types 10, 11 and 12 take a special path. Each picks its status source by login state:
     * NOT_LOGIN reads the local preference or the mail-verify singleton, and any other state reads
     * the platform singleton. These types then return hintText, and every other type returns
     * endIconName.
     */
    public String getEndIconName() {
        switch (itemType) {
            case 10:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    PrefsStore.getInstance().getBoolean("TelephoneVerifyStoreBindStatus", false);
                } else {
                    TelephoneVerifyPlatform.Instance().IsBind();
                }
                return hintText;
            case 11:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MailVerify.Instance().GetBindStatus();
                } else {
                    MailVerifyPlatform.Instance().IsBind();
                }
                return hintText;
            case 12:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MoJoyMailVerify.Instance().GetBindStatus();
                } else {
                    MoJoyPlatform.Instance().IsBind();
                }
                return hintText;
            default:
                return endIconName;
        }
    }

    public void setEndIconImage(boolean isActive) {
        endIconVisible = isActive;
    }
}
