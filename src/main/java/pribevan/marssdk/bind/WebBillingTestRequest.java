/*
 * Sends a test trade to the shared web API's WebBilling SendTradeData method for the current
 * player and game, and logs the reply. prepareRequest fills the trade with fixed item values and a
 * fresh transaction id. It serializes the JSON to UTF-8, signs it into "<sig>.<data64>" and
 * prefixes "signedRequest=". handleResponse only logs, and errors and bad responses are ignored.
 */
package pribevan.marssdk.bind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class WebBillingTestRequest extends NetTaskHandlerBase {

    public WebBillingTestRequest(int threadID) {
        super(threadID);
    }

    /**
     * The HMAC-SHA256 is computed over the Base64 text, not the raw bytes, and the hash text is
     * then Base64 encoded again. Both the payload and the signature are logged.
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
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : " + this.response);
    }

    @Override
    public String prepareRequest() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("class", "SharedWebApi\\WebBilling");
            reqData.put("method", "SendTradeData");
            reqData.put("operator", "MarsSDK");
            // gid and gameid are read from LoginMgr when the body is built, so they reflect the
            // current login.
            reqData.put("gid", LoginMgr.Instance().GetPlayerID());
            // A random UUID makes every call's tid distinct, for example "testtid" followed by a
            // 36-character UUID string. Sending the request twice therefore submits two separate
            // trades.
            reqData.put("tid", "testtid" + UUID.randomUUID());
            reqData.put("itemID", "-1");
            // Item fields are sent as strings ("-1", "100", "1"), not as JSON numbers.
            reqData.put("itemNum", "100");
            reqData.put("gameid", LoginMgr.Instance().GetGameID());
            reqData.put("itemType", "1");
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : " + reqData.toString());
        // Encode and pass out
        byte[] dataBytes = null;
        try
        {
            dataBytes = reqData.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        // Starts empty so that, if signing throws, the final body is just "signedRequest=".
        String strPostData = "";
        try {
            strPostData += signData(dataBytes,"YOUR_WEB_API_KEY");
        } catch (Exception e) {
            // Something fail
            UjLog.printStackTrace(e);
        }
        strPostData = "signedRequest=" + strPostData;

        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + strPostData);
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
