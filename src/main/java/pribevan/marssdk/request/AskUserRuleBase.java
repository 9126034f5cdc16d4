/*
 * Fetches the user-rule and privacy agreement data from the server and decides how login goes on
 * afterwards. prepareRequest builds a JSON payload tagged with noReplyCode. handleResponse copies
 * the URLs and timestamps from pendingReply into the protected fields, hands them to
 * UJConfirmAgreement and stores the next auto-refresh time. Subclasses read those fields after
 * calling super.handleResponse. onAgreementCheck is the shared continuation, and onError and
 * onBadResponse also run it so that a failed request does not stall login.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.storage.PrefsStore;

import pribevan.marssdk.rest.BaseReplyHandler;

public class AskUserRuleBase extends BaseReplyHandler {
    protected String userRuleUrl = "";
    protected String privacyUrl = "";
    protected Long userRuleTime = Long.valueOf("0");
    protected Long privacyTime = Long.valueOf("0");

    /**
     * pendingReplyCode is set one above the request code, so 107 is sent and 108 is stored.
     */
    public AskUserRuleBase(int converationId) { super(converationId); noReplyCode = 107; pendingReplyCode = noReplyCode + 1; }

    @Override
    public void handleResponse() {
        UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(args));

        // optString and optLong return "" or 0 for a missing key instead of throwing, so a partial
        // reply gives empty URLs or zero times.
        userRuleUrl = pendingReply.optString("uURL");
        privacyUrl = pendingReply.optString("pURL");
        userRuleTime = pendingReply.optLong("time");
        privacyTime = pendingReply.optLong("ptime");
        UJConfirmAgreement.getInstance().setAgreementData(userRuleTime, privacyTime, userRuleUrl, privacyUrl);

        // 記錄下次自動取回使用者須知資料的時間
        Long updateTime = (System.currentTimeMillis() / 1000) + MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
        // The stored value is in seconds, because currentTimeMillis is divided by 1000 before the
        // interval is added, so any comparison against it must also use seconds.
        PrefsStore.getInstance().setLong("Mars_UserRule_UpdateTime", updateTime);
    }

    @Override
    public String prepareRequest() {

        JSONObject data = new JSONObject();
        try {
            UjLog.LogDebug("GetTransmitData");
            data.put("cmd", this.noReplyCode);
            // The session is left empty, and the player id goes in "p" instead.
            data.put("session", "");
            data.put("id", UjTools.GetStringResource("gameid"));
            data.put("comp", UjTools.GetSDKCompany());
            data.put("lang", UjTools.GetSDKLanguage());
            data.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
            data.put("p", LoginMgr.Instance().GetPlayerID() );

        } catch (JSONException e) {
            // A JSONException is only logged, and the partly filled object is still sent.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(data);
    }

    protected void onAgreementCheck() {

        // Only the open-user-center action pushes frame 111; every other action logs in by hashed
        // account id, passing whether the account is new.
        switch (UJConfirmAgreement.getInstance().getAction()) {
            case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                AccountDialogHost.getInstance().pushFrame(111);
                break;
            default:
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                break;
        }
    }

    @Override
    public void onError(String msg) {

        // 請求失敗時仍繼續後續流程
        onAgreementCheck();
    }

    @Override
    public void onBadResponse(String status, int code) {

        UjLog.LogDebug("OnResponseCodeError - ");

        // 請求失敗時仍繼續後續流程
        onAgreementCheck();
    }
}
