package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.ui.AccountDialogHost;

/**
 * Same flow as MailVerifyPlatform, but it forwards to MoJoyMailVerify and reports through its own
 * MessageProcess with doMoJoy-prefixed methods. Its handler map, message IDs, status codes and
 * Callback are separate fields with the same values, so each class is registered and driven on its
 * own.
 */
public class MoJoyPlatform {
    private static MoJoyPlatform instance = null;

    /**
     * Get MoJoyPlatform instance (Singleton Pattern)
     * @return MoJoyPlatform instance
     */
    public static MoJoyPlatform Instance()
    {
        // Only the first call creates the object; every later call returns it.
        if(instance == null)
        {
            instance = new MoJoyPlatform();
        }

        return instance;
    }

    /**
     * Message ID to public String[] handler, found by name through getMethod. Renaming a handler
     * or making it non-public drops it from this map.
     */
    private Map<String, Method> handlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public MoJoyPlatform() {
        try {
            // Keys are taken from the MOJOY ID fields at construction time. Changing those fields
            // afterwards leaves the map as it was.
            handlers.put(MOJOY_PLATFORM_SEND_STATUS_MSG, this.getClass().getMethod("MsgProcessSendMailVerifyStatus", String[].class));
            handlers.put(MOJOY_PLATFORM_BIND_RESULT_MSG, this.getClass().getMethod("MsgProcessBindResult", String[].class));
            handlers.put(MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, this.getClass().getMethod("MsgProcessSendVerifyCodeResult",String[].class));
        } catch (NoSuchMethodException e) {
            // If one lookup fails, the puts after it are skipped and those IDs stay unhandled.
            UjLog.printStackTrace (e);
        }
    }

    /**
     * Process action when event status send mail verify (no action taken)
     */
    public void MsgProcessSendMailVerifyStatus(String[]params)
    {

    }

    /**
     * Process action when event bind result
     * @param params status code with bind result
     */
    public void MsgProcessBindResult(String[]params)
    {
        // params[0] must parse as an int. A missing or non-numeric value throws, and through
        // DoMessageProcess this is only logged.
        int result = Integer.valueOf(params[0]);
        // 0 means bound. Every other code, known or not, is passed as-is to
        // doMoJoyEventBindFailed.
        if(result == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
        {
            // The log texts name MailVerifyPlatform.Callback, but the field tested here is
            // MoJoyPlatform.Callback.
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
            }
            else {
                Callback.doMoJoyEventBindSucceeded();
            }
        }
        else
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindFailed");
            }
            else
            {
                Callback.doMoJoyEventBindFailed(result);
            }
        }
    }

    /**
     * Process result of sending mail verify code
     * @param params return result status with verify code
     */
    public void MsgProcessSendVerifyCodeResult(String[]params)
    {
        int result = Integer.valueOf(params[0]);
        // Only 0 and 2 produce a callback; other results are ignored without a log.
        if(result == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");
            }
            else
            {
                Callback.doMoJoyEventVerifyCodeReady();
            }
        }
        else if(result == STATUS_MAIL_REPEAT)
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventTelephoneNumberRepeat");
            }
            else
            {
                Callback.doMoJoyEventMailAddressRepeat();
            }
        }
    }

    /**
     * Get verify prefix from platform
     * @return verify prefix
     */
    public String GetVerifyPrefix()
    {
        return MoJoyMailVerify.Instance().GetVerifyPrefix();
    }

    /**
     * Command IDs for DoMessageProcess: "1" is the no-op status handler, "2" the bind result, "3"
     * the send-code result.
     */
    public static String MOJOY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String MOJOY_PLATFORM_BIND_RESULT_MSG = "2";
    public static String MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";

    /**
     * MessageProcess interface
     */
    public interface MessageProcess
    {
        void doMoJoyEventBindSucceeded();

        void doMoJoyEventBindFailed(int status);

        void doMoJoyEventVerifyCodeReady();

        /**
         * Fired by RequestVerify when the result equals 3.
         */
        void doMoJoyEventVerifyCodeTimeout();

        void doMoJoyEventMailAddressRepeat();

        /**
         * Fired by RequestSendVerifyCode for status 5.
         */
        void doMoJoyEventBindFailLock();

        /**
         * Fired by RequestSendVerifyCode for status 4.
         */
        void doMoJoyEventHasBinded();
    }

    /**
     * Callback of MessageProcess interface
     */
    public static MessageProcess Callback = null;

    /**
     * Request to get current status
     */
    public void RequestMailVerifyStatus()
    {
        MoJoyMailVerify.Instance().RequestMailVerifyStatus();
    }

    /**
     * Request to send verify code
     * @param address which email to send verify code
     */
    public int RequestSendVerifyCode(String address)
    {
        // The raw result is returned in every case. Statuses 4 and 5 first notify Callback; other
        // values are left to the caller.
        int result = MoJoyMailVerify.Instance().RequestSendVerifyCode(address);
        switch(result)
        {
            case STATUS_REQUEST_LOCK:
                if(Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventHasBinded");
                }
                else
                {
                    Callback.doMoJoyEventHasBinded();
                }
                break;
            case STATUS_REQUEST_ENTITY_CREATE_FAIL:
                // The session is cleared only if it is active with status code 127. The
                // bind-fail-lock callback follows either way.
                if (AccountDialogHost.getInstance().isShowing() == true && AccountDialogHost.getInstance().getCurrentFrameID() == 127) {
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                }
                if(Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
                }
                else
                {
                    Callback.doMoJoyEventBindFailLock();
                }
                break;
        }

        return result;
    }

    /**
     * Request to verify
     * @param verifyCode verify code
     */
    public int RequestVerify(String verifyCode)
    {
        int result  = MoJoyMailVerify.Instance().RequestVerify(verifyCode);
        // Literal 3, equal to STATUS_REQUEST_BOUND; the two are not linked.
        if(result == 3)
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
            }
            else
            {
                Callback.doMoJoyEventVerifyCodeTimeout();
            }
        }

        return result;
    }

    /**
     * Get remaining times of verify code
     * @return times remaining
     */
    public int GetBindCodeRemainingCount()
    {
        return MoJoyMailVerify.Instance().GetBindCodeRemainingCount();
    }

    /**
     * Show lock message of display time when have failed
     */
    public void ShowLockToastMsg()
    {
        MoJoyMailVerify.Instance().ShowLockToastMsg();
    }

    /**
     * Show bind result message when have bound
     */
    public void ShowBoundToastMsg()
    {
        MoJoyMailVerify.Instance().ShowBoundToastMsg();
    }

    /**
     * Test server mail content
     */
    public void TestServerMailContent()
    {
        MoJoyMailVerify.Instance().TestServerMailContent();
    }

    /**
     * Check whether is bound to mail address
     * @return boolean whether is bind
     */
    public boolean IsBind()
    {
        return MoJoyMailVerify.Instance().IsBind();
    }

    /**
     * Get lock status
     * @return boolean get lock status
     */
    public boolean GetLockStatus()
    {
        return MoJoyMailVerify.Instance().GetLockStatus();
    }

    /**
     * Get daily lock status
     * @return boolean get daily lock status
     */
    public boolean GetDailyLockStatus()
    {
        return MoJoyMailVerify.Instance().GetDailyLockStatus();
    }

    /**
     * Check the account is if locked the verify has locked forever
     * @return boolean whether verify is locked
     */
    public boolean GetAccountVerifyLockStatus()
    {
        return MoJoyMailVerify.Instance().GetAccountVerifyLockStatus();
    }

    /**
     * Get the verify fail history of the account
     * @return int fail history
     */
    public int GetBindFailHistory()
    {
        return MoJoyMailVerify.Instance().GetBindFailHistory();
    }

    /**
     * Get the verify fail count of the account
     * @return int fail count
     */
    public int GetBindFailCount()
    {
        return MoJoyMailVerify.Instance().GetBindFailCount();
    }

    /**
     * Get the verify fail time of the account
     * @return long fail time
     */
    public long GetBindFailTime()
    {
        return MoJoyMailVerify.Instance().GetBindFailTime();
    }

    /**
     * Is check is waiting status
     * @return boolean is waiting for verify
     */
    public boolean IsWaitingStatus()
    {
        return MoJoyMailVerify.Instance().IsWaitingStatus();
    }

    /**
     * Is waiting to be verified
     * @return boolean is waiting to verify
     */
    public boolean IsWaitToVerify()
    {
        return MoJoyMailVerify.Instance().IsWaitToVerify();
    }

    /**
     * Get the waiting time of verify code expire
     * @return long expire time
     */
    public long GetVerifyCodeExpiryTime()
    {
        return MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime();
    }

    /**
     * Get the waiting time of verify code resend
     * @return int resend time
     */
    public int GetVerifyCodeResendTime()
    {
        return MoJoyMailVerify.Instance().GetVerifyCodeResendTime();
    }

    /**
     * Get binding mail address
     * @return string bind mail address
     */
    public String GetBindMail()
    {
        return MoJoyMailVerify.Instance().GetBindMail();
    }

    /**
     * Dispatch a message to its handler method
     * @param command message ID
     * @param response message content
     */
    public void DoMessageProcess(String command, String[] response)
    {
        try {
            // Wrapping keeps response as a single argument instead of letting invoke treat the
            // String[] as its varargs array.
            Object[] obj = { response };
            // A null Method for an unregistered command throws NullPointerException, and handler
            // failures come as InvocationTargetException; both are only logged. The call always
            // targets the singleton.
            handlers.get(command).invoke(Instance(), obj);
        } catch (Exception ex) {
            UjLog.printStackTrace(ex);
        }
    }

    /**
     * Verify code request success
     */
    public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
    /**
     * Mail verify code send fail
     */
    public static final int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;
    /**
     * Mail address repeat
     */
    public static final int STATUS_MAIL_REPEAT = 2;

    /**
     * Same number as the literal used in RequestVerify.
     */
    public static final int STATUS_REQUEST_BOUND = 3;

    /**
     * Mapped to doMoJoyEventHasBinded in RequestSendVerifyCode.
     */
    public static final int STATUS_REQUEST_LOCK = 4;

    /**
     * Entity create fail
     */
    public static final int STATUS_REQUEST_ENTITY_CREATE_FAIL = 5;
    /**
     * Verify fail
     */
    public static final int STATUS_REQUEST_VERIFY_FAIL = 6;
    /**
     * Entity & verify lock forever
     */
    public static final int STATUS_REQUEST_LOCK_FOREVER = 7;

    public static long _tmpTime;

}
