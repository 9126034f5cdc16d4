package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.ui.AccountDialogHost;

/**
 * Mobile Mail verify platform adapter
 */
public class MailVerifyPlatform
{
    /**
     * Built lazily by Instance() and then reused. DoMessageProcess always dispatches to this
     * object, even when it is called on another instance.
     */
    private static MailVerifyPlatform instance = null;

    /**
     * Get MailVerifyPlatform instance (Singleton Pattern)
     * @return MailVerifyPlatform instance
     */
    public static MailVerifyPlatform Instance()
    {
        // The object is created on the first call only; later calls return the same one.
        if(instance == null)
        {
            instance = new MailVerifyPlatform();
        }

        return instance;
    }

    /**
     * Maps a message ID string to the public handler that takes String[]. getMethod finds only
     * public methods, so handlers must stay public, keep these names and take exactly one String[]
     * parameter.
     */
    private Map<String, Method> handlers = Collections.synchronizedMap(new HashMap<String, Method>());

    public MailVerifyPlatform() {
        try {
            // Keys are read from the static ID fields when the object is built. Assigning new
            // values to those fields later does not re-key this map.
            handlers.put(MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, this.getClass().getMethod("MsgProcessSendMailVerifyStatus", String[].class));
            handlers.put(MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, this.getClass().getMethod("MsgProcessBindResult", String[].class));
            handlers.put(MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, this.getClass().getMethod("MsgProcessSendVerifyCodeResult",String[].class));
        } catch (NoSuchMethodException e) {
            // A failed lookup skips the remaining puts in this block. Later IDs then have no
            // handler, but the object is still created.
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
        // params[0] must hold a decimal integer. An empty array or non-numeric text throws; when
        // called through DoMessageProcess, that exception is only logged and no callback runs.
        int result = Integer.valueOf(params[0]);
        // Only 0 counts as success. Every other value, including codes not listed below, is passed
        // unchanged to doEventBindFailed.
        if(result == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
        {
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
            }
            else {
                Callback.doEventBindSucceeded();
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
                Callback.doEventBindFailed(result);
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
        // Only 0 and STATUS_MAIL_REPEAT (2) reach the callback; any other result is dropped
        // without a log.
        if(result == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");
            }
            else
            {
                Callback.doEventVerifyCodeReady();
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
                Callback.doEventMailAddressRepeat();
            }
        }
    }
    
    /**
     * Get verify prefix from platform 
     * @return verify prefix
     */
    public String GetVerifyPrefix()
    {
        return MailVerify.Instance().GetVerifyPrefix();
    }

    /**
     * Message IDs used as the command argument of DoMessageProcess. "1" maps to
     * MsgProcessSendMailVerifyStatus, "2" to MsgProcessBindResult and "3" to
     * MsgProcessSendVerifyCodeResult.
     */
    public static String MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    public static String MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    public static String MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";

    /** 
     * MessageProcess interface 
     */
    public interface MessageProcess
    {
        void doEventBindSucceeded();

        void doEventBindFailed(int status);

        void doEventVerifyCodeReady();

        /**
         * Raised by RequestVerify when the result is 3.
         */
        void doEventVerifyCodeTimeout();

        void doEventMailAddressRepeat();

        /**
         * Raised by RequestSendVerifyCode on STATUS_REQUEST_ENTITY_CREATE_FAIL (5).
         */
        void doEventBindFailLock();

        /**
         * Raised by RequestSendVerifyCode on STATUS_REQUEST_LOCK (4).
         */
        void doEventHasBinded();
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
        MailVerify.Instance().RequestMailVerifyStatus();
    }

    /**
     * Request to send verify code
     * @param address which email to send verify code
     */
    public int RequestSendVerifyCode(String address)
    {
        // The result is always returned to the caller. Only 4 and 5 also trigger a callback, and
        // that callback runs before the return.
        int result = MailVerify.Instance().RequestSendVerifyCode(address);
        switch(result)
        {
            case STATUS_REQUEST_LOCK:
                if(Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventHasBinded");
                }
                else
                {
                    Callback.doEventHasBinded();
                }
                break;
            case STATUS_REQUEST_ENTITY_CREATE_FAIL:
                // The dialog session is cleared only when it is active and its status code is 127.
                // Otherwise it is left as is and only the callback fires.
                if (AccountDialogHost.getInstance().isShowing() == true && AccountDialogHost.getInstance().getCurrentFrameID() == 127) {
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                }
                if(Callback == null)
                {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
                }
                else
                {
                    Callback.doEventBindFailLock();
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
        int result  = MailVerify.Instance().RequestVerify(verifyCode);
        // Compares with the literal 3, the same value as STATUS_REQUEST_BOUND. Changing that
        // constant does not change this check.
        if(result == 3)
        {
            if(Callback == null)
            {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
            }
            else
            {
                Callback.doEventVerifyCodeTimeout();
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
        return MailVerify.Instance().GetBindCodeRemainingCount();
    }

    /**
     * Show lock message of display time when have failed
     */
    public void ShowLockToastMsg()
    {
        MailVerify.Instance().ShowLockToastMsg();
    }

    /**
     * Show bind result message when have bound
     */
    public void ShowBoundToastMsg()
    {
        MailVerify.Instance().ShowBoundToastMsg();
    }

    /**
     * Test server mail content
     */
    public void TestServerMailContent()
    {
        MailVerify.Instance().TestServerMailContent();
    }
    
    /**
     * Check whether is bound to mail address
     * @return boolean whether is bind
     */
    public boolean IsBind()
    {
        return MailVerify.Instance().IsBind();
    }

    /**
     * Get lock status
     * @return boolean get lock status
     */
    public boolean GetLockStatus()
    {
        return MailVerify.Instance().GetLockStatus();
    }

    /**
     * Get daily lock status
     * @return boolean get daily lock status
     */
    public boolean GetDailyLockStatus()
    {
        return MailVerify.Instance().GetDailyLockStatus();
    }

    /**
     * Check the account is if locked the verify has locked forever
     * @return boolean whether verify is locked
     */
    public boolean GetAccountVerifyLockStatus()
    {
        return MailVerify.Instance().GetAccountVerifyLockStatus();
    }

    /**
     * Get the verify fail history of the account
     * @return int fail history
     */
    public int GetBindFailHistory()
    {
        return MailVerify.Instance().GetBindFailHistory();
    }

    /**
     * Get the verify fail count of the account
     * @return int fail count
     */
    public int GetBindFailCount()
    {
        return MailVerify.Instance().GetBindFailCount();
    }

    /**
     * Get the verify fail time of the account
     * @return long fail time
     */
    public long GetBindFailTime()
    {
        return MailVerify.Instance().GetBindFailTime();
    }

    /**
     * Is check is waiting status
     * @return boolean is waiting for verify
     */
    public boolean IsWaitingStatus()
    {
        return MailVerify.Instance().IsWaitingStatus();
    }

    /**
     * Is waiting to be verified
     * @return boolean is waiting to verify
     */
    public boolean IsWaitToVerify()
    {
        return MailVerify.Instance().IsWaitToVerify();
    }

    /**
     * Get the waiting time of verify code expire
     * @return long expire time
     */
    public long GetVerifyCodeExpiryTime()
    {
        return MailVerify.Instance().GetVerifyCodeExpiryTime();
    }

    /**
     * Get the waiting time of verify code resend
     * @return int resend time
     */
    public int GetVerifyCodeResendTime()
    {
        return MailVerify.Instance().GetVerifyCodeResendTime();
    }

    /**
     * Get binding mail address
     * @return string bind mail address
     */
    public String GetBindMail()
    {
        return MailVerify.Instance().GetBindMail();
    }

    /**
     * Dispatch a message to its handler method
     * @param command message ID
     * @param response message content
     */
    public void DoMessageProcess(String command, String[] response)
    {
        try {
            // The array is wrapped so invoke passes response as one String[] argument. Passed
            // directly, it would be taken as the varargs array and its elements spread as separate
            // arguments.
            Object[] obj = { response };
            // An unknown command gives a null Method and a NullPointerException, which the catch
            // logs. Exceptions from a handler arrive wrapped in InvocationTargetException and are
            // logged the same way.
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
     * Same value as the literal checked in RequestVerify.
     */
    public static final int STATUS_REQUEST_BOUND = 3;

    /**
     * The code that RequestSendVerifyCode turns into doEventHasBinded.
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
