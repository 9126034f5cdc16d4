/*
 * Asks the server for the telephone area-code list and stores the answer in TelephoneVerify.
 * prepareRequest builds a JSON request with cmd 123, the login session and the SDK language code,
 * then wraps it with buildTransmitData. handleResponse reads pendingReply, saves its
 * "areaCodeList" object, records the current SDK language and tells the callback, if one is set,
 * that the list changed. Errors and bad responses are left unhandled.
 */
package pribevan.marssdk.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class AreaCodeListRequest extends BaseReplyHandler {
    public AreaCodeListRequest(int rid) {
        super(rid);
        // noReplyCode is also sent as the request's cmd value in prepareRequest.
        noReplyCode= 123;
        pendingReplyCode = 1231;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String detail, int status) {

    }

    @Override
    public void handleResponse() {
        try {
            // A missing "areaCodeList" throws here, so the language is not stored and the callback
            // is not told.
            TelephoneVerify.Instance().SetServerAreaCodeList(pendingReply.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());
            // Only a registered callback is notified; with none set, the list is stored silently.
            if(TelephoneVerify.Callback != null) TelephoneVerify.Callback.onAreaCodeListUpdated();
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
