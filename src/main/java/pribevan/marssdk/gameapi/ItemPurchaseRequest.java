package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.reward.RewardManager;

public class ItemPurchaseRequest extends BaseReplyHandler {
    private String designId = "0";
    public ItemPurchaseRequest(int id)
    {
        super(id);
        cmd = 302;
        replyCmd = 303;
    }
    @Override
    public void onError(String data)
    {

    }

    @Override
    public void onBadResponse(String data, int data2)
    {

    }

    @Override
    public String prepareRequest()
    {
        designId = params[0];
        String token = params[1];
        String serverId = params[2];
        String characterId = params[3];
        String characterName = params[4];
        String userId = params[5];
        JSONObject prm = new JSONObject();
        try {
            prm.put("cmd", cmd);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("action", 1);
            prm.put("designId", designId);
            prm.put("token", token );
            prm.put("serverId", serverId );
            prm.put("characterId", characterId );
            prm.put("characterName", characterName );
            prm.put("userId", userId);
        }catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        String params = buildTransmitData(prm);
        return params;
    }

    @Override
    public void handleResponse()
    {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            int itemCount = 0;
            String erolabsResultCode = "";
            if(status == 0)
            {
                erolabsResultCode = pendingReply.getString("erolabsResultCode");
                itemCount = Integer.parseInt(pendingReply.getString("count"));
            }
            else
            {
                ServerErrorHandler.handleStatusError(pendingReply);
            }
            RewardManager.Instance().onItemPurchaseResult(status, erolabsResultCode, designId, itemCount);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
