/*
 * Turns the error fields of server JSON replies into toasts, error log lines and messages posted
 * through MarsMain.Instance().SendMessage on channel "1". handleStatusError reads a numeric
 * "status" and, for 41004, a nested "platformErrorCode". handleReplyError acts only on reply id 56
 * and reads its code from key "0". Besides toasting and posting, it may change LoginMgr state,
 * open account frames through AccountDialogHost or show a confirm dialog. The methods keep no
 * state of their own; each works only on the JSONObject passed in and the singletons it calls.
 */
package pribevan.marssdk.error;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;

import pribevan.marssdk.ui.AccountDialogHost;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerErrorHandler {
	/**
	 * Every nonzero status that parses ends in at most one MARS_PLATFORM_MSG_ERROR. 41004 posts
	 * its own message carrying the status and the platform code, then returns early. Every other
	 * nonzero value, matched or not, reaches the shared send at the end, which carries only the
	 * status. An unmatched nonzero status gets no log line or toast, only that message.
	 */
	public static void handleStatusError(JSONObject jo)
	{
		try
		{
			// The status arrives as a string and is parsed here; a missing key or a non-numeric
			// value throws into the catch below, so nothing is posted.
			int statusCode = Integer.parseInt(jo.getString("status"));
	    	if(statusCode!=0)//status code 0 means no error
	    	{
				if(statusCode == 41001)
				{
					UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
				}
				else if(statusCode == 41002)
				{
					UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
				}
				else if(statusCode == 41003)
				{
					UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
				}
				else if(statusCode == 41004)
				{
					UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + statusCode + ")");
					// Read only for 41004. If the key is absent, the JSONException reaches the
					// catch after the status has already been logged, and no message is posted.
					int platformErrorCode = Integer.parseInt(jo.getString("platformErrorCode"));
					switch(platformErrorCode)
					{
						case 1:
							UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = " + platformErrorCode + ")");
							// Each platform case posts the pair {statusCode, platformErrorCode},
							// e.g. {"41004", "1"}; only this case posts before its toast instead
							// of after.
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode) , Integer.toString(platformErrorCode)});	
							UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
						break;
						case 2:
							UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						case 3:
							UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + platformErrorCode + ")");
							// The has() check lets a reply without unlockTimeLeft fall back to the
							// plain blocked toast instead of throwing.
							if(jo.has("unlockTimeLeft") && jo.getString("unlockTimeLeft") != null)
							{
								// Divides by 60 and adds one, so the toast never shows zero: 150
								// gives 2+1 = 3, 59 gives 0+1 = 1, and an even 120 also gives 3.
								int minutesLeft = jo.getInt("unlockTimeLeft")/60 + 1;
								UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked_FrontString") + " " + minutesLeft + " " + UjTools.GetStringResource("AccountBlocked_BackString"));
							}
							else
							{
								UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
							}
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						case 4:
							UjLog.LogErr("STATUS_PARAM_ERROR (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						case 5:
							UjLog.LogErr("STATUS_AUTH_FAIL (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						case 6:
							UjLog.LogErr("STATUS_ACCOUNT_IS_LOCKED (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						case 190:
							UjLog.LogErr("STATUS_FACEBOOK_NOT_AUTH (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
							if(jo.has("platformId"))
							{
								// getInt throws if platformId is not numeric. The toast and error
								// message have already gone out by then, so only the logout is
								// skipped.
								int platformID = jo.getInt("platformId");
								// Facebook platform ids
								if(platformID == 1 || platformID == 16)
								{
									FacebookPlatform.LogOut();
								}
							}
						break;
						case 7:
							UjLog.LogErr("STATUS_ACCOUNT_IS_RESET (code = " + platformErrorCode + ")");
							UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode), Integer.toString(platformErrorCode)});
						break;
						default:
							// Unknown platform codes are only logged: there is no toast, and the
							// return below also skips the shared send, so no message is posted.
							UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = " + platformErrorCode + ")");
						break;
					}
					// Returning here keeps the shared send at the end from posting a second,
					// status-only message for 41004.
					return;
				}
				else if(statusCode == 41005)
				{
					UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
				}
				else if(statusCode == 71001)
				{
					UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
				}
				else if(statusCode == 71002)
				{
					UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
				}
				else if(statusCode == 71003)
				{
					UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
				}
				else if(statusCode == 71004)
				{
					UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
				}
				else if(statusCode == 36001)
				{
					UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
				}
				else if(statusCode == 36002)
				{
					UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
				}
				else if(statusCode == 36003)
				{
					UjLog.LogErr("STATUS_ALREADY_BIND (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
				}
				else if(statusCode == 36007)
				{
					UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
				}
				else if(statusCode == 36004)
				{
					UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + statusCode + ")");
					// The three bind failures share one toast and differ only in the appended
					// status, e.g. the BindFail text followed by " : 36005".
					UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + statusCode);
				}
				else if(statusCode == 36005)
				{
					UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + statusCode);
				}
				else if(statusCode == 36006)
				{
					UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + statusCode);
				}
				else if(statusCode == 36008)
				{
					UjLog.LogErr("STATUS_UNBIND_ACCOUNT_NOT_MATCH (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotMatch"));
				}
				else if(statusCode == 36009)
				{
					UjLog.LogErr("STATUS_UNBIND_UID_NOT_MATCH (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("UnbindUIdNotMatch"));
				}
				else if(statusCode == 36010)
				{
					UjLog.LogErr("STATUS_NOT_BIND (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotBind"));
				}
				else if(statusCode == 36011)
				{
					UjLog.LogErr("STATUS_ACCOUNT_ALREADY_BIND_OTHER_SNS (code = " + statusCode + ")");
					UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOtherSNS"));
				}
				// Reached by every nonzero status except 41004, including values no branch
				// matched; the payload holds just the status as a string.
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(statusCode)});
	    	} 
		}
		catch(Exception e)
		{
			// Catches any exception, including NumberFormatException from the parses, so failures
			// inside stop here and the caller returns normally.
			UjLog.printStackTrace(e);
		}
	}

	/**
	 * Only reply id 56 is acted on, and its code is the value under key "0". For each numeric
	 * code, the raw value is posted first as MARS_PLATFORM_MSG_ERROR. A branch may then toast,
	 * log, change LoginMgr state, ask for a relogin or drive the account UI.
	 */
	public static void handleReplyError(JSONObject jo)
	{
		try
		{
	        // The catch here covers only JSONException, so a non-numeric reply id or code throws
	        // NumberFormatException out to the caller.
	        int replyId = Integer.parseInt(jo.getString("reply"));
			switch(replyId)
			{
				case 56:
			        String errorMsg = jo.getString("0");
			        // The same value is kept as text and as a number, so errorMsg is the digit
			        // string itself, e.g. "17", and that is what the toasts for codes 10 and 25
			        // append.
			        int errorCode = Integer.parseInt(jo.getString("0"));
			        // Runs after the parse and before any branching. Every numeric code, known or
			        // not, yields this error message; a non-numeric one yields none.
			        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{errorMsg});
			        if(errorCode == 21)
			        {
			        	 // Code 21 is only logged, with no toast.
			        	 UjLog.LogErr("Server表格錯誤");
			        }
			        else if(errorCode == 23)
					{
						UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
						UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
					}
					else if(errorCode == 24)
					{
						UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
						UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
					}
					else if(errorCode == 22)
					{
						UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
						UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
					}
					else if(errorCode == 12)
					{
						UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
						UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
					}
					else if(errorCode == 20)
					{
						UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
						UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
					}
					else if(errorCode == 28)
					{
						UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
						UjLog.LogErr(UjTools.GetStringResource("RedisAuthError"));
					}
					else if(errorCode == 30)
					{
						UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
						UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
					}
					else if(errorCode == 17)
					{
						UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
						UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
						// The login state is set before the relogin request is posted; code 19
						// does the same with DIRTY, while 29 posts the relogin request without
						// touching the state.
						LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(17)});	
					}
					else if(errorCode == 19)
					{
						UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
						UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
						LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(19)});				
					}
					else if(errorCode == 10)
					{
						UjTools.SafeToast(UjTools.GetStringResource("LoginFail") + ":" + errorMsg);
						UjLog.LogErr(UjTools.GetStringResource("LoginFail") + ":" + errorMsg);
					}
					else if(errorCode == 32)
					{
						UjTools.SafeToast(UjTools.GetStringResource("PasswordVersionErr"));	
						UjLog.LogErr(UjTools.GetStringResource("PasswordVersionErr"));
						// The confirm dialog appears only while the login UI is up, and then the
						// password-modified message is posted only after its button is clicked;
						// otherwise that message is posted at once.
						if(LoginMgr.Instance().IsLoginUI())
						{
						UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent(){
							@Override
							public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
								String accountID = "";
								// A bound email account reopens frame 102 with the mail account;
								// otherwise frame 114 opens with the player id.
								if(MobileMailPlatform.IsBindEmail())
								{									
									// The id is read before ClearMarsInfoForLogin runs, so the
									// frame gets the value as it stood before clearing; frame
									// history is cleared before the new frame is shown.
									accountID = LoginMgr.Instance().GetMobileMailAccount();
									LoginMgr.Instance().ClearMarsInfoForLogin(); 
									AccountDialogHost.getInstance().clearFrameHistory();
								AccountDialogHost.getInstance().showFrameWithData(102, new Object[]{accountID});
								}
								else
								{
									accountID = LoginMgr.Instance().GetPlayerID();
									LoginMgr.Instance().ClearMarsInfoForLogin(); 
									AccountDialogHost.getInstance().clearFrameHistory();
								AccountDialogHost.getInstance().showFrameWithData(
										114, new Object[]{accountID});
								}									
						
								MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{errorMsg});	
							}	
						};							
						
						String message = UjTools.GetStringResource("PasswordVersionErr");			
						UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("",
								message, event).show();						
						}								
				        else
				        {
							MarsMain.Instance().SendMessage("1",MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED,new String[]{errorMsg});	
				        }	
						return;
					}
					else if(errorCode == 25)
					{
						UjTools.SafeToast(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errorMsg);
						UjLog.LogErr(UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + errorMsg);
					}
					else if(errorCode == 29)
					{
						UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
						UjLog.LogErr(UjTools.GetStringResource("MailAPI_AccountLock"));
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(29)});	
					}
					else if(errorCode == 38)
					{
						// deleted account; still restorable while waiting to reset or a countdown remains
						boolean isRestorable = false;
						// Stays 0 unless both keys are present; optLong also yields 0 when
						// regretCountDownTime is not a number.
						long timestamp = 0;
						if(jo.has("waitingToReset") && jo.has("regretCountDownTime")) 
						{				
							timestamp = jo.optLong("regretCountDownTime");
							// Restorable when waitingToReset is 1 or any countdown remains.
							// {waitingToReset:0, regretCountDownTime:3600} is restorable and
							// stores 3600; {0, 0} is not. A non-numeric flag makes getInt throw
							// JSONException, which the catch logs.
							if(jo.getInt("waitingToReset") == 1 || timestamp >= 1)
							{
								LoginMgr.Instance().SetRestoreAccountTimestamp(timestamp);
								isRestorable = true;
							}
							// Set whenever both keys are present, even for an account that is not
							// restorable; the deleted path below clears it again only when a
							// player id is known.
							LoginMgr.Instance().SetWaitingToReset(true);	
						}		
						// An account that is not restorable takes the deleted path.
						if(isRestorable == false)
						{
							UjLog.LogInfo("Account is deleted");		
							// With an empty player id, the account is not marked deleted and
							// waiting-to-reset stays as set above, yet the deleted message is
							// still posted.
							if(!LoginMgr.Instance().GetPlayerID().equals(""))
							{
								LoginMgr.Instance().SetAccountIsDelete();	
								LoginMgr.Instance().SetWaitingToReset(false);
							}			
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ACCOUNT_DELETED, new String[0]);
						}
						else
						{
							UjLog.LogInfo("Account can Restore");
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD, new String[0]);
							// After the hesitation message, frame message 0 with no data goes to
							// the account dialog host.
							AccountDialogHost.getInstance().postFrameMessage(0,null);
						}
					}		
					else
					{
						// Codes outside the list get a generic toast with the number appended,
						// e.g. the UnResolvedError text followed by "99".
						UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errorCode));	
						UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(errorCode));
					}
					break;
				// Any other reply id is only logged at info level; nothing is toasted or posted.
				default:
					UjLog.LogInfo("reply id : " + Integer.toString(replyId) + " is Run in error handler... NG!!");
					break;
			}		
		}
		catch(JSONException e)
		{
			UjLog.printStackTrace(e);
		}
	}
	
}
