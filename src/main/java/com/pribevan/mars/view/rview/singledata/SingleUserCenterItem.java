/*
 * Holds one user-center menu entry, made of an integer menu type and an optional right-hand
 * message. It answers the entry's title and whether the matching account link or verification is
 * active. Titles come from string resources by menu type. For types 10, 11 and 12 the link status
 * depends on login state: NOT_LOGIN reads local state (a stored preference or a mail-verify
 * singleton), and any other state reads the matching platform singleton.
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

public class SingleUserCenterItem {
    public  SingleUserCenterItem(int menuType){
        this.menuType = menuType;
    }
    /**
     * The one-argument constructor leaves sRightMsg null, so code reading it must allow for both
     * forms.
     */
    public  SingleUserCenterItem(int menuType, String rightMsg){
        this.menuType = menuType;
        this.sRightMsg = rightMsg;
    }

    /**
     * Every type from 0 to 13 has a title, type 12 using the text_mojoyverify key; any other value
     * falls to the final return.
     */
    public String getMenuTitle(){
        switch (this.menuType){
            case 0:
                return UjTools.GetStringResource("title_bind_account");
            case 12:
                return UjTools.GetStringResource("text_mojoyverify");
            case 10:
                return UjTools.GetStringResource("title_phone_vertify");
            case 11:
                return UjTools.GetStringResource("title_email_verify");
            case 7:
                return UjTools.GetStringResource("provisiontext");
            case 6:
                return UjTools.GetStringResource("privacyPolicy");
            case 13:
                return UjTools.GetStringResource("title_delete_acc");
            case 9:
                return UjTools.GetStringResource("main_changeaccount");
            case 8:
                return UjTools.GetStringResource("title_change_pwd");
            case 1:
                return UjTools.GetStringResource("title_acc_profile");
            case 2:
                return UjTools.GetStringResource("title_news");
            case 5:
                return UjTools.GetStringResource("title_question_and_answer");
            case 4:
                return UjTools.GetStringResource("title_custom_service");
            case 3:
                return UjTools.GetStringResource("title_fan_page");
        }
        return "";
    }

    /**
     * Only types 0, 10, 11 and 12 can report true, and every other type returns false. Type 0 is
     * true when LoginMgr reports any bound platform.
     */
    public boolean getLinkStatus(){
        switch (this.menuType){
            case 0: // account binding
                return LoginMgr.Instance().IsBindAnyPlatform();
            case 12: // MoJoy verification
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    return MoJoyMailVerify.Instance().GetBindStatus();
                }else{
                    return MoJoyPlatform.Instance().IsBind();
                }
            case 10: // phone verification
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                    // The preference defaults to false when the key was never written, so a device
                    // that never stored a phone-verify result reports unlinked.
                    return PrefsStore.getInstance().getBoolean("TelephoneVerifyStoreBindStatus",false);
                } else {
                    return TelephoneVerifyPlatform.Instance().IsBind();
                }
            case 11: // e-mail verification
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    return MailVerify.Instance().GetBindStatus();
                }else {
                    return MailVerifyPlatform.Instance().IsBind();
                }
        }
        return false;
    }

    /**
     * Public and mutable, and both getters read it on every call, so reassigning it changes the
     * title and the link status together.
     */
    public int menuType;
    public boolean enableLinkedStatus = false;
    public String sRightMsg;
}
