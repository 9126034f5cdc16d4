/*
 * Unbinds a third-party platform from the current account and player, and handles the reply.
 * prepareRequest sends "account,player" with the LoginMgr session. On status 0, handleReply checks
 * the returned ids and clears the local profile fields for the returned platform id through
 * clearPlatformAccount. It then stores the refreshed bound-platform list in both slots and
 * broadcasts an unbind-success message. The account dialog is refreshed when the login UI is
 * active.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.facebook.FacebookPrefs;
import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.rest.BaseReplyHandler;

public class UnbindPlatform extends BaseReplyHandler {
    public UnbindPlatform(int status) {
        super(status);
        noReplyCode = 38;
        pendingReplyCode = 39;
    }

    public void handleReply() {
        try {
            int status = Integer.parseInt(pendingReply.getString("status"));
            if (status != 0) {
                ServerErrorHandler.handleStatusError(pendingReply);
            } else {
                // replydata > 0 : accountId  ; 1 : playerId ; 2 : platformId
                if (!LoginMgr.Instance().GetAccountID().equals(pendingReply.getString("0")))
                    UjLog.LogErr("AccountId not match");
                // A mismatch is only logged; the unbind still proceeds.
                if (!LoginMgr.Instance().GetPlayerID().equals(pendingReply.getString("1")))
                    UjLog.LogErr("PlayerId not match");
                UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));
                final int platformId = pendingReply.getInt("2");
                // Local data is cleared before "3" is read, so a reply missing "3" throws only
                // after the platform fields are already reset.
                clearPlatformAccount(platformId);
                int isRestart = pendingReply.getInt("3");

                JSONObject platformList;
                // A missing or null "5" becomes an empty list, so the stores below always get an
                // object.
                if (pendingReply.isNull("5"))
                    platformList = new JSONObject();
                else
                    platformList = new JSONObject(pendingReply.getString("5"));

                LoginMgr.Instance().SetBindPlatformList(platformList);
                LoginMgr.Instance().SetSysBindPlatformList(platformList);
                // The message arguments are the player id and the platform id as a string, e.g.
                // {playerId, "6"}.
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(platformId)});

                if (LoginMgr.Instance().IsLoginUI()) {
                    AccountDialogHost.getInstance().postFrameMessage(1, null);
                }

                UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " + isRestart);
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleReply();
    }

    @Override
    public String prepareRequest() {
        // args[0] and args[1] are joined as "account,player", e.g. "a1,p2".
        String accountID = args[0];
        String playerID = args[1];

        JSONObject sendData = new JSONObject();
        try {
            sendData.put("cmd", noReplyCode);
            sendData.put("session", LoginMgr.Instance().GetLoginSession());
            sendData.put("data", accountID + "," + playerID);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return buildTransmitData(sendData);
    }

    /**
     * Resets the stored profile fields for one platform id to "" in both the regular and Sys
     * slots, chosen by the switch on platformId. Ids 16 and 1 share the Facebook branch, 3 resets
     * the Google fields including email and account type, and 6 resets the Twitter fields. Any
     * other id leaves local data unchanged, while the caller still updates the list and sends the
     * message.
     */
    private void clearPlatformAccount(int platformId) {
        switch (platformId) {
            case 16:
            case 1:
            //Facebook
                FacebookPlatform.SetFacebookDisplayName("");
                FacebookPlatform.SetSysFacebookDisplayName("");
                FacebookPlatform.SetFacebookUID("");
                FacebookPlatform.SetSysFacebookUID("");
                FacebookPlatform.SetFacebookPhotoUri("");
                FacebookPlatform.SetSysFacebookPhotoUri("");
                // Beyond the field resets, this branch also clears FacebookPrefs and calls
                // FacebookPlatform.LogOut.
                FacebookPrefs.getInstance().clearAll();
                FacebookPlatform.LogOut();
                break;
            case 3:
                    GooglePlatform.SetGoogleAccountDisplayName("");
                    GooglePlatform.SetSysGoogleAccountDisplayName("");
                    GooglePlatform.SetGoogleAccountEmail("");
                    GooglePlatform.SetSysGoogleAccountEmail("");
                    GooglePlatform.SetGoogleAccountUID("");
                    GooglePlatform.SetSysGoogleAccountUID("");
                GooglePlatform.SetGoogleAccountPhotoUri("");
                GooglePlatform.SetSysGoogleAccountPhotoUri("");
                GooglePlatform.SetGoogleAccountType("");
                GooglePlatform.SetSysGoogleAccountType("");
                break;
            case 6:
                TwitterPlatform.SetTwitterAccountUID("");
                TwitterPlatform.SetSysTwitterAccountUID("");
                TwitterPlatform.SetTwitterAccountDisplayName("");
                TwitterPlatform.SetSysTwitterAccountDisplayName("");
                TwitterPlatform.SetTwitterAccountPhotoURL("");
                TwitterPlatform.SetSysTwitterAccountPhotoURL("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onBadResponse(String errMsg, int status) {

    }
}
