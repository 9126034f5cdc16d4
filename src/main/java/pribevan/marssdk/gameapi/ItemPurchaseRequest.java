/*
 * Sends an item purchase (action 1) for a design id with token, server, character and user ids,
 * then reports the outcome to BillingSender.onPurchaseResult. prepareRequest keeps designId in a
 * field so that handleResponse, running later on the same instance, can return it with the result.
 * Unlike the other gameapi requests, the callback also fires on a nonzero status, after
 * ServerErrorHandler has seen the reply.
 */
package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.null_.BillingSender;

public class ItemPurchaseRequest extends BaseReplyHandler {
    /**
     * Carries the design id from prepareRequest to handleResponse; it stays "0" until
     * prepareRequest has run.
     */
    private String designId = "0";
    public ItemPurchaseRequest(int id)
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
    public String prepareRequest()
    {
        // Six arguments in order: design id, token, server id, character id, character name, user
        // id.
        designId = args[0];
        String token = args[1];
        String serverId = args[2];
        String characterId = args[3];
        String characterName = args[4];
        String userId = args[5];
        JSONObject prm = new JSONObject();
        try {
            prm.put("cmd", noReplyCode);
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
            // Example: status 0 with count "3" reports (0, code, designId, 3); status 5 reports
            // (5, "", designId, 0).
            if(status == 0)
            {
                erolabsResultCode = pendingReply.getString("erolabsResultCode");
                // A non-numeric count throws NumberFormatException, which the JSONException catch
                // does not handle.
                itemCount = Integer.parseInt(pendingReply.getString("count"));
            }
            else
            {
                ServerErrorHandler.handleStatusError(pendingReply);
            }
            BillingSender.getInstance().onPurchaseResult(status, erolabsResultCode, designId, itemCount);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
