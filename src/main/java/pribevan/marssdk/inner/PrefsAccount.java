/*
 * Keeps per-player preferences on top of PrefsBase, storing each player's JSON blob under the
 * environment prefix, the player id and "Mars_Prefs_Dictionary". forPlayer holds one shared
 * instance and replaces it whenever a different id is asked for, so an older reference keeps
 * pointing at the previous player's store. The privacy and user-rule timestamps skip the blob:
 * they are plain long entries under keys prefixed with the player's store key, so they stay per
 * player but are not listed for clearAllKeys to remove.
 */
package pribevan.marssdk.inner;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsAccount extends PrefsBase {
    private String playerId = "";

    private static PrefsAccount instance;

    public static PrefsAccount forPlayer(String playerId) {
        try {
            // The id is only dereferenced when an instance exists; a null id then throws, which is
            // logged, and the current instance is returned unchanged.
            if (instance == null || !playerId.equals(instance.getPlayerId())) {
                UjLog.LogDebug( "create new prefs_account");
                instance = new PrefsAccount(MarsMain.Instance().GetContext(), playerId);
            }
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }

        return instance;
    }

    public PrefsAccount(Context context, String playerId) {
        super(context);
        try {
            // An empty id skips open(), leaving playerId empty, the cache an empty object and the
            // store key just the environment prefix.
            if(playerId.equals("")){
                throw new Exception("PlayerId Is Null");
            }
            this.playerId = playerId;
            UjLog.LogDebug("Load player data: "+playerId); //debug
            super.open(this.playerId +"-"+"Mars_Prefs_Dictionary");
        } catch (Exception ex){
            UjLog.printStackTrace(ex);
        }
    }

    public void setUidLinked(String pgsUidLinked){
        super.setString("PGS_UID_LINKED", pgsUidLinked);
    }

    /**
     * Read from this player's cache only: the plain "PGS_UID_LINKED" copy is shared by all players.
     */
    public String getUidLinked(String defValue){
        return cache.optString("PGS_UID_LINKED",defValue);
    }


    public Long getPrivacyUpdateTime(Long time) {
        return super.getLong(prefixedKey("PrivacyUpdateTime"), time);
    }

    public void setPrivacyUpdateTime(Long time) {
        super.setLongForever(prefixedKey("PrivacyUpdateTime"), time);
    }

    public Long getUserRuleUpdateTime(Long time) {
        return super.getLong(prefixedKey("UserRuleUpdateTime"), time);
    }

    public void setUserRuleUpdateTime(Long time) {
        super.setLongForever(prefixedKey("UserRuleUpdateTime"), time);
    }

    /**
     * Example: environment "dev" and player "p1" turn "PrivacyUpdateTime" into
     * "dev-p1-Mars_Prefs_Dictionary-PrivacyUpdateTime".
     */
    private String prefixedKey(String key) {
        return super.prefsKey()+"-" + key;
    }

    @Override
    public void clearStore() {
        // Clears the whole default preferences file, including the settings store and other
        // players' data; only this object's cache is reloaded.
        prefs.edit().clear().apply();
        loadCache();
    }

    @Override
    public void clearAllKeys(){
        try {
            // Reads the persisted blob, not the cache, and removes each plain copy it lists before
            // the blob itself; a malformed blob throws before anything is removed.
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

    public String getPlayerId() {
        return playerId;
    }
}
