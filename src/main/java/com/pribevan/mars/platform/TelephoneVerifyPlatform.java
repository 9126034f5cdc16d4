/*
 * Bridges phone-number verification between the app and the TelephoneVerify singleton in two
 * directions. Request and query methods forward to TelephoneVerify, and a few of them raise a
 * callback event at once for certain return codes. Incoming messages arrive as a type string plus
 * string values: DoMessageProcess looks up a reflected handler by type and invokes it on the
 * singleton. That handler then parses the values and calls the matching method on the static
 * Callback, so Callback must be assigned before any message or request, or the event is only
 * logged.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform {
	/**
	 * Receiver for verification events; each method is called either from a MsgProcess handler or
	 * from RequestPassVerify, RequestVerify or RequestSendVerifyCode.
	 */
	public interface MessageProcess
	{
		// Add the method you want to deal with Event...
		public void doEventVerifyCodeReady(); //請求寄發驗證碼給用戶回傳成功
		public void doEventVerifyFailReachLimited();
		public void doEventAccountHasTelephoneVerified(); //同馬士帳號已驗證
		public void doEventTelephoneNumberReachBindLimit();  //手機驗證次數已達上限
		public void doEventVerifyCodeSendFailed(final int errorCode);  //驗證碼無法發送
		public void doEventVerifyFailed();  //驗證碼錯誤
		public void doEventVerifyCodeTimeout(); //驗證碼已過期
		public void doEventBindFailed(final int errorCode); //綁定失敗
		public void doEventBindSucceeded(); ///綁定成功
		public void doEventBindFailLock();  //達NG次數鎖住重新綁定
		public void doEventVerifyCodeCanceled(); //驗證碼取消
		public void doEventHasBinded();	//此手機號碼已綁定
		public void doEventRequestPassSucceeded();
		public void doEventRequestPassFailed(final int errorCode);
		public void doEventVerifyCodeExist();
	}

	/**
	 * Status codes read from the first field of a send-verify-code-result message and compared in
	 * MsgProcessSendVerifyCodeResult; codes 4 and 7 have no branch there, so they raise no event.
	 */
	public static final int STATUS_VERIFY_FAIL_REACH_LIMITED = 1;	// 	驗證方式錯誤達上限;
	public static final int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
	public static final int STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT = 2;
	public static final int STATUS_ACCOUNT_HAS_PHONE_VERIFIED = 3;
	public static final int STATUS_ENTITY_CREATE_FAIL = 4;
	public static final int STATUS_VERIFY_CODE_SEND_FAIL = 5;
	public static final int STATUS_VERIFY_FAIL = 6;
	public static final int STATUS_TELEPHONE_NUMBER_ALREADY_BIND_THIS_ACC = 7;
	public static final int STATUS_VERIFY_CODE_EXIST = 8;

	/**
	 * Message type keys; they are read once, in the constructor, to build messageMethods, so
	 * DoMessageProcess matches the values they held at construction time.
	 */
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";	// format : none
	public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";          // format : result_code
	public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";      // format : result_code
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";  // format : status_code[, error_code]
	public static String TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG = "5";     // format : none


	/**
	 * Shared by every instance; each handler checks it for null and logs an error instead of
	 * raising the event.
	 */
	public static TelephoneVerifyPlatform.MessageProcess Callback;

	private static TelephoneVerifyPlatform instance;

	/**
	 * Maps a message type string to the public handler taking String[]; filled by the constructor
	 * and only read by DoMessageProcess.
	 */
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());

	/**
	 * All five lookups share one try, so if one handler name is not found, the exception skips the
	 * puts after it and those message types stay unmapped.
	 */
	public TelephoneVerifyPlatform() {
		try {
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass()
					.getMethod("MsgProcessSendTelephoneVerifyStatus", new Class[] { String[].class }));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass()
					.getMethod("MsgProcessBindResult", new Class[] { String[].class }));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass()
					.getMethod("MsgProcessRequestPassResult", new Class[] { String[].class }));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass()
					.getMethod("MsgProcessSendVerifyCodeResult", new Class[] { String[].class }));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG, getClass()
					.getMethod("MsgProcessVerifyCodeCanceled", new Class[] { String[].class }));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	};

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TelephoneVerifyPlatform Instance() {
		if (instance == null) {
			instance = new TelephoneVerifyPlatform();
		}
		return instance;
	}

	/**
	 * This and the following query methods return the TelephoneVerify singleton's value unchanged,
	 * with no caching or event.
	 */
	public boolean CheckPass() {
		return TelephoneVerify.Instance().CheckPass();
	}

	public boolean GetAccountVerifyLockStatus() {
		return TelephoneVerify.Instance().GetAccountVerifyLockStatus();
	}

	public String[] GetAreaCodeList() {
		return TelephoneVerify.Instance().GetAreaCodeList();
	}

	public int GetBindCodeRemainingCount() {
		return TelephoneVerify.Instance().GetBindCodeRemainingCount();
	}

	public int GetBindFailCount() {
		return TelephoneVerify.Instance().GetBindFailCount();
	}

	public int GetBindFailHistory() {
		return TelephoneVerify.Instance().GetBindFailHistory();
	}

	public long GetBindFailTime() {
		return TelephoneVerify.Instance().GetBindFailTime();
	}

	public String GetBoundPhoneNumber() {
		return TelephoneVerify.Instance().GetBoundPhoneNumber();
	}

	public boolean GetDailyLockStatus() {
		return TelephoneVerify.Instance().GetDailyLockStatus();
	}

	// boolean lock status;//false unlock ; true lock;;
	public boolean GetLockStatus() {
		return TelephoneVerify.Instance().GetLockStatus();
	}

	public long GetPassTime() {
		return TelephoneVerify.Instance().GetPassTime();
	}

	public long GetVerifyCodeExpiryTime() {
		return TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
	}

	public boolean IsBind() {
		return TelephoneVerify.Instance().IsBind();
	}

	public boolean IsWaitToVerify() {
		return TelephoneVerify.Instance().IsWaitToVerify();
	}

	public boolean IsWaitingStatus() {
		return TelephoneVerify.Instance().IsWaitingStatus();
	}

	/**
	 * argv[0] is parsed as the bind result: 0 raises doEventBindSucceeded, and any other number is
	 * passed through as the error code, so "12" gives doEventBindFailed(12); a non-numeric or
	 * missing field throws before any event.
	 */
	public void MsgProcessBindResult(final String[] argv) {
		int data = Integer.parseInt(argv[0]);
		if (data == 0) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
			} else {
				Callback.doEventBindSucceeded();
			}
		} else {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
			} else {
				Callback.doEventBindFailed(data);
			}
		}
	}

	/**
	 * Same rule as the bind result: "0" raises doEventRequestPassSucceeded, and any other number,
	 * such as "7", gives doEventRequestPassFailed(7).
	 */
	public void MsgProcessRequestPassResult(final String[] argv) {
		int data = Integer.parseInt(argv[0]);
		if (data == 0) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
			} else {
				Callback.doEventRequestPassSucceeded();
			}
		} else {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
			} else {
				Callback.doEventRequestPassFailed(data);
			}
		}
	}

	/**
	 * Message type "1" is mapped to this handler, and it ignores its values, so such messages have
	 * no effect.
	 */
	public void MsgProcessSendTelephoneVerifyStatus(final String[] argv) {

	}

	/**
	 * argv[0] is the status code and an optional argv[1] is an error code, which only the
	 * send-failure branch uses; for example, "5","30" gives doEventVerifyCodeSendFailed(30), while
	 * "5" alone gives doEventVerifyCodeSendFailed(0).
	 */
	public void MsgProcessSendVerifyCodeResult(final String[] argv) {
		int data = Integer.parseInt(argv[0]);
		int errorCode = 0;
		// The length check comes before indexing so one-field messages do not throw, and the empty
		// check keeps "5","" from failing in parseInt.
		if(argv.length > 1 && !argv[1].isEmpty()) {
			errorCode = Integer.parseInt(argv[1]);
		}
		// Statuses not matched by any branch, such as 4, 7 or values above 8, fall through without
		// an event or a log entry.
		if (data == STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
			} else {
				Callback.doEventVerifyCodeReady();
			}
		} else if (data == STATUS_TELEPHONE_NUMBER_REACH_BIND_LIMIT) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberReachBindLimit");
			} else {
				Callback.doEventTelephoneNumberReachBindLimit();
			}
		} else if (data == STATUS_ACCOUNT_HAS_PHONE_VERIFIED) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
			} else {
				Callback.doEventAccountHasTelephoneVerified();
			}
		} else if (data == STATUS_VERIFY_FAIL_REACH_LIMITED) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyFailReachLimited");
			} else {
				Callback.doEventVerifyFailReachLimited();
			}
		} else if (data == STATUS_VERIFY_CODE_SEND_FAIL) {// 驗證碼發送失敗
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeSendFailed");
			} else {
				Callback.doEventVerifyCodeSendFailed(errorCode);
			}
		}
		else if (data == STATUS_VERIFY_FAIL) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyFailed");
			} else {
				Callback.doEventVerifyFailed();
			}
		} else if (data == STATUS_VERIFY_CODE_EXIST) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeExist");
			} else {
				Callback.doEventVerifyCodeExist();
			}
		}
	}

	/**
	 * The values are ignored; only the message type matters.
	 */
	public void MsgProcessVerifyCodeCanceled(final String[] argv) {
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeCanceled");
		} else {
			Callback.doEventVerifyCodeCanceled();
		}
	}

	/**
	 * A result of 3 from TelephoneVerify raises doEventVerifyCodeTimeout before returning, and
	 * every result, 3 included, is returned to the caller unchanged.
	 */
	public int RequestPassVerify(final String tid) {
		int nResult = TelephoneVerify.Instance().RequestPassVerify(tid);
		if(nResult == 3) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			} else {
				Callback.doEventVerifyCodeTimeout();
			}
		}
		return nResult;
	}

	/**
	 * Callback is checked before the result, so with no Callback every call logs an error even
	 * when the result needs no event; with a Callback, 4 raises doEventHasBinded and 5 raises
	 * doEventBindFailLock.
	 */
	public int RequestSendVerifyCode(final String phoneNumber) {
		int nResult = TelephoneVerify.Instance().RequestSendVerifyCode(phoneNumber);
		if (Callback == null) {
			UjLog.LogErr(
					"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback StartTelephoneBind");
		} else {
			if (nResult == 4) {
				Callback.doEventHasBinded();
			} else if (nResult == 5) {
				Callback.doEventBindFailLock();
			}
		}

		return nResult;
	}

	public int RequestTelephoneVerifyPass() {
		return TelephoneVerify.Instance().RequestTelephoneVerifyPass();
	}

	public void RequestTelephoneVerifyStatus() {
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
	}

	/**
	 * Same timeout handling as RequestPassVerify: only result 3 raises doEventVerifyCodeTimeout,
	 * and the result is always returned.
	 */
	public int RequestVerify(final String tid) {
		int nResult = TelephoneVerify.Instance().RequestVerify(tid);

		if(nResult == 3) {
			if (Callback == null) {
				UjLog.LogErr(
						"[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			} else {
				Callback.doEventVerifyCodeTimeout();
			}
		}
		return nResult;

	}

	public void ShowBoundToastMsg() {
		TelephoneVerify.Instance().ShowBoundToastMsg();
	}

	public void ShowLockToastMsg() {
		TelephoneVerify.Instance().ShowLockToastMsg();
	}

	public void TestServerSMSContent(final String verifyCode) {
		TelephoneVerify.Instance().TestServerSMSContent(verifyCode);
	}
	
	/**
	 * The values are wrapped in a one-element Object[] so invoke passes the whole array as the
	 * single String[] argument. An unknown type yields a null Method and a NullPointerException,
	 * and exceptions thrown inside a handler arrive wrapped in InvocationTargetException; both are
	 * only logged. The target is Instance(), not this, so the singleton handles every message.
	 */
	public void DoMessageProcess(final String msgType, final String[] msgValues) {
		Method doMessageMethod;
		try {
			Object[] values = { msgValues };
			doMessageMethod = messageMethods.get(msgType);
			doMessageMethod.invoke(Instance(), values);
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}
}
