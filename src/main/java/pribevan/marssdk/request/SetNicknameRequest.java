/*
 * Sends a new nickname for the logged-in session and keeps the value it sent. When the reply
 * status is 0, it stores that value in LoginMgr.Nickname and calls RequestSetNickname(false);
 * otherwise it logs a failure. Network errors are ignored.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

/**
 * 设置玩家昵称
 */
public class SetNicknameRequest extends BaseReplyHandler {

    /**
     * Set in prepareRequest from args[0] and read back in applyNicknameResult, so the name applied
     * is always the one this instance sent.
     */
    String nickname = null;

    public SetNicknameRequest(int convId) { super(convId);noReplyCode = 101; pendingReplyCode = 102; }

    public void applyNicknameResult() {

        try {
            // Only status 0 counts as success; any other number logs the failure text and keeps
            // the old nickname.
            switch (Integer.parseInt(pendingReply.getString("status"))) {
                case 0:
                    // The name is stored before RequestSetNickname(false) is called.
                    LoginMgr.Nickname = nickname;
                    UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
                    LoginMgr.Instance().RequestSetNickname(false);
                    break;
                default:
                    UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
                    break;
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }


    @Override
    public void handleResponse() {

        applyNicknameResult();


    }

    @Override
    public String prepareRequest() {

        nickname = this.args[0];
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", this.noReplyCode);
            data.put("session", LoginMgr.Instance().GetLoginSession() );
            data.put("nickname", nickname);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return buildTransmitData(data);
    }


    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String status, int code) {

    }
}
