/*
 * Sends an ecoin request (action 3) carrying only the token, and routes the reply to one of two
 * BillingSender callbacks according to the mode given in args[1]. In "Update_And_Purchase" mode,
 * prepareRequest also keeps a purchase id and quantity in fields, and handleResponse passes them
 * to onCheckEcoinResult. Any other mode goes to onUpdateEcoinResult. Statuses 0, 67045 and 67044
 * reach a callback; any other status is handed to ServerErrorHandler and stops there.
 */
package pribevan.marssdk.gameapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.null_.BillingSender;

public class PurchaseRequest extends BaseReplyHandler {
    /**
     * Set in prepareRequest and read in handleResponse, so prepareRequest must run first on the
     * same instance.
     */
    private String purchaseMode, purchaseId;
    private int quantity;
    public PurchaseRequest(int id)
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
        String token = args[0];
        purchaseMode = args[1];
        // purchaseId and quantity are not sent in the request body; they are only held for the
        // callback, and quantity must parse as an integer.
        if(purchaseMode.equals("Update_And_Purchase")) {
            purchaseId = args[2];
            quantity = Integer.parseInt(args[3]);
        }
        JSONObject prm = new JSONObject();
        try {

            prm.put("cmd", noReplyCode);
            prm.put("session", LoginMgr.Instance().GetLoginSession());
            prm.put("action", 3);
            prm.put("token", token );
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
            int ecoin = 0;
            String erolabsResultCode = "";
            // Only status 0 carries ecoin and only 67045 carries a result code; 67044 passes ecoin
            // 0 and an empty code.
            if(status == 0) {
                ecoin = Integer.parseInt(pendingReply.getString("ecoin"));
            }
            else if(status == 67045)
            {
                erolabsResultCode = pendingReply.getString("erolabsResultCode");
            }
            else if(status == 67044)
            {
                // passed on to the callback without further handling
            }
            else
            {
                ServerErrorHandler.handleStatusError(pendingReply);
                return;
            }
            // Example: mode "Update_And_Purchase", id "p1", quantity 2, status 0 and ecoin "500"
            // call onCheckEcoinResult(0, "", 500, "p1", 2).
            if(purchaseMode.equals("Update_And_Purchase"))
                BillingSender.getInstance().onCheckEcoinResult(status, erolabsResultCode, ecoin, purchaseId, quantity);
            else
                BillingSender.getInstance().onUpdateEcoinResult(status, erolabsResultCode, ecoin);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
