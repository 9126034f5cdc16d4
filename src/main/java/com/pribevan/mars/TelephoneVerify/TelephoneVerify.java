/*
 * Tracks the phone-number binding flow for the current account in one lazily created instance:
 * bind state, failure counters, lock flags and three deadlines (code expiry, pass window, fail
 * lock). Each deadline is stored as an absolute time in seconds from UjTools.GetSystemSeconds, and
 * each getter returns the seconds still remaining. The Request methods check local state first,
 * then either return a numeric refusal code or send a MarsAgent network request. The result
 * handlers and UpdateStatusData take server replies, show a toast, notify the static Callback, and
 * forward the outcome through sendPlatformMessage. Reading the code expiry can itself count a
 * failure, so the order of getter calls matters.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.future.PhoneCodeMap;
import pribevan.marssdk.future.Limits;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;

public class TelephoneVerify {

    /**
     * Listener for flow events; the methods with default bodies are optional for implementers.
     */
    public interface VerifyCallback{
        void onCodeSending();
        void onCancelled();
        void onBindSuccess();
        void onStatusUpdated();
        default void onAlreadyBound() {}
        default void onVerifyExpired() {}
        void onBindFailed();
        void onSendFailed();
        default void onAreaCodeListUpdated() {}
        default void onSmsRegisterSuccess() {}
        default void onSmsRegisterFailed() {}
    }
    /**
     * Shared static listener; every notification site null-checks it, so leaving it unset only
     * suppresses the callbacks.
     */
    public static VerifyCallback Callback;


    private static TelephoneVerify instance;
    private boolean bound = false;
    private String boundPhoneNumber;

    /**
     * Failures counted against Limits.secondaryLimit; reaching that limit sets the daily lock in
     * CancelVerifyCode.
     */
    private int bindFailCount = 0;
    /**
     * Running failure total counted against Limits.primaryLimit; reaching it sets the account
     * lock. It is raised alongside bindFailCount.
     */
    private int bindFailHistory = 0;
    /**
     * Absolute deadline in seconds; GetBindFailTime turns it back into the seconds left.
     */
    private long bindFailTime = 0;

    /**
     * Absolute deadline in seconds, 0 when no code is outstanding; a positive remaining time means
     * a code is pending.
     */
    private long verifyCodeExpiryTime = 0;
    private boolean waitingStatus = false;
    /**
     * True only after the server accepts a send request (ret 0), so an expiry is counted as a
     * failure at most once.
     */
    private boolean waitingToVerify = false;
    private long passTime = 0;

    private boolean dailyLockStatus = false;
    private boolean accountVerifyLocked = false;
    private JSONObject verifyPhoneNumberRule;
    private boolean serverVerifyDataStatus;
    private JSONObject serverAreaCodeList;
    private JSONObject reviseFormatList;

    /**
     * Language the server area data was last fetched for; SwitchToView refetches when it differs
     * from the SDK language.
     */
    private int languageCode = 0;


    /**
     * Creates the instance on first use; all state lives in this one object.
     */
    public static TelephoneVerify Instance()
    {
        if(instance == null)
        {
            instance = new TelephoneVerify();
        }

        return instance;
    }

    /**
     * Picks the screen by priority: an already-bound account or a lock only gets a toast, a
     * pending code reopens the code-entry frame, and otherwise the phone entry frame opens.
     */
    public void SwitchToView(){
        if(IsBind() == true)
        {
            ShowBoundToastMsg();
        }
        else if(GetLockStatus() == true)
        {
            ShowLockToastMsg();
        }
        else if(GetVerifyCodeExpiryTime() > 0)
        {
            VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
            // open the verify code frame
            AccountDialogHost.getInstance().pushFrame(999);
        }
        else{
            // Refetches the server binding data only if it was loaded before and the SDK language
            // has changed since.
            if(Instance().GetServerVerifyDataStatus()==true && Instance().GetLanguageCode()!= UjTools.GetSDKLanguage())
            {   //取得伺服器的手機綁定相關資料
                NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 83, null);
            }
            AccountDialogHost.getInstance().pushFrame(123);
        }
    }

    public void RequestTelephoneVerifyStatus(){
        // Stays true until SendTelephoneVerifyStatus runs for the server reply, so IsWaitingStatus
        // reports an outstanding query.
        waitingStatus = true;
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 25, new String[0]);
    }

    public void SendTelephoneVerifyStatus(){
        waitingStatus = false;

        String isBind = bound ? "1" : "0";
        String isDayLock = GetDailyLockStatus() ? "1" : "0";
        String isAccountVerifyLock = GetAccountVerifyLockStatus() ? "1" : "0";
        String lockTime = String.valueOf(GetBindFailTime());
        String failHistory = String.valueOf(GetBindFailHistory());
        // GetVerifyCodeExpiryTime can raise both fail counters. failCount is read after this call
        // and includes that increment, while failHistory was read before it.
        String codeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String msgPassTime = String.valueOf(GetPassTime());
        String failCount = String.valueOf(bindFailCount);

        if (Callback != null)
            Callback.onStatusUpdated();
        // The platform side reads these values by position, so the array order must stay as
        // listed.
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, new String[]{isBind, lockTime, codeExpiryTime, msgPassTime, failCount, failHistory, isDayLock, isAccountVerifyLock});
    }

    public void HandleVerifyCodeResult(int ret, String msg){
        // Any non-zero result clears the waiting flag, so a later expiry is not counted as a
        // failure.
        waitingToVerify = (ret == 0) ? true : false;
        switch(ret){
            case 0:
                UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
                if (Callback != null)
                    Callback.onCodeSending();
                break;
            case 1:
                // Result 1 is acted on only while a lock is active. If the phone entry frame is on
                // screen, it gets message 0.
                if(GetLockStatus() == true)
                {
                    ShowLockToastMsg();
                    if(AccountDialogHost.getInstance().isShowing() && AccountDialogHost.getInstance().getCurrentFrameID() == 123) {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                    if (Callback != null)
                        Callback.onSendFailed();
                }
                break;
            case 2:
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
                if (Callback != null)
                    Callback.onAlreadyBound();
                break;
            case 3:
                ShowBoundToastMsg();
                if (Callback != null)
                    Callback.onAlreadyBound();
                break;
            default:
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + " ( " + ret + " )");
                if (Callback != null)
                    Callback.onSendFailed();
                break;
        }

        // The raw result and message are always forwarded, whichever branch ran.
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG,  new String[]{Integer.toString(ret), msg});
    }

    /**
     * Returns 4 if already bound, 5 if locked, 2 for an empty or badly formatted number, 6 if a
     * code is still pending, and 0 once the request is sent.
     */
    public int RequestSendVerifyCode(String phoneNumber){
        if(IsBind() == true)
        {
            ShowBoundToastMsg();
            return 4;
        }
        if(GetLockStatus() == true)
        {
            ShowLockToastMsg();
            return 5;
        }
        if(phoneNumber.isEmpty())
        {
            UjTools.SafeToast(UjTools.GetStringResource("phone_number_hint"));
            return 2;
        }
        // The number is normalised before the format check, so the rules see the rewritten form,
        // and that form is what gets cached and sent.
        String curPhoneNumber = TelephoneNumberFixedFormat(phoneNumber);
        if(PhoneNumberFormatIsError(curPhoneNumber))
        {
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_format_prompt"));
            return 2;
        }
        if(GetVerifyCodeExpiryTime() > 0 )
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
            return 6;
        }
        TelephoneVerify.SetPhoneNumberCache(curPhoneNumber);
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 26, new String[]{curPhoneNumber});
        return 0;
    }

    /**
     * Returns 3 without sending when no code is pending or it has expired. Because this goes
     * through GetVerifyCodeExpiryTime, an expired send may be counted as a failure here.
     */
    public int RequestVerify(String code){
        if(GetVerifyCodeExpiryTime() <= 0)
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_timeout"));
            return 3;
        }
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 27, new String[]{code});
        return 0;
    }

    /**
     * Result 6 gets the plain check-failed toast, and any other non-zero code gets the same toast
     * with the code appended.
     */
    public void SendBindResult(int ret){
        if (ret == 0){
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_success"));
            if (Callback != null)
                Callback.onBindSuccess();
        }else if (ret == 6)
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt"));
            if (Callback != null)
                Callback.onBindFailed();
        }else
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_check_failed_prompt") + " : " + ret);
            if (Callback != null)
                Callback.onBindFailed();
        }

        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG,  new String[]{Integer.toString(ret)});
    }


    /**
     * Returns 7 if not bound, 8 while a pass window is open, 6 while a code is pending, and 0
     * after sending request 28.
     */
    public int RequestTelephoneVerifyPass(){
        if(IsBind() == false)
        {
            return 7;
        }
        if(GetPassTime() > 0 )
        {
            return 8;
        }
        if(GetVerifyCodeExpiryTime() > 0)
        {
            return 6;
        }
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 28, new String[0]);
        return 0;
    }

    /**
     * Uses the same codes as RequestTelephoneVerifyPass, except that it needs a pending code (3
     * when there is none) before sending the code with request 29.
     */
    public int RequestPassVerify(String code){
        if(IsBind() == false)
        {
            return 7;
        }
        if(GetPassTime() > 0 )
        {
            return 8;
        }
        if(GetVerifyCodeExpiryTime() <= 0)
        {
            return 3;
        }
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 29, new String[]{code});
        return 0;
    }

    public void SendRequestPassResult(int ret){
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG,  new String[]{Integer.toString(ret)});
    }

    public void ShowBoundToastMsg(){
        // Appends the bound number straight after the resource text; a null number is printed as
        // "null" by String.format.
        UjTools.SafeToast(String.format("%s%s",UjTools.GetStringResource("phone_account_is_bound"),GetBoundPhoneNumber()));
    }

    public void ShowLockToastMsg(){
        // The account lock message takes priority over the daily lock message.
        UjTools.SafeToast(UjTools.GetStringResource((GetAccountVerifyLockStatus() == true)?"verifyCode_locked":"phone_verify_day_locked"));
    }

     public void clearIsWaitToVerify(){
        waitingToVerify = false;
     }

    /**
     * Example: with the expiry set at 1120 and the time now 1050, this returns 70. Once the time
     * is up, and only if a send was accepted, it adds one to both fail counters when the account
     * is unbound, then clears the waiting flag so that later calls return 0 without counting
     * again.
     */
    public long GetVerifyCodeExpiryTime(){
        long time = verifyCodeExpiryTime-UjTools.GetSystemSeconds();
        if(time <= 0) {
            if(IsWaitToVerify()) {
                if (IsBind() == false) {
                    bindFailCount++;
                    bindFailHistory++;
                }
                clearIsWaitToVerify();
            }
            time = 0;
        }

        return time;
    }

    /**
     * Counts the cancellation as a failure when unbound, then checks both limits. The account lock
     * message is checked last, so it replaces the daily lock message.
     */
    public void CancelVerifyCode(){
        if(IsBind() == false) {
            bindFailCount++;
            bindFailHistory++;
        }
        String message = UjTools.GetStringResource("verify_code_invalid_prompt");
        if(bindFailCount >= Limits.secondaryLimit) {
            dailyLockStatus = true;
            message = UjTools.GetStringResource("phone_verify_day_locked");
        }
        if(bindFailHistory >= Limits.primaryLimit) {
            accountVerifyLocked = true;
            message = UjTools.GetStringResource("verifyCode_locked");
        }
        // Clearing the expiry and the waiting flag stops GetVerifyCodeExpiryTime from counting
        // this failure a second time.
        verifyCodeExpiryTime = 0;
        waitingToVerify = false;
        UjTools.SafeToast(message);
        if(TelephoneVerify.Callback != null)
            TelephoneVerify.Callback.onCancelled();
        sendPlatformMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG,  new String[]{});
    }

    public boolean CheckPass(){
        // Uses >=, so at the exact deadline second this still returns true while GetPassTime
        // already reports 0.
        return passTime >= UjTools.GetSystemSeconds();
    }

    public long GetPassTime(){
        long time = passTime-UjTools.GetSystemSeconds();
        if(time < 0) {
            time = 0;
        }
        return time;
    }

    public void SetVerifyCodeExpiryTime(int seconds){
        // Converts a relative duration into an absolute deadline, e.g. 120 seconds at time 1000
        // gives 1120.
        verifyCodeExpiryTime = UjTools.GetSystemSeconds() + seconds;
    }

    public void SetPassTime(int seconds){
        passTime = UjTools.GetSystemSeconds() + seconds;
    }

    public int GetBindFailCount(){
        return bindFailCount;
    }

    public int GetBindFailHistory(){
        return bindFailHistory;
    }

    public void SetDailyLockStatus(int status){
        // Only the value 1 means locked; any other integer clears the lock.
        dailyLockStatus = status == 1;
    }

    public boolean GetDailyLockStatus(){
        return dailyLockStatus;
    }

    public boolean GetAccountVerifyLockStatus(){
        return accountVerifyLocked;
    }

    public int GetBindCodeRemainingCount(){
        // Clamped at zero, e.g. with a limit of 5 and 7 failures it returns 0 rather than -2.
        return Math.max(Limits.secondaryLimit - bindFailCount, 0);
    }

    public long GetBindFailTime(){
        long time = bindFailTime-UjTools.GetSystemSeconds();
        if(time <= 0) {
            time = 0;
        }
        return time;
    }

    public String ConvertRemainTimeToString(long time){
        // Minutes are not wrapped into hours, e.g. 125 gives "02:05" and 3700 gives "61:40".
        int mins = (int)(time/60);
        int sec = (int)(time%60);
        return String.format(Locale.getDefault(), "%02d:%02d", mins, sec);
    }

    public boolean IsWaitingStatus(){
        return waitingStatus;
    }

    public boolean GetLockStatus(){
        // True if either the daily lock or the account lock is set.
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    public void SetBindFailCount(int count){
        bindFailCount = count;
    }

    public void SetBindFailHistory(int count){
        bindFailHistory = count;
    }

    public void SetBindFailTime(int sec){
        bindFailTime = UjTools.GetSystemSeconds() + sec;
    }

    public void SetAccountVerifyLockStatus(int status){
        accountVerifyLocked = status == 1;
    }

    public void SetBindStatus(boolean status){
        // Writes the value to PrefsStore as well as to the in-memory field.
        PrefsStore.getInstance().setBoolean("TelephoneVerifyStoreBindStatus", status);
        bound = status;
    }

    public boolean IsBind() {
        return bound;
    }

    public void SetBoundPhoneNumber(String number){
        boundPhoneNumber = number;
    }

    public String GetBoundPhoneNumber(){
        return boundPhoneNumber;
    }

    public static void SetPhoneNumberCache(String number){
        PrefsStore.getInstance().setString("Verify_Phone_Number", number);
    }

    public static String GetPhoneNumberCache(){
        // Returns "" if no number was ever cached, and the stored string otherwise.
        if(PrefsStore.getInstance().hasKey("Verify_Phone_Number"))
        {
            return PrefsStore.getInstance().getString("Verify_Phone_Number","Phone number load error");
        }
        return "";
    }

    public boolean IsWaitToVerify(){
        return waitingToVerify;
    }

    public String[] GetAreaCodeList(){
        return UjTools.GetAreaCodeList();
    }

    public void SetVerifyPhoneNumberRule(JSONObject rule){
        verifyPhoneNumberRule = rule;
    }

    public void SetReviseFormatList(JSONObject reviseList) {
        reviseFormatList = reviseList;
    }

    public boolean GetServerVerifyDataStatus() {
        return serverVerifyDataStatus;
    }

    public void SetServerVerifyDataStatus(boolean verifyDataStatus) {
        serverVerifyDataStatus = verifyDataStatus;
    }

    public JSONObject GetServerAreaCodeList() {
        return serverAreaCodeList;
    }

    public void SetServerAreaCodeList(JSONObject serverAreaList) {
        serverAreaCodeList = serverAreaList;
    }

    public int GetLanguageCode() {
        return languageCode;
    }

    public void SetLanguageCode(int language) {
        languageCode = language;
    }

    /**
     * Returns true for a bad number. When server rules are loaded, the rule object keyed by the
     * number's length (e.g. "10") lists allowed prefixes, and a prefix match passes. Only if that
     * fails are the "99" prefixes tried, which pass only lengths 9 to 18. If no length rule
     * exists, or a lookup throws, the number is rejected.
     */
    public boolean PhoneNumberFormatIsError(String phoneNumber){
        UjLog.LogErr("傳進來修改過後的手機 : " + phoneNumber);
        boolean isError = true;
        int phoneLength = phoneNumber.length();

        if(verifyPhoneNumberRule != null) {
            try {
                // The "99" rule is consulted only when a rule for this exact length exists.
                if (!verifyPhoneNumberRule.isNull(String.valueOf(phoneLength))) {
                    String[] ruleKeys = {String.valueOf(phoneLength), "99"};

                    for (int i = 0; i < ruleKeys.length; i++) {
                        JSONObject rule = verifyPhoneNumberRule.getJSONObject(ruleKeys[i]);
                        Iterator<?> iter = rule.keys();
                        while (iter.hasNext()) {
                            String key = (String)iter.next();
                            String checkString = rule.getString(key);
                            int firstIndex = phoneNumber.indexOf(checkString);
                            // indexOf returning 0 means the number starts with this prefix.
                            if (firstIndex == 0) {
                                if(ruleKeys[i].equals("99")) {
                                    isError = !(phoneNumber.length() >= 9 && phoneNumber.length() <= 18);
                                }
                                else{
                                    isError = false;
                                }
                                return isError;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }
        else{
            // Without server rules, falls back to PhoneCodeMap.regionCodes looked up by length;
            // any matching prefix passes.
            List<String> allowedPrefixes = PhoneCodeMap.regionCodes.get(phoneLength);
            if(allowedPrefixes != null && allowedPrefixes.size() > 0) {
                for(int i = 0; i < allowedPrefixes.size(); i++) {
                    int firstIndex = phoneNumber.indexOf(allowedPrefixes.get(i));
                    if(firstIndex == 0) {
                        isError = false;
                        break;
                    }
                }
            }
        }

        return isError;
    }

    /**
     * Rewrites a leading code using the server revise list when it is loaded, and
     * PhoneCodeMap.codeAliases otherwise. The first key that prefixes the input wins. Example:
     * with key "+12" mapped to "0", "+12345" loses its plus to become "12345", and the first "12"
     * is replaced to give "0345". A number with no matching key is returned unchanged.
     */
    public String TelephoneNumberFixedFormat(String pureNumber){
        Iterator<String> allKeys;
        if(serverVerifyDataStatus && reviseFormatList != null) {
            allKeys = reviseFormatList.keys();
        }
        else {
            allKeys = PhoneCodeMap.codeAliases.keySet().iterator();
        }

        while (allKeys.hasNext()) {
            String key = allKeys.next();
            int firstIndex = pureNumber.indexOf(key);
            if(firstIndex == 0) {
                String reviseNumber = "";
                // Removes every plus sign, not only a leading one, before replacing the code.
                String originalNumber = pureNumber.replace("+","");
                String matchedCode = key.replace("+", "");
                try {
                    if(serverVerifyDataStatus && reviseFormatList != null)
                        reviseNumber = originalNumber.replaceFirst(matchedCode, reviseFormatList.getString(key));
                    else
                        reviseNumber = originalNumber.replaceFirst(matchedCode, PhoneCodeMap.codeAliases.get(key));
                }catch (JSONException e) {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
                return reviseNumber;
            }
        }
        return pureNumber;
    }

    protected void sendPlatformMessage(String action, String[] msg)
    {
        // Every platform event from this class goes out on channel "7" with the given action.
        MarsMain.Instance().SendMessage("7", action, msg);
    }

    /**
     * All eight numbers are parsed before anything is stored, so a missing key leaves the state
     * untouched. The durations are relative seconds and are turned into deadlines by the setters.
     * The final status report then sends the refreshed values.
     */
    public void UpdateStatusData(JSONObject parameters){
        try {
            int bindStatus = Integer.parseInt(parameters.getString("bind"));
            int bindFailCount = Integer.parseInt(parameters.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(parameters.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(parameters.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(parameters.getString("verifyCodeExpiryTime"));
            int passTime = Integer.parseInt(parameters.getString("passTime"));
            int dailyLock = Integer.parseInt(parameters.getString("dailyLock"));
            int lock = Integer.parseInt(parameters.getString("lockForever"));

            if(bindStatus == 1) {
                SetBindStatus(true);
                // The bound number is read only when bound. If its key is missing, the bind flag
                // has already been set but the rest of the update is skipped.
                SetBoundPhoneNumber(parameters.getString("boundPhoneNumber"));
            }
            else {
                SetBindStatus(false);
            }
            SetBindFailCount(bindFailCount);
            SetBindFailTime(bindFailTime);
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetPassTime(passTime);
            SetBindFailHistory(bindFailHistory);
            SetDailyLockStatus(dailyLock);
            SetAccountVerifyLockStatus(lock);

            SendTelephoneVerifyStatus();
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    public void TestServerSMSContent(String phoneNumber){
        // Sends the given number as is, without the normalisation or checks done in
        // RequestSendVerifyCode.
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 84, new String[]{phoneNumber});
    }
}
