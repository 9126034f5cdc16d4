package com.pribevan.mars.TelephoneLogin;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

/**
 * Telephone login state and requests. The request methods return the status that
 * TelephoneLoginPlatform dispatches: 0 sent, 1 robot code not matching, 2 number format
 * incorrect, 3 verify code timed out, 4 daily message limit reached.
 */
public class TelephoneLogin {

    /**
     * The reply status 4 (daily message limit) sets the message count to this value.
     */
    private static final int DAILY_MESSAGE_LIMIT = 20;

    private static TelephoneLogin instance;

    private String iAmNotARobot = "";
    private int messageCount = 0;
    /**
     * Absolute time in seconds of UjTools.GetSystemSeconds().
     */
    private long verifyCodeExpiry = 0;
    private int verifyMessageFailedCount = 0;
    private String telephoneNumber = "";

    public static TelephoneLogin Instance()
    {
        if(instance == null)
        {
            instance = new TelephoneLogin();
        }

        return instance;
    }

    public String GetIAmNotARobot() {
        return iAmNotARobot;
    }

    public void SetIAmNotARobot(String IAmNotARobot) {
        iAmNotARobot = IAmNotARobot;
    }

    public int GetMessageCount() {
        return messageCount;
    }

    public void SetMessageCount(int count) {
        messageCount = count;
    }

    public long GetVerifyCodeExpiry() {
        return verifyCodeExpiry;
    }

    public void SetVerifyCodeExpiry(long expiry) {
        verifyCodeExpiry = expiry;
    }

    public String GetVerifyCodeExpiryCountDownString() {
        return TelephoneVerify.Instance().ConvertRemainTimeToString(Math.max(verifyCodeExpiry - UjTools.GetSystemSeconds(), 0));
    }

    public int GetVerifyMessageFailedCount() {
        return verifyMessageFailedCount;
    }

    public void SetVerifyMessageFailedCount(int count) {
        verifyMessageFailedCount = count;
    }

    /**
     * Asks the server for the robot check code. The reply stores it with SetIAmNotARobot.
     */
    public int StartTelephoneLogin() {
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 34, new String[]{LoginMgr.Instance().GetDeviceID()});
        return 0;
    }

    /**
     * The number is expected already in fixed format. It is kept for VerifyMessage.
     */
    public int RequestSendMessage(String IAmNotARobot, String number) {
        if(!iAmNotARobot.equals(IAmNotARobot))
        {
            return 1;
        }
        if(TelephoneVerify.Instance().PhoneNumberFormatIsError(number))
        {
            return 2;
        }
        if(messageCount >= DAILY_MESSAGE_LIMIT)
        {
            return 4;
        }
        telephoneNumber = number;
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 35, new String[]{LoginMgr.Instance().GetDeviceID(), IAmNotARobot, number});
        return 0;
    }

    public int VerifyMessage(String verifyCode) {
        if(verifyCodeExpiry <= UjTools.GetSystemSeconds())
        {
            return 3;
        }
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 36, new String[]{LoginMgr.Instance().GetDeviceID(), verifyCode, telephoneNumber});
        return 0;
    }
}
