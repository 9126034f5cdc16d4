/*
 * Sends a batch of protocol strings, together with a command number and the login session, through
 * BaseReplyHandler's transmit helper. The reply is forwarded to the engine as an add-protocol
 * message. The constructor stores cmd and marks a reply as pending. prepareRequest later uses cmd
 * to build the body, and handleResponse hands pendingReply on to MarsMain.
 */
package pribevan.marssdk.bind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class ProtocolBatchHandler extends BaseReplyHandler {
    private int cmd;

    public ProtocolBatchHandler(int threadID, int cmd) {
        super(threadID);
        this.cmd = cmd;
        this.hasPendingReply = true;
    }

    @Override
    public void handleResponse() {
        // handleBatchReply has decrypted the reply and hands over each entry it doesn't handle itself.
        UjLog.LogInfo("ResData : " + this.pendingReply);
        // The reply's string form is sent as the only element of the argument array, with "1" as
        // the first SendMessage argument.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{this.pendingReply.toString()});
    }

    @Override
    public String prepareRequest() {
        // Join all params, each followed by a comma
        String jSON_data = "";
        // Concatenation leaves a trailing comma, so data is a plain string rather than a JSON
        // array. For example, args {"a","b"} give "a,b,", and an empty args array gives "".
        for (String protocol : this.args) {
            jSON_data += protocol;
            jSON_data += ",";
        }

        JSONObject jSON_cmd = new JSONObject();
        try {
            jSON_cmd.put("cmd", this.cmd);
            // The session is read from LoginMgr when the request is built, so a login must have
            // set it beforehand for the server to see a valid value.
            jSON_cmd.put("session", LoginMgr.Instance().GetLoginSession());
            jSON_cmd.put("data", jSON_data);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        // The command object is wrapped by the base class's buildTransmitData, which produces the
        // body that is actually sent.
        return buildTransmitData(jSON_cmd);
    }


    @Override
    public void onError(String err) {
        // Nothing
    }

    @Override
    public void onBadResponse(String url, int code) {
        // Nothing
    }
}
