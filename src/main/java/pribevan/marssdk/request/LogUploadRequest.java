/*
 * Uploads a client log entry to the server under command 30, together with its stack trace, a
 * numeric type, a saved flag and the login session. Replies and failures are ignored.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

/**
 * 上傳日誌
 */
public class LogUploadRequest extends BaseReplyHandler {

    /**
     * Only the request code is set here; this constructor assigns no pendingReplyCode.
     */
    public LogUploadRequest(int converationId) { super(converationId); noReplyCode = 30; }


    @Override
    public String prepareRequest() {
        // args must hold at least four entries in the order log, stack trace, type, saved flag;
        // with fewer, an ArrayIndexOutOfBoundsException is thrown before any JSON is built.
        String log = this.args[0];
        String stackTrace = this.args[1];
        String type = this.args[2];
        String isSavedLog = this.args[3];

        JSONObject data = new JSONObject();
        try {

            data.put("cmd", this.noReplyCode);
            data.put("session", LoginMgr.Instance().GetLoginSession() );
            // type must be numeric text, because Integer.valueOf throws a NumberFormatException,
            // which the JSONException catch does not handle.
            data.put("l2s_type", Integer.valueOf( type ));

            data.put("l2s_log", log );
            data.put("l2s_stackTrace", stackTrace );
            data.put("l2s_saveLog", isSavedLog );

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(data);
    }


    @Override
    public void handleResponse() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String status, int code) {

    }
}
