/*
 * Sends a character-selection request (action 2) with server id, character id and character name,
 * and passes the reply's "count" to BillingSender.onOrderListResult. Like the other gameapi
 * requests it sends cmd 302 with the login session. A nonzero status goes to ServerErrorHandler
 * and BillingSender is not called.
 */
package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.null_.BillingSender;

public class CharacterSelectRequest extends BaseReplyHandler {
    public CharacterSelectRequest(int id)
    {
        super(id);
        noReplyCode = 302;
        pendingReplyCode = 303;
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
            // count is read only after status 0; a missing key throws JSONException, which is
            // logged and skips the callback.
            int blockCount = Integer.parseInt(pendingReply.getString("count"));
            BillingSender.getInstance().onOrderListResult(blockCount);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest()
    {
        // Three arguments here; unlike the billing-init request there is no token.
        String serverId = args[0];
        String characterId = args[1];
        String characterName = args[2];
        JSONObject prm = new JSONObject();
        try {
            prm.put("cmd", noReplyCode);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("action", 2);
            prm.put("serverId", serverId );
            prm.put("characterId", characterId );
            prm.put("characterName", characterName );
        }catch (JSONException e) {
            // A failed put is only logged, and the partial object is still sent.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        String params = buildTransmitData(prm);
        return params;
    }
}
