/*
 * Builds a billing-init request from four positional arguments and, when the reply status is zero,
 * tells BillingSender to send its billing init. prepareRequest packs the arguments with the login
 * session, cmd 302 and action 4 into JSON for buildTransmitData. handleResponse reads the reply
 * from pendingReply and sends a nonzero status to ServerErrorHandler instead.
 */
package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.null_.BillingSender;

public class BillingInitRequest extends BaseReplyHandler {
    public BillingInitRequest(int id)
    {
        super(id);
        // The other gameapi requests set the same 302/303 pair, so only the action number in the
        // body tells them apart.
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
            // Status arrives as a string, so a non-numeric value throws NumberFormatException,
            // which this catch does not cover.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if(status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }
            BillingSender.getInstance().sendBillingInit();
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest()
    {
        // args must hold token, server id, character id and name in that order.
        String token = args[0];
        String serverId = args[1];
        String characterId = args[2];
        String characterName = args[3];
        JSONObject prm = new JSONObject();
        try {

            prm.put("cmd", noReplyCode);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("action", 4);
            prm.put("token", token);
            prm.put("serverId", serverId);
            prm.put("characterId", characterId );
            prm.put("characterName", characterName );
        }catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        String params = buildTransmitData(prm);
        return params;
    }
}
