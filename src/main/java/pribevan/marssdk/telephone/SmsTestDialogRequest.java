/*
 * Sends a phone number for a server SMS test and shows the server's answer in a dialog.
 * prepareRequest puts args[0] as the telephone number, together with cmd 128, the session and the
 * SDK language. handleResponse moves to the UI thread, reads mode, message, language and number
 * from pendingReply, and shows a Material alert dialog listing them with a single button that
 * simply closes it. Errors and bad responses are left unhandled.
 */
package pribevan.marssdk.telephone;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class SmsTestDialogRequest extends BaseReplyHandler {
    public SmsTestDialogRequest(int rid) {
        super(rid);
        noReplyCode= 128;
        pendingReplyCode = 1281;
    }
    @Override
    public void onError(String msg) {

    }

    @Override
    public void onBadResponse(String detail, int status) {

    }

    @Override
    public void handleResponse() {
        // The dialog is built and shown inside runOnUiThread, since Android views must be created
        // on the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mode = null;
                String msg = null;
                String language = null;
                String tel = null;
                // fields after the first missing one stay null
                try {
                    mode = pendingReply.getString("mode");
                    msg = pendingReply.getString("msg");
                    language = pendingReply.getString("lan");
                    tel = pendingReply.getString("telephoneNumber");
                } catch (JSONException e) {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
                // When assertions are off, a missing number goes on and is shown as null.
                assert tel != null;
                // The number "0000" is swapped for an English notice in place of the digits.
                String shownTel = "0000".equals(tel) ? "Error use default value" : tel;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
                builder.setTitle("MSDK Server SMS TEST");
                builder.setMessage("\u624b\u6a5f\u865f\u78bc\uff1a" + shownTel + "\n\u4f3a\u670d\u5668\u6a21\u5f0f\uff1a" + mode
                        + "\n\u865f\u78bc\u5c0d\u61c9\u8a9e\u7cfb\uff1a" + language + "\n\n\u7c21\u8a0a\u5167\u5bb9\uff1a"
                        + msg);
                builder.setPositiveButton("\u78ba\u8a8d", null);
                builder.show();
            }
        });
    }

    @Override
    public String prepareRequest() {
        // The caller must supply the phone number as args[0]; an empty args array throws here.
        String phoneNumber = args[0];
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", noReplyCode);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("telephoneNumber", phoneNumber);
            object.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(object);
    }
}
