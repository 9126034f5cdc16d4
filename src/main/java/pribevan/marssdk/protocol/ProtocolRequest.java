package pribevan.marssdk.protocol;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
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
    public void onBadResponse(String data, int data2) {

    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("ResData : " + pendingReply);
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{pendingReply.toString()});
    }

    public void sendResponse(String jsdata) {
        try {

            JSONObject jobj = new JSONObject(jsdata);
            JSONObject svrcb = jobj.getJSONObject("SVRCB");
            boolean isEmpty = false;
            int replyCode = 0;
            // replies are keyed "0", "1", ... until the first missing index
            while(!isEmpty) {
                if (svrcb.has(Integer.toString(replyCode))) {
                    JSONObject reply = svrcb.getJSONObject(Integer.toString(replyCode));
                    if (reply.getInt("reply") == 51) {
                        replyCode++;
                        continue;
                    } else if(reply.getInt("reply") == 56) {
                        ServerErrorHandler.handleReplyError(reply);
                        return;
                    }
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{reply.toString()});
                    replyCode++;
                }
                else
                {
                    isEmpty = true;
                }
            }
        }catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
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
        String params = buildTransmitData(prm);
        return params;
    }
}
