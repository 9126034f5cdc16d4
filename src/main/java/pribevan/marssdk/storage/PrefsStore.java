/*
 * Singleton preferences store opened through PrefsBase under "Mars_Prefs_Dictionary". It is built
 * with MarsMain's context on first use and offers two ways to wipe its contents.
 */
package pribevan.marssdk.storage;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import pribevan.marssdk.inner.PrefsBase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsStore extends PrefsBase {

    private static PrefsStore instance;

    public PrefsStore(final Context context) {
        super(context);
        super.open("Mars_Prefs_Dictionary");
    }

    public static PrefsStore getInstance(){
        if(instance == null) {
            UjLog.LogDebug("create new prefs");
            instance = new PrefsStore(MarsMain.Instance().GetContext());
        }
        return instance;
    }

    @Override
    public void clearStore() {
        // Wipes every entry in the preferences file, then reloads the cache so it matches the
        // empty store.
        prefs.edit().clear().apply();
        loadCache();
    }

    @Override
    public void clearAllKeys() {
        try {
            // The entry under prefsKey() holds a JSON object, and each of its key names is removed
            // as a preference. If that entry is absent, an empty object is used and only the entry
            // itself is removed.
            JSONObject cache = new JSONObject(prefs.getString(prefsKey(), new JSONObject().toString()));

            Iterator<String> iterator = cache.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                prefs.edit().remove(key).apply();
            }

            prefs.edit().remove(prefsKey()).apply();

            loadCache();

        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
    }
}
