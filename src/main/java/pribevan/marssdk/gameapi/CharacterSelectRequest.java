package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.reward.RewardManager;

public class CharacterSelectRequest extends BaseReplyHandler {
    public CharacterSelectRequest(int id)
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
    public void handleResponse()
    {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if(status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }
            int blockCount = Integer.parseInt(pendingReply.getString("count"));
            RewardManager.Instance().onCharacterSelectResult(blockCount);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest()
    {
        String serverId = params[0];
        String characterId = params[1];
        String characterName = params[2];
        JSONObject prm = new JSONObject();
        try {
            prm.put("cmd", cmd);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("action", 2);
            prm.put("serverId", serverId );
            prm.put("characterId", characterId );
            prm.put("characterName", characterName );
        }catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        String params = buildTransmitData(prm);
        return params;
    }
}
