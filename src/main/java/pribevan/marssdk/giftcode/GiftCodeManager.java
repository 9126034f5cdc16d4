/*
 * Drives gift-code redemption for the character held by PlayerCharactor. Each entry point first
 * checks that the character is initialised. Redeem requests go to MarsAgent through
 * NetworkManager, with a configurable cooldown between them, and numeric result codes become toast
 * text. Incoming actions from handleMessage are passed to MarsGiftCodeBridge.Callback, while
 * onRedeemFinished and reportRedeemCount push results out through MarsMain.SendMessage on channel
 * "20". The singleton owns the cooldown state, and onRedeemFinished dismisses the progress
 * indicator that redeemCode shows.
 */
package pribevan.marssdk.giftcode;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;

import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.generic.ServerErrorSender;
import pribevan.marssdk.util.CooldownTimer;

public class GiftCodeManager extends ServerErrorSender {
    private static GiftCodeManager instance;
    
    /**
     * The instance is created lazily under a class lock, so two concurrent first calls cannot
     * build two managers, and every caller shares one cooldown timer.
     */
    public static GiftCodeManager getInstance() {
        synchronized (GiftCodeManager.class) {
            if (instance == null)
                instance = new GiftCodeManager();
        }
        return instance;
    }
    
    private final CooldownTimer cooldownTimer = new CooldownTimer();
    /**
     * Milliseconds between accepted redeem requests; applyConfig replaces it, and it is passed to
     * cooldownTimer.start each time a request is sent.
     */
    private int coolDownMs = 5000;

    public void applyConfig(JSONObject data) {
        try {
            // A missing "coolDownMs" key falls back to 5000. A null data object throws inside the
            // try and leaves the previous value unchanged.
            coolDownMs = data.optInt("coolDownMs", 5000);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public float getCoolDownMs() { return (float) coolDownMs; }

    /**
     * Sends request 76 with the stored server id, character id and name. Returns 67026 if no
     * character is set, 41009 if sendRequest reports -1, and 0 otherwise.
     */
    public int prepareGiftCodeData(){
        if(!PlayerCharactor.getInstance().isInit()){
            return 67026;
        }
        else{
            if(NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 76,
                    new String[]{PlayerCharactor.getInstance().getCharacterServerId(), PlayerCharactor.getInstance().getCharacterId(), PlayerCharactor.getInstance().getCharacterName()}) == -1){
                return 41009;
            }
            return 0;
        }
    }

    /**
     * Stores the character in PlayerCharactor and opens frame 129 only if init accepts the data. A
     * rejected format toasts and returns 67026; any thrown exception is logged and returns 41005.
     */
    public int initCharacterData(String serverId, String characterId, String characterName){
        try {
            if(!PlayerCharactor.getInstance().init(serverId, characterId,characterName)){
                UjLog.LogWarn("initCharacterData failed. Invalid character data format.");
                UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), Integer.valueOf(67026)));
                return 67026;
            }
            else{
                AccountDialogHost.getInstance().showFrameWithData(129, new Object[0]);
                return 0;
            }

        }
        catch (Exception e){
            UjLog.printStackTrace(e);
            return 41005;
        }
    }

    private void onRedeemCodeResult(String[] params) {
        try {

            if(MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventRedeemCodeResult");
            }
            else {
                // params[0] must hold the numeric result; a missing or non-numeric value throws
                // and is only logged, so the callback is skipped. The whole array, first element
                // included, is forwarded.
                int result = Integer.parseInt(params[0]);
                MarsGiftCodeBridge.Callback.doEventRedeemCodeResult(result, params);
            }
        }
        catch (Exception e){
            UjLog.printStackTrace(e);
        }
    }

    @Override
    protected void handleMessage(String action, String[] params) {
        // Unknown action strings are ignored. "1" and "3" are the actions onRedeemFinished sends
        // on channel "20", and "2" is the one reportRedeemCount sends.
        switch (action) {
            case "1":
                onRedeemCodeResult(params);
                break;

            case "2":
                onQueryGiftsResult(params);
                break;

            case "3":
                onNewGiftComing(params);
                break;
        }
    }

    private void onQueryGiftsResult(String[] params) {
        try {

            if(MarsGiftCodeBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventQueryGiftsResult");
            }
            else {
                // The first element is parsed as the result code and the whole array is forwarded,
                // the same as for redeem results.
                int result = Integer.parseInt(params[0]);
                MarsGiftCodeBridge.Callback.doEventQueryGiftsResult(result, params);
            }
        }
        catch (Exception e){
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Re-runs initCharacterData with the ids and name PlayerCharactor already holds, which reopens
     * frame 129; with no character it toasts and returns 67026.
     */
    public int initWithCurrentCharacter() {
        if (!PlayerCharactor.getInstance().isInit()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), Integer.valueOf(67026)));
            return 67026;
        }
        return this.initCharacterData(
                PlayerCharactor.getInstance().getCharacterServerId(),
                PlayerCharactor.getInstance().getCharacterId(),
                PlayerCharactor.getInstance().getCharacterName()
        );
    }

    /**
     * The checks run in order and each returns early: no character gives 67026, an empty code
     * 61009, an active cooldown 61007, and a failed send 41009. giftCode must be non-null.
     */
    public int redeemCode(String giftCode) {
        if (!PlayerCharactor.getInstance().isInit()) {
            UjTools.SafeToast(String.format("%s-%s", UjTools.GetStringResource("UnknowError"), Integer.valueOf(67026)));
            return 67026;
        }
        if (giftCode.isEmpty()) {
            return 61009;
        }
        if (!cooldownTimer.isReady()) {
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_cool_down"));
            return 61007;
        }
        if (NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 75,
                new String[]{giftCode, PlayerCharactor.getInstance().getCharacterServerId(), PlayerCharactor.getInstance().getCharacterId(), PlayerCharactor.getInstance().getCharacterName()}) == -1) {
            return 41009;
        }
        // The cooldown starts only after a successful send, so a local rejection or failed send
        // does not block the next try. With coolDownMs 5000, a second call within 5 seconds
        // returns 61007.
        cooldownTimer.start(getCoolDownMs());
        // The indicator stays up until onRedeemFinished dismisses it.
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        return 0;
    }

    /**
     * Known redeem codes map to localized strings. Any other code, 0 included, becomes the
     * UnknowError text joined to the code, so 41009 gives "<UnknowError text>-41009".
     */
    public String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case 61007:
                message = UjTools.GetStringResource("giftcode_cool_down");
                break;
            case 61009:
                message = UjTools.GetStringResource("giftcode_not_found");
                break;
            case 61010:
                message = UjTools.GetStringResource("giftcode_not_enabled");
                break;
            case 61017:
                message = UjTools.GetStringResource("giftcode_wrong_server");
                break;
            case 61014:
                message = UjTools.GetStringResource("giftcode_not_eligible");
                break;
            case 61004:
                message = UjTools.GetStringResource("giftcode_used");
                break;
            case 61018:
                message = UjTools.GetStringResource("giftcode_duplicate");
                break;
            case 61015:
                message = UjTools.GetStringResource("giftcode_exceeded_available_count");
                break;
            case 61005:
                message = UjTools.GetStringResource("giftcode_char_reached_limit");
                break;
            case 61013:
                message = UjTools.GetStringResource("giftcode_expired");
                break;
            default:
                message = String.format("%s-%s", UjTools.GetStringResource("UnknowError"), Integer.valueOf(errorCode));
                break;
        }
        return message;
    }

    public void onRedeemFinished(int result, String giftId, int remainingGifts) {
        WaitProgressManager.Instance().Dismiss(0);
        if (result == 0) {
            UjTools.SafeToast(UjTools.GetStringResource("giftcode_redeem_success"));
        } else {
            UjTools.SafeToast(this.getErrorMessage(result));
        }
        
        // 透過 Mars 系統回傳結果，給接入方
        MarsMain.Instance().SendMessage("20", "1", new String[]{String.valueOf(result), giftId});
        
        // 如果有剩餘的禮物，觸發「提醒領取」
        if (remainingGifts > 0) {
            MarsMain.Instance().SendMessage("20", "3", new String[]{String.valueOf(remainingGifts)});
        }
    }

    public void reportRedeemCount(int redeemCount, int remainingGifts) {
        // Both numbers are sent as decimal strings as action "2"; no toast or progress change
        // happens here.
        MarsMain.Instance().SendMessage("20", "2", new String[]{String.valueOf(redeemCount), String.valueOf(remainingGifts)});
    }

    private void onNewGiftComing(String[] params) {
        // There is no try/catch here, unlike the other two handlers, so an exception thrown by the
        // callback propagates to handleMessage's caller.
        MarsGiftCodeBridge.IGiftCodeCallback callback = MarsGiftCodeBridge.Callback;
        if (callback == null) {
            UjLog.LogWarn("[Interface not implement exception] Please implement an instance for UJGiftCodeMgr.Callback doEventNewGiftIsComing");
        } else {
            callback.doEventNewGiftIsComing(params);
        }
    }
}
