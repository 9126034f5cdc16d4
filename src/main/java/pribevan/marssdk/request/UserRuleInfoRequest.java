/*
 * Reuses the base parsing and refresh-time bookkeeping, then sends the agreement data as JSON to
 * the game instead of deciding whether to prompt. On success it does not call onAgreementCheck.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * 請求使用者須知的資訊
 */
public class UserRuleInfoRequest extends AskUserRuleBase {

    public UserRuleInfoRequest(int converationId) {
        super(converationId);
    }

    @Override
    public void handleResponse() {
        super.handleResponse();
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO,
                new String[] { UJConfirmAgreement.getInstance().toJsonString() });
    }
}
