/*
 * Sends a purchase for verification and reports the outcome. prepareRequest packs cmd 111, action
 * 2, the session, and the signature and original JSON from args. handleResponse passes
 * orderListCount on status 0, or the status as text otherwise, to UJOneStoreInterface, and every
 * failed status also shows the VerifyOrderFail toast. onError and onBadResponse both pass -1 with
 * the text "-1", so the interface gets a result even when no reply is parsed.
 */
package pribevan.marssdk.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import pribevan.marssdk.rest.BaseReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOrderRequest extends BaseReplyHandler {

    public VerifyOrderRequest(int keepId) {
        super(keepId);
        noReplyCode = 111;
        pendingReplyCode = 112;
    }

    @Override
    public void handleResponse() {
        try {
            // A non-numeric status throws NumberFormatException, which is not caught here.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status == 0) {
                String[] updateOrderList = new String[1];
                updateOrderList[0] = pendingReply.getString("orderListCount");
                UJOneStoreInterface.Instance().PassVerifyOrderResult(status, updateOrderList);
            }
            else {
                String[] updateOrderList = new String[1];
                updateOrderList[0] = ""+status;
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
                UJOneStoreInterface.Instance().PassVerifyOrderResult(status, updateOrderList);
            }
        } catch (JSONException e) {
            // A missing field is only logged, and no result is passed on for this call.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        // args[0] must be the signature and args[1] the original purchase JSON.
        String signature = args[0];
        String originalJson = args[1];

        JSONObject dataJO = new JSONObject();
        try {
            int action = 2;
            dataJO.put("cmd", this.noReplyCode);
            dataJO.put("session", LoginMgr.Instance().GetLoginSession());
            dataJO.put("action",action);
            dataJO.put("signature",signature);
            dataJO.put("originalJson",originalJson);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(),e);
        }
        return buildTransmitData(dataJO);
    }

    @Override
    public void onError(String errorMessage) {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{ "-1" });
    }

    @Override
    public void onBadResponse(String errorMessage, int errorCode) {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{ "-1" });
    }
}
