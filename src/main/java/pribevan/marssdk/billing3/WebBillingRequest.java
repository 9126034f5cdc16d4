/*
 * Requests a web billing token (command 86), then either opens it in an in-app web dialog or
 * passes the URL to the game as a message. prepareRequest saves the redirect number, set id,
 * character id, nickname and show mode in static fields, and handleTokenReply reads them when the
 * reply arrives. A second request made before the first reply therefore overwrites what the first
 * reply will use. Before anything is shown, the reply's status, reply id, game id and player id
 * are checked against the current login. Only a non-zero status shows the user a toast; the other
 * mismatches only log.
 */
package pribevan.marssdk.billing3;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.rest.BaseReplyHandler;

public class WebBillingRequest extends BaseReplyHandler {

	/**
	 * Static state: written by prepareRequest and read by handleTokenReply, shared by all
	 * instances.
	 */
	private static String nickname = "";
	private static String setId = "";
	/**
	 * Taken from the show-mode arg, not from the ctype arg. 0 opens the dialog, 1 sends the URL,
	 * and other values do nothing.
	 */
	private static int ctype = 0;
	private static String redirectNo = "";
	private static String characterId = "";

	public WebBillingRequest(int src) {
		super(src);
		noReplyCode = 86;
		pendingReplyCode = 87;
	}

	@Override
	public void onError(String errMsg) {
	}

	@Override
	public void onBadResponse(String szErrMsg, int errCode) {
	}

	@Override
	public void handleResponse() {
		handleTokenReply();
	}

	@Override
	public String prepareRequest() {
		String s_nickname = "";
		String s_devicetype = "";
		String s_setid = "";
		String s_lan = "";
		String s_ctype= "";
		String s_redirectno = "";
		String s_characterId = "";
		String s_showMode = "";
		String s_countryCode = "";
		String s_itemId = "";
		String s_itemType= "";
		String s_paymentChannel = "";

		JSONObject jData = new JSONObject();

		try
		{
			int i = 0;
			s_nickname = args[i++];
			s_devicetype = args[i++];
			s_setid = args[i++];
			s_lan  = args[i++];
			// s_ctype is only sent to the server; the local mode comes from s_showMode.
			s_ctype = args[i++];
			s_redirectno = args[i++];
			s_characterId = args[i++];
			s_showMode = args[i++];
			
			// args needs at least eight entries. Item id and type come with 10, country code
			// with 11, payment channel with 12; a ninth entry alone is ignored.
			if (args.length >= 10) {
				s_itemId = args[i++];
				s_itemType = args[i++];
			}
			if (args.length >= 11) {
				s_countryCode = args[i++];
			}
			if (args.length >= 12) {
				s_paymentChannel = args[i++];
			}

			redirectNo = s_redirectno;
			setId = s_setid;
			characterId = s_characterId;
			nickname = s_nickname;
			// A non-numeric show mode throws here. The catch logs it and jData goes out with no
			// fields, while the four statics above have already changed.
			ctype = Integer.parseInt(s_showMode);

			jData.put("cmd", noReplyCode);
			jData.put("session", LoginMgr.Instance().GetLoginSession());
			// The login's pass key, game id and player id go with the request, and the reply's
			// game and player ids are later compared against the current login.
			jData.put("keys", LoginMgr.Instance().GetPassKey());
			jData.put("gameid", LoginMgr.Instance().GetGameID());
			jData.put("playerid", LoginMgr.Instance().GetPlayerID());
			jData.put("nickname", s_nickname);
			jData.put("devicetype", s_devicetype);
			jData.put("setid", s_setid);
			jData.put("lan", s_lan);
			jData.put("ctype", s_ctype);
			jData.put("redirectno", s_redirectno);
			jData.put("characterID", s_characterId);
			jData.put("itemid", s_itemId);
			jData.put("itemtype", s_itemType);
			jData.put("countrycode", s_countryCode);
			jData.put("paymentChannel", s_paymentChannel);
		}
		catch (Exception e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return buildTransmitData(jData);
	}

	public void handleTokenReply()
	{
		try
		{
			String status = pendingReply.getString("status");
			// Status is compared as a string, so only "0" counts as success.
			if (!status.equals("0"))
			{
				String errors = "";
				if (pendingReply.has("errmsg"))
				{
					errors = pendingReply.getString("errmsg");
				}

				UjLog.LogErr("status = " + status + ", errMsg : " + errors);

				// Only this path tells the user; the later checks just log.
				String reportMsg = UjTools.GetStringResource("ujwebconfirmerror"); 
				UjTools.SafeToast(reportMsg);
				return;
			}
			
			int reply = pendingReply.getInt("reply");
			String receiveGameId = pendingReply.getString("gameid");
			String receivePlayerId = pendingReply.getString("playerid");
			String token = pendingReply.getString("url");

			// showtype=1 is appended before any check, so both the dialog and the message receive
			// the extended url.
			token += "&showtype=1";
			
			// The reply is used only if its reply id is 87 (this request's pendingReplyCode) and its
			// game and player ids match the current login. Each mismatch only logs.
			if (reply != 87)
			{
				String errMsg = "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.";
				UjLog.LogErr(errMsg);
				return;
			}
			if (receiveGameId.compareTo(LoginMgr.Instance().GetGameID()) != 0)
			{
				String errMsg = "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match."  + "ID1 = " + receiveGameId + ", ID2 = " + LoginMgr.Instance().GetGameID();                
				UjLog.LogErr(errMsg);
				return;
			}
			if (receivePlayerId.compareTo(LoginMgr.Instance().GetPlayerID()) != 0)
			{
				String errMsg = "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " + receivePlayerId + ", current playerID : " + LoginMgr.Instance().GetPlayerID();
				UjLog.LogErr(errMsg);
				return;
			}


			switch (ctype)
			{
			case 0: // open the web dialog
			{

				// When both set id and character id are empty, the last three slots are blanked,
				// nickname included. If either one is set, all three saved values are passed.
				if (setId.equals("") && characterId.equals(""))
				{
					// Frame 4 takes five objects in order: token, redirect number, set id,
					// character id, nickname.
					AccountDialogHost.getInstance().showFrameWithData(
							4,
							new Object[]{token,redirectNo,"","",""});
				}
				else
				{
					AccountDialogHost.getInstance().showFrameWithData(
							4,
							new Object[]{token,redirectNo,setId,characterId,nickname});	
				}
				break;
			}
            case 1: // pass the URL on as a message
				// Mode 1 hands the url, with showtype appended, to the game instead of opening a
				// dialog.
				MarsMain.Instance().SendMessage("1",
						MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL,
						new String[]{token}
						);
                break;
            // Any other show mode drops the token without a log or message.
            default:
                break;
			}

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

}
