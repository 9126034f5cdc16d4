/*
 * Holds app-wide settings in one store opened under "Mars_Prefs_Dictionary", reached through a
 * lazily created shared instance. Structured settings are saved as JSON strings and parsed on
 * read, an empty or unreadable value giving an empty object. The user-rule and privacy-policy
 * texts are per-language maps keyed by the country of a language id's locale, falling back to the
 * stored EULA default key and then to a bundled string resource. It shares the default preferences
 * file, and its unprefixed plain copies, with the per-player stores.
 */
package pribevan.marssdk.inner;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPrefs extends PrefsBase {
    private static SettingsPrefs instance;

    public static SettingsPrefs getInstance(){
        try {
            if (instance == null) {
                UjLog.LogDebug("create new prefs_settings");
                // If building the instance throws, the error is logged, null is returned and the
                // next call tries again.
                instance = new SettingsPrefs(MarsMain.Instance().GetContext());
            }
        }catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return instance;
    }

    public SettingsPrefs(Context context) {
        super(context);
        try {
            super.open("Mars_Prefs_Dictionary");
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
    }

    public void setManagement(JSONObject mgt) { super.setString("Mars_Management", mgt.toString()); }

    public JSONObject getManagement(){
        String mgt = super.getString("Mars_Management", "");
        try {
            // Example: nothing stored gives "" and so an empty object; a malformed string is
            // logged and also gives an empty object.
            return mgt.isEmpty() ? new JSONObject() : new JSONObject(mgt);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return new JSONObject();
    }

    public void setPrivacyPolicy(JSONObject data) {
        super.setString("Mars_PrivacyPolicy", data.toString());
    }

    public void setFanPage(JSONObject data) {
        super.setString("Mars_FanPage", data.toString());
    }

    public void setPlatform(JSONObject data) {
        super.setString("Mars_Platform", data.toString());
    }

    public void setSettingData(JSONObject data) {
        // Unlike the other setters this keeps the object itself in the cache; getSettingData still
        // works because reading it as a string yields its JSON text.
        super.setJson("Mars_SettingData", data);
    }

    public void setMenu(JSONObject menu) {
        super.setString("Mars_Menu", menu.toString());
    }

    public void setUserRule(JSONObject data) {
        super.setString("Mars_UserRule", data.toString());
    }

    public void setSocialMedia(String socialMedias) {
        super.setString("Mars_SocialMedia", socialMedias);
    }

    public void setEulaDefaultKey(String lang){
        UjLog.LogDebug("SetEULADefaultLanguageKey: " + lang);
        super.setString("Mars_EULA_DefaultKey", lang);
    }

    public void setSettingVersion(long version) { super.setLong("Mars_SettingVersion", version); }

    public JSONObject getPlatform(){
        String platform = super.getString("Mars_Platform","");
        try {
            return platform.isEmpty() ? new JSONObject() : new JSONObject(platform);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return new JSONObject();
    }

    public String getUserRuleText(int language){
        // With default key "EN" the fallback resource name is "UserRuleEN", looked up before the
        // stored data is parsed.
        String defaultText = UjTools.GetStringResource("UserRule" + getEulaDefaultKey());
        try {
            String lang = languageCountry(language);
            JSONObject data = new JSONObject();
            // An empty stored value fails to parse, so the resource text is returned.
            data = new JSONObject(super.getString("Mars_UserRule",""));
            // Example: a language whose locale country is "TW" reads data["TW"]; if that is
            // missing the default key is tried, and if that is missing too optString returns the
            // resource text.
            if(!data.has(lang)){
                lang = getEulaDefaultKey();
                UjLog.LogDebug( "UserRuleByLanguage is empty, set to default: " + lang);
            }
            return data.optString(lang, defaultText);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return defaultText;
    }

    public String getPrivacyPolicyText(int language){
        String defaultText = UjTools.GetStringResource("UserRule" + getEulaDefaultKey());
        try {
            String lang = languageCountry(language);
            JSONObject data = new JSONObject();
            data = new JSONObject(super.getString("Mars_PrivacyPolicy",""));
            if(!data.has(lang)){
                lang = getEulaDefaultKey();
                UjLog.LogDebug( "PrivacyPolicyByLanguage is empty, set to default: " + lang);
            }
            return data.optString(lang, defaultText);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return defaultText;
    }

    public Long getSettingVersion() {
        return super.getLong("Mars_SettingVersion", 0l);
    }

    public String getSocialMedia() {
        return super.getString("Mars_SocialMedia", "");
    }

    public JSONObject getSettingData(){
        String data = super.getString("Mars_SettingData","");
        try {
            return data.isEmpty() ? new JSONObject() : new JSONObject(data);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return new JSONObject();
    }

    public String getEulaDefaultKey(){
        return super.getString("Mars_EULA_DefaultKey", "EN");
    }

    public JSONObject getFanPage(){
        String fanpage = super.getString("Mars_FanPage","");
        try {
            return fanpage.isEmpty() ? new JSONObject() : new JSONObject(fanpage);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return new JSONObject();
    }

    public JSONObject getMenu(){
        String menu = super.getString("Mars_Menu","");
        try {
            return menu.isEmpty() ? new JSONObject() : new JSONObject(menu);
        }catch (JSONException ex){
            UjLog.printStackTrace(ex);
        }
        return new JSONObject();
    }

    private String languageCountry(int languageId) {
        Locale locale = UjTools.LanguageToLocale(languageId);
        // A locale without a country gives an empty string, so lookups use the default key unless
        // the data has an entry under "".
        return locale.getCountry();
    }

    @Override
    public void clearStore() {
        // Wipes the entire default preferences file, including every player's store; only this
        // object's cache is reloaded, so other live store objects keep their cached values.
        prefs.edit().clear().apply();
        loadCache();
    }

    @Override
    public void clearAllKeys(){
        try {
            // Removes the plain copies listed in the persisted settings blob, then the blob; plain
            // copies of the same names written by player stores go as well.
            JSONObject json = new JSONObject(prefs.getString(prefsKey(), new JSONObject().toString()));
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                prefs.edit().remove(key).apply();
            }
            prefs.edit().remove(prefsKey()).apply();
            loadCache();
        }
        catch (JSONException e){
            UjLog.LogErr(e.getMessage());
        }
    }
}
