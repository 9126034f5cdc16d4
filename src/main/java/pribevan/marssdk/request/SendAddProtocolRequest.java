/*
 * Sends a command id chosen by the caller, with all args joined into one string and the login
 * session attached. The whole reply JSON is forwarded to the game as an add-protocol message;
 * failures are silent.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class SendAddProtocolRequest extends BaseReplyHandler {
    private int cmdId;
    /**
     * Unlike the other handlers, this one sets no request code; it uses the cmd passed in and sets
     * hasPendingReply in the constructor.
     */
    public SendAddProtocolRequest(int convId, int cmd) { super(convId); this.cmdId = cmd; hasPendingReply = true;}

    public void sendAddProtocol() {
        // The reply is passed as its JSON text in a one-element array.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL,
                new String[] { pendingReply.toString() });
    }

    @Override
    public void handleResponse() {

        sendAddProtocol();
    }

    @Override
    public String prepareRequest() {
        String parameters = "";
        // Each arg is followed by a comma, so ["a","b"] becomes "a,b," with a trailing comma, and
        // no args give "".
        for (String s : this.args) {
            parameters += s;
            parameters += ",";
        }

        JSONObject data = new JSONObject();
        try {
            data.put("cmd", this.cmdId);
            data.put("session", LoginMgr.Instance().GetLoginSession() );
            data.put("data", parameters);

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
