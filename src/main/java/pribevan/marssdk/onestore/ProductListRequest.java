/*
 * Requests every product id. prepareRequest sends only cmd 111, action 4 and the session.
 * handleResponse passes the product ids, or the status code as text, to UJOneStoreInterface.
 * onError and onBadResponse do nothing, so a failed call produces no callback.
 */
package pribevan.marssdk.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import pribevan.marssdk.rest.BaseReplyHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListRequest extends BaseReplyHandler {
    public ProductListRequest(int keepId) {
        super(keepId);
        noReplyCode = 111;
        pendingReplyCode = 112;
    }

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status == 0) {
                // The ids are the values of the list object, not its keys:
                // {"1":"gem_a","2":"gem_b"} yields gem_a and gem_b, in the order the key iterator
                // gives.
                JSONObject child = pendingReply.getJSONObject("list");
                Iterator<String> keyIterator = child.keys();
                // The array is sized by child.length(), so each key fills one slot; an empty list
                // yields an empty array with status 0.
                String[] productIdArray = new String[child.length()];
                int i = 0;
                while (keyIterator.hasNext()) {
                    productIdArray[i++] = child.getString(keyIterator.next());
                }
                UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, productIdArray);
            }
            else {
                String[] productIdArray = new String[1];
                productIdArray[0] = "" + status;
                // On failure the array holds only the status text, for example "5" for status 5.
                UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, productIdArray);
            }
        } catch (JSONException e) {
            // A JSONException ends the call with a log entry and no callback.
            UjLog.LogErr(getClass().getSimpleName(),e);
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
        JSONObject dataJO = new JSONObject();
        try {
            int action = 4;
            dataJO.put("cmd", this.noReplyCode);
            dataJO.put("session", LoginMgr.Instance().GetLoginSession());
            dataJO.put("action",action);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(),e);
        }
        return buildTransmitData(dataJO);
    }
}
