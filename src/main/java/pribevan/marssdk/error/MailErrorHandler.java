/*
 * Reports the outcome of a mail-account request. A success code posts a success message on channel
 * "9". Any other code shows a toast, writes an error log line and posts an error message carrying
 * the request type, the code and a text. Codes are matched by String.equals against the
 * MailErrorCode values in one if-else chain.
 */
package pribevan.marssdk.error;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;

public class MailErrorHandler {
    /**
     * A null errorCode throws at the first equals and is caught below, so no message of either
     * kind is posted.
     */
    public static void handleMailError(String type, String errorCode) {
        try {
            // Success returns at once with the payload {type, code}, so it is never toasted or
            // logged.
            if (errorCode.equals(MailErrorCode.success)) {
                MarsMain.Instance().SendMessage("9", MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS, new String[]{type, errorCode});
                return;
            }

            String message;
            if (errorCode.equals(MailErrorCode.overTime)) {
                message = UjTools.GetStringResource("MailAPI_OverTime");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.dbError)) {
                // Codes with no dedicated resource get a fixed literal that is used only in the
                // log line and the posted error. Their toast shows the generic
                // MailAPI_UnResolvedError text plus the code, e.g. that text followed by "-2".
                message = "Acme平台DB錯誤";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            } else if (errorCode.equals(MailErrorCode.notAllowIp)) {
                message = UjTools.GetStringResource("MailAPI_NotAllowIP");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.verifyCodeError)) {
                message = "驗證碼錯誤";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            } else if (errorCode.equals(MailErrorCode.gameCodeError)) {
                message = "遊戲編碼錯誤";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            } else if (errorCode.equals(MailErrorCode.noSuchLoginChannel)) {
                message = "無此登入管道";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            } else if (errorCode.equals(MailErrorCode.wrongAccountFormat)) {
                message = UjTools.GetStringResource("MailAPI_WrongAccountFormat");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.accountNotExist)) {
                message = UjTools.GetStringResource("MailAPI_AccountNotExist");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.wrongPassword)) {
                message = UjTools.GetStringResource("MailAPI_WrongPassword");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.accountLock)) {
                message = UjTools.GetStringResource("MailAPI_AccountLock");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.loginChannelError)) {
                message = "登入管道錯誤";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            } else if (errorCode.equals(MailErrorCode.wrongPasswordFormat)) {
                message = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.accountExist)) {
                message = UjTools.GetStringResource("MailAPI_AccountExist");
                UjTools.SafeToast(message);
            } else if (errorCode.equals(MailErrorCode.sendMailFail)) {
                message = UjTools.GetStringResource("MailAPI_SendMailFail");
                UjTools.SafeToast(message);
            } else {
                // Codes outside the table, such as "-15", take this same generic toast path.
                message = "待解析的錯誤碼";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
            }

            // Reached by every non-success code. E.g. type "bind" with "-9" logs "[bind] " plus
            // the wrong-password text plus "(code:-9)", and posts {"bind", "-9", that text}.
            UjLog.LogErr("[" + type + "] " + message + "(code:" + errorCode + ")");
            MarsMain.Instance().SendMessage("9", MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR, new String[]{type, errorCode, message});
        } catch (Exception ex) {
            UjLog.printStackTrace(ex);
        }
    }
}
