package pribevan.marssdk.package_;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.this_.GiftCodeManager;

/**
 * This sends command 61 with action 1. Every path reports once to onRedeemResult, except a
 * non-numeric status, which throws and is only logged.
 */
public class GiftRedeemRequest extends BaseReplyHandler {

    public GiftRedeemRequest(int id) {
        super(id);
        commandId = 61;
        replyCommandId = 62;
    }

    @Override
    public void handleResponse() {
        try {
            int code = Integer.parseInt(pendingReply.getString("status"));
            String token = "";
            int giftCount = 0;
            if (code == 0) {
                // Missing fields fall back to an empty token and a count of 0 instead of failing.
                token = pendingReply.optString("giftToken", "");
                giftCount = pendingReply.optInt("giftCount", 0);
            }
            GiftCodeManager.getInstance().onRedeemResult(code, token, giftCount);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    public void onError(String error) {
        // Transport failures go through the same callback as server replies, using code 41006 with
        // an empty token and a count of 0.
        reportGiftError(41006);
    }

    @Override
    public void onBadResponse(String json, int status) {
        reportGiftError(41007);
    }

    @Override
    public String prepareRequest() {
        // params must hold giftCode, serverId, characterId and characterName, in that order.
        String giftCode = params[0];
        String serverId = params[1];
        String characterId = params[2];
        String characterName = params[3];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", commandId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("giftCode", giftCode);
            json.put("serverID", serverId);
            json.put("characterID", characterId);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(json);
    }

    private void reportGiftError(int code) {
        try {
            GiftCodeManager.getInstance().onRedeemResult(code, "", 0);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
