/*
 * Builds a signed POST body that asks the shared web API to run CheckEventData for the current
 * player and a fixed event id, and only logs what comes back. prepareRequest assembles the JSON,
 * turns it into UTF-8 bytes and passes them to signData, then prefixes the result with
 * "signedRequest=". handleResponse logs the response field inherited from NetTaskHandlerBase.
 * Transport errors and bad HTTP codes are ignored.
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

public class CheckEventDataRequest extends NetTaskHandlerBase {

    public CheckEventDataRequest(int threadID) {
        super(threadID);
    }

    /**
     * Returns "<sig>.<payload>". The payload is the URL-safe Base64 of data, and sig is the
     * URL-safe Base64 of the UTF-8 bytes of the HMAC-SHA256 text that UjTools.Hash_Hmac computes
     * over that Base64 payload with key. A receiver holding the same key can recompute the
     * signature from the part after the dot. UTF-8 is a charset every Java platform must support,
     * so the catch only satisfies the checked exception; if it ever ran, sig would stay null and
     * the result would begin with "null.".
     */
    public static String signData(byte[] data, String key) {
        String sig = null;
        String data64 = Base64Kit.Urlsafe_Encode(data);
        UjLog.LogInfo("!!!!! EncodeData : " + data64);
        try {
            String hmacSha256 = UjTools.Hash_Hmac("HmacSHA256",data64,key);
            sig = Base64Kit.Urlsafe_Encode(hmacSha256.getBytes("UTF-8"));
        } 
        catch (UnsupportedEncodingException e)
        {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        return sig + "." + data64;
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + this.response);
    }

    @Override
    public String prepareRequest() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("class", "SharedWebApi\\InquireEvent");
            reqData.put("method", "CheckEventData");
            reqData.put("operator", "MarsSDK");
            // The uid is read from LoginMgr each time the body is built, so it reflects whichever
            // player is current at send time.
            reqData.put("uid", LoginMgr.Instance().GetPlayerID());
            reqData.put("eventid", "FUN1609MJM");
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        // Encode and pass out
        byte[] dataBytes = null;
        try
        {
            dataBytes = reqData.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        // Starts empty so that, if signing throws, the body becomes just "signedRequest=" with no
        // value after it.
        String strPostData = "";
        try {
            strPostData += signData(dataBytes,"YOUR_WEB_API_KEY");
        } catch (Exception e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        strPostData = "signedRequest=" + strPostData;

        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + strPostData);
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
