/*
 * Requests a player's nickname from the shared web API and reports the result to the user.
 * prepareRequest builds a getNickname JSON for the player id in args[0] and signs it into a
 * "signedRequest=" body. handleResponse passes the raw response to parseResponse. On success,
 * parseResponse writes the nickname into the static LoginMgr.Nickname, which other SDK code can
 * read. Either outcome is shown as a toast.
 */
package pribevan.marssdk.bind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class GetNicknameRequest extends NetTaskHandlerBase {
    /**
     * Filled in by parseResponse from the last reply. They start null and keep any values already
     * set if parsing stops partway.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public GetNicknameRequest(int threadID) {
        super(threadID);
    }

    /**
     * Same scheme as the other bind requests: "<Base64 HMAC-SHA256 of payload>.<URL-safe Base64
     * payload>", where the HMAC is computed over the Base64 text rather than the raw bytes.
     */
    public static String signData(byte[] data, String key) {
        String sig = null;

        String data64 = Base64Kit.Urlsafe_Encode(data);
        try {
            String hmacSha256 = UjTools.Hash_Hmac("HmacSHA256",data64,key);
            sig = Base64Kit.Urlsafe_Encode(hmacSha256.getBytes("UTF-8"));
        } 
        catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }
        return sig + "." + data64;
    }

    /**
     * Expects a reply shaped like {"SVRCB":{"0":{...}}} and reads only the entry under key "0". A
     * code of "0" means success. Any other code produces a failure toast with the code appended,
     * for example "<LoadingNicknameFail text>:3". A missing key throws JSONException, which is
     * logged; no toast is shown, and fields read before the missing one stay set.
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
                // Stored in a static field, so the nickname outlives this request object and
                // replaces any value set earlier.
                LoginMgr.Nickname = jSONObject1.getString("nickname");

                UjLog.LogInfo(" Get Nickname Success, Player ID : " + playerId + ", nickname : " + LoginMgr.Nickname);
                // Show message Babble as Toast
                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFinish"));

            } else {
                // Get code fail
                UjLog.LogInfo(" Get Nickname Fail, code = " + code);
                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFail") + ":" + code);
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
        String playerID      = this.args[0];
        // JSON: getNickname
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("class", "SharedWebApi\\GameSession");
            reqData.put("method", "getNickname");
            reqData.put("playerId", playerID);
            reqData.put("operator", "MarsSDK");
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("ReqData : " + reqData.toString());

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
            // The prefix is set inside the try, so even if signing throws, the caller still gets
            // "signedRequest=" rather than an empty string.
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
