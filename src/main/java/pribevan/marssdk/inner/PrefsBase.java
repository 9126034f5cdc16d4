/*
 * Stores values in the app's default SharedPreferences in two forms: a per-store JSON blob under
 * prefsKey(), mirrored in the in-memory cache, and a plain copy under the bare key. Until open()
 * runs, the store key is only the environment prefix. Each set method updates the cache, rewrites
 * the whole blob, then writes the plain copy; each get method reads the cache first and falls back
 * to the plain copy. The Forever setters write only the plain copy. Plain keys carry no prefix, so
 * stores sharing this preferences file also share those copies.
 */
package pribevan.marssdk.inner;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.storage.ConfigData;

public abstract class PrefsBase {
    private String prefix = "";
    private String key = "";
    protected JSONObject cache = new JSONObject();

    public PrefsBase(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String env = ConfigData.getInstance().getEnvironment();
        if (env != null && !env.equals("")) {
            // Example: environment "dev" gives prefix "dev-", so open("Mars_Prefs_Dictionary")
            // stores under "dev-Mars_Prefs_Dictionary"; a null or empty environment leaves no
            // prefix.
            prefix = env + "-";
        }
    }

    protected boolean open(String key) {
        this.key = key;
        return loadCache();
    }

    protected boolean loadCache() {
        try {
            // If the stored blob fails to parse, the error is logged and the cache keeps its
            // previous contents; true is returned either way.
            cache = new JSONObject(prefs.getString(prefsKey(), new JSONObject().toString()));
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return true;
    }

    protected String prefsKey(){
        return prefix + key;
    }

    protected void logMessage(String message) {

    }

    protected SharedPreferences prefs;
    public abstract void clearStore();
    public abstract void clearAllKeys();

    public boolean hasKey(final String key) {
        final String defaultValue = "";
        // A stored empty string reads as absent, as does a non-string plain copy missing from the
        // cache, since reading it as a string throws and getString returns "".
        final String data = getString(key, defaultValue);

        return !data.equals(defaultValue);
    }

    public void setIntForever(String key, int value){
        logMessage("Pref - SetValueForever : " + key );
        prefs.edit().putInt(key, value).apply();
    }

    public void setStringForever(String key, String value){
        logMessage("Pref - SetValueForever : " + key );
        prefs.edit().putString(key, value).apply();
    }

    public void setLongForever(String key, Long value){
        logMessage("Pref - SetValueForever : " + key );
        prefs.edit().putLong(key, value).apply();
    }

    public void setInt(String key, int value){
        logMessage("Pref - SetValue : " + key );
        try {
            cache.put(key, value);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        // The blob is rebuilt from the full cache on every set, and each edit is applied
        // asynchronously on its own.
        prefs.edit().putString(prefsKey(), cache.toString()).apply();
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue){
        try {
            if (cache.has(key)) {
                // On any read error the result is 0, not defValue.
                return cache.getInt(key);
            }
            return prefs.getInt(key, defValue);
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return 0;
    }

    public void setLong(String key, Long value){
        logMessage("Pref - SetValue : " + key );
        try {
            cache.put(key, value);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        prefs.edit().putString(prefsKey(), cache.toString()).apply();
        prefs.edit().putLong(key, value).apply();
    }

    public Long getLong(String key, Long defValue){
        try {
            if (cache.has(key)) {
                // A cached value wins over the plain copy; an error yields 0.
                return cache.getLong(key);
            }
            return prefs.getLong(key, defValue);
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return Long.valueOf("0");
    }

    public void setString(String key, String value){
        logMessage("Pref - SetValue : " + key );
        try {
            cache.put(key, value);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        prefs.edit().putString(prefsKey(), cache.toString()).apply();
        //以明碼的方式再存一份
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue){
        try {
            if (cache.has(key)) {
                return cache.getString(key);
            }
            return prefs.getString(key, defValue);
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return "";
    }

    public void setBoolean(String key,boolean value){
        logMessage("Pref - SetValue : " + key );
        try {
            cache.put(key, value);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        prefs.edit().putString(prefsKey(), cache.toString()).apply();
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key,boolean defValue){
        try {
            if (cache.has(key)) {
                return cache.getBoolean(key);
            }
            return prefs.getBoolean(key, defValue);
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
        return false;
    }

    public void clearPrefs(){
        logMessage(getClass().getName()+ " - clear all prefs..." );
        clearStore();
    }

    public void setJson(String key, JSONObject value) {
        logMessage("Pref - SetValue : " + key );
        try {
            // The cache keeps the object itself while the plain copy is its string form.
            cache.put(key, value);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        prefs.edit().putString(prefsKey(), cache.toString()).apply();
        prefs.edit().putString(key, value.toString()).apply();
    }

    public void clearMarsPrefs(){
        logMessage(getClass().getName()+ " - clear mars prefs..." );
        clearAllKeys();
    }

    public JSONObject getJson(String key, JSONObject defValue) {
        try {

            if(cache.has(key)){
                // Re-parsing returns a new object on each call, so changes to the result are not
                // stored; on error, including a null defValue for an absent key, the result is
                // null.
                return new JSONObject(cache.getString(key));
            }
            return new JSONObject(prefs.getString(key, defValue.toString()));
        } catch (Exception ex) {
            UjLog.printStackTrace(ex);
        }
        return null;
    }
}
