/*
 * Sends command 131 with a caller-given type, the session and the SDK language. The reply's mode,
 * subject and message are shown in a test alert dialog.
 */
package pribevan.marssdk.mail2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class MailTestRequest extends BaseReplyHandler {

	public MailTestRequest(int agentId) {
		super(agentId);
		noReplyCode = 131;
		pendingReplyCode = 1311;
	}

	@Override
	public void handleResponse() {
		// Posting through runOnUiThread means the dialog is built on the activity's UI thread,
		// whatever thread calls handleResponse.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String msg = null;
				String subtitle = null;
				String mode = null;
				// Fields are read in the order mode, subtitle, msg. If one is missing, it and the
				// ones after it stay null, and the dialog shows "null" in their place.
				try {
					mode = pendingReply.getString("mode");
					subtitle = pendingReply.getString("subtitle");
					msg = pendingReply.getString("msg");
				} catch (JSONException e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
		        builder.setTitle("MSDK Server Mail TEST");
		        builder.setMessage("伺服器模式："+mode+"\n信件主旨："+subtitle+"\n\n信件內容："+msg);
		        builder.setPositiveButton("確認", null);
		        builder.show();
			}
			
		});
	}

	@Override
	public String prepareRequest() {
		// args[0] is sent unchanged as the "type" field.
		String type = args[0];
		
		JSONObject data = new JSONObject();
		try {
			data.put("cmd", noReplyCode);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("language_code", UjTools.GetSDKLanguage());
			data.put("type", type);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return buildTransmitData(data);
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void onBadResponse(String url, int status_code) {
	}

}
