/*
 * String result codes for mail-account requests, matched with String.equals by the mail error
 * handler; "1" means success and each failure has its own negative number.
 */
package pribevan.marssdk.error;

public class MailErrorCode {
	/**
	 * Fields are listed out of numeric order; the handler matches on the values, not on their
	 * positions.
	 */
	public static String gameCodeError = "-5";
	public static String success = "1";
	public static String notAllowIp = "-3";
	public static String dbError = "-2";
	public static String accountNotExist = "-8";
	public static String verifyCodeError = "-4";
	public static String noSuchLoginChannel = "-6";
	public static String wrongAccountFormat = "-7";
	public static String wrongPassword = "-9";
	public static String accountLock = "-10";
	public static String overTime = "-1";
	public static String wrongPasswordFormat = "-12";
	public static String accountExist = "-13";
	public static String sendMailFail = "-14";
	public static String loginChannelError = "-11";
}
