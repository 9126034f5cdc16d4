/*
 * Logs in with an existing session token through the shared web API and keeps the returned player
 * details in instance fields. prepareRequest signs a "login" JSON carrying cmd 48 and the session
 * from args[0]. handleResponse hands the reply to parseResponse, which routes it by the numeric
 * reply field. Results are logged only; nothing is shown to the user.
 */
package pribevan.marssdk.bind;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.net.NetTaskHandlerBase;

public class SessionLoginRequest extends NetTaskHandlerBase {
    /**
     * Hold the parsed reply. os stays 0 and the strings stay null until a successful login reply
     * is parsed.
     */
    String reply = null;
    String code = null;
    String playerId = null;
    int os = 0;
    String sessionId = null;
    String sessionKey = null;
    String loginTime = null;

    public SessionLoginRequest(int threadID) {
        super(threadID);
    }

    /**
     * Builds "<sig>.<data64>": data64 is the URL-safe Base64 of data, and sig is the URL-safe
     * Base64 of the HMAC-SHA256 text that UjTools.Hash_Hmac computes over data64 with key.
     */
    public static String signData(byte[] data, String key) {

        String data64 = Base64Kit.Urlsafe_Encode(data);
        String sig = null;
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
     * Reads the entry at SVRCB."0" and branches on reply as an integer. A reply of 56 is passed
     * whole to ServerErrorHandler.handleStatusError. Any value other than 49 is logged and
     * dropped. 49 goes on to check code, and "0" there fills playerId, loginTime and os. A reply
     * that is not a number throws NumberFormatException, which the JSONException handler does not
     * catch, so it leaves handleResponse.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jSONObject1 = new JSONObject(response);
            jSONObject1 = jSONObject1.getJSONObject("SVRCB");
            jSONObject1 = jSONObject1.getJSONObject("0");

            reply = jSONObject1.getString("reply");

            if (Integer.parseInt(reply) == 56) {
                ServerErrorHandler.handleStatusError(jSONObject1);
            }
            else if (Integer.parseInt(reply) != 49) {
                UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
            } else {
                code = jSONObject1.getString("code");
                if (code.equals("0")) {
                    // The key here is lowercase "playerid", unlike the "playerId" the nickname
                    // requests read.
                    playerId = jSONObject1.getString("playerid");
                    loginTime = jSONObject1.getString("time");
                    // getInt throws JSONException if os is missing or not numeric; because
                    // playerId and loginTime are assigned first, they stay set.
                    os = jSONObject1.getInt("os");

                    UjLog.LogInfo(" Login by Session Success, Player ID : " + playerId + ", os = " + os + ", login time : " + loginTime);
                } else {
                    // Login fail
                    UjLog.LogInfo(" Login by Session Fail");
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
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
        String session = this.args[0];

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("class", "SharedWebApi\\GameSession");
            reqData.put("method", "login");
            reqData.put("cmd", 48);
            reqData.put("session", session);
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
            // Setting the prefix inside the try means a signing failure still returns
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
