/*
 * Builds a signed request asking the server whether a player account is bound, and parses the
 * reply into the shared LoginMgr singleton. prepareRequest reads the id from args[0], builds a
 * JSON call descriptor, encodes it as UTF-8 and signs it into a single "signedRequest=" form
 * field. handleResponse logs the stored response text and hands it to parseIsBindResponse.
 * LoginMgr is updated only when the reply code is "0".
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

public class IsBindRequest extends NetTaskHandlerBase {

	/**
	 * Hold the last parsed reply; playerId is set only on a successful reply.
	 */
	String reply = null;
	String code = null;
	String playerId = null;
	
	public IsBindRequest(int page) {
		super(page);
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onBadResponse(String url, int code) {
    	
	}
	
	public void parseIsBindResponse(String data) {
		try {
			JSONObject cb = new JSONObject(data);
			// The result must sit under SVRCB and then key "0"; a missing key throws
			// JSONException, which is caught below and leaves LoginMgr unchanged.
			JSONObject svr = cb.getJSONObject("SVRCB");
			JSONObject jo = svr.getJSONObject("0");
			
			reply = jo.getString("reply");
			code = jo.getString("code");
			
			if(code.equals("0")){
				playerId = jo.getString("playerId");
				// Stored on the LoginMgr singleton so other code can read the binding state after
				// this request.
				LoginMgr.Instance().GetIsBindResult = jo.getString("isBind");
				LoginMgr.Instance().GetIsBindPlatform = jo.getString("platform");
				UjLog.LogInfo(" Get Isbind Success, Player ID : " +playerId+ ", isBind : " +LoginMgr.Instance().GetIsBindResult+ ", Binded Platform : " +LoginMgr.Instance().GetIsBindPlatform);
			}else{				
				UjLog.LogInfo(" Get Isbind Fail, code = " +code);
			}

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	@Override
    public void handleResponse() {
		UjLog.LogInfo("ResData : " + response);
		parseIsBindResponse(response);
    }
	
	@Override
    public String prepareRequest() {
		// The id passed as the first argument is sent under the playerId key.
		String platformId = args[0];
		
		//build the json body
    	JSONObject jo = new JSONObject();
    	try {
    		// The Java literal holds a doubled backslash, so the JSON value has one backslash
    		// between the two name parts.
    		jo.put("class", "SharedWebApi\\GameSession");
    		jo.put("method", "getIsBind");
    		jo.put("playerId", platformId);
    		jo.put("operator", "MarsSDK");
		} catch (JSONException e) {
			UjLog.printStackTrace(e);
		}
    	
    	UjLog.LogInfo("ReqData : " + jo.toString());
    	
    	byte[] body;
    	try {
    		body = jo.toString().getBytes("UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		UjLog.printStackTrace(e);
    		body = null;
    	}
    	
    	// sign the body; an empty signed request is sent if signing fails
    	String signedRequest;
    	try {
			signedRequest = sign(body, "YOUR_WEB_API_SIGNING_KEY");
		} catch (Exception e) {
			UjLog.printStackTrace(e);
			signedRequest = "";
		}
    	
		return "signedRequest=" + signedRequest;
	}
	
	/**
	 * Produces "<signature>.<data>", both url-safe base64, so a receiver can split on the dot.
	 */
	public static String sign(byte[] data,String key) {
	   //encode data on url-safe base64
	   String encodedData = Base64Kit.Urlsafe_Encode(data);
	   String encodedSignature;
	   //sign the encoded data with hmac sha256
	   String signature;
	   try {
		   // The HMAC covers the base64 text, not the raw bytes, so a verifier must hash the same
		   // encoded segment.
		   signature = UjTools.Hash_Hmac("HmacSHA256", encodedData, key);
		   //encode signature on url-safe base64
	       encodedSignature = Base64Kit.Urlsafe_Encode(signature.getBytes("UTF-8"));
	   }catch (UnsupportedEncodingException e) {
		   UjLog.printStackTrace(e);
		   encodedSignature = null;
	   }
	   
	   // add encoded signature to encoded data
	   return encodedSignature + "." + encodedData;
	}

}
