/*
 * Sends a session id and a PGS token under command 0x7d, storing 1251 as the pending reply code.
 * On any handled reply it tells the game the sync result is "0"; errors and bad responses are
 * silent.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class SyncPgsDataRequest extends BaseReplyHandler {
    public SyncPgsDataRequest(int conversationId) { super(conversationId); noReplyCode = 0x7d; pendingReplyCode = 1251; }

    @Override
    public void handleResponse() {
        // The reply body is not inspected; reaching this handler alone produces the "0" result.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT,
                new String[] { "0" });
    }

    @Override
    public String prepareRequest() {
        // args must hold the session id and then the token; with fewer than two, an
        // ArrayIndexOutOfBoundsException is thrown.
        String sessionId = this.args[0];
        String PGSToken = this.args[1];

        JSONObject data = new JSONObject();
        try {
            data.put("cmd", this.noReplyCode);
            data.put("session", sessionId );
            data.put("PGSToken", PGSToken);

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(data);
    }


    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String status, int code) {

    }
}
