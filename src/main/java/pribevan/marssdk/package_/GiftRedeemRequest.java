/*
 * Redeems a gift code for a character and reports the outcome to GiftCodeManager.onRedeemFinished
 * as a status code, gift token and gift count. prepareRequest builds the JSON command from four
 * args, and replies go to handleResponse. Transport failures and bad responses map to the fixed
 * codes 41006 and 41007 through reportGiftError.
 */
package pribevan.marssdk.package_;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.giftcode.GiftCodeManager;

/**
 * This sends command 61 with action 1. Every path reports once to onRedeemFinished, except a
 * non-numeric status, which throws and is only logged.
 */
public class GiftRedeemRequest extends BaseReplyHandler {

    public GiftRedeemRequest(int id) {
        super(id);
        noReplyCode = 61;
        pendingReplyCode = 62;
    }

    @Override
    public void handleResponse() {
        try {
            int code = Integer.parseInt(pendingReply.getString("status"));
            String token = "";
            int giftCount = 0;
            // The token and count are read only on status 0; any other status reports an empty
            // token and 0.
            if (code == 0) {
                // optString and optInt fall back to "" and 0, so a success reply missing these
                // keys still reports, unlike the getInt in GiftQueryRequest.
                token = pendingReply.optString("giftToken", "");
                giftCount = pendingReply.optInt("giftCount", 0);
            }
            GiftCodeManager.getInstance().onRedeemFinished(code, token, giftCount);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    public void onError(String error) {
        reportGiftError(41006);
    }

    @Override
    public void onBadResponse(String json, int status) {
        reportGiftError(41007);
    }

    @Override
    public String prepareRequest() {
        // args must hold four entries, in this order: gift code, server ID, character ID,
        // character name.
        String giftCode = args[0];
        String serverId = args[1];
        String characterId = args[2];
        String characterName = args[3];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", noReplyCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("giftCode", giftCode);
            json.put("serverID", serverId);
            json.put("characterID", characterId);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still built from whatever fields
            // were set.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(json);
    }

    private void reportGiftError(int code) {
        // Wrapped so that an exception from GiftCodeManager is logged rather than escaping onError
        // or onBadResponse.
        try {
            GiftCodeManager.getInstance().onRedeemFinished(code, "", 0);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
