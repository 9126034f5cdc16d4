/*
 * Logs in with stored account and player IDs, saves the returned credentials, then drives the UI
 * and any action queued for after login. prepareRequest takes device ID, account ID, player ID and
 * password version from args, in that order, and keeps them in fields so that handleLoginSuccess
 * can copy them into LoginMgr when the reply arrives. handleLoginSuccess reads the reply's
 * numbered keys and stores tokens, bind lists and per-player preferences. It then sets the login
 * state and either shows a frame, runs the queued action or reports success to the game.
 * runActionAfterLogin dispatches on LoginMgr's queued action and then resets it to ACTION_NONE.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.billing2.GoogleBillingManager;
import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.rest.BaseReplyHandler;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.request.AuthActionThread;

public class HashedLogin extends BaseReplyHandler {

    /**
     * These four fields are filled by prepareRequest and copied into LoginMgr by
     * handleLoginSuccess, so a request must set them before a reply is handled.
     */
    String deviceId;
    String accountId;
    String playerId;
    String passwordVersion;
    String reservedText = null;
    /**
     * Filled from reply keys 0, 1 and 2 and sent to the game in the success message.
     */
    String accessToken = null;
    String loginSession = null;
    String passKey = null;
    private boolean reservedFlag = false;
    public HashedLogin(int cmdType)
    {
        super(cmdType);
        noReplyCode = 44;
        pendingReplyCode = 47;
    }

    @Override
    public void handleResponse() {
        handleLoginSuccess();
    }

    public void handleLoginSuccess() {
        try {
            // getString throws JSONException when a key is absent, so a reply missing key 0, 1 or
            // 2 ends in the catch before any credential is stored in LoginMgr.
            accessToken = this.pendingReply.getString("0");
            loginSession = this.pendingReply.getString("1");
            passKey = this.pendingReply.getString("2");
            if (accessToken != null && loginSession != null && passKey != null) {
                LoginMgr.Instance().SetAccessToken(accessToken);
                LoginMgr.Instance().SetLoginSession(loginSession);
                LoginMgr.Instance().SetPassKey(passKey);
                UjLog.LogInfo(" Login by Hashed Acount Success, Token : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, Session : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ***");
                JSONObject platformList;
                // Key 3 holds the bound platforms as a JSON string; when it is absent an empty
                // object is used, so both bind lists are still set.
                if(!this.pendingReply.has("3"))
                    platformList = new JSONObject();
                else
                    platformList = new JSONObject(this.pendingReply.getString("3"));
                LoginMgr.Instance().SetPlayerID(this.playerId);
                LoginMgr.Instance().SetAccountID(this.accountId);
                LoginMgr.Instance().SetDeviceID(this.deviceId);
                LoginMgr.Instance().SetPasswordVersion(this.passwordVersion);
                // The same parsed object is passed to both bind-list setters.
                LoginMgr.Instance().SetBindPlatformList(platformList);
                LoginMgr.Instance().SetSysBindPlatformList(platformList);
                // -1 is the default for a missing key 6 and leaves the stored new-account flag
                // unchanged; any other string, including an empty one, is stored.
                final String isNewAccount = this.pendingReply.optString("6", "-1");
                if(!isNewAccount.equals("-1")){
                    LoginMgr.Instance().SetIsNewAccount(isNewAccount);
                }

                if(this.pendingReply.has("7")){
                    // Key 7 is stored per player, and prepareRequest reads it back to decide
                    // whether to send PGSLinkRequest.
                    PrefsAccount.forPlayer(playerId).setUidLinked(this.pendingReply.optString("7"));
                }

                // The agreement update times are recorded for this player on every successful
                // login.
                PrefsAccount.forPlayer(playerId).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
                PrefsAccount.forPlayer(playerId).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserRuleUpdateTime());

                // Set before any of the UI paths below, so each of them runs with the login
                // already marked successful.
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;
                if(this.pendingReply.has("4")) {
                    // The level is only logged, never stored.
                    String level = this.pendingReply.getString("4");
                    UjLog.LogInfo("Account Level : " + level);
                }
                if(this.pendingReply.has("5")) {
                    DSSManager.Instance().SetSessionKey(this.pendingReply.getString("5"));
                    UjLog.LogInfo("Dss SessionKey : ***");
                }
                if (LoginMgr.Instance().IsLoginUI()) {
                    // A new account with no bound platform gets frame 110 when ShowSuccessFrame
                    // allows it, and no success message is sent on this path.
                    if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame) {
                        AccountDialogHost.getInstance().pushFrame(110);
                        LoginMgr.DoScreenshot = true;
                    } else if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                        // The queued action runs instead of the success message; for
                        // ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD the dialog's non-positive button
                        // sends it later from the values stored above.
                        HashedLogin.runActionAfterLogin();
                    } else {
                        MarsMain.Instance().SendMessage("1",
                                MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                                        this.accessToken, this.loginSession, this.passKey});
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                }else{
                    // Outside the login UI, the success message and toast are sent without posting
                    // a frame message.
                    MarsMain.Instance().SendMessage("1",
                            MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                                    this.accessToken, this.loginSession, this.passKey });
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                }
                // A successful login ends a pending reset, so a later reset action no longer
                // offers restore because of this flag.
                if (LoginMgr.Instance().IsWaitingToReset()) {
                    LoginMgr.Instance().SetWaitingToReset(false);
                }
                // Purchases are queried only when the billing manager reports that it can launch a
                // purchase.
                if (GoogleBillingManager.getInstance().canLaunchPurchase()) {
                    UjLog.LogDebug("check purchase ... ");
                    GoogleBillingManager.getInstance().queryPurchases();
                }
            } else {
                UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ***");
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
    @Override
    public String prepareRequest() {
        this.deviceId = this.args[0];
        this.accountId = this.args[1];
        this.playerId = this.args[2];
        this.passwordVersion = this.args[3];

        JSONObject reqObject = new JSONObject();

        try {
            // The literal 44 matches the noReplyCode set in the constructor, and the device ID is
            // sent in the session field.
            reqObject.put("cmd", 44);
            reqObject.put("session", this.deviceId);
            reqObject.put("0", this.accountId);
            reqObject.put("1", this.playerId);
            reqObject.put("pwd_version", this.passwordVersion);
            // PGSLinkRequest is added only when no linked UID is stored for this player and a
            // non-empty PGS_UID is stored; for example, an empty stored link and a PGS_UID of
            // "abc" send "abc".
            if(PrefsAccount.forPlayer(this.playerId).getUidLinked("").equals("")
                && !PrefsAccount.forPlayer(this.playerId).getUidLinked("").equals(PrefsStore.getInstance().getString("PGS_UID",""))
                && !PrefsStore.getInstance().getString("PGS_UID","").equals(""))
            {
                reqObject.put("PGSLinkRequest", PrefsStore.getInstance().getString("PGS_UID",""));
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return buildTransmitData(reqObject);
    }

    @Override
    public void onError(String errorMessage) {
        // Dropping the queued action here means a failed request never runs it, since
        // handleLoginSuccess calls runActionAfterLogin only while an action is queued.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onBadResponse(String serverReply, int statusCode) {

        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
    /**
     * Acts on whatever action LoginMgr holds; an action with no case here, including ACTION_NONE,
     * does nothing before being reset.
     */
    public static void runActionAfterLogin()
    {
        switch (LoginMgr.Instance().GetActionAfterLogin()) {
            case ACTION_BINDFACEBOOK:
                LoginMgr.Instance().BindByFacebook();
                break;
            case ACTION_UNBINDFACEBOOK:
                LoginMgr.Instance().UnBindFacebook();
                break;
            case ACTION_BINDGOOGLE:
                LoginMgr.Instance().BindByGooglePlay();
                break;
            case ACTION_UNBINDGOOGLE:
                LoginMgr.Instance().UnBindGooglePlay();
                break;
            case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
                AccountDialogHost.getInstance().pushFrame(105);
                break;
            case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
                // The one-click password is read from LoginMgr and passed as the frame's only data
                // item.
                AccountDialogHost.getInstance().showFrameWithData(119, new Object[]{LoginMgr.Instance().GetOneClickPassword()});
                break;
            case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        // Positive opens frame 105; any other button sends the success message
                        // with the stored token, session and pass key and posts frame message 0,
                        // as a plain login does.
                        switch (buttonType) {
                            case Positive:
                                AccountDialogHost.getInstance().pushFrame(105);
                                break;
                            default:
                                MarsMain.Instance().SendMessage("1",
                                        MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] {
                                                LoginMgr.Instance().GetAccessToken(),
                                                LoginMgr.Instance().GetLoginSession(),
                                                LoginMgr.Instance().GetPassKey()
                                        });
                                AccountDialogHost.getInstance().postFrameMessage(0, null);
                                break;
                        }
                    }
                };

                String message = UjTools.GetStringResource("mailkmodifiypasswordnow");
                UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", message, event).show();
                // falls through: the user center panel is opened as well
            case ACTION_OPEN_USER_CENTER_PANEL:
                AccountDialogHost.getInstance().showFrameOnUiThread(111, false, true, false, null);
                break;
            case ACTION_VERTIFY_MOBILE:
                // Each verification action runs on its own AuthActionThread, which is started here
                // and not waited for before the action is reset below.
                AuthActionThread mobileTask = new AuthActionThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100L);
                mobileTask.start();
                break;
            case ACTION_VERIFY_EMAIL:
                AuthActionThread emailTask = new AuthActionThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100L);
                emailTask.start();
                break;
            case ACTION_MOJOY_VERIFY_EMAIL:
                AuthActionThread mojoyEmailTask = new AuthActionThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100L);
                mojoyEmailTask.start();
                break;
            case ACTION_OPEN_CUSTOM_SERVICE:
                // The web page gets the character's name, server and ID when a character is
                // initialised with a non-empty ID; otherwise it gets the last login platform's
                // display name and empty fields.
                if (PlayerCharactor.getInstance().isInit() && !PlayerCharactor.getInstance().getCharacterId().equals("")) {
                    PribevanPlatform.StartUJWeb(PlayerCharactor.getInstance().getCharacterName(),PlayerCharactor.getInstance().getCharacterServerId(),"5", PlayerCharactor.getInstance().getCharacterId());
                } else {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),"","5","");
                }
                break;
            case ACTION_OPEN_NEWS:
                // An empty NEWS_URL falls back to StartUJWeb; otherwise the URL opens with the
                // title of user center item 2.
                if(MarsDefine.NEWS_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),"","2","");
                }
                else{
                    MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, (new SingleUserCenterItem(2)).getMenuTitle());
                }
                break;
            case ACTION_OPEN_FAQ:
                // Same fallback rule as news, using FAQ_URL and the title of user center item 5.
                if(MarsDefine.FAQ_URL.equals(""))
                {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),"","8","");
                }
                else{
                    MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, (new SingleUserCenterItem(5)).getMenuTitle());
                }
                break;
            case ACTION_BINDDMM:
                LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                break;
            case ACTION_UNBINDDMM:
                LoginMgr.Instance().UnBindSNS(22, null);
                break;
            case ACTION_BINDAPPLE:
                LoginMgr.Instance().BindByApple();
                break;
            case ACTION_UNBINDAPPLE:
                LoginMgr.Instance().UnBindApple();
                break;
            case ACTION_BINDTWITTER:
                LoginMgr.Instance().BindByTwitter();
                break;
            case ACTION_UNBINDTWITTER:
                LoginMgr.Instance().UnBindTwitter();
                break;
            case ACTION_RESETACCOUNT:
                // A restore is offered while the account is waiting to reset or flagged deleted.
                // Otherwise a delete is requested.
                if(LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()){
                    AccountDialogHost.getInstance().showRestoreAccountDialog();
                }
                else{
                    AccountDialogHost.getInstance().showDeleteAccountDialog();
                }
                break;
        }
        // The reset follows every case, so each queued action runs at most once per call.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
