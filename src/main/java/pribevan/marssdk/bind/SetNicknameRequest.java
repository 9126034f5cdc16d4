/*
 * Asks the shared web API to change a player's nickname and shows the outcome as a toast.
 * prepareRequest takes the player id and new nickname from args[0] and args[1], builds a
 * setNickname JSON and signs it into a "signedRequest=" body. handleResponse passes the raw reply
 * to parseResponse. The nickname the server returns is only logged here; LoginMgr.Nickname is not
 * touched.
 */
package pribevan.marssdk.bind;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class SetNicknameRequest extends NetTaskHandlerBase {
    /**
     * Set by parseResponse from the last reply. They start null and keep earlier values if parsing
     * fails partway.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public SetNicknameRequest(int threadID) {
        super(threadID);
    }

    /**
     * Produces "<sig>.<data64>", where data64 is the URL-safe Base64 payload and sig is the
     * URL-safe Base64 of the HMAC-SHA256 that UjTools.Hash_Hmac computes over data64 with key.
     */
    public static String signData(byte[] data, String key) {
        String sig = null;

        String data64 = Base64Kit.Urlsafe_Encode(data);
        try {
            String hmacSha256 = UjTools.Hash_Hmac("HmacSHA256",data64,key);
            sig = Base64Kit.Urlsafe_Encode(hmacSha256.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }

        return sig + "." + data64;
    }

    /**
     * Reads the entry at SVRCB."0". Code "0" means success and triggers the SettingNicknameFinish
     * toast. Any other code shows SettingNicknameFail with the code appended, for example
     * "<text>:2". A missing key throws JSONException, which is logged, and no toast appears.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jSONObject1 = new JSONObject(response);
            jSONObject1 = jSONObject1.getJSONObject("SVRCB");
            jSONObject1 = jSONObject1.getJSONObject("0");
            reply = jSONObject1.getString("reply");

            code = jSONObject1.getString("code");
            if (code.equals("0")) {
                playerId = jSONObject1.getString("playerId");
                // Kept as a local only; the stored LoginMgr.Nickname is left unchanged, unlike in
                // GetNicknameRequest.
                String nickname = jSONObject1.getString("nickname");

                UjLog.LogInfo(" Set Nickname Success, Player ID : " + playerId + ", nickname : " + nickname);
                // Show message Babble as Toast
                UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));

            } else {
                // Get code fail
                UjLog.LogInfo(" Set Nickname Fail, code = " + code);
                UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFail") + ":" + code);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("ResData : " + this.response);
        parseResponse(this.response);
    }

    @Override
    public String prepareRequest() {
        // Get parameter
        String playerID     = this.args[0];
        // args must have at least two elements. A shorter array throws
        // ArrayIndexOutOfBoundsException here, before any JSON is built.
        String nickname     = this.args[1];




        // JSON: setNickname
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("class", "SharedWebApi\\GameSession");
            reqData.put("method", "setNickname");
            reqData.put("playerId", playerID);
            reqData.put("nickname", nickname);
            reqData.put("operator", "MarsSDK");
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("ReqData : " + reqData.toString());
        // Encode and pass out
        byte[] dataBytes = null;
        try
        {
            dataBytes = reqData.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        String strPostData = "";
        try {
            // The prefix is set before signing, so a failure inside signData still yields
            // "signedRequest=".
            strPostData = "signedRequest=";
            strPostData += signData(dataBytes,"YOUR_WEB_API_KEY");
        } catch (Exception e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        return strPostData;
    }

    @Override
    public void onError(String err) {
        // Log nothing
    }

    @Override
    public void onBadResponse(String url, int code) {
        // Log nothing
    }

}
