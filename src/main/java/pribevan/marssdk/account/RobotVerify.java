/*
 * Requests a robot-check verify code for a session and passes it to the telephone login platform.
 * prepareRequest sends args[0] as the session with action 1, and handleResponse runs
 * handleRobotReply.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class RobotVerify extends BaseReplyHandler {

    public RobotVerify(int cmdType) {
        super(cmdType);
        noReplyCode = 109;
        pendingReplyCode = 110;
    }

    public void handleRobotReply() {
        try {
            final int statusCode = Integer.parseInt(pendingReply.getString("status"));

            if(statusCode != 0)
            {
                // A non-zero status ends here silently: no code is stored and no message is sent
                // to the game.
                return;
            }

            final String verifyCode = pendingReply.getString("verifyCode");

            // The code is stored first, so it is already set when the game receives the
            // CHECK_IS_ROBOT message with argument 1.
            TelephoneLoginPlatform.Instance().SetIAmNotARobot(verifyCode);
            MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT,
                    new String[]{"1"});

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleRobotReply();
    }

    @Override
    public String prepareRequest() {
        final String session = this.args[0];

        JSONObject reqObject = new JSONObject();

        try {
            reqObject.put("cmd", this.noReplyCode);//109
            reqObject.put("session", session);
            reqObject.put("action", 1);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return buildTransmitData(reqObject);
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onBadResponse(String serverReply, int statusCode) {

    }
}
