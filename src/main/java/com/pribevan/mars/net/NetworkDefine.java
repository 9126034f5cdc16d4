/*
 * Holds the shared protocol vocabulary: the agent enum, numeric command and reply IDs,
 * encoding-mode codes, log-type codes, and helpers that encrypt outgoing strings and decrypt
 * replies. Request senders such as MoJoyMailVerify pass an AgentID and a command number to
 * NetworkManager. The cipher keys are derived once, when the class is initialized, by encrypting
 * one literal with another through XxteaCipher. The static helpers read these keys, so they depend
 * on that initialization and on the matching decrypt side.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.net.NetworkDefineBase;

import pribevan.marssdk.new_.SeededRandom;
import pribevan.marssdk.util.SafeStringCipher;
import pribevan.marssdk.util.XxteaCipher;

public class NetworkDefine extends NetworkDefineBase
{
    /**
     * Each request names one of these agents as its first argument to sendRequest; the mail
     * verification code uses MarsAgent.
     */
    public enum AgentID
    {
        MarsAgent,
        GameAgent,
        ApiAgent,
        VoiceUploadAgent,
        VoiceDownloadAgent,
        ImagePersonalUploadAgent,
        ImageMessageUploadAgent
    }
    
    /**
     * These sentinels are negative, so they cannot clash with any real command or reply ID defined
     * here.
     */
    public final static int DEFAULT_CMD = -99;
    public final static int DEFAULT_REPLY = -999;

    public final static int REQUESTBINDPLATFORM = 36;
    public final static int REQUESTBINDPLATFORM_REPLY = 37;
    public final static int REQUESTUNBINDPLATFORM = 38;
    public final static int REQUESTUNBINDPLATFORM_REPLY = 39;
    public final static int REQUESTHASHEDACCOUNTID = 40;
    public final static int REQUESTHASHEDACCOUNTID_REPLY = 42;
    public final static int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS = 132;
    /**
     * Replies are paired with their requests in two ways: some take the next integer (48 to 49),
     * and others append a 1 to the request number (132 to 1321, 113 to 1131).
     */
    public final static int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS_REPLY = 1321;
    public final static int REQUESTHASHEDACCOUNTIDBYSNS = 41;
    public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID = 43;
    public final static int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY = 45;
    public final static int REQUESTHASHEDACCOUNTIDV2 = 69;
    public final static int REQUESTHASHEDACCOUNTIDBYSNSV2 = 72;
    public final static int REQUESTPLAYERBINDSNSDATA = 73;
    public final static int REQUESTPLAYERBINDSNSDATA_REPLY = 74;
    public final static int LOGIN = 48;
    public final static int LOGIN_REPLY = 49;
    public final static int VERIFYDESIGNVERSION = 52;
    public final static int VERIFYDESIGNVERSION_REPLY = 53;
    public final static int GMINSTRUCTION = 54;
    public final static int GMINSTRUCTION_REPLY = 55;
    public final static int SERVICEERROR_REPLY = 56;
    public final static int GetGoodsList = 57;
    public final static int GetGoodsList_reply = 58;
    public final static int GiftCodeAction = 61;
    public final static int GiftCodeAction_reply = 62;
    public final static int GETWEBVIEWUJTOKEN = 63;
    public final static int GETWEBVIEWUJTOKEN_REPLY = 64;
    public final static int MODIFYPLAYERIDPASSWORD = 70;
    public final static int MODIFYPLAYERIDPASSWORD_REPLY = 71;
    public final static int REQUESTSETTINGS = 11;
    public final static int REQUESTSETTINGS_REPLY = 12;
    public final static int SENDLOGTOSERVER = 30;
    public final static int LOGINBYHASHEDACCOUNTID = 44;

    public final static int BillingClientAction = 113;
    public final static int BillingClientAction_reply = 1131;
    public final static int GPPClaimOrder = 115;
    public final static int GPPClaimOrder_reply = 116;

    /**
     * The encoding modes take the values 0 to 3: JSPLAIN 0, BASE64 1, ENCRYPTED 2, QUHASH 3.
     */
    public final static int QUHASH = 3;
    public final static int ENCRYPTED = 2;
    public final static int BASE64 = 1;
    public final static int JSPLAIN = 0;
    public final static int TOTAL = 6;
    
    //Batch Command
    public final static int BATCHCOMMAND = 50;
    public final static int BATCHCOMMAND_REPLY = 51;

    //Send Log To Client
    public final static int SENDLOGTOCLIENT = 31;
    //Simulate Token
    public final static int SIMULATETOKEN = 46;
    public final static int SIMULATETOKEN_REPLY = 47;
    //Log Type
    public final static String LogType_Error = "0";
    /**
     * Log types are sent as digit strings "0" to "5", not as ints.
     */
    public final static String LogType_Assert = "1";
    public final static String LogType_Warning = "2";
    public final static String LogType_Log = "3";
    public final static String LogType_Exception = "4";
    public final static String LogType_Info = "5";
    
    public static final int REGISTERPUSHSERVICEID = 65;
    public static final int REGISTERPUSHSERVICEID_REPLY = 66;
    public static final int BILLINGACTIONV2 = 67;
    public static final int BILLINGACTIONV2_REPLY = 68;
    
    public static final int REQUESTMOBILEMAILACCOUNTBYSNS = 81;
    public static final int REQUESTMOBILEMAILACCOUNTBYSNS_REPLY = 811;
    public static final int REQUESTMOBILEMAILACCOUNT = 80;
    public static final int REQUESTMOBILEMAILACCOUNT_REPLY = 801;
    public static final int LOGINBYMOBILEMAILACCOUNT = 82;
    public static final int LOGINBYMOBILEMAILACCOUNT_REPLY = 821;
    public static final int FORGOTMOBILEMAILACCOUNT = 83;
    public static final int FORGOTMOBILEMAILACCOUNT_REPLY = 831;
    public static final int MODIFYMOBILEMAILACCOUNTPASSWORD = 84;
    public static final int MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY = 841;
    public static final int REQUESTSETNICKNAME = 101;
    public static final int REQUESTSETNICKNAME_REPLY = 102;
    public static final int HostInfoAction = 103;
    public static final int HostInfoAction_reply = 104;
    public static final int SteamAction = 105;
    public static final int SteamAction_reply = 106;
    public static final int RequestAskUserRuleStatus = 107;
    public static final int RequestAskUserRuleStatus_reply = 108;
    public static final int RequestTelephoneLoginAction  = 109;
    public static final int RequestTelephoneLoginAction_reply  = 110;
    public static final int OneStoreAction = 111;//1Store
    public static final int OneStoreAction_reply = 112;//1Store
    
    public final static int REQUESTSYNCPGSDATA = 125;
	public final static int REQUESTSYNCPGSDATA_REPLY = 1251;

	public static final int UJAPI_REPLY = 85;

    //UJWeb_Billing
    public static final int UJWEB_BILLING_GETTOKEN = 86;
    public static final int UJWEB_BILLING_GETTOKEN_REPLY = 87;

    //Telephone Action - Bind
    public static final int RequestTelephoneVerifyStatus = 88;
    public static final int RequestTelephoneVerifyStatus_reply = 89;
    public static final int RequestTelephoneBindAction = 90;
    public static final int RequestTelephoneBindAction_reply = 91;
    public static final int RequestUploadSessionKey = 94;
    public static final int RequestUploadSessionKey_reply = 95;
    public final static int RequestTelephonePassAction = 92;
    public final static int RequestTelephonePassAction_reply = 93;
    
	public final static int REQUESTRESETACCOUNT = 126;
	public final static int REQUESTRESETACCOUNT_REPLY = 1261;

	public static final int REPLY_CLIENT_MESSAGE = 999;

    public static final int REQUEST_MAIL_BIND_ACTION = 121;
    public static final int REQUEST_MAIL_BIND_ACTION_REPLY = 1211;
    public static final int REQUEST_MAIL_VERIFY_STATUS = 122;
    public static final int REQUEST_MAIL_VERIFY_STATUS_REPLY = 1221;

    public static final int RequestTelephoneVerifyAreaCode = 123;
    public static final int RequestTelephoneVerifyAreaCode_reply = 1231;

    //UJ Order
    public static final int RequestCreateUjOrder = 124;
    public static final int RequestCreateUjOrder_reply = 1241;

    public static final int REQUEST_MAIL_CONTENT_DATA = 131;
    public static final int REQUEST_MAIL_CONTENT_DATA_REPLY = 1311;

    public static final int RequestTelephoneVerifySMSData = 128;
    public static final int RequestTelephoneVerifySMSData_reply = 1281;

    public static final int REQUEST_MOJOY_MAIL_BIND_ACTION = 129;
    public static final int REQUEST_MOJOY_MAIL_BIND_ACTION_REPLY = 1291;
    public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS = 130;
    public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS_REPLY = 1301;

    public static final int REQUEST_REGRET_RESET_ACCOUNT = 134;
    public static final int REQUEST_REGRET_RESET_ACCOUNT_REPLY = 1341;

    //UJ Order
    public static final int REQUEST_UJ_ORDER_LIST = 135;
    public static final int REQUEST_UJ_ORDER_LIST_REPLY = 1351;

    public final static int PlayerCharacterAction = 136;
    public final static int PlayerCharacterAction_reply = 1361;

    public static final int DmmAction = 300;
    public static final int DmmAction_reply = 301;
    public static final int ErolabsAction = 302;
    public static final int ErolabsAction_reply = 303;
    
    /**
     * Each key is itself the output of XxteaCipher on two literals. Any change to the literals, or
     * to the cipher, changes every string these helpers produce.
     */
    private static String protoKey = XxteaCipher.encrypt("9aapruc&", "S4u?Hu");
    private static String stringKeyA = XxteaCipher.encrypt("-uy!WA=8sw", "k3k8&3e=Es9U&Rax");
    private static String encryptKey = XxteaCipher.encrypt("=8sw", "&3jax");
    private static String stringKeyB = XxteaCipher.encrypt("9*uvatu", "ey*Stu9a");
    private static String replyKey = XxteaCipher.encrypt("atu", "8*+=");
    
    public static String En_ProtoString()
    {
        // The first two numbers always sum to 666 and the third is fixed. For example, a seed
        // value of 100 gives the plain text "100,566,3" before encryption with protoKey.
        int plain1 = SeededRandom.advanceSeed();
        int plain2 = 666 - plain1;
        int plain3 = 3;
        String plain = String.format("%d,%d,%d", plain1, plain2, plain3);
        return XxteaCipher.encrypt(plain, protoKey);
    }
    
    public static String En_EncryptString(String plain)
    {
        // Uses SafeStringCipher rather than XxteaCipher. The key must stay paired with the
        // matching decrypt.
        return SafeStringCipher.encrypt(plain, encryptKey);
    }
    
    public static String Decrypt_Reply(String cipher)
    {
        // Replies use replyKey, which is a different key from the encryptKey used for outgoing
        // strings. A reply therefore cannot be decrypted with En_EncryptString's key.
        return SafeStringCipher.decrypt(cipher, replyKey);
    }
}
