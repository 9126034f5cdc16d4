/*
 * Sends a telephone verification request and processes its reply. prepareRequest packs the
 * session, verification code and phone number from args into the JSON for buildTransmitData, along
 * with action 2 and the SDK language. handleResponse then runs handleVerifyReply on pendingReply.
 * The reply status updates TelephoneLoginPlatform counters or shows a toast. After that, the
 * status and platform code are posted under TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT.
 */
package pribevan.marssdk.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

public class TelephoneVerifyHandler extends BaseReplyHandler
{
    public TelephoneVerifyHandler(int CasterType)
    {
        super(CasterType);
        noReplyCode = 109;
        pendingReplyCode = 110;
    }

    @Override
    public void onError(String errorMessage)
    {

    }

    @Override
    public void onBadResponse(String url, int code)
    {

    }

    @Override
    public void handleResponse()
    {
        handleVerifyReply();
    }

    @Override
    public String prepareRequest()
    {
        String session = args[0];
        String verifyCode = args[1];
        // args must hold session, verification code and phone number in that order.
        String telephoneNumber = args[2];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", noReplyCode);
            json.put("session", session);
            json.put("action", 2);
            json.put("verifyCode", verifyCode);
            json.put("telephoneNumber", telephoneNumber);
            json.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return buildTransmitData(json);
    }

    public void handleVerifyReply()
    {

        try
        {
            // platformCode is optional and defaults to empty, so the result message always carries
            // two entries.
            String platformCode = "";

            if (pendingReply.has("platformCode"))
                platformCode = pendingReply.getString("platformCode");

            int status = Integer.parseInt(pendingReply.getString("status"));

            switch (status)
            {
                case 0:
                    // Turns the relative expiry into an absolute one: with GetSystemSeconds() at
                    // 1000 and expiry "300", 1300 is stored. The failed-verify count is reset to 0
                    // on a successful send.
                    long expiry = UjTools.GetSystemSeconds() + Long.parseLong(pendingReply.getString("expiry"));
                    int messageCount = Integer.parseInt(pendingReply.getString("messageCount"));
                    TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expiry);
                    TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
                    TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);
                    break;
                case 4:
                    // Status 4 sets the stored message count to a fixed 20.
                    TelephoneLoginPlatform.Instance().SetMessageCount(20);
                    break;
                case 9:
                    UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
                    break;
                case 5:
                    // The platform code is appended in brackets only when present: "E7" gives the
                    // prompt plus "(E7)", and an empty code adds nothing.
                    String str = "";
                    if (!platformCode.isEmpty())
                        str = "(" + platformCode + ")";
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + str);
                    break;
                case 8:
                    UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
                    break;
                // Other statuses change no state and show nothing, but they are still posted
                // below.
                default:
                    break;
            }

            // Runs for every parsed status; a JSONException skips it, so listeners then receive no
            // result.
            MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, new String[]{status + "", platformCode});

        } catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
