/*
 * Keeps one process-wide record of the player's character (server id, character id, name) and
 * submits changes to a server. setData checks the triple and skips the request when nothing
 * changed. Otherwise it sends the request and parks the caller's callback. handleSetResult then
 * commits or clears the record, fires and drops the parked callback, and reports the code through
 * MarsMain. Incoming server messages with id "1" are passed on to the bridge callback.
 */
package pribevan.marssdk.player;

import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;

import pribevan.marssdk.generic.ServerErrorSender;

public class PlayerCharactor extends ServerErrorSender {
    public static PlayerCharactor getInstance() {
        synchronized (PlayerCharactor.class) {
            if (instance == null) {
                instance = new PlayerCharactor();
            }
            return instance;
        }
    }

    /**
     * Created eagerly when the class loads, so the null check in getInstance only builds an
     * instance if this field is null.
     */
    private static PlayerCharactor instance = new PlayerCharactor();

    private String characterId;
    private String characterServerId;
    private String characterName;

    /**
     * Callers must override onResult; the default only logs an error and drops the code.
     */
    public interface SetDataResultCallback{
        default void onResult(int errorCode) {
            UjLog.LogErr("[Interface not implement exception] ICallbackEvent.OnSetDataResult");

        }
    }

    /**
     * Holds the callback of the request in flight; handleSetResult invokes it and then clears it.
     */
    private SetDataResultCallback pendingCallback = null;
    /**
     * Set only by a successful handleSetResult and cleared by reset; init leaves it unchanged.
     */
    private boolean initialized = false;

    public boolean isInit() {
        return initialized;
    }

    /**
     * Returns 67026 for a partial triple, and 41009 when the request can't be sent. Any exception,
     * such as from a null argument, returns 41005. Otherwise it returns 0; after a send this only
     * means the request went out, and the final code is reported when handleSetResult runs.
     */
    public int setData(String server_id, String character_id, String character_name, SetDataResultCallback callback) {
        try {
            int errorCode = 0;
            if (!validate(server_id, character_id, character_name)) {
                errorCode = 67026;
            } else if (isChanged(server_id, character_id, character_name)) {
                errorCode = sendSetRequest(server_id, character_id, character_name);
                // A send failure is resolved at once: handleSetResult clears the record and
                // reports the code, and the callback from this call is not stored.
                if (errorCode != 0) {
                    handleSetResult(errorCode, server_id, character_id, character_name);
                    return errorCode;
                }
                // Stored only after a successful send, so handleSetResult can deliver the answer
                // to this caller.
                pendingCallback = callback;
            } else {
                // Unchanged data counts as success at once with no network call; the callback
                // passed to this call is not stored.
                handleSetResult(errorCode, server_id, character_id, character_name);
            }
            return errorCode;
        } catch (Exception e) {
            UjLog.printStackTrace(e);
            // The failure is still broadcast through MarsMain with code 41005, matching the return
            // value.
            MarsMain.Instance().SendMessage(
                    "21",
                    "1",
                    new String[]{String.valueOf(41005)});
        }
        return 41005;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterServerId() {
        return characterServerId;
    }

    public String getCharacterId() {
        return characterId;
    }

    @Override
    public String toString() {
        return "PlayerCharactor{" +
                "characterId='" + characterId + '\'' +
                ", characterServerId='" + characterServerId + '\'' +
                ", characterName='" + characterName + '\'' +
                ", isInit=" + initialized +
                '}';
    }

    /**
     * Sends the triple in the order server id, character id, name as request 120 to the Mars
     * agent. Only a -1 from the network layer maps to 41009; any other return counts as sent.
     */
    private int sendSetRequest(String server_id, String character_id, String character_name){
        int ret = NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent,
                120,
                new String[]{server_id , character_id, character_name});

        if (ret == -1) {
            return 41009;
        }

        return 0;
    }

    /**
     * Stores the triple without contacting the server and without marking the record initialized,
     * so isChanged keeps returning true until a successful handleSetResult. A partial triple
     * stores nothing and returns false.
     */
    public boolean init(String character_server_id, String character_id, String character_name){
        if (!validate(character_server_id, character_id, character_name)) {
            return false;
        }
        characterId = character_id;
        characterServerId = character_server_id;
        characterName = character_name;
        return true;
    }

    /**
     * The isInit check comes first, so the equals calls are skipped while reset has left the
     * fields null.
     */
    public boolean isChanged(String character_server_id, String character_id, String character_name){
        if(!isInit() ||
            !characterServerId.equals(character_server_id) ||
            !characterId.equals(character_id) ||
            !characterName.equals(character_name))
            return true;
        return false;
    }


    @Override
    protected void handleMessage(String msgId, String[] params) {
        try {
            // params[0] carries the error code and the rest is the payload. An empty array or a
            // non-numeric code throws and is only logged as a warning.
            int errorCode = Integer.parseInt(params[0]);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 1; i < params.length; i++) {
                list.add(params[i]);
            }
            // Only message id "1" is forwarded; other ids are parsed and then ignored.
            if (msgId.equals("1")) {
                notifyCallback(errorCode, list.toArray(new String[0]));
            }
        } catch (Exception e) {
            UjLog.LogWarn("PlayerCharactor.V_NotifyMessageProcess exception: " + e.getMessage());
        }
    }

    /**
     * On 0 the triple becomes the current record and is marked initialized. Any other code clears
     * the record entirely, discarding the previous character too.
     */
    public void handleSetResult(int errorCode, String server_id, String character_id, String character_name) {
        UjLog.LogDebug("onSvrSetCharacterDataReply status: " + errorCode);
        if (errorCode == 0) {
            initialized = true;
            characterId = character_id;
            characterServerId = server_id;
            characterName = character_name;
        } else {
            reset();
        }

        // Cleared after it returns, so a later result does not reach the same callback again.
        if (pendingCallback != null) {
            pendingCallback.onResult(errorCode);
            pendingCallback = null;
        }

        // Every outcome, success or failure, is also broadcast through MarsMain with the code as
        // the only parameter.
        MarsMain.Instance().SendMessage(
                "21",
                "1",
                new String[]{String.valueOf(errorCode)});
    }

    public void reset() {
        initialized = false;
        characterId = null;
        characterServerId = null;
        characterName = null;
    }

    /**
     * Accepts all three empty (no character) or all three non-empty; for example ("s1", "", "Bob")
     * is rejected. Null arguments throw rather than return false.
     */
    public boolean validate(String character_server_id, String character_id, String character_name) {
        if (character_server_id.equals("") && character_id.equals("") && character_name.equals("")
                || !character_server_id.equals("") && !character_id.equals("") && !character_name.equals("")) {
            return true;
        } else {
            UjLog.LogWarn("miss some character info");
            return false;
        }
    }

    /**
     * Passes the result to the static bridge callback. A missing callback is logged as a warning,
     * and exceptions the callback throws are caught and logged.
     */
    public void notifyCallback(int errorCode, String[] params) {
        try {
            PlayerCharactorBridge.ICallbackEvent objCallback = PlayerCharactorBridge.Callback;
            if (null != objCallback) {
                objCallback.doEventPlayerCharacterDataSetResult(errorCode, params);
            } else {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance for PlayerCharactorBridge.Callback doEventPlayerCharacterDataSetResult");
            }

        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
