/*
 * Checks whether the server's user-rule or privacy timestamps are newer than the ones the current
 * player last saw, which are stored per player. If either is newer and its check is enabled, it
 * opens the readme panel and notifies the game. Otherwise it continues login through
 * onAgreementCheck.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import pribevan.marssdk.inner.PrefsAccount;

/**
 * 請求使用者須知的狀態
 */
public class AskUserRuleStatusRequest extends AskUserRuleBase {

    public AskUserRuleStatusRequest(int converationId) {
        super(converationId);
    }

    @Override
    public void handleResponse() {
        super.handleResponse();
        // Both defaults are zero, so with no login info any positive server time counts as newer.
        Long player_userRuleTime = Long.valueOf("0");
        Long player_privacyTime = Long.valueOf("0");
        if(LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogDebug("AskUserRuleStatusBase , platform : " + UJConfirmAgreement.getInstance().getType());
            String id = LoginMgr.Instance().GetPlayerID();
            player_userRuleTime = PrefsAccount.forPlayer(id).getUserRuleUpdateTime(Long.valueOf("0"));
            player_privacyTime = PrefsAccount.forPlayer(id).getPrivacyUpdateTime(Long.valueOf("0"));
        }

        // The comparison is strict, so equal times need no prompt: a server time of 200 against a
        // stored 150 sets the flag, while 150 against 150 does not.
        boolean needUserRuleUpdated = UjTools.IsAskUserRuleEnabled() && userRuleTime > player_userRuleTime;
        boolean needPrivacyUpdated = UjTools.IsAskPrivacyEnabled() && privacyTime > player_privacyTime;

        if (needUserRuleUpdated || needPrivacyUpdated) {
            MarsPlatform.OpenReadmePanel(needUserRuleUpdated, needPrivacyUpdated, userRuleUrl, privacyUrl);
            // 詢問使用者須知 , 發送遇到更新的狀態
            UjLog.LogInfo("UserRule has been update, OpenReadme.");
            // A failure to send the message is only logged, because the panel is already open;
            // onAgreementCheck is not called on this branch.
            try {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE,
                        new String[] { String.valueOf(userRuleTime), String.valueOf(privacyTime), userRuleUrl, privacyUrl });
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }

        } else {
            onAgreementCheck();
        }
    }
}
