/*
 * Sends a protocol request and forwards the raw reply JSON to the game side as a
 * MARS_PLATFORM_MSG_ADD_PROTOCOL message. The constructor gives cmdId to the base class, puts
 * replyCmdId in the "cmd" field and sets hasPendingReply. prepareRequest joins every argument into
 * one comma-separated "data" string.
 */
package pribevan.marssdk.protocol;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class ProtocolRequest extends BaseReplyHandler {
    private int commandId;
    public ProtocolRequest(int cmdId, int replyCmdId)
    {
        super(cmdId);
        commandId = replyCmdId;
        hasPendingReply = true;
    }

    @Override
    public void onError(String data) {

    }

    @Override
    public void onBadResponse(String url, int code) {

    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("ResData : " + pendingReply);
        // The whole reply goes out unparsed, as the single element of the array.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{pendingReply.toString()});
    }

    @Override
    public String prepareRequest() {
        String cids = "";
        for(String i : this.args)
            cids += i + ",";
        JSONObject prm = new JSONObject();
        try {
            prm.put("cmd", commandId);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("data", cids);
        }catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(prm);
    }
}
