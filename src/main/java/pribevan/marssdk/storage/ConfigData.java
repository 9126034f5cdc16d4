/*
 * Keeps the service, file-transfer and image upload URLs in SettingsPrefs under fixed keys, and
 * derives an environment label from the service URL. The label is held only in memory on the
 * shared instance, so it is empty until setServiceUrl runs in the current process. SystemSetting
 * reads the label once, when it is first created, to prefix its keys.
 */
package pribevan.marssdk.storage;

import com.pribevan.mars.core.common.utils.UjLog;
import pribevan.marssdk.inner.SettingsPrefs;

/**
 * 儲存服務網址設定
 */
public class ConfigData {
    private static ConfigData instance;
    private String environment = "";

    public ConfigData(){
    }

    public static ConfigData getInstance(){
        if(instance == null) {
            UjLog.LogDebug("create ConfigData instance");
            instance = new ConfigData();
        }
        return instance;
    }

    public String getServiceUrl(){
        return SettingsPrefs.getInstance().getString("Mars_Service_Url", "");
    }

    public void setDssDownloadUrl(String value){
        SettingsPrefs.getInstance().setString("Mars_DSS_Download_Url", value);
    }

    public void setPersonalUploadUrl(String value){
        SettingsPrefs.getInstance().setString("Mars_ImagePersonal_Upload_Url", value);
    }

    public String getEnvironment(){
        return environment;
    }

    /**
     * A URL containing "trunk" is "prod" only if it also contains "service.example". Any other URL
     * is "dev" only if it contains "test". For example, "trunk" without "service.example" gives
     * "dev", and neither "trunk" nor "test" gives "prod".
     */
    public void setServiceUrl(String value){
        //設定環境
        if (value.contains("trunk")) {
            environment = value.contains("service.example") ? "prod" : "dev";
        }else {
            environment = value.contains("test") ? "dev" : "prod";
        }

        SettingsPrefs.getInstance().setString("Mars_Service_Url", value);
    }

    public void setDssUploadUrl(String value){
        SettingsPrefs.getInstance().setString("Mars_DSS_Upload_Url", value);
    }

    public String getDssDownloadUrl(){
        return SettingsPrefs.getInstance().getString("Mars_DSS_Download_Url", "");
    }

    public String getMessageUploadUrl(){
        return SettingsPrefs.getInstance().getString("Mars_ImageMessage_Upload_Url", "");
    }

    public void setMessageUploadUrl(String value){
        SettingsPrefs.getInstance().setString("Mars_ImageMessage_Upload_Url", value);
    }

    public String getDssUploadUrl(){
        return SettingsPrefs.getInstance().getString("Mars_DSS_Upload_Url", "");
    }

    public String getPersonalUploadUrl(){
        return SettingsPrefs.getInstance().getString("Mars_ImagePersonal_Upload_Url", "");
    }

}
