/*
 * Builds the order-creation request for an in-app item and passes the server's answer to
 * GoogleBillingManager.onCreateOrderResponse. prepareRequest runs first: it reads the item,
 * server, character and extra fields from args, keeps the item id, and sends them as JSON with cmd
 * 113. handleResponse then parses pendingReply. onError, onServiceError and onBadResponse each
 * report a fixed failure code through that same callback instead.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.rest.BaseReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemOrderRequest extends BaseReplyHandler {

    /**
     * Set by prepareRequest so that handleResponse can pass it on when status is 67041; it stays
     * "0" if the request was never prepared.
     */
    private String itemId = "0";
    
    public ItemOrderRequest(int order){
        super(order);
        noReplyCode = 113;
        pendingReplyCode = 1131;
    }

    /**
     * 成功返回后解析
     * */
    @Override
    public void handleResponse() {

        String ObfuscatedProfileId = "";
        String ObfuscatedAccountId = "";
        String productId = "";
        String ujOrderId = "";
        String designId = "";
        try {
            // Status arrives as a string and is parsed to an int. Any status other than 0 leaves
            // all ids empty, and that status is still forwarded below.
            int status = Integer.parseInt(pendingReply.getString("status"));
            if(status == 0) {
                ujOrderId = pendingReply.getString("ujOrderId");
                productId = pendingReply.getString("productId");
                ObfuscatedProfileId = pendingReply.getString("ObfuscatedProfileId");
                ObfuscatedAccountId = pendingReply.getString("ObfuscatedAccountId");
                // designId may be absent and is then passed on as an empty string. The four fields
                // above are required: a missing one throws JSONException, which skips the
                // callback.
                designId = pendingReply.optString("designId", "");
            } else if(status == 67041){
                // Status 67041 also sends a message carrying the item id captured in
                // prepareRequest.
                MarsMain.Instance().SendMessage("2", "18", new String[] { itemId });
            }

            GoogleBillingManager.getInstance().onCreateOrderResponse(status, ujOrderId, designId, productId, ObfuscatedProfileId, ObfuscatedAccountId);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onError(final String message) {
        reportResult(41006);
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
        reportResult(41008);
    }

    @Override
    public void onBadResponse(final String response, final int statusCode) {
        reportResult(41007);
    }

    /**
     * 下單流程發生錯誤，回報錯誤碼
     */
    private void reportResult(int code){
        // Failure codes 41006 (onError), 41007 (onBadResponse) and 41008 (onServiceError) reach
        // the same callback as a server status, with every id empty.
        GoogleBillingManager.getInstance().onCreateOrderResponse(code, "", "", "", "", "");
    }

    @Override
    public String prepareRequest() {
        JSONObject json = new JSONObject();
        try {
            itemId = args[0];    // 產品ID
            String ServerId =   args[1];    // 伺服器id
            String PlayerId =   args[2];    // 角色id
            String PlayerName = args[3];    // 角色名稱.
            String Reserve1 =   args[4];    // 保留字.
            // Country is optional and defaults to empty. The first five args are indexed directly,
            // so fewer than five throws ArrayIndexOutOfBoundsException; it is logged and the
            // partly filled JSON is still sent.
            String country = getArg(5, "");

            json.put("cmd", noReplyCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 20);
            json.put("itemId", Integer.valueOf(itemId));
            json.put("serverID", ServerId);
            json.put("characterID", PlayerId);
            json.put("characterName", PlayerName);
            json.put("extraInformation", Reserve1);
            json.put("country", country);
            json.put("platform", 1);

        } catch(JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        } catch (ArrayIndexOutOfBoundsException e) {
            UjLog.printStackTrace(e);
        }
        return buildTransmitData(json);
    }
}
