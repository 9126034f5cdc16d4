/*
 * Keeps a single shared record of the user-rule and privacy agreement times and URLs, saved as one
 * JSON object under the "Mars_AGREEMENT_DATA" key in PrefsStore. The record is loaded when the
 * instance is first created, and each setAgreementData call writes it straight back. toJsonString
 * exports the record only when all four values are present. A separate in-memory type, argument
 * array and flag are set through setState and cleared by reset, and of these only type can be read
 * back.
 */
package com.pribevan.mars.agreement;

import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.storage.PrefsStore;

public class UJConfirmAgreement {
    public enum ActionConfirmAgreement {
        ACTION_AGREEMENT_NONE, ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL, ACTION_AGREEMENT_LOGIN,
    }

    private static UJConfirmAgreement instance;

    private int type = 0;
    private Object[] extraArgs = null;
    private boolean flag = false;
    private long userRuleUpdateTime = 0;
    private long privacyUpdateTime = 0;
    private String privacyURL = "";
    private String userRuleURL = "";
    /**
     * Holds the whole stored object, so saveData rewrites only its four keys and keeps any other
     * keys that were loaded from storage.
     */
    private JSONObject data = new JSONObject();

    private ActionConfirmAgreement action = ActionConfirmAgreement.ACTION_AGREEMENT_NONE;

    private UJConfirmAgreement() {
        setState(0, null, false);
        loadData();
    }

    /**
     * Missing keys fall back to 0 and "", which toJsonString treats as unset.
     */
    private void loadData() {
        data = PrefsStore.getInstance().getJson("Mars_AGREEMENT_DATA", new JSONObject());
        privacyUpdateTime = data.optLong("ptime", 0);
        userRuleUpdateTime = data.optLong("utime", 0);
        userRuleURL = data.optString("uURL", "");
        privacyURL = data.optString("pURL", "");
    }

    /**
     * If a put throws, the error is logged and setJson is skipped, so storage keeps its earlier
     * values while the fields keep the new ones.
     */
    private void saveData() {
        try {
            data.put("ptime", privacyUpdateTime);
            data.put("utime", userRuleUpdateTime);
            data.put("uURL", userRuleURL);
            data.put("pURL", privacyURL);
            PrefsStore.getInstance().setJson("Mars_AGREEMENT_DATA", data);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }


    /**
     * Created on first call; the constructor clears state and then loads stored data.
     */
    public static UJConfirmAgreement getInstance() {
        if (instance == null) instance = new UJConfirmAgreement();
        return instance;
    }

    public int getType() {
        return type;
    }

    public ActionConfirmAgreement getAction() {
        return action;
    }

    public long getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    /**
     * Returns "" unless both times are positive and both URLs are non-empty. For example, after
     * setAgreementData(10, 0, "a", "b") it returns "" because privacyUpdateTime is 0.
     */
    public String toJsonString() {
        if (userRuleUpdateTime > 0 &&
        privacyUpdateTime > 0 &&
        !userRuleURL.equals("") &&
        !privacyURL.equals("") )
        {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("userRuleURL", userRuleURL);
                jObj.put("privacyURL", privacyURL);
                jObj.put("userRuleUpdateTime", userRuleUpdateTime);
                jObj.put("privacyUpdateTime", privacyUpdateTime);
                return jObj.toString();
            } catch (JSONException e) {
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }
        return "";
    }

    public long getUserRuleUpdateTime() {
        return userRuleUpdateTime;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public String getUserRuleURL() {
        return userRuleURL;
    }

    /**
     * Clears only type, extraArgs and flag; agreement data and action are kept.
     */
    public void reset(){
        setState(0, null, false);
    }

    public void setAction(ActionConfirmAgreement actionAgreement){
        this.action = actionAgreement;
    }

    /**
     * The four values replace the fields and are saved at once, so they survive a reload.
     */
    public void setAgreementData(long userRuleUpdateTimeKey, long privacyUpdateTimeKey, String userRuleURLKey, String privacyURLKey) {
        this.userRuleUpdateTime = userRuleUpdateTimeKey;
        this.privacyUpdateTime = privacyUpdateTimeKey;
        this.userRuleURL = userRuleURLKey;
        this.privacyURL = privacyURLKey;
        saveData();
    }

    public void setState(int typeKey, Object[] extraArgsKey, boolean flagKey) {
        this.type = typeKey;
        this.extraArgs = extraArgsKey;
        this.flag = flagKey;
    }
}
