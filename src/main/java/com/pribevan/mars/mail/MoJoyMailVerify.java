/*
 * Keeps one shared in-memory record of the mail-binding verification state and connects it to the
 * server, the UI and the platform layer. The Request* methods send commands through
 * NetworkManager. Server replies come back through UpdateStatusData, SendRequestVerifyCodeResult
 * and SendRequestBindResult. Those methods update the fields, notify the static Callback, show a
 * toast and forward a platform message through sendMessage. The time fields hold absolute
 * deadlines in seconds: setters take relative seconds, and getters turn them back into remaining
 * seconds clamped at zero. The bound flag is also persisted in PrefsStore, next to two static
 * caches for the email address and the prefix.
 */
package com.pribevan.mars.mail;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.future.Limits;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;

public class MoJoyMailVerify {

    /**
     * There is a single shared listener, and assigning it replaces the previous one. Every call
     * site checks it for null first, so leaving it null only silences the notifications.
     */
    public static VerifyCallback Callback;
    private static MoJoyMailVerify instance = null;
    private boolean bound = false;
    /**
     * Set from the server's status, and also raised locally by GetVerifyCodeExpiryTime when a
     * pending code expires while unbound. It feeds GetBindCodeRemainingCount.
     */
    private int bindFailCount = 0;
    private int bindFailHistory = 0;
    /**
     * This field, verifyCodeExpiry and verifyCodeResendTime are absolute deadlines measured
     * against UjTools.GetSystemSeconds, not durations.
     */
    private long bindFailTime = 0;
    private long verifyCodeExpiry = 0;
    private long verifyCodeResendTime = 0;
    private String verifyPrefix;
    private boolean waitingStatus = false;
    /**
     * Becomes true only when a code send succeeds (result 0). It is cleared once the expiry getter
     * sees the deadline pass, so each expired code is counted as a failure at most once.
     */
    private boolean waitToVerify = false;
    private boolean dailyLock = false;
    private boolean accountVerifyLock = false;
    private String bindMail;

    public MoJoyMailVerify()
    {
    }

    public boolean GetAccountVerifyLockStatus()
    {
        return accountVerifyLock;
    }

    public int GetBindCodeRemainingCount()
    {
        // Clamped at zero so a count above the limit never reports a negative number. For example,
        // with a limit of 5: a count of 2 gives 3, and a count of 7 gives 0.
        return Math.max(Limits.secondaryLimit - bindFailCount, 0);
    }

    public int GetBindFailCount()
    {
        return bindFailCount;
    }

    public int GetBindFailHistory()
    {
        return bindFailHistory;
    }

    public long GetBindFailTime()
    {
        // Example: SetBindFailTime(90) called 30 seconds ago gives 60 here. Once the deadline
        // passes, the result is 0 rather than negative.
        long duration = bindFailTime - UjTools.GetSystemSeconds();
        if (duration <= 0)
        {
            duration = 0L;
        }

        return duration;
    }

    public String GetBindMail()
    {
        return bindMail;
    }

    public boolean GetBindStatus()
    {
        // Reads the persisted flag, which can differ from the in-memory bound field: ResetStatus
        // clears the field but leaves the stored value. SetBindStatus is the only method here that
        // writes both.
        return PrefsStore.getInstance().getBoolean("MoJoyMailVerifyStatus", false);
    }

    public boolean GetDailyLockStatus()
    {
        return dailyLock;
    }

    public static String GetEmailAddressCache() {
        String str = "";
        // A missing key yields an empty string, the same as a stored empty value.
        if (PrefsStore.getInstance().hasKey("MoJoy_Verify_Email_Address")) {
            str = PrefsStore.getInstance().getString("MoJoy_Verify_Email_Address", "");
        }

        return str;
    }

    public boolean GetLockStatus()
    {
        // Either lock makes SwitchToView show a lock toast instead of opening a frame.
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    public static String GetPrefixCache() {
        String str = "";
        if (PrefsStore.getInstance().hasKey("MoJoy_Verify_Prefix")) {
            str = PrefsStore.getInstance().getString("MoJoy_Verify_Prefix", "");
        }

        return str;
    }

    public long GetVerifyCodeExpiryTime()
    {
        // Not a pure getter. Example: the deadline passed 5 seconds ago, waitToVerify is true and
        // the account is unbound, so both fail counters rise by one, waitToVerify clears and 0 is
        // returned. The next call returns 0 without counting again. RequestVerify,
        // SendMailVerifyStatus and SwitchToView all go through this path.
        long duration = verifyCodeExpiry - UjTools.GetSystemSeconds();
        if (duration <= 0)
        {
            // An expired code that was never verified counts as a failed attempt
            if (waitToVerify)
            {
                if (!bound)
                {
                    ++bindFailCount;
                    ++bindFailHistory;
                }

                waitToVerify = false;
            }

            duration = 0L;
        }

        return duration;
    }

    public int GetVerifyCodeResendTime() {
        // The clamp happens before the int cast, so the result is never negative.
        long duration = verifyCodeResendTime - UjTools.GetSystemSeconds();
        if (duration <= 0) {
            return 0;
        }

        return (int)duration;
    }

    public String GetVerifyPrefix()
    {
        return verifyPrefix;
    }

    public static MoJoyMailVerify Instance()
    {
        // Created on the first call and returned on every later call.
        if (instance == null)
        {
            instance = new MoJoyMailVerify();
        }

        return instance;
    }

    public boolean IsBind()
    {
        return bound;
    }

    public boolean IsWaitToVerify()
    {
        return waitToVerify;
    }

    public boolean IsWaitingStatus()
    {
        return waitingStatus;
    }

    public void RequestMailVerifyStatus()
    {
        // Cleared only in SendMailVerifyStatus, which runs once a status reply passes through
        // UpdateStatusData or a bind succeeds.
        waitingStatus = true;
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 112, new String[] { });
    }

    public int RequestSendVerifyCode(String mail)
    {
        // An invalid address is rejected locally with code 2 and nothing is sent. A return of 0
        // only means the request went out; the outcome arrives later in
        // SendRequestVerifyCodeResult.
        if (!UjTools.IsEmailAddress(mail))
        {
            String msg = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(msg);
            UjTools.SafeToast(msg);
            return 2;
        }

        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 113, new String[] { mail });
        return 0;
    }

    public int RequestVerify(String code)
    {
        // This check can record a failure as a side effect. An expired code returns 3 without
        // sending anything.
        if (GetVerifyCodeExpiryTime() <= 0)
        {
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        }

        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 114, new String[] { code });
        return 0;
    }

    public void ResetStatus()
    {
        // Clears memory only; none of the PrefsStore keys are touched.
        bound = false;
        bindFailCount = 0;
        bindFailHistory = 0;
        bindFailTime = 0L;
        verifyCodeExpiry = 0L;
        verifyCodeResendTime = 0L;
        verifyPrefix = "";
        waitingStatus = false;
        waitToVerify = false;
        dailyLock = false;
        accountVerifyLock = false;
        bindMail = "";
    }

    public void SendMailVerifyStatus()
    {
        waitingStatus = false;
        // Uses the in-memory field, not the persisted flag that GetBindStatus reads.
        String isBind = bound ? "1" : "0";
        String isDailyLock = GetDailyLockStatus() ? "1" : "0";
        String isLockForever = GetAccountVerifyLockStatus() ? "1" : "0";
        String bindFailTime = String.valueOf(GetBindFailTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        // The count read next is taken after this expiry check, so it includes a failure the check
        // just recorded. The history value, read earlier, does not.
        String expiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String bindFailCount = String.valueOf(MoJoyMailVerify.this.bindFailCount);

        if (Callback != null)
        {
            Callback.onStatusSent();
        }
        // Seven values in a fixed order. Flags are "1" or "0", and times are remaining seconds.
        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_STATUS_MSG, new String[] {
                isBind, bindFailTime, expiryTime, bindFailCount, bindFailHistory, isDailyLock, isLockForever});
    }

    public void SendRequestBindResult(int result)
    {
        // The toast and callback fire first. Every result code, known or not, still reaches the
        // message sent at the end.
        SendVerifyResult(result == 0);
        switch (result)
        {
            case 0:
                //Success
                SetBindStatus(true);
                // SetBindStatus runs before this line, so the expiry check inside
                // SendMailVerifyStatus sees the account as bound and counts no failure. A value of
                // 0 sets the deadline to now, so the remaining time reads 0 and waitToVerify
                // clears.
                SetVerifyCodeExpiryTime(0);
                SendMailVerifyStatus();
                break;
            case MoJoyPlatform.STATUS_REQUEST_ENTITY_CREATE_FAIL:
                UjLog.LogErr("ENTITY CREATE FAIL !");
                break;
            case MoJoyPlatform.STATUS_REQUEST_VERIFY_FAIL:
                UjLog.LogErr("VERIFY FAIL !");
                break;
        }

        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_BIND_RESULT_MSG, new String[] { Integer.toString(result) });
    }

    public void SendRequestVerifyCodeResult(int result)
    {
        String stringKey = "";
        // Any nonzero result leaves no code pending, including 3, which shows the success text.
        waitToVerify = result == 0;
        switch (result)
        {
            case 0:
                stringKey = "verifyCode_is_sending";

                if (Callback != null)
                {
                    Callback.onCodeSent();
                }
                break;
            case 2:
                stringKey = "email_verify_number_repeat_prompt";

                if (Callback != null)
                {
                    Callback.onNumberRepeated();
                }
                break;
            case 3:
                stringKey = "email_verify_success";
                break;
            case 4:
                // For results 4 and 7, if frame 128 (the one SwitchToView opens when no code is
                // pending) is the current frame, message 0 is posted to it. The listener is then
                // told about the lock.
                if (AccountDialogHost.getInstance().isShowing())
                {
                    if (AccountDialogHost.getInstance().getCurrentFrameID() == 128)
                    {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                }

                if (null != Callback)
                {
                    Callback.onLocked();
                }

                stringKey = "email_verify_day_locked";
                break;
            case 7:
                if (AccountDialogHost.getInstance().isShowing())
                {
                    if (AccountDialogHost.getInstance().getCurrentFrameID() == 128)
                    {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                }

                if (null != Callback)
                {
                    Callback.onLocked();
                }

                stringKey = "verifyCode_locked";
                break;
            default:
                // Unknown results have no string key, so this branch sends its own message and
                // returns early. The toast appends the raw code, for example "error code:9" for
                // result 9.
                if (Callback != null)
                {
                    Callback.onLocked();
                }
                sendMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[] { result + "" });
                // Toast Msg
                UjTools.SafeToast(UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:" + String.valueOf(result));
                return;
        }
        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[] { result + "" });
        UjTools.SafeToast(UjTools.GetStringResource(stringKey));
    }

    public void SendVerifyResult(boolean isSuccess)
    {
        String stringKey = isSuccess ? "email_verify_success" : "verifyCode_check_failed_prompt";
        // The two callbacks are exclusive; exactly one fires for each call when a listener is set.
        if (isSuccess && Callback != null)
        {
            Callback.onVerifySucceeded();
        }

        if ((!isSuccess) && Callback != null)
        {
            Callback.onVerifyFailed();
        }

        UjTools.SafeToast(UjTools.GetStringResource(stringKey));
    }

    public void SetAccountVerifyLockStatus(int status)
    {
        // Only exactly 1 sets the lock; 0, 2 or any other value clears it. SetDailyLockStatus
        // follows the same rule.
        accountVerifyLock = status == 1;
    }

    public void SetBindFailCount(int failCount)
    {
        bindFailCount = failCount;
    }

    public void SetBindFailHistory(int history)
    {
        bindFailHistory = history;
    }

    public void SetBindFailTime(int second)
    {
        // Turns relative seconds into a deadline. A zero or negative value puts the deadline at or
        // before now, so GetBindFailTime reads 0.
        bindFailTime = UjTools.GetSystemSeconds() + (long)second;
    }

    public void SetBindMail(String mail)
    {
        bindMail = mail;
    }

    public void SetBindStatus(boolean isBind)
    {
        PrefsStore.getInstance().setBoolean("MoJoyMailVerifyStatus", isBind);
        bound = isBind;
    }

    public void SetDailyLockStatus(int status)
    {
        dailyLock = status == 1;
    }

    public void SetIsWaitToVerify(boolean isWaitToVerify)
    {
        waitToVerify = isWaitToVerify;
    }

    public static void SetEmailAddressCache(String mail) {
        PrefsStore.getInstance().setString("MoJoy_Verify_Email_Address", mail);
    }

    public static void SetPrefixCache(String prefix) {
        PrefsStore.getInstance().setString("MoJoy_Verify_Prefix", prefix);
    }

    public void SetVerifyCodeExpiryTime(int second)
    {
        verifyCodeExpiry = UjTools.GetSystemSeconds() + (long)second;
    }

    public void SetVerifyCodeResendTime() {
        verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
    }

    public void SetVerifyPrefix(String verifyPrefix)
    {
        this.verifyPrefix = verifyPrefix;
    }

    public void ShowBoundToastMsg()
    {
        // The address comes from MoJoyPlatform, not from this class's bindMail field.
        String msg = String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"), MoJoyPlatform.Instance().GetBindMail());
        UjTools.SafeToast(msg);
    }

    public void ShowLockToastMsg()
    {
        String stringKey = "";
        if (GetAccountVerifyLockStatus())
        {
            stringKey = "verifyCode_locked";
        }
        else
        {
            stringKey = "email_verify_day_locked";
        }

        UjTools.SafeToast(UjTools.GetStringResource(stringKey));
    }

    public void SwitchToView()
    {
        // The checks run in priority order: bound, then either lock, then whether a sent code is
        // still valid.
        if (IsBind())
        {
            ShowBoundToastMsg();
        }
        else if (GetLockStatus())
        {
            ShowLockToastMsg();
        }
        else
        {
            // This check can count an expired code as a failure before it chooses which frame to
            // open.
            if (GetVerifyCodeExpiryTime() > 0)
            {
                VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
                AccountDialogHost.getInstance().pushFrame(999);
            }
            else
            {
                AccountDialogHost.getInstance().pushFrame(128);
            }
        }
    }

    //ForTesting
    public void TestServerMailContent()
    {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, NetworkDefine.UJAPI_REPLY, new String[] { "2" });
    }

    public void UpdateStatusData(JSONObject realData)
    {
        try
        {
            // All seven values are strings parsed into ints before any setter runs, so a missing
            // key leaves the state unchanged. The exception is bindMail, which is read after
            // SetBindStatus(true) has already persisted the bound flag. A non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            int isBind = Integer.parseInt(realData.getString("bind"));
            int bindFailCount = Integer.parseInt(realData.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(realData.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(realData.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(realData.getString("verifyCodeExpiryTime"));
            int isDailyLock = Integer.parseInt(realData.getString("dailyLock"));
            int isLockForever = Integer.parseInt(realData.getString("lockForever"));
            if (isBind == 1)
            {
                SetBindStatus(true);
                SetBindMail(realData.getString("bindMail"));
            }
            else
            {
                SetBindStatus(false);
            }

            SetBindFailCount(bindFailCount);
            SetBindFailTime(bindFailTime);
            // The server's expiry is applied before SendMailVerifyStatus, so its expiry check uses
            // the new deadline.
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetBindFailHistory(bindFailHistory);
            SetDailyLockStatus(isDailyLock);
            SetAccountVerifyLockStatus(isLockForever);
            SendMailVerifyStatus();
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    protected void sendMessage(String code, final String [] args){
        // Every platform message from this class goes through here with the same first argument,
        // "16".
        MarsMain.Instance().SendMessage("16", code, args);
    }

    /**
     * onStatusSent has an empty default so implementers may skip it; every other method must be
     * implemented.
     */
    public interface VerifyCallback {
        void onVerifyFailed();
        default void onStatusSent() {}
        void onVerifySucceeded();
        void onLocked();
        void onCodeSent();
        void onNumberRepeated();
        void onCancelled();
    }
}
