/*
 * Asks the backend for a character's order list. prepareRequest sends cmd 111, action 3, the
 * session, and the server id, character id and character name from args. handleResponse passes
 * either orderListCount (status 0) or the status code as text to UJOneStoreInterface. onError and
 * onBadResponse do nothing, so in those cases no result reaches the interface.
 */
package pribevan.marssdk.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import pribevan.marssdk.rest.BaseReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListRequest extends BaseReplyHandler {
    public OrderListRequest(int keepId) {
        super(keepId);
        noReplyCode = 111;
        pendingReplyCode = 112;
    }

    @Override
    public void handleResponse() {
        try {
            // Both branches pass a one-element array; the status argument tells whether it holds a
            // count or an error code.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status == 0) {
                String[] updateOrderList = new String[1];
                String orderCount = pendingReply.getString("orderListCount");
                updateOrderList[0] = orderCount;

                UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, updateOrderList);
            }
            else {
                String[] updateOrderList = new String[1];
                updateOrderList[0] = "" + status;
                UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, updateOrderList);
            }
        } catch (JSONException e) {
            // A missing field is only logged and no result is passed on.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onBadResponse(String errorMessage, int errorCode) {

    }

    @Override
    public String prepareRequest() {
        // args must hold at least three entries, in this order.
        String reqServerId = args[0];
        String reqCharaterId = args[1];
        String reqCharaterName = args[2];

        JSONObject dataJO = new JSONObject();
        try {
            int action = 3;
            dataJO.put("cmd", this.noReplyCode);
            dataJO.put("session", LoginMgr.Instance().GetLoginSession());
            dataJO.put("action",action);
            dataJO.put("serverID", reqServerId);
            dataJO.put("characterID", reqCharaterId);
            dataJO.put("characterName", reqCharaterName);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(),e);
        }
        return buildTransmitData(dataJO);
    }
}
