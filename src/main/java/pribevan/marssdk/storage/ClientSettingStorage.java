package pribevan.marssdk.storage;

/**
 * Keeps the client setting handed to the plugin at start-up. The client setting is the Mars
 * service URL; it is stored through ConfigData, where LoginMgr.GetServiceURL() reads it.
 */
public class ClientSettingStorage {
    private static ClientSettingStorage instance;

    public static ClientSettingStorage getInstance(){
        if(instance == null) {
            instance = new ClientSettingStorage();
        }
        return instance;
    }

    public void setClientSetting(String clientSetting){
        ConfigData.getInstance().setServiceUrl(clientSetting);
    }
}
