/*
 * Runs the create-order call. prepareRequest packs the session, action 1 and five caller arguments
 * into a JSON body with cmd 111. handleResponse reads the status from pendingReply: status 0
 * passes productId and ujOrderId to UJOneStoreInterface, and any other status passes the status as
 * text, with a toast unless the status is 67041. onError and onBadResponse pass -1 with an empty
 * array.
 */
package pribevan.marssdk.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import pribevan.marssdk.rest.BaseReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends BaseReplyHandler {

    public CreateOrderRequest(int keepId) {
        super(keepId);
        noReplyCode = 111;
        pendingReplyCode = 112;
    }

    @Override
    public void handleResponse() {
        try {
            // The status arrives as a string; a non-numeric value throws NumberFormatException,
            // which the JSONException handler does not catch.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status == 0) {
                String[] uuidList = new String[2];
                String productId = pendingReply.getString("productId");
                String ujOrderid = pendingReply.getString("ujOrderId");

                uuidList[0] = productId;
                uuidList[1] = ujOrderid;
                UJOneStoreInterface.Instance().PassCreateOrderResult(status,uuidList);
            }
            else {
                String[] uuidList = new String[1];
                uuidList[0] = "" + status;
                // Status 67041 is passed on without a toast; every other failure shows
                // CreateOrderFail followed by the code.
                if (status != 67041) {
                    UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + status);
                }
                UJOneStoreInterface.Instance().PassCreateOrderResult(status, uuidList);
            }
        } catch (JSONException e) {
            // A missing field ends here after logging, so UJOneStoreInterface gets no result for
            // this call.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onError(String errorMessage) {
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[0]);
    }

    @Override
    public void onBadResponse(String errorMessage, int errorCode) {
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[0]);
    }


    @Override
    public String prepareRequest() {

        // args must hold at least five entries: item id, server id, character id, character name
        // and extra information.
        String reqItemId = args[0];
        String reqServerId = args[1];
        String reqCharaterId = args[2];
        String reqCharaterName = args[3];
        String extraInformation = args[4];

        JSONObject dataJO = new JSONObject();
        try {
            int action = 1;
            dataJO.put("cmd", this.noReplyCode);
            dataJO.put("session", LoginMgr.Instance().GetLoginSession());
            dataJO.put("action",action);
            // The item id is sent as a number; non-numeric text throws NumberFormatException from
            // Integer.valueOf.
            dataJO.put("itemId", Integer.valueOf(reqItemId));
            dataJO.put("serverID", reqServerId);
            dataJO.put("characterID", reqCharaterId);
            dataJO.put("characterName", reqCharaterName);
            dataJO.put("extraInformation", extraInformation);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(),e);
        }
        return buildTransmitData(dataJO);
    }
}
