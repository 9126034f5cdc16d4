/*
 * Queries the gift server for a character's gift count and passes the status and count to
 * GiftCodeManager.reportRedeemCount. prepareRequest turns args into a JSON command, and the reply
 * reaches handleResponse through pendingReply. Failures that leave no usable reply go through
 * onError or onBadResponse instead.
 */
package pribevan.marssdk.package_;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.giftcode.GiftCodeManager;

public class GiftQueryRequest extends BaseReplyHandler {

    public GiftQueryRequest(int id) {
        super(id);
        // Both codes are base-class fields; prepareRequest sends noReplyCode as the cmd value.
        noReplyCode = 61;
        pendingReplyCode = 62;
    }

    /**
     * Transport errors and bad responses are reported with 41006 and 41007 and a count of 0, the
     * codes GiftRedeemRequest uses.
     */
    @Override
    public void onError(String error) {
        GiftCodeManager.getInstance().reportRedeemCount(41006, 0);
    }

    @Override
    public void onBadResponse(String json, int status) {
        GiftCodeManager.getInstance().reportRedeemCount(41007, 0);
    }

    @Override
    public void handleResponse() {
        try {
            // The status arrives as a string. A non-numeric value throws NumberFormatException,
            // which is caught below, and nothing is reported.
            int code = Integer.parseInt(pendingReply.getString("status"));
            int giftCount = 0;
            if (code == 0) {
                // getInt throws when giftCount is missing, so a success reply without it is only
                // logged and never reported. Non-zero statuses report a count of 0.
                giftCount = pendingReply.getInt("giftCount");
            }
            GiftCodeManager.getInstance().reportRedeemCount(code, giftCount);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    public String prepareRequest() {
        // args must hold at least three entries, in this order: server ID, character ID, character
        // name.
        String serverId = args[0];
        String characterId = args[1];
        String characterName = args[2];

        JSONObject json = new JSONObject();
        try {
            // cmd is 61 and action is 2; GiftRedeemRequest sends the same cmd with action 1.
            json.put("cmd", noReplyCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 2);
            json.put("serverID", serverId);
            json.put("characterID", characterId);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            // A failed put is only logged, so buildTransmitData still runs on a partly filled
            // object.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(json);
    }
}
