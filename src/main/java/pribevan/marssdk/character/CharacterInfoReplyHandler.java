/*
 * Sends a request that records a server ID, a character ID and a character name for the logged-in
 * session, then reports the outcome to PlayerCharactor through handleSetResult. prepareRequest
 * must run first, because it copies the three arguments into the fields that every callback passes
 * back. Each failure path reports its own fixed code in place of a server status.
 */
package pribevan.marssdk.character;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.rest.BaseReplyHandler;

public class CharacterInfoReplyHandler extends BaseReplyHandler {
    private String serverID;
    private String characterID;
    private String characterName;

    public CharacterInfoReplyHandler(int cid) {
        super(cid);
        // The same code 136 is also sent as the request's cmd value in prepareRequest.
        noReplyCode = 136;
        pendingReplyCode = 1361;
    }

    @Override
    protected void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
        PlayerCharactor.getInstance().handleSetResult(41008, serverID, characterID, characterName);
    }

    @Override
    public void handleResponse() {
        try {
            // The status arrives as a string in the reply and is parsed to int before being passed
            // on unchanged.
            int status = Integer.parseInt(pendingReply.getString("status"));
            PlayerCharactor.getInstance().handleSetResult(status, serverID, characterID, characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        // args must hold at least three entries in this order; fewer throws
        // ArrayIndexOutOfBoundsException.
        serverID = args[0];
        characterID = args[1];
        characterName = args[2];

        JSONObject jTransData = new JSONObject();
        try {
            jTransData.put("cmd", noReplyCode);
            jTransData.put("session", LoginMgr.Instance().GetLoginSession());
            jTransData.put("serverID", serverID);
            jTransData.put("characterID", characterID);
            jTransData.put("characterName", characterName);
        } catch (JSONException e) {
            // A JSONException here is only logged, so the partly filled object is still
            // transmitted.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(jTransData);
    }

    @Override
    public void onError(String msg) {
        // Fixed result codes are 41006 for this error path, 41007 for a bad response and 41008 for
        // a service error.
        PlayerCharactor.getInstance().handleSetResult(41006, serverID, characterID, characterName);
    }

    @Override
    public void onBadResponse(String msg, int status) {
        PlayerCharactor.getInstance().handleSetResult(41007, serverID, characterID, characterName);
    }
}
