/*
 * Keeps the social-media entries in memory and saves them as a Gson JSON array in the settings
 * store. loadFromJson rebuilds and saves the list, restoreFromPrefs reloads the saved array, and
 * findByName and openLink use the entries through the lazily created shared instance.
 */
package pribevan.marssdk.social;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.inner.SettingsPrefs;

public class SocialManager {
    private static SocialManager instance;

    /**
     * GetInstance
     *
     * @return 取得物件實體
     */
    public static SocialManager getInstance() {
        if(instance == null){
            instance = new SocialManager();
        }
        return instance;
    }

    private ArrayList<SocialEntry> entries = new ArrayList<SocialEntry>() {};

    /**
     * 從json 讀取個社群
     *
     * @param medias json
     * @throws JSONException
     */
    public void loadFromJson(JSONObject medias) throws JSONException {
        // 先清空
        entries = new ArrayList<>();

        // Each top-level key maps to an object with Name, ID and URL; missing fields become empty
        // strings, and a non-object value throws out of the method, leaving a partial list that is
        // not saved.
        Iterator<String> it =  medias.keys();

        while (it.hasNext()) {
            String key = it.next();

            SocialEntry entry = new SocialEntry(medias.getJSONObject(key).optString("Name"),
                                                medias.getJSONObject(key).optString("ID"),
                                                medias.getJSONObject(key).optString("URL"));
            entries.add(entry);
        }

        // Gson uses SocialEntry's field names, e.g. [{"name":"N","id":"1","url":"u"}].
        String json = new Gson().toJson(entries);

        SettingsPrefs.getInstance().setSocialMedia(json);
    }

    /**
     * 從資料庫復原社群資料
     */
    public void restoreFromPrefs() {
        String json = SettingsPrefs.getInstance().getSocialMedia();
        entries = new ArrayList<>();
        // Gson yields null for the default empty string, so getEntries can return null too; the
        // list created just above is discarded.
        entries = new Gson().fromJson(json, new TypeToken<ArrayList<SocialEntry>>() {}.getType());
    }

    /**
     * 取得所有社群設定值
     *
     * @return 社群設定值
     */
    public ArrayList<SocialEntry> getEntries() {
        // Returns the live list, not a copy.
        return entries;
    }

    /**
     * 找出此社群資訊
     *
     * @param name 名稱
     * @return 社群資料
     */
    public SocialEntry findByName(String name) {
        // With nothing stored, entries is null and nothing matches.
        if (entries == null) {
            return null;
        }
        for(SocialEntry entry : entries) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * 開啟社群
     *
     * @param entry 社群資料
     */
    public static void openLink(SocialEntry entry) {
        try {
            String applink = entry.getLink();

            // An empty app link, as for an unknown name or an empty id, opens the web URL
            // directly.
            Uri uri = Uri.parse(applink.equals("") ? entry.url : applink);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If starting the app link throws, for example when no installed app handles its
            // scheme, the catch retries with the web URL; an error there propagates.
            MarsMain.Instance().GetActivity().startActivity(intent);

        } catch (Exception e) {
            // 打開 app 失敗 直接開網頁
            Uri uri = Uri.parse(entry.url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(intent);
        }
    }
}
