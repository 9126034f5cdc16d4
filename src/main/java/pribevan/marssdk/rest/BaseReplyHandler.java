/*
 * Decrypts a batched server reply and routes each entry under its SVRCB object, by its integer
 * reply code, into SDK-wide singletons and static fields, and it builds the encrypted form body
 * for outgoing requests. finish dismisses the wait dialog and passes the raw response to
 * handleBatchReply. handleBatchReply stores pass keys, client settings, login links, verify
 * statuses and server notices, and calls the subclass's handleResponse for entries it treats as
 * pending. Outgoing, buildTransmitData stamps the stored pass keys and setting version, plus
 * version and platform details, onto a request object before encrypting it, so values saved from
 * one reply go back with the next request.
 */
package pribevan.marssdk.rest;

import android.util.Log;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GameCenterPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.error.ServerErrorHandler;
import pribevan.marssdk.generic.SdkSettings;
import pribevan.marssdk.giftcode.GiftCodeManager;
import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.inner.SettingsPrefs;
import pribevan.marssdk.log.LogReporter;
import pribevan.marssdk.net.NetTaskHandlerBase;
import pribevan.marssdk.social.SocialManager;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.twitter.TwitterManager;

/**
 * Subclasses supply handleResponse and pick which reply entries reach it, either by setting
 * pendingReplyCode to one code or by setting hasPendingReply so that any entry with an
 * unrecognised code reaches it.
 */
public abstract class BaseReplyHandler extends NetTaskHandlerBase {
    protected int noReplyCode = -99;
    /**
     * When true, any SVRCB entry whose reply code matches none of the codes tested in
     * handleBatchReply is stored in pendingReply and passed to handleResponse.
     */
    protected boolean hasPendingReply = false;
    /**
     * Reply code that routes an entry to handleResponse. With the default of -999, only an entry
     * whose reply is -999 is routed this way.
     */
    protected int pendingReplyCode = -999;
    /**
     * Holds the last SVRCB entry routed to handleResponse, so the subclass reads its reply data
     * from here rather than from a parameter.
     */
    public JSONObject pendingReply;

    public BaseReplyHandler(int requestCode) {
        super(requestCode);
    }

    @Override
    public void finish() {
        // The dismiss step is skipped when progressIdle is set, and reply handling runs either
        // way.
        if (!progressIdle) {
            WaitProgressManager.Instance().Dismiss(0);
        }

        handleBatchReply(response);
    }

    public void handleBatchReply(String strResp) {
        // Overwrites the inherited response with the decrypted text, so after this call response
        // holds plaintext rather than the raw server body.
        response = NetworkDefine.Decrypt_Reply(strResp);
        // The decrypted reply carries pass keys and API secrets, so its content is not logged
        UjLog.LogInfo("DoHandleBatchReply");

        // The try block wraps the whole loop, so a JSONException in one entry, such as a missing
        // reply field, stops the rest of the batch, and entries already applied stay applied.
        try {
            JSONObject jsData = new JSONObject(response);
            // Each key of SVRCB names one reply entry, and its value is an object that carries an
            // integer "reply" code that picks the branch below.
            JSONObject jsSVRCB = jsData.getJSONObject("SVRCB");
            Iterator<String> iterator = jsSVRCB.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (jsSVRCB.has(key)) {
                    JSONObject jsReply = jsSVRCB.getJSONObject(key);
                    // Reply 51 only stores the server's pass keys, which putPassKeys later sends
                    // back with each request.
                    if (jsReply.getInt("reply") == 51) {
                        this.applyPassKeys(jsReply);

                    } else if (jsReply.getInt("reply") == 12) {
                        // The settings status is marked as replied before the status check, so a
                        // reply with a nonzero status still counts as received.
                        MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_REPLYED;

                        // A nonzero status skips the rest of this entry, and the SVRCB entries
                        // after it in the batch are still processed. The status arrives as a
                        // string, and a non-numeric value throws NumberFormatException, which the
                        // JSONException handler below does not catch.
                        if (Integer.parseInt(jsReply.getString("status")) != 0) {
                            continue;
                        }

                        // Each block below runs only when its key is present. A missing key leaves
                        // the earlier value in place, so a partial settings reply updates only the
                        // fields it carries.
                        if (jsReply.has("gameid")) {
                            LoginMgr.Instance().SetGameID(jsReply.getString("gameid"));
                        }

                        // applySettings runs before applyFanPages, so a single fan page URL set
                        // later overrides the FanPageURL value taken from the settings.
                        if (jsReply.has("setting")) {
                            this.applySettings(jsReply);
                        }

                        if (jsReply.has("menu")) {
                            this.applyMenu(jsReply);
                        }

                        if (jsReply.has("platform")) {
                            this.applyPlatformList(jsReply);
                        }

                        if (jsReply.has("management")) {
                            this.applyManagement(jsReply);
                        }

                        if (jsReply.has("fanpages")) {
                            this.applyFanPages(jsReply);
                        }

                        if (jsReply.has("socialMedia")) {
                            SocialManager.getInstance().loadFromJson(jsReply.getJSONObject("socialMedia"));
                        }

                        if (jsReply.has("version")) {
                            // Stores the settings version that putSettingVersion sends on the next
                            // request.
                            SettingsPrefs.getInstance().setSettingVersion(jsReply.getLong("version"));
                        }

                        if (jsReply.has("twitterSettings")) {
                            // jsData is reused for each nested settings object. The loop is
                            // unaffected because jsSVRCB keeps its own reference to the SVRCB
                            // object.
                            jsData = jsReply.getJSONObject("twitterSettings");

                            // Each Twitter value falls back to an empty string when absent, so
                            // configure always receives five non-null strings.
                            String consumerKey = jsData.optString("apiKey", "");
                            String consumerSecret = jsData.optString("apiKeySecret", "");
                            String accessToken = jsData.optString("accessToken", "");
                            String accessTokenSecret = jsData.optString("accessTokenSecret", "");
                            String callbackUrl = jsData.optString("callbackURL", "");

                            TwitterManager.getInstance()
                                    .configure(consumerKey, consumerSecret, accessToken, accessTokenSecret, callbackUrl);
                        }

                        if (jsReply.has("dssSettings")) {
                            jsData = jsReply.getJSONObject("dssSettings");

                            String strUpload = jsData.optString("uploadURL", "");
                            String strDownload = jsData.optString("downloadURL", "");
                            String strImagePersonalUpload = jsData.optString("personal_image_uploadURL", "");
                            String strImageMessageUpload = jsData.optString("message_image_uploadURL", "");
                            // Each DSS URL defaults to an empty string when missing, which
                            // overwrites any URL set earlier.
                            LoginMgr.Instance().SetDSSUploadURL(strUpload);
                            LoginMgr.Instance().SetDSSDownloadURL(strDownload);

                            LoginMgr.Instance().SetImagePersonalUploadURL(strImagePersonalUpload);
                            LoginMgr.Instance().SetImageMessageUploadURL(strImageMessageUpload);
                        }

                        if (jsReply.has("siwaSettings")) {
                            jsData = jsReply.getJSONObject("siwaSettings");

                            String strSignInWithAppleURL = jsData.optString("loginURL", "");

                            ApplePlatform.Instance().SetLoginURL(strSignInWithAppleURL);
                        }
                        if (jsReply.has("areaCodeList")) {
                            // The verify-data flag is set before applyAreaCodeList, so it stays
                            // true even if one of the three lists that method reads is missing and
                            // it throws partway.
                            TelephoneVerify.Instance().SetServerVerifyDataStatus(true);
                            this.applyAreaCodeList(jsReply);
                        }

                        if (jsReply.has("client_ui_type")) {
                            // optInt gives 0 when the value is not a number.
                            MarsDefine.CLIENT_UI_TYPE = jsReply.optInt("client_ui_type");
                        }

                        if (jsReply.has("eula_default_key")) {
                            // Stored as an empty string when the value is JSON null or absent.
                            SettingsPrefs.getInstance().setEulaDefaultKey(jsReply.optString("eula_default_key", ""));
                        }
                        if (jsReply.has("UserRuleURLList")) {
                            this.applyUserRuleUrls(jsReply);
                        }
                        if (jsReply.has("PrivacyURLList")) {
                            this.applyPrivacyUrls(jsReply);
                        }

                        if (jsReply.has("marsLogReport")) {
                            // The Unreal plugin skips the log report config.
                            if (MarsMain.Instance().GetPluginType() != OperationBase.PLUGIN_UNREAL) {
                                UjLog.LogDebug("[MarsLogReporter] is not unreal plugin. SetLogReportConfig");
                                // Passes the whole reply entry, not just the marsLogReport object,
                                // to applyConfig.
                                LogReporter.getInstance().applyConfig(jsReply);
                            }
                        }

                        if (jsReply.has("clientLogThreshold")) {
                            // Reads clientLogThreshold and maps it to an Android log level through
                            // applyClientLogThreshold.
                            this.applyClientLogThreshold(jsReply);
                        }

                        if (jsReply.has("clientSpecialCase")) {
                            this.applyClientSpecialCase(jsReply);
                        }

                        if (jsReply.has("gift_code_config")) {
                            GiftCodeManager.getInstance().applyConfig(jsReply.getJSONObject("gift_code_config"));
                        }

                        // Reached inside the reply-12 branch, so this check passes only when
                        // pendingReplyCode is 12. It runs after every setting above is applied, so
                        // handleResponse sees the new state.
                        if (jsReply.getInt("reply") == pendingReplyCode) {
                            this.pendingReply = jsReply;
                            this.handleResponse();
                        }
                    } else if (jsReply.getInt("reply") == 1251) {
                        if (jsReply.has("PGS_Data")) {
                            // handleResponse below runs for every reply-1251 entry, even one
                            // without PGS_Data, and pendingReply is left unchanged.
                            this.applyPgsData(jsReply.getJSONObject("PGS_Data"));
                        }

                        this.handleResponse();
                    } else if (jsReply.getInt("reply") == pendingReplyCode) {
                        this.pendingReply = jsReply;
                        this.handleResponse();
                    } else if (jsReply.getInt("reply") == 56) {
                        // For reply 56, the error is reported, the subclass's onServiceError hook
                        // runs, and any action queued to run after login is cleared.
                        ServerErrorHandler.handleReplyError(jsReply);
                        onServiceError();
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                    } else if (jsReply.getInt("reply") == 74) {
                        // Reply 74 passes the whole entry, which must hold a bindSnsData object.
                        applyBindSnsData(jsReply);
                    } else if (jsReply.getInt("reply") == 89) {
                        // Here the whole reply entry goes to UpdateStatusData. The PGS path in
                        // applyPgsData passes only the nested TelephoneVerifyStatus object.
                        updateTelephoneVerifyStatus(jsReply);
                    } else if (jsReply.getInt("reply") == 1221) {
                        applyMailVerifyStatus(jsReply);
                    } else if (jsReply.getInt("reply") == 1301) {
                        updateMoJoyMailVerifyStatus(jsReply);
                    } else if (jsReply.getInt("reply") == 999) {
                        // Display types for reply 999. An entry without a message shows nothing.
                        // An entry without a type, or with any type not listed here, is shown as a
                        // toast.
                        final int typeWarningView = 3;
                        final int typeNormalButton = 4;
                        final int typeToast = 6;

                        if (jsReply.has("message")) {
                            String strTitle = "";
                            String strMsg = jsReply.getString("message");

                            if (jsReply.has("title"))
                                strTitle = jsReply.getString("title");

                            if (jsReply.has("type")) {
                                switch (jsReply.getInt("type")) {
                                    // Type 4 shows a confirm-only dialog whose title defaults to
                                    // "Warning". The listener ignores the click, so the dialog
                                    // only informs the user.
                                    case typeNormalButton: {
                                        UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                            @Override
                                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                            }
                                        };
                                        if (strTitle.isEmpty()) {
                                            strTitle = "Warning";
                                        }

                                        UjMaterialAlertDialog.getInstance()
                                                .createOnlyConfirmDialog(strTitle, jsReply.getString("message"), listener)
                                                .show();
                                        break;
                                    }
                                    // Type 3 shows the same dialog as type 4, with "Error" as the
                                    // default title.
                                    case typeWarningView: {
                                        UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                            @Override
                                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                            }
                                        };

                                        if (strTitle.isEmpty()) {
                                            strTitle = "Error";
                                        }

                                        UjMaterialAlertDialog.getInstance()
                                                .createOnlyConfirmDialog(strTitle, jsReply.getString("message"), listener)
                                                .show();
                                        break;
                                    }
                                    case typeToast: {
                                        // For example, title "Notice" and message "Down" give the
                                        // toast text "Notice: Down". With no title, the message
                                        // alone is shown.
                                        if (!strTitle.isEmpty())
                                            strMsg = strTitle + ": " + strMsg;

                                        UjTools.SafeToast(strMsg);
                                        break;
                                    }

                                    default: {
                                        // Same "title: message" format as type 6, used for any
                                        // unlisted type.
                                        if (!strTitle.isEmpty())
                                            strTitle += ": ";

                                        UjTools.SafeToast(strTitle + jsReply.getString("message"));
                                    }
                                }
                            } else {
                                if (!strTitle.isEmpty())
                                    strTitle += ": ";

                                UjTools.SafeToast(strTitle + strMsg);
                            }
                        }
                    } else {
                        // An unmatched entry is ignored unless hasPendingReply is set.
                        if (hasPendingReply) {
                            this.pendingReply = jsReply;
                            this.handleResponse();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    // put actions
    public void putSettingVersion(JSONObject jsData) {
        try {
            // Sends the version saved from the last reply-12 entry.
            jsData.put("setting_version", SettingsPrefs.getInstance().getSettingVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putPassKeys(JSONObject jsData) {
        // With no pass key stored, the request carries no "keys" field at all.
        if (LoginMgr.Instance().GetPassKey() != null) {
            try {
                // Pass keys are stored as a string by applyPassKeys and sent back in JSON array
                // form.
                jsData.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
    }

    public void putOsType(JSONObject jsData) {
        try {
            jsData.put("os", MarsDefines.OS.OS_ANDROID);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putBundleVersion(JSONObject jsData) {
        try {
            jsData.put("bundle_version", UjTools.GetBundleVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putMarsVersion(JSONObject jsData) {
        try {
            jsData.put("mars_version", MarsDefine.VERSION);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putBundleName(JSONObject jsData) {
        try {
            jsData.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putPluginType(JSONObject jsData) {
        try {
            jsData.put("plugin_type", MarsMain.Instance().GetPluginType());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Adds seven fields to the caller's object in place, replacing any fields of the same name,
     * then encrypts it and URL-encodes it as a form body "p=<encrypted request>&e=<protocol
     * string>".
     */
    public String buildTransmitData(JSONObject jsSub) {
        String dataStr;
        this.putPassKeys(jsSub);
        this.putBundleVersion(jsSub);
        this.putBundleName(jsSub);
        this.putOsType(jsSub);
        this.putSettingVersion(jsSub);
        this.putMarsVersion(jsSub);
        this.putPluginType(jsSub);

        // The request is serialised after all the put steps, so every added field is inside the
        // encrypted payload.
        dataStr = jsSub.toString();
        // The request carries pass keys, so its content is not logged
        UjLog.LogInfo("ReqData");
        StringBuilder sb = new StringBuilder("");
        try {
            // Both values are URL-encoded because the encrypted text can hold characters such as
            // '+', '/' or '=' that would break form encoding.
            dataStr = NetworkDefine.En_EncryptString(dataStr);
            sb.append("p=").append(URLEncoder.encode(dataStr, "UTF-8"));

            dataStr = NetworkDefine.En_ProtoString();
            sb.append("&e=").append(URLEncoder.encode(dataStr, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure, the message is saved in exceptionInfo, and the method
            // returns whatever was appended before the failure, which may be an empty string.
            dataStr = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            exceptionInfo = dataStr;
            System.out.println(dataStr);
        }

        return sb.toString();
    }

    // apply actions
    private void applyClientSpecialCase(JSONObject jsData) {
        try {
            JSONObject jsSpecialCase = jsData.getJSONObject("clientSpecialCase");

            if (jsSpecialCase.has("Use_Pribevan_Facebook")) {
                // Only the exact string "1" enables this flag. Any other value, including "true",
                // disables it.
                MarsDefine.USE_PRIBEVAN_FACEBOOK = jsSpecialCase.getString("Use_Pribevan_Facebook").equals("1");
            }

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

    }

    private void applyClientLogThreshold(JSONObject jsData) {
        try {
            int threshold = jsData.getInt("clientLogThreshold");
            // Maps the server's threshold number to an Android log level: 2, 8 and any unlisted
            // value give VERBOSE, 3 gives ERROR, 4 gives WARN, 6 gives INFO and 7 gives DEBUG. For
            // example, 3 sets Debug_Threshold to Log.ERROR.
            switch (threshold) {
                case 2:
                    SdkSettings.Debug_Threshold = Log.VERBOSE;
                    break;
                case 3:
                    SdkSettings.Debug_Threshold = Log.ERROR;
                    break;
                case 4:
                    SdkSettings.Debug_Threshold = Log.WARN;
                    break;
                case 6:
                    SdkSettings.Debug_Threshold = Log.INFO;
                    break;
                case 7:
                    SdkSettings.Debug_Threshold = Log.DEBUG;
                    break;
                case 8:
                    SdkSettings.Debug_Threshold = Log.VERBOSE;
                    break;
                default:
                    SdkSettings.Debug_Threshold = Log.VERBOSE;
                    break;
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void updateMoJoyMailVerifyStatus(JSONObject jsData) {
        MoJoyMailVerify.Instance().UpdateStatusData(jsData);
    }

    private void updateTelephoneVerifyStatus(JSONObject jsData) {
        TelephoneVerify.Instance().UpdateStatusData(jsData);
    }

    private void applyMailVerifyStatus(JSONObject jsData) {
        MailVerify.Instance().UpdateStatusData(jsData);
    }

    private void applyAreaCodeList(JSONObject jsData) {
        try {
            // The language code is set before the lists, and the three lists are then set in
            // order. A missing reviseFormatList throws after areaCodeList is already stored, and
            // the rule list is then left unchanged.
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());

            TelephoneVerify.Instance()
                    .SetServerAreaCodeList(jsData.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance()
                    .SetReviseFormatList(jsData.getJSONObject("reviseFormatList"));
            TelephoneVerify.Instance()
                    .SetVerifyPhoneNumberRule(jsData.getJSONObject("verifyPhoneNumberRule"));
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyUserRuleUrls(JSONObject jsData) {
        try {
            JSONObject jsUserRule = jsData.getJSONObject("UserRuleURLList");
            // Unlike the pass keys and reply bodies, the rule URL list is written to the debug
            // log.
            UjLog.LogDebug("[Update UserRuleURLList] items : " + jsUserRule.toString());

            SettingsPrefs.getInstance().setUserRule(jsUserRule);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyPrivacyUrls(JSONObject jsData) {
        try {
            JSONObject jsPrivacyRule = jsData.getJSONObject("PrivacyURLList");
            // The whole PrivacyURLList object is stored as received, with no per-key checks.
            SettingsPrefs.getInstance().setPrivacyPolicy(jsPrivacyRule);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyPgsData(JSONObject jsData) {
        try {
            // The PGS id is stored whether or not an account is logged in. The steps below run
            // only when both the account ID and the player ID are empty.
            if (jsData.has("PGSID")) {
                PrefsStore.getInstance().setStringForever("PGS_UID", jsData.optString("PGSID"));
            }
            if (LoginMgr.Instance().GetAccountID().equals("") && LoginMgr.Instance().GetPlayerID().equals("")) {
                // The linked IDs are adopted only when both are present, so one ID alone never
                // fills half of an empty login.
                if (jsData.has("LinkedAccountId") && jsData.has("LinkedPlayerId")) {
                    LoginMgr.Instance().SetAccountID(jsData.optString("LinkedAccountId"));
                    LoginMgr.Instance().SetPlayerID(jsData.optString("LinkedPlayerId"));

                    if (jsData.has("PGSID")) {
                        // Records the PGS id against the newly linked player's account
                        // preferences.
                        PrefsAccount.forPlayer(jsData.optString("LinkedPlayerId"))
                                .setUidLinked(jsData.optString("PGSID"));
                    }
                }

                if (jsData.has("bindPlatform")) {
                    LoginMgr.Instance().SetBindPlatformList(jsData.getJSONObject("bindPlatform"));
                }

                if (jsData.has("bindSnsData")) {
                    // Passes the whole PGS_Data object, because applyBindSnsData reads the
                    // bindSnsData key from the object it is given.
                    applyBindSnsData(jsData);
                }

                if (jsData.has("pwd_version")) {
                    LoginMgr.Instance().SetPasswordVersion(jsData.optString("pwd_version"));
                }

                if (jsData.has("TelephoneVerifyStatus")) {
                    // Unlike reply 89, only the nested status object is passed to UpdateStatusData
                    // here.
                    this.updateTelephoneVerifyStatus(jsData.getJSONObject("TelephoneVerifyStatus"));
                }

                if (jsData.has("MailVerifyStatus")) {
                    this.applyMailVerifyStatus(jsData.getJSONObject("MailVerifyStatus"));
                }

                if (jsData.has("MoJoyMailVerifyStatus")) {
                    updateMoJoyMailVerifyStatus(jsData.getJSONObject("MoJoyMailVerifyStatus"));
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Copies provider profile data from bindSnsData into the platform classes. Facebook, Google
     * and Twitter fields are filled only when empty, and both the normal and the "Sys" copy are
     * set. Apple and Game Center values always overwrite.
     */
    private void applyBindSnsData(JSONObject jsData) {
        try {
            int snsType;
            JSONObject jsBindSnsData = jsData.getJSONObject("bindSnsData");
            Iterator<String> keys = jsBindSnsData.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is read as an object before the provider key is checked, so even an
                // unknown key with a non-object value throws and skips the remaining providers.
                JSONObject jsProviderData = jsBindSnsData.getJSONObject(key);

                // The provider key maps to an internal type number, and unknown keys map to -1.
                // The default branch of the second switch then ignores them.
                switch (key) {
                    case "_FB_":
                        snsType = 1;
                        break;
                    case "_GO_":
                        snsType = 2;
                        break;
                    case "_APPLE_":
                        snsType = 3;
                        break;
                    case "_GC_":
                        snsType = 4;
                        break;
                    case "_TW_":
                        snsType = 5;
                        break;
                    case "_UJ_FB_":
                        snsType = 0;
                        break;
                    default:
                        snsType = -1;
                        break;
                }

                switch (snsType) {
                    // _UJ_FB_ and _FB_ share the Facebook fields. If both keys are present, the
                    // first one in iteration order fills the empty fields, and the second one
                    // changes nothing.
                    case 0: // _UJ_FB_
                    case 1: // _FB_
                        // get(...).toString() accepts any JSON type, so a numeric uid is stored as
                        // its decimal text.
                        if (FacebookPlatform.GetFacebookUID().equals("") && jsProviderData.has("uid")) {
                            FacebookPlatform.SetFacebookUID(jsProviderData.get("uid").toString());
                            FacebookPlatform.SetSysFacebookUID(jsProviderData.get("uid").toString());
                        }

                        if (FacebookPlatform.GetFacebookDisplayName().equals("") && jsProviderData.has("displayName")) {
                            FacebookPlatform.SetFacebookDisplayName(jsProviderData.get("displayName").toString());
                            FacebookPlatform.SetSysFacebookDisplayName(jsProviderData.get("displayName").toString());
                        }

                        if (FacebookPlatform.GetFacebookPhotoUri().equals("") && jsProviderData.has("photoURL")) {
                            FacebookPlatform.SetFacebookPhotoUri(jsProviderData.get("photoURL").toString());
                            FacebookPlatform.SetSysFacebookPhotoUri(jsProviderData.get("photoURL").toString());
                        }
                        break;
                    case 2: // _GO_
                        if (GooglePlatform.GetGoogleAccountUID().equals("") && jsProviderData.has("uid")) {
                            GooglePlatform.SetGoogleAccountUID(jsProviderData.get("uid").toString());
                            GooglePlatform.SetSysGoogleAccountUID(jsProviderData.get("uid").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountDisplayName().equals("") && jsProviderData.has("displayName")) {
                            GooglePlatform.SetGoogleAccountDisplayName(jsProviderData.get("displayName").toString());
                            GooglePlatform.SetSysGoogleAccountDisplayName(jsProviderData.get("displayName").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountPhotoUri().equals("") && jsProviderData.has("photoURL")) {
                            GooglePlatform.SetGoogleAccountPhotoUri(jsProviderData.get("photoURL").toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(jsProviderData.get("photoURL").toString());
                        }
                        break;
                    case 3: // _APPLE_
                        // Apple fields are overwritten whenever present, unlike the fill-if-empty
                        // rule used for Facebook, Google and Twitter.
                        if (jsProviderData.has("uid")) {
                            ApplePlatform.SetAppleUserID(jsProviderData.get("uid").toString());
                        }

                        if (jsProviderData.has("displayName")) {
                            ApplePlatform.SetAppleDisplayName(jsProviderData.get("displayName").toString());
                        }
                        break;
                    case 4: // _GC_
                        if (jsProviderData.has("uid")) {
                            GameCenterPlatform.SetGameCenterAccountUID(jsProviderData.get("uid").toString());
                        }

                        if (jsProviderData.has("displayName")) {
                            GameCenterPlatform.SetGameCenterDisplayName(jsProviderData.get("displayName").toString());
                        }
                        break;
                    case 5: // _TW_
                        if (TwitterPlatform.GetTwitterAccountUID().equals("") && jsProviderData.has("uid")) {
                            TwitterPlatform.SetTwitterAccountUID(jsProviderData.get("uid").toString());
                            TwitterPlatform.SetSysTwitterAccountUID(jsProviderData.get("uid").toString());
                        }

                        if (TwitterPlatform.GetTwitterAccountDisplayName().equals("") && jsProviderData.has("displayName")) {
                            TwitterPlatform.SetTwitterAccountDisplayName(jsProviderData.get("displayName").toString());
                            TwitterPlatform.SetSysTwitterAccountDisplayName(jsProviderData.get("displayName").toString());
                        }

                        if (TwitterPlatform.GetTwitterAccountPhotoURL().equals("") && jsProviderData.has("photoURL")) {
                            TwitterPlatform.SetTwitterAccountPhotoURL(jsProviderData.get("photoURL").toString());
                            TwitterPlatform.SetSysTwitterAccountPhotoURL(jsProviderData.get("photoURL").toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyPassKeys(JSONObject jsData) {
        try {
            if (jsData.has("keys")) {
                // A missing "keys" field leaves the current pass key unchanged.
                String strPayload = jsData.getString("keys");
                LoginMgr.Instance().SetPassKey(strPayload);
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applySettings(JSONObject jsData) {
        try {
            JSONObject jsSettings = jsData.getJSONObject("setting");
            Iterator<String> keys = jsSettings.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // Listed keys are copied into MarsDefine statics, and other keys are ignored here
                // but still saved by setSettingData. A non-numeric value for an int key throws,
                // which stops the loop and skips saving.
                switch (key) {
                    case "TermsOfServices":
                        MarsDefine.ENABLE_ASK_USERRULE = jsSettings.getInt(key);
                        break;
                    case "FanPageURL":
                        MarsDefine.FAN_PAGE_URL = jsSettings.getString(key);
                        break;
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = jsSettings.getInt(key);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = jsSettings.getInt(key);
                        break;
                    case "NewsURL":
                        MarsDefine.NEWS_URL = jsSettings.getString(key);
                        break;
                    case "FaqURL":
                        MarsDefine.FAQ_URL = jsSettings.getString(key);
                        break;
                    case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = jsSettings.getInt(key);
                        break;
                    default:
                        break;
                }
            }

            // The full settings object is saved only after every listed key has parsed.
            SettingsPrefs.getInstance().setSettingData(jsSettings);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyMenu(JSONObject jsData) {
        try {
            JSONObject jsMenu = jsData.getJSONObject("menu");
            Iterator<String> keys = jsMenu.keys();
            // The list is cleared before parsing, so a parse failure partway leaves only the
            // entries added so far, and setMenu is not called.
            MarsDefines.getInnerPlatforms().clear();

            while (keys.hasNext()) {
                String key = keys.next();

                // Converted values are added once each, in key iteration order. For example,
                // values "a", "b", "a" give two entries.
                if (!MarsDefines.getInnerPlatforms().contains(UjTools.UISwitchStringToInt(jsMenu.getString(key)))) {
                    MarsDefines.getInnerPlatforms().add(UjTools.UISwitchStringToInt(jsMenu.getString(key)));
                }
            }

            SettingsPrefs.getInstance().setMenu(jsMenu);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Sorts platform ids into two groups so high-priority platforms come first. Each group keeps
     * key iteration order, and, unlike the menu list, duplicate values are kept.
     */
    private void applyPlatformList(JSONObject jsData) {
        try {
            JSONObject jsPlatform = jsData.getJSONObject("platform");
            Iterator<String> keys = jsPlatform.keys();
            List<Integer> highPriorityPlatforms = new ArrayList<>();
            List<Integer> otherPlatforms = new ArrayList<>();

            while (keys.hasNext()) {
                int nPlatformID = UjTools.UISwitchStringToInt(jsPlatform.getString(keys.next()));
                if (UjTools.IsHighPriorityPlatform(nPlatformID)) {
                    highPriorityPlatforms.add(nPlatformID);
                } else {
                    otherPlatforms.add(nPlatformID);
                }
            }

            // The shared order list is cleared only after every key has parsed, so a JSONException
            // leaves the previous order in place.
            MarsDefines.getPlatformOrder().clear();
            MarsDefines.getPlatformOrder().addAll(highPriorityPlatforms);
            MarsDefines.getPlatformOrder().addAll(otherPlatforms);

            SettingsPrefs.getInstance().setPlatform(jsPlatform);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyManagement(JSONObject jsData) {
        try {
            JSONObject jsManagement = jsData.getJSONObject("management");
            Iterator<String> keys = jsManagement.keys();
            // Same clear-then-add-distinct pattern as applyMenu, so a failure partway also leaves
            // a partial list.
            MarsDefines.getForPlatforms().clear();

            while (keys.hasNext()) {
                String key = keys.next();

                if (!MarsDefines.getForPlatforms().contains(UjTools.UISwitchStringToInt(jsManagement.getString(key)))) {
                    MarsDefines.getForPlatforms().add(UjTools.UISwitchStringToInt(jsManagement.getString(key)));
                }
            }

            SettingsPrefs.getInstance().setManagement(jsManagement);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void applyFanPages(JSONObject jsData) {
        try {
            JSONObject jsFanPage = jsData.getJSONObject("fanpages");
            Iterator<String> keys = jsFanPage.keys();
            // Fan page URLs are rebuilt from scratch on each settings reply, and a slot absent
            // from the reply is removed.
            MarsDefines.getFanPageUrls().clear();

            while (keys.hasNext()) {
                String key = keys.next();

                // Keys are matched by substring, so any key containing "Facebook" lands in the
                // Facebook slot. Empty URLs are skipped, and a later key for the same slot
                // overwrites the earlier URL.
                if (key.contains("Facebook") && !jsFanPage.getString(key).isEmpty()) {
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, jsFanPage.getString(key));
                } else if (key.contains("NaverCafe") && !jsFanPage.getString(key).isEmpty()) {
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, jsFanPage.getString(key));
                } else if (key.contains("Twitter") && !jsFanPage.getString(key).isEmpty()) {
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, jsFanPage.getString(key));
                }
            }

            SettingsPrefs.getInstance().setFanPage(jsFanPage);
            // FAN_PAGE_URL is replaced only when exactly one slot is filled. For example, one
            // non-empty Facebook key gives that URL, while two filled slots leave FAN_PAGE_URL as
            // applySettings set it.
            if (MarsDefines.getFanPageUrls().size() == 1) {
                Iterator<Map.Entry<Integer, String>> iterator = MarsDefines.getFanPageUrls().entrySet().iterator();
                MarsDefine.FAN_PAGE_URL = iterator.next().getValue();
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }
}
