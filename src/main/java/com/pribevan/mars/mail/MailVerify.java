/*
 * Tracks the state of binding an email address by verification code. It sends requests through
 * `NetworkManager` with ids 80, 81, 82 and 85. It receives server results through
 * `UpdateStatusData`, `SendRequestVerifyCodeResult` and `SendRequestBindResult`, which update
 * fields, notify the static `Callback`, show toasts and forward messages through
 * `sendPlatformMessage`. Deadlines are stored as absolute seconds (now plus a relative amount from
 * the server), and their getters return the remaining seconds clamped at 0.
 * `GetVerifyCodeExpiryTime` has a side effect: it counts an expired, pending code as a failure.
 * Bound status lives both in `PrefsStore` and in the `bound` field.
 */
package com.pribevan.mars.mail;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.future.Limits;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;

public class MailVerify {
    /**
     * Shared by every instance and may be null. Each use checks for null before calling it.
     */
    public static VerifyCallback Callback;
    private static MailVerify instance;

    private String bindMail; // Bound mail address
    private String verifyPrefix; // The verify code prefix

    private boolean bound; // Bind mail or not
    /**
     * Compared against `Limits.secondaryLimit` to compute how many attempts remain.
     */
    private int bindFailCount; // Verify failure count
    private int bindFailHistory; //Total verify failure count
    /**
     * Stored as an absolute deadline in seconds, not as a duration.
     */
    private long bindFailTime; // Verification failure time

    private long verifyCodeExpiryTime;
    private long verifyCodeResendTime;
    private boolean waitingStatus; // Waiting for bind status reply
    /**
     * Set to true only when a send-code result is 0. It is cleared once the code is found to be
     * expired, so that expiry is counted as a failure only once.
     */
    private boolean waitToVerify;
    private boolean dailyLock; // Daily lock or not
    private boolean accountVerifyLock; // Account verify lock (lockForever) or not

    public MailVerify() {
        bound = false;
        bindFailCount = 0;
        bindFailHistory = 0;
        bindFailTime = 0;
        verifyCodeExpiryTime = 0;
        verifyCodeResendTime = 0;
        waitingStatus = false;
        waitToVerify = false;
        dailyLock = false;
        accountVerifyLock = false;
    }

    public static String GetEmailAddressCache() {
        // Returns an empty string when the key has never been stored.
        return PrefsStore.getInstance().hasKey("Verify_Email_Address")
                ? PrefsStore.getInstance().getString("Verify_Email_Address", "") : "";
    }

    public static String GetPrefixCache() {
        return PrefsStore.getInstance().hasKey("Verify_Prefix")
                ? PrefsStore.getInstance().getString("Verify_Prefix", "") : "";
    }

    public static MailVerify Instance() {
        if (instance == null) {
            instance = new MailVerify();
        }

        return instance;
    }

    public static void SetEmailAddressCache(String address) {
        PrefsStore.getInstance().setString("Verify_Email_Address", address);
    }

    public static void SetPrefixCache(String prefix) {
        PrefsStore.getInstance().setString("Verify_Prefix", prefix);
    }

    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLock;
    }

    public int GetBindCodeRemainingCount() {
        // Clamped so it never goes below 0. For example, with a limit of 5, two failures leave 3
        // attempts and seven failures give 0.
        return Math.max(Limits.secondaryLimit - bindFailCount, 0);
    }

    public int GetBindFailCount() {
        return bindFailCount;
    }

    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    public long GetBindFailTime() {
        // Converts the stored deadline back into remaining seconds. If `SetBindFailTime(300)` was
        // called at second 1000, a call at second 1100 returns 200, and any call from second 1300
        // onward returns 0.
        long diff = this.bindFailTime - UjTools.GetSystemSeconds();
        return diff <= 0L ? 0L : diff;
    }

    public String GetBindMail() {
        return this.bindMail;
    }

    public boolean GetBindStatus() {
        // Reads the persisted preference, not the `bound` field. `ResetStatus` clears only the
        // field, so the two can differ afterwards.
        return PrefsStore.getInstance().getBoolean("MailVerifyStatus", false);
    }

    public boolean GetDailyLockStatus() {
        return this.dailyLock;
    }

    public boolean GetLockStatus() {
        boolean isDailyLock = this.GetDailyLockStatus();
        boolean isAccountVerifyLock = this.GetAccountVerifyLockStatus();
        return isDailyLock || isAccountVerifyLock;
    }

    public long GetVerifyCodeExpiryTime() {
        long diff = this.verifyCodeExpiryTime - UjTools.GetSystemSeconds();
        if (diff <= 0L) {
            // An expired, unused code counts as a failed attempt
            if (this.waitToVerify) {
                if (!this.bound) {
                    ++this.bindFailCount;
                    ++this.bindFailHistory;
                }
                this.waitToVerify = false;
            }

            return 0L;
        } else {
            return diff;
        }
    }

    public int GetVerifyCodeResendTime() {
        long diff = this.verifyCodeResendTime - UjTools.GetSystemSeconds();
        return diff <= 0L ? 0 : (int)diff;
    }

    public String GetVerifyPrefix() {
        return this.verifyPrefix;
    }

    public boolean IsBind() {
        return this.bound;
    }

    public boolean IsWaitToVerify() {
        return this.waitToVerify;
    }

    public boolean IsWaitingStatus() {
        return this.waitingStatus;
    }

    public void RequestMailVerifyStatus() {
        // Remains true until `SendMailVerifyStatus` clears it once the reply has been applied.
        this.waitingStatus = true;
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 80, new String[0]);
    }

    public int RequestSendVerifyCode(String email) {
        // An invalid address returns 2 without sending anything. A return of 0 means only that the
        // request went out; the outcome arrives later through `SendRequestVerifyCodeResult`.
        if (!UjTools.IsEmailAddress(email)) {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return 2;
        } else {
            NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 81, new String[]{email});
            return 0;
        }
    }

    public int RequestVerify(String verifyCode) {
        // This check can itself increase the failure counters when a pending code has just
        // expired.
        long verifyExpiryTime = this.GetVerifyCodeExpiryTime();
        if (verifyExpiryTime <= 0L) {
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        } else {
            NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 82, new String[]{verifyCode});
            return 0;
        }
    }

    public void ResetStatus() {
        // Clears only in-memory state. The persisted bound flag and the cached address and prefix
        // keys are left as they were.
        this.bound = false;
        this.bindFailCount = 0;
        this.bindFailHistory = 0;
        this.bindFailTime = 0L;
        this.verifyCodeExpiryTime = 0L;
        this.verifyCodeResendTime = 0L;
        this.verifyPrefix = "";
        this.waitingStatus = false;
        this.waitToVerify = false;
        this.dailyLock = false;
        this.accountVerifyLock = false;
        this.bindMail = "";
    }

    public void SendMailVerifyStatus() {
        // Reading `bindFailCount` after `GetVerifyCodeExpiryTime` means it includes any failure
        // that call records, whereas `bindFailHistory` is read before that call.
        this.waitingStatus = false;
        String isBound = this.bound ? "1" : "0";
        String isDailyLock = this.GetDailyLockStatus() ? "1" : "0";
        String isAccountVerifyLock = this.GetAccountVerifyLockStatus() ? "1" : "0";
        String bindFailTime = String.valueOf(this.GetBindFailTime());
        String bindHistoryTimes = String.valueOf(this.GetBindFailHistory());
        String verifyCodeExpiryTime = String.valueOf(this.GetVerifyCodeExpiryTime());
        String bindFailCount = String.valueOf(this.bindFailCount);
        // Seven elements in this order: bound, fail time, expiry, fail count, fail history, daily
        // lock, account lock. Booleans are sent as "1" or "0".
        String[] datas = new String[]{isBound, bindFailTime, verifyCodeExpiryTime, bindFailCount, bindHistoryTimes, isDailyLock, isAccountVerifyLock};
        if (Callback != null) {
            Callback.onStatusSend();
        }

        sendPlatformMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, datas);
    }

    public void SendRequestBindResult(int result) {
        boolean isSuccess = result == 0;
        // The verify toast and callback come first. On result 0, the bound flag is set and the
        // expiry is set to now, so the `SendMailVerifyStatus` call that follows reports 0
        // remaining and clears `waitToVerify` without counting a failure, because the account is
        // already bound. The bind-result message is sent for every result code.
        this.SendVerifyResult(isSuccess);
        switch(result) {
            case 0:
                this.SetBindStatus(true);
                this.SetVerifyCodeExpiryTime(0);
                this.SendMailVerifyStatus();
                break;
            case MailVerifyPlatform.STATUS_REQUEST_ENTITY_CREATE_FAIL:
                UjLog.LogErr("ENTITY CREATE FAIL !");
                break;
            case MailVerifyPlatform.STATUS_REQUEST_VERIFY_FAIL:
                UjLog.LogErr("VERIFY FAIL !");
        }

        String[] datas = new String[]{Integer.toString(result)};
        sendPlatformMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, datas);
    }

    public void SendRequestVerifyCodeResult(int result) {
        String showLangKey;
        // Only result 0 leaves a code pending for verification.
        this.waitToVerify = result == 0;
        switch(result) {
            case 0:
                showLangKey = "verifyCode_is_sending";
                if (Callback != null) {
                    Callback.onCodeSent();
                }
                break;
            // Codes 1, 5 and any code not listed (6, for example) call `onLocked`, send the result
            // and show a toast with the code appended. They then return early and skip the shared
            // tail at the end of the method.
            case 1:
            case 5:
            default:
                if (Callback != null) {
                    Callback.onLocked();
                }

                showLangKey = "email_verify_send_message_failed_prompt";
                sendPlatformMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{result + ""});
                UjTools.SafeToast(UjTools.GetStringResource(showLangKey) + " error code:" + String.valueOf(result));
                return;
            case 2:
                if (Callback != null) {
                    Callback.onNumberRepeated();
                }

                showLangKey = "email_verify_number_repeat_prompt";
                break;
            case 3:
                // Shows the success toast without invoking any callback.
                showLangKey = "email_verify_success";
                break;
            case 4:
                // Message 0 is posted only when the current frame is 127. Any other frame is left
                // untouched.
                if (AccountDialogHost.getInstance().isShowing()) {
                    int currentFrameId = AccountDialogHost.getInstance().getCurrentFrameID();
                    if (currentFrameId == 127) {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                }

                if (Callback != null) {
                    Callback.onLocked();
                }

                showLangKey = "email_verify_day_locked";
                break;
            case 7:
                if (AccountDialogHost.getInstance().isShowing()) {
                    int currentFrameId = AccountDialogHost.getInstance().getCurrentFrameID();
                    if (currentFrameId == 127) {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                }

                if (Callback != null) {
                    Callback.onLocked();
                }

                showLangKey = "verifyCode_locked";
        }

        // Shared tail for codes 0, 2, 3, 4 and 7. It sends the result code and shows a toast for
        // the key chosen above.
        sendPlatformMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{result + ""});
        UjTools.SafeToast(UjTools.GetStringResource(showLangKey));
    }

    public void SendVerifyResult(boolean verifyResult) {
        // When `Callback` is set, exactly one of the success or failure callbacks runs. The toast
        // is shown whether or not a callback is set.
        if (verifyResult && Callback != null) {
            Callback.onVerifySuccess();
        } else if (!verifyResult && Callback != null) {
            Callback.onVerifyFailed();
        }


        String showLangKey = verifyResult ? "email_verify_success" : "verifyCode_check_failed_prompt";
        UjTools.SafeToast(UjTools.GetStringResource(showLangKey));
    }

    public void SetAccountVerifyLockStatus(int lockForever) {
        // Only the value 1 sets the lock. Any other value clears it.
        this.accountVerifyLock = lockForever == 1;
    }

    public void SetBindFailCount(int bindFailCount) {
        this.bindFailCount = bindFailCount;
    }

    public void SetBindFailHistory(int bindFailHistory) {
        this.bindFailHistory = bindFailHistory;
    }

    public void SetBindFailTime(int bindFailTime) {
        // Turns the server's relative seconds into an absolute deadline. For example, 60 received
        // at second 500 is stored as 560.
        this.bindFailTime = UjTools.GetSystemSeconds() + (long)bindFailTime;
    }

    public void SetBindMail(String mail) {
        this.bindMail = mail;
    }

    public void SetBindStatus(boolean boundStatus) {
        // Persists the flag first and then mirrors it into the field, keeping `GetBindStatus` and
        // `IsBind` in step.
        PrefsStore.getInstance().setBoolean("MailVerifyStatus", boundStatus);
        this.bound = boundStatus;
    }

    public void SetDailyLockStatus(int lock) {
        this.dailyLock = lock == 1;
    }

    public void SetIsWaitToVerify(boolean wait) {
        this.waitToVerify = wait;
    }

    public void SetVerifyCodeExpiryTime(int validSec) {
        // A value of 0 makes the code expire immediately. `SendRequestBindResult` relies on this
        // to end the pending code.
        this.verifyCodeExpiryTime = UjTools.GetSystemSeconds() + (long)validSec;
    }

    public void SetVerifyCodeResendTime() {
        // The resend deadline is derived from `MarsDefine.MAIL_VERIFYCODE_RESEND_TIME` rather than
        // a server value.
        this.verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
    }

    public void SetVerifyPrefix(String prefix) {
        this.verifyPrefix = prefix;
    }

    public void ShowBoundToastMsg() {
        String str = UjTools.GetStringResource("email_account_is_bound");
        // The address shown comes from `MailVerifyPlatform`, not from this object's `bindMail`.
        UjTools.SafeToast(String.format("%s%s", str, MailVerifyPlatform.Instance().GetBindMail()));
    }

    public void ShowLockToastMsg() {
        boolean isAccountVerifyLock = this.GetAccountVerifyLockStatus();
        String key = isAccountVerifyLock ? "verifyCode_locked" : "email_verify_day_locked";
        UjTools.SafeToast(UjTools.GetStringResource(key));
    }

    public void SwitchToView() {
        // Checks in priority order: a bound account shows a toast, then any lock shows a toast.
        // Otherwise, a pending unexpired code opens frame 999 with the Email code type, and no
        // pending code opens frame 127. The expiry check may record a failure as a side effect.
        if (this.IsBind()) {
            this.ShowBoundToastMsg();
        } else if (this.GetLockStatus()) {
            this.ShowLockToastMsg();
        } else {
            long verifyCodeExpiryTime = this.GetVerifyCodeExpiryTime();
            if (verifyCodeExpiryTime > 0L) {
                VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;
                AccountDialogHost.getInstance().pushFrame(999);
            } else {
                AccountDialogHost.getInstance().pushFrame(127);
            }
        }
    }

    public void TestServerMailContent() {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 85, new String[]{"1"});
    }

    /*
     * Applies the mail bind status returned by the server:
     * bind, bindMail, bindFailCount, bindFailTime, bindFailHistory,
     * verifyCodeExpiryTime, dailyLock, lockForever (0 = not locked, 1 = locked).
     */
    public void UpdateStatusData(JSONObject jsonObject) {
        try {
            // All seven numeric fields are read before any setter runs, so a missing numeric key
            // throws before any state changes. `bindMail` is read only after the bound flag has
            // been set.
            int bindStatus = Integer.parseInt(jsonObject.getString("bind"));
            int bindFailCount = Integer.parseInt(jsonObject.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(jsonObject.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(jsonObject.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(jsonObject.getString("verifyCodeExpiryTime"));
            int dailyLockStatus = Integer.parseInt(jsonObject.getString("dailyLock"));
            int accountVerifyLockStatus = Integer.parseInt(jsonObject.getString("lockForever"));
            if (bindStatus == 1) {
                this.SetBindStatus(true);
                this.SetBindMail(jsonObject.getString("bindMail"));
            } else {
                this.SetBindStatus(false);
            }

            this.SetBindFailCount(bindFailCount);
            this.SetBindFailTime(bindFailTime);
            this.SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            this.SetBindFailHistory(bindFailHistory);
            this.SetDailyLockStatus(dailyLockStatus);
            this.SetAccountVerifyLockStatus(accountVerifyLockStatus);
            // Finishes by pushing the updated state out, which also clears `waitingStatus`.
            this.SendMailVerifyStatus();
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

    }

    protected void sendPlatformMessage(String method, String[] datas) {
        // Every platform message from this class goes out on channel "14".
        MarsMain.Instance().SendMessage("14", method, datas);
    }

    /**
     * 驗證碼發送 重複傳回調接口
     * 當次碼回調
     */
    public interface VerifyCallback {
        void onVerifySuccess();
        /**
         * Has an empty default implementation, so implementers need not override it.
         */
        default void onStatusSend() {}
        void onNumberRepeated();
        void onVerifyFailed();
        void onCodeSent();
        void onLocked();
        void onCancelled();
    }
}
