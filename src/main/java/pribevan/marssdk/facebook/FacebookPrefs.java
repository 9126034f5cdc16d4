/*
 * Stores Facebook access tokens in the default SharedPreferences as Gson JSON, under keys prefixed
 * by the configured environment. It also keeps a JSON object of saved key names under
 * "Facebook_Prefs_Dictionary", so clearAll knows which entries to remove. getInstance must run
 * before save, load or clearAll, since it sets the shared prefs, prefix and dictionary. clearAll
 * resets these statics, so the next getInstance reloads them.
 */
package pribevan.marssdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.storage.ConfigData;

public class FacebookPrefs
{
    private static FacebookPrefs instance;
    private static JSONObject prefsDictionary;
    private static SharedPreferences prefs;
    private static String keyPrefix = "";

    public FacebookPrefs(Context context)
    {
        // Stores the preferences in a static field, so constructing another instance switches all
        // instances to this context's preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static FacebookPrefs getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookPrefs(MarsMain.Instance().GetContext());
        }
        if (prefsDictionary == null)
        {
            try
            {
                String server = ConfigData.getInstance().getEnvironment();
                // The prefix is worked out only while the dictionary is null, so a later change of
                // environment only applies after clearAll. For example, environment "dev" makes
                // key "token" be stored as "dev-token"; an empty or null environment gives no
                // prefix.
                keyPrefix = (server != null && !server.equals("")) ? server + "-" : "";
                prefsDictionary = new JSONObject(prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            }
            catch (JSONException e)
            {
                UjLog.LogErr(e.getMessage());
            }
        }
        return instance;
    }

    public void save(String key, AccessToken token)
    {
        try
        {
            // Only the key name matters in the dictionary; its value is always an empty string.
            prefsDictionary.put(key, "");
        }
        catch (JSONException e)
        {
            UjLog.printStackTrace(e);
        }
        Gson gson = new Gson();
        String json = gson.toJson(token);
        prefs.edit().putString(keyPrefix + key, json).apply();
        prefs.edit().putString("Facebook_Prefs_Dictionary", prefsDictionary.toString()).apply();
    }

    public void clearAllPreferences(){
        // Clears the whole default preferences file, including entries not written by this class
        // and the key dictionary.
        prefs.edit().clear().apply();
    }

    public AccessToken load(String key, String defaultValue)
    {
        Gson gson = new Gson();

        // Looks up the prefixed key first, then the bare key. If neither exists, Gson gets an
        // empty string and returns null.
        if (prefs.contains(keyPrefix + key))
        {
            return gson.fromJson(prefs.getString(keyPrefix + key, ""), AccessToken.class);
        }
        return gson.fromJson(prefs.getString(key, ""), AccessToken.class);
    }

    public void clearAll()
    {
        try
        {
            // Re-reads the dictionary from storage rather than using the cached one, then removes
            // each listed key with the current prefix.
            prefsDictionary = new JSONObject(prefs.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            Iterator<String> iterate = prefsDictionary.keys();
            while(iterate.hasNext())
            {
                String key = iterate.next(); 
                UjLog.LogDebug("[Facebook Prefs] Delete data:" + key);
                prefs.edit().remove(keyPrefix + key).apply();
            }
            prefs.edit().remove("Facebook_Prefs_Dictionary").apply();
            // Dropping the instance and dictionary makes the next getInstance rebuild them and
            // recompute the prefix.
            instance = null;
            prefsDictionary = null;
        }
        catch (JSONException e)
        {
            UjLog.LogErr(e.getMessage());
        }
    }
}
