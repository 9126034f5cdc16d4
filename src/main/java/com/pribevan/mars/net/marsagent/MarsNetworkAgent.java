/*
 * Maps integer protocol ids to request handler objects for an HTTP request processor. It also
 * declares the shared vocabulary callers use: string keys, protocol ids, status codes, OS and SNS
 * codes and bind-option flags. The constructor records a fixed subset of protocol ids in the
 * inherited activeIds collection. buildRequest turns a protocol id into a new handler and, for
 * user-facing operations, attaches a progress message before returning it; unmapped ids give null.
 * createRequest is a separate factory that only knows the additional-protocols id and threads a
 * caller-supplied serial number into the handler.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.account.BindPlatform;
import pribevan.marssdk.account.DeviceLoginRequest;
import pribevan.marssdk.account.MailForgotPassword;
import pribevan.marssdk.account.HashedLogin;
import pribevan.marssdk.account.GenericLoginRequest;
import pribevan.marssdk.account.FacebookLoginRequest;
import pribevan.marssdk.account.LoginReply;
import pribevan.marssdk.account.MailLogin;
import pribevan.marssdk.account.CreateMobileMailAccount;
import pribevan.marssdk.account.ModifyMailPassword;
import pribevan.marssdk.account.ModifyPassword;
import pribevan.marssdk.account.OneClickLoginHandler;
import pribevan.marssdk.account.OneClickLoginRequest;
import pribevan.marssdk.account.RestoreAccount;
import pribevan.marssdk.account.DeleteAccount;
import pribevan.marssdk.account.RobotVerify;
import pribevan.marssdk.account.TelephoneVerifyHandler;
import pribevan.marssdk.account.UnbindPlatform;
import pribevan.marssdk.billing3.OrderVerifyRequest;
import pribevan.marssdk.billing3.RestorePurchaseRequest;
import pribevan.marssdk.billing3.OrderStateQueryRequest;
import pribevan.marssdk.billing3.OrderStatusRequest;
import pribevan.marssdk.billing3.ItemOrderRequest;
import pribevan.marssdk.billing3.OrderCancelRequest;
import pribevan.marssdk.billing3.OrderFinishRequest;
import pribevan.marssdk.billing3.WebBillingRequest;
import pribevan.marssdk.character.CharacterInfoReplyHandler;
import pribevan.marssdk.request.SendAddProtocolRequest;
import pribevan.marssdk.request.AskUserRuleStatusRequest;
import pribevan.marssdk.request.LogUploadRequest;
import pribevan.marssdk.request.SessionKeyRequest;
import pribevan.marssdk.request.SetNicknameRequest;
import pribevan.marssdk.request.SettingsRequest;
import pribevan.marssdk.request.SyncPgsDataRequest;
import pribevan.marssdk.request.UserRuleInfoRequest;
import pribevan.marssdk.gameapi.CharacterSelectRequest;
import pribevan.marssdk.gameapi.BillingInitRequest;
import pribevan.marssdk.gameapi.ItemPurchaseRequest;
import pribevan.marssdk.gameapi.PurchaseRequest;
import pribevan.marssdk.package_.GiftQueryRequest;
import pribevan.marssdk.package_.GiftRedeemRequest;
import pribevan.marssdk.mail.MailStatusRequest;
import pribevan.marssdk.mail.MailVerifyRequest;
import pribevan.marssdk.mail.MailCodeSubmitRequest;
import pribevan.marssdk.mail2.MailVerifyCodeRequest;
import pribevan.marssdk.mail2.MailSendCodeRequest;
import pribevan.marssdk.mail2.MailTestRequest;
import pribevan.marssdk.onestore.CreateOrderRequest;
import pribevan.marssdk.onestore.ProductListRequest;
import pribevan.marssdk.onestore.OrderListRequest;
import pribevan.marssdk.onestore.VerifyOrderRequest;
import pribevan.marssdk.net.NetTaskHandlerBase;
import pribevan.marssdk.telephone.SmsTestDialogRequest;
import pribevan.marssdk.telephone.StartTelephoneBindRequest;
import pribevan.marssdk.telephone.AreaCodeListRequest;
import pribevan.marssdk.telephone.TelephoneBindVerifyRequest;
import pribevan.marssdk.telephone.TelephonePassRequest;
import pribevan.marssdk.telephone.TelephoneStatusRequest;
import pribevan.marssdk.telephone.VerifyCodeRequest;

/**
 * Subclass of HttpRequestProcessor that overrides its two factory hooks. Its only instance state
 * is the inherited activeIds collection, filled once in the constructor. Every other member is a
 * static constant, so callers can read keys and codes without an instance.
 */
public class MarsNetworkAgent extends HttpRequestProcessor {

    // Cmd String
    public static final String JDKEY_ERROR = "error";
    /**
     * The key values are matched by exact, case-sensitive spelling. Most are lowercase, but
     * "characterId", "serverId", "bigQuery" and "SVRCB" are not, so code that builds or reads
     * these keys must not normalise case.
     */
    public static final String JDKEY_PASSWORD = "password";
    /**
     * The value is the plural "keys" even though the constant is named PASSKEYS; code elsewhere
     * sees only the value.
     */
    public static final String JDKEY_PASSKEYS = "keys";
    public static final String JDKEY_SESSION = "session";
    public static final String JDKEY_UJACCOUNT = "ujaccount";
    public static final String JDKEY_UJPASSWORD = "ujpassword";
    public static final String JDKEY_MOBILEMAILACCOUNT = "mobilemailaccount";
    public static final String JDKEY_MOBILEMAILPASSWORD = "mobilemailpassword";
    /**
     * The new-password keys pair with the keys above by value: "newujpassword" pairs with
     * "ujpassword", and "newmobilemailpassword" with "mobilemailpassword".
     */
    public static final String JDKEY_NEWPASSWORD = "newujpassword";
    public static final String JDKEY_NEW_MOBILEMAILPASSWORD = "newmobilemailpassword";
    public static final String JDKEY_PLAYER_ID = "playerid";
    public static final String JDKEY_CHARACTER_ID = "characterId";
    public static final String JDKEY_SERVER_ID = "serverId";
    public static final String JDKEY_DATA = "data";
    /**
     * The value is the three-letter string "drc", which does not spell out the constant name;
     * search by constant, not by value, when tracing uses.
     */
    public static final String JDKEY_DEBUG_REQ_COUNTER = "drc";
    public static final String JDKEY_CMD = "cmd";
    public static final String JDKEY_GMCMD = "cmdstr";
    public static final String JDKEY_USERIP = "ip";
    public static final String JDKEY_BIGQ = "bigQuery";
    public static final String JDKEY_SVRCB = "SVRCB";
    public static final String JDKEY_PROFPHP = "profphp";
    public static final String JDKEY_REPLY = "reply";
    public static final String JDKEY_STATUS = "status";

    /**
     * These keys use snake_case ("bundle_name", "mars_version"), unlike the camelCase
     * "characterId" and "serverId" above. Each value must be kept exactly as written rather than
     * made consistent.
     */
    public static final String JDKEY_BUNDLE_NAME = "bundle_name";
    public static final String JDKEY_BUNDLE_VERSION = "bundle_version";
    public static final String JDKEY_MARS_VERSION = "mars_version";
    public static final String JDKEY_PLUGIN_TYPE = "plugin_type";
    public static final String JDKEY_SETTING_VERSION = "setting_version";
    public static final String JDKEY_OS = "os";

    // POST json string
    public static final String POSTJS = "p";
    /**
     * The constant keeps the spelling PSOTEN, and references must use that exact identifier. Its
     * value "e" is a single letter, like POSTJS's "p", so the two differ by one character only.
     */
    public static final String PSOTEN = "e";

    /**
     * "cmds" and "count" sit next to JDKEY_CMD, whose value is "cmd"; "cmds" differs from it only
     * by the trailing letter.
     */
    public static final String JDKEY_BATCH_CMD_LIST = "cmds";
    public static final String JDKEY_BATCH_CMD_COUNT = "count";

    // Protocol
    public static final int PROTOCOL_REQUEST_SETTINGS = 0;
    /**
     * Protocol ids are neither contiguous nor declared in numeric order (37 and 38 follow 44, 112
     * follows 113, 26 follows 85). Java rejects duplicate case labels, so a new id used in
     * buildRequest's switch must differ from every id already cased there, or the class will not
     * compile.
     */
    public static final int PROTOCOL_LOGIN_QUICKLOGIN = 1;
    public static final int PROTOCOL_LOGIN_ONECLICK = 2;
    public static final int PROTOCOL_LOGIN_ONECLICK_V2 = 3;
    public static final int PROTOCOL_LOGIN_PLAYERID = 4;
    public static final int PROTOCOL_LOGIN_PLATFORM = 5;
    public static final int PROTOCOL_SEND_LOGTOSERVER = 6;
    public static final int PROTOCOL_REQUEST_BINDPLATFORM = 7;
    public static final int PROTOCOL_LOGIN_PLATFORMV2 = 8;
    public static final int PROTOCOL_LOGIN_SESSION = 9;
    public static final int PROTOCOL_REQUEST_UJORDER = 10;
    public static final int PROTOCOL_REQUEST_BILLING_VERIFY = 11;
    public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 12;
    public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;
    public static final int PROTOCOL_MODIFY_PLAYERID_PASSWORD = 14;
    public static final int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15;
    public static final int PROTOCOL_NICKNAME_SET = 16;
    public static final int PROTOCOL_REQUEST_SUBSCRIPTION_VERIFY = 17;
    public static final int PROTOCOL_REQUEST_UNBINDPLATFORM = 18;
    public static final int PROTOCOL_LOGIN_EXIST_PLATFORM = 19;
    /**
     * Both user-rule ids, 39 and 40, are registered in activeIds by the constructor, and
     * buildRequest shows the "NowLoading" progress message for each.
     */
    public static final int PROTOCOL_ASK_USER_RULE_OUTER = 39;
    public static final int PROTOCOL_ASK_USER_RULE_INNER = 40;
    public static final int PROTOCOL_ONESTORE_CREATE_ORDER = 41;
    public static final int PROTOCOL_ONESTORE_VERIFY_ORDER = 42;
    public static final int PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST = 43;
    public static final int PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID = 44;
    /**
     * The two GPP ids, 37 and 38, are declared after 44 but are numerically lower. Their
     * buildRequest cases differ: 38 shows the "VerifyOrder" progress message, and 37 shows none.
     */
    public static final int PROTOCOL_GPP_CHECK_ORDER_INFO = 37;
    public static final int PROTOCOL_GPP_CLAIM_ORDER = 38;
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY = 50;
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_CONSUME = 51;
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY_PURCHASE_TOKEN = 52;
    public static final int PROTOCOL_BILLING_CLIENT_CREATE = 53;
    @Deprecated
    public static final int PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE = 56;
    /**
     * The StoreKit ids 60 to 64 form a consecutive block.
     */
    public static final int PROTOCOL_STOREKIT_VERIFY = 60;
    public static final int PROTOCOL_STOREKIT_CONSUME = 61;
    public static final int PROTOCOL_STOREKIT_PRODUCT_ID = 62;
    public static final int PROTOCOL_STOREKIT_CREATE = 63;
    public static final int PROTOCOL_STOREKIT_GET_ORDER_LIST = 64;
    public static final int PROTOCOL_GET_GOODS_LIST = 70;
    /**
     * Ids 101 to 104 cover mobile-mail account login, creation, password change and forgotten
     * password. Of these, 101, 102 and 104 are registered as active, but 103 is not.
     */
    public static final int PROTOCOL_LOGIN_MOBILEMAILACCOUNT = 101;
    public static final int PROTOCOL_REQUEST_MOBILEMAILACCOUNT = 102;
    public static final int PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 103;
    public static final int PROTOCOL_FORGOT_MOBILEMAILACCOUNT = 104;
    public static final int PROTOCOL_CREATE_BILLING_ORDER = 105;
    public static final int PROTOCOL_SYNC_PGS_DATA = 110;
    /**
     * Reset (111) builds a DeleteAccount handler and regret-reset (119) builds a RestoreAccount
     * handler. Only 119 is added to activeIds.
     */
    public static final int PROTOCOL_RESET_ACCOUNT = 111;
    public static final int PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND = 113;
    /**
     * This id is 112 but is declared after 113. The three mail-bind ids 112 to 114 map to the mail
     * package handlers, not the mail2 ones used by 80 to 82.
     */
    public static final int PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS = 112;
    public static final int PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND = 114;
    public static final int PROTOCOL_EROLABS_REQUEST_PURCHASE = 115;
    public static final int PROTOCOL_EROLABS_REQUEST_ORDER_LIST = 116;
    public static final int PROTOCOL_EROLABS_UPDATE_ECOIN = 117;
    public static final int PROTOCOL_EROLABS_CONFIRM_ORDER = 118;
    public static final int PROTOCOL_REGRET_RESET_ACCOUNT = 119;
    public static final int PROTOCOL_SET_CHARACTER = 120;
    public static final int PROTOCOL_GIFT_CODE_REDEEM = 75;
    public static final int PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST = 76;
    public static final int PROTOCOL_REQUEST_MAIL_VERIFY_STATUS = 80;
    public static final int PROTOCOL_REQUEST_SEND_MAIL_BIND = 81;
    public static final int PROTOCOL_REQUEST_DO_MAIL_BIND = 82;
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE = 83;
    public static final int PROTOCOL_REQUEST_TELEPHONE_SMS_DATA = 84;
    public static final int PROTOCOL_REQUEST_MAIL_CONTENT_DATA = 85;

    /**
     * The telephone ids 25 to 30 are declared out of order (26 before 25). Of them, only 26 and 27
     * show progress messages in buildRequest.
     */
    public static final int PROTOCOL_REQUEST_START_TELEPHONE_BIND = 26;
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25;
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_BIND = 27;
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS = 28;
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS = 29;
    public static final int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;

    // TL
    public static final int PROTOCOL_TL_CHECK_IS_ROBOT = 34;
    /**
     * The TL ids 34 to 36 are all registered in activeIds. None of their buildRequest cases shows
     * a progress message.
     */
    public static final int PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE = 35;
    public static final int PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN = 36;

    // Static Protocol
    public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

    /**
     * Status codes 0 to 7 are the small generic results. The larger codes below are grouped by
     * leading digits: 36xxx for binding, 67xxx for billing, 71xxx for password, 42xxx for reset
     * regret, 41xxx for general errors and 61xxx for gift codes.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_GET_PASSWORD_ENTITY_FAIL = 1;
    public static final int STATUS_CHECK_PASSWORD_FAIL = 2;
    public static final int STATUS_BLOCKED_TEMPORARILY = 3;
    public static final int STATUS_PARAM_ERROR = 4;
    public static final int STATUS_AUTH_FAIL = 5;
    public static final int STATUS_ACCOUNT_IS_LOCKED = 6;
    public static final int STATUS_ACCOUNT_IS_RESET = 7;

    /**
     * 190 is a standalone code, outside both the small generic range and the five-digit groups.
     */
    public static final int STATUS_FACEBOOK_NOT_AUTH = 190;

    /**
     * The binding codes run from 36001 to 36011 but are declared out of numeric order. Check the
     * value, not the position, when matching a reply status.
     */
    public static final int STATUS_NOT_BIND = 36010;                        // 該帳號與polay id並未綁定
    public static final int STATUS_ALREADY_BIND = 36003;                    // 已綁定相同SNS
    public static final int STATUS_ALREADY_BIND_OTHER = 36007;              // 無法重複綁定不同帳號
    public static final int STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS = 36011; //帳號已綁定其他PlayerId

    public static final int STATUS_UNBIND_ACCOUNT_NOT_MATCH = 36008;        // SNS 無法匹配，不可解綁

    public static final int STATUS_INPUT_BIND_PARAMS_ERROR = 36001;         // 綁定時參數 空白/格式不符
    public static final int STATUS_PARAM_BIND_COUNT_ERROR = 36002;          // 綁定時 沒有給參數
    public static final int STATUS_UNKNOWN_BIND_OPTION = 36004;            // 綁定選項未定義
    public static final int STATUS_CREATE_PLAYER_ENTITY_FAIL = 36005;       // 無法建立Player Entity
    public static final int STATUS_EXECUTE_FUNCTION_FAIL = 36006;           // 無法執行指定Function
    public static final int STATUS_UNBIND_UID_NOT_MATCH = 36009;            // 解綁SNS  玩家ID無法匹配

    /**
     * The billing codes range from 67001 to 67052 and are declared in no numeric order. For
     * example, 67006 comes first and 67001 appears much later.
     */
    public static final int STATUS_ORDER_ALREADY_EXISTS = 67006;
    public static final int STATUS_GET_ITEM_INFO_FAIL  = 67003;
    public static final int STATUS_UNKNOWN_PLATFORM  = 67004;
    public static final int STATUS_CREATE_UJ_ORDER_FAIL = 67005;
    public static final int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL = 67002;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL = 67008;
    public static final int STATUS_GET_ENTITY_FAIL = 67010;
    public static final int STATUS_PRODUCT_ID_NOT_MATCH = 67011;
    public static final int STATUS_ORDER_NOT_FOUND = 67009;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL = 67015;
    public static final int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL = 67016;
    public static final int STATUS_CHECK_SIGNATURE_FAIL = 67017;
    public static final int STATUS_ALREADY_OFFER_PRODUCT = 67018;
    public static final int STATUS_OFFER_PRODUCT_FAIL = 67014;
    public static final int STATUS_UPDATE_UJ_ORDER_FAIL = 67013;
    public static final int STATUS_UJ_ORDER_ID_IS_EMPTY = 67019;
    public static final int STATUS_LOAD_ORDER_LIST_FAIL = 67020;
    public static final int STATUS_GET_ALL_PRODUCT_ID_FAIL = 67021;
    public static final int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL = 67025;
    public static final int STATUS_BUYER_PLAYER_ID_NOT_MATCH = 67012;
    public static final int STATUS_UNKNOWN_ACTION = 67001;
    public static final int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;
    public static final int STATUS_CHARACTER_NOT_EXIST = 67023;
    public static final int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL = 67024;
    public static final int STATUS_MISS_SOME_CHARACTER_DATA = 67026;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL = 67027;
    public static final int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL = 67028;
    public static final int STATUS_SUBSCRIPTION_ALREADY_EXISTS = 67029;
    public static final int STATUS_PAY_PRODUCT_ID_IS_EMPTY = 67030;
    public static final int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND = 67031;
    public static final int STATUS_PLAYER_ID_IS_EMPTY = 67032;

    public static final int STATUS_COME_FROM_BAN_COUNTRY = 67033;
    public static final int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED = 67034;

    public static final int STATUS_INVALID_ITEM = 67035;
    public static final int STATUS_ALREADY_IN_BILLING_LIST = 67036;
    public static final int STATUS_COME_FROM_BAN_IP = 67037;
    public static final int STATUS_SERVER_FORCE_CONSUME = 67038;
    public static final int STATUS_BILLING_NOT_READY = 67039;
    public static final int STATUS_GET_ITEM_ID_FAIL = 67040;
    public static final int STATUS_CREATE_HANDLE_LOST_GOLD_EVENT = 67041;

    public static final int STATUS_LOST_BILLING_SERVICE_CONNECTION = 67046;
    public static final int STATUS_THIRD_WEB_API_ERROR_RESPONSE = 67045;
    public static final int STATUS_THIRD_WEB_API_NO_RESPONSE = 67044;
    public static final int STATUS_TP_ACCOUNT_IS_NOT_LOGIN = 67047;
    public static final int STATUS_GET_PARAMS_FOR_CHECK_ORDER_INFO = 67048;
    public static final int STATUS_CONSUME_ORDER_FAILED = 67049;
    public static final int STATUS_ORDER_IS_NOT_VERIFIED_BY_UJ_PLATFORM = 67050;
    public static final int STATUS_ORDER_CANCELED = 67051;
    public static final int STATUS_AWAITING_PAYMENT = 67052;
    /**
     * The 71xxx group, 71001 to 71004, covers password format, mismatch, empty password and
     * unknown player id.
     */
    public static final int STATUS_PASSWORD_FORMAT_INVALID = 71001;
    public static final int STATUS_PASSWORD_NOT_MATCH = 71002;
    public static final int STATUS_PASSWORD_IS_EMPTY = 71003;
    public static final int STATUS_PLAYER_ID_NOT_EXISTS = 71004;

    /**
     * The 42xxx group, 42001 to 42003, belongs to the account reset and regret flow served by
     * protocols 111 and 119.
     */
    public static final int STATUS_ACCOUNT_NOT_RESET = 42001;
    public static final int STATUS_REGRET_RESET_TIMEOUT = 42002;
    public static final int STATUS_REGRET_PLAYERID_IS_EMPTY = 42003;

    /**
     * The 41xxx group, 41001 to 41010, holds general request failures: parameters, network,
     * service, login state and request rate.
     */
    public static final int STATUS_INPUT_PARAMS_ERROR = 41001;
    public static final int STATUS_PARAM_COUNT_ERROR = 41002;
    public static final int STATUS_GET_ACCOUNT_ID_FAIL = 41003;
    public static final int STATUS_GET_PLATFORM_MGR_EXCEPTION = 41004;
    public static final int STATUS_GET_UNKNOWN_EXCEPTION = 41005;
    public static final int STATUS_GET_NETWORK_ERROR = 41006;
    public static final int STATUS_GET_NET_RESPONSE_ERROR = 41007;
    public static final int STATUS_GET_SERVICE_ERROR = 41008;
    public static final int STATUS_PLAYER_NOT_LOGIN = 41009;
    public static final int STATUS_TOO_MANY_REQUEST = 41010;

    //GiftCode
    public static final int STATUS_UNKNOWN_GIFT_CODE_TYPE = 61001;
    /**
     * The gift-code statuses run from 61001 to 61018. 61017 is declared after 61018, so the
     * constants are not in value order.
     */
    public static final int STATUS_GIFT_CODE_LOT_IS_EXISTS = 61002;
    public static final int STATUS_GIFT_CODE_IS_EXISTS = 61003;
    public static final int STATUS_GIFT_CODE_USED = 61004;
    public static final int STATUS_GIFT_CODE_CHAR_REACHED_ENTER_TIME = 61005;
    public static final int STATUS_GIFT_CODE_FORMAT_IS_NOT_CORRECT = 61006;
    public static final int STATUS_EXCHANGE_GIFT_CODE_COOL_DOWN = 61007;
    public static final int STATUS_GIFT_CODE_LOT_NOT_FOUND = 61008;
    public static final int STATUS_GIFT_CODE_NOT_FOUND = 61009;
    public static final int STATUS_GIFT_CODE_NOT_ENABLED = 61010;
    public static final int STATUS_GIFT_CODE_RECEIVED = 61011;
    public static final int STATUS_GIFT_CODE_INVALID_INPUT_PARAMS = 61012;
    public static final int STATUS_GIFT_CODE_EXPIRED = 61013;
    public static final int STATUS_GIFT_CODE_NOT_ELIGIBLE = 61014;
    public static final int STATUS_GIFT_CODE_EXCEEDED_AVAILABLE_COUNT = 61015;
    public static final int STATUS_GIFT_CODE_DUPLICATE = 61018;
    public static final int STATUS_GIFT_CODE_WRONG_SERVER = 61017;

    /**
     * The OS codes start at 1, so 0 is not a valid OS value here.
     */
    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;
    /**
     * The SNS action codes are the consecutive values 0 to 3.
     */
    public static final int SNS_LOGIN = 0;
    public static final int SNS_BIND = 1;
    public static final int SNS_UNBIND = 2;
    public static final int SNS_LOGIN_EXIST_ACCOUNT = 3;
    /**
     * CHOICE_OLD_ACCOUNT and BIND_OLD_ACCOUNT are both 0x01, CHOICE_NOW_ACCOUNT and
     * BIND_NEW_ACCOUNT are both 0x02, and NO_REPLACE and BIND_NO_REPLACE are both 0x00. A stored
     * value therefore cannot tell which family it came from; only the caller's context decides.
     */
    public static final int CHOICE_OLD_ACCOUNT = 0x01;
    public static final int CHOICE_NOW_ACCOUNT = 0x02;
    public static final int NO_REPLACE = 0x00;
    public static final int BIND_OLD_ACCOUNT = 0x01;
    public static final int BIND_NEW_ACCOUNT = 0x02;
    public static final int BIND_NO_REPLACE = 0x00;
    /**
     * -1 lies outside every protocol id and status code declared in this class, since all of those
     * are zero or greater. That makes it usable as a "no value" marker next to them.
     */
    public static final int NONE = -1;

    /**
     * The name is forwarded to the HttpRequestProcessor constructor before anything else, as Java
     * requires for super calls. Only after that is the inherited activeIds collection filled.
     */
    public MarsNetworkAgent(String name){
        super(name);

        // Nineteen ids are added in total. Every one has a case in buildRequest, so buildRequest
        // returns a non-null handler for each. When adding an id here, add a matching case so that
        // this stays true. Binding, billing and most telephone ids are deliberately not in the
        // set; of the telephone group, only 84 is.
        activeIds.add(PROTOCOL_LOGIN_QUICKLOGIN);
        activeIds.add(PROTOCOL_LOGIN_ONECLICK);
        activeIds.add(PROTOCOL_LOGIN_ONECLICK_V2);
        activeIds.add(PROTOCOL_LOGIN_PLAYERID);
        activeIds.add(PROTOCOL_LOGIN_PLATFORM);
        activeIds.add(PROTOCOL_LOGIN_PLATFORMV2);
        activeIds.add(PROTOCOL_LOGIN_EXIST_PLATFORM);
        activeIds.add(PROTOCOL_ASK_USER_RULE_OUTER);
        activeIds.add(PROTOCOL_ASK_USER_RULE_INNER);

        activeIds.add(PROTOCOL_LOGIN_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_REQUEST_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_FORGOT_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_REQUEST_SETTINGS);

        activeIds.add(PROTOCOL_TL_CHECK_IS_ROBOT);
        activeIds.add(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE);
        activeIds.add(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN);

        activeIds.add(PROTOCOL_SYNC_PGS_DATA);
        activeIds.add(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA);

        activeIds.add(PROTOCOL_REGRET_RESET_ACCOUNT);
    }

    @Override
    public NetTaskHandlerBase createRequest(int protocol, int serialNumber) {
        NetTaskHandlerBase additionalRequest = null;

        switch (protocol) {
            case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
                // The caller's serialNumber is passed straight through as the second constructor
                // argument. The first argument, 1002, is the same constant used by every handler
                // that buildRequest constructs.
                additionalRequest = new SendAddProtocolRequest(1002, serialNumber);
                break;
        }

        return additionalRequest;
    }

    @Override
    public NetTaskHandlerBase buildRequest(int protocol) {
        NetTaskHandlerBase request = null;

        switch (protocol) {
            case PROTOCOL_REQUEST_SETTINGS:
                request = new SettingsRequest(1002);
                break;
            case PROTOCOL_LOGIN_QUICKLOGIN:
                request = new HashedLogin(1002);
                // showProgress runs only immediately after construction, so request is never null
                // at this point. The displayed text comes from looking up the resource key through
                // UjTools.GetStringResource on every call.
                request.showProgress(UjTools.GetStringResource("NowLogining"));
                break;
            case PROTOCOL_LOGIN_ONECLICK:
                request = new OneClickLoginRequest(1002);
                request.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_ONECLICK_V2:
                request = new OneClickLoginHandler(1002);
                request.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLATFORM:
                request = new LoginReply(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_BINDPLATFORM:
                request = new BindPlatform(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_PLATFORMV2:
                request = new FacebookLoginRequest(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_PLAYERID:
                request = new DeviceLoginRequest(1002);
                request.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_SEND_LOGTOSERVER:
                request = new LogUploadRequest(1002);
                break;
            case PROTOCOL_MODIFY_PLAYERID_PASSWORD:
                request = new ModifyPassword(1002);
                request.showProgress(UjTools.GetStringResource("PasswordModifying"));
                break;
            case PROTOCOL_LOGIN_EXIST_PLATFORM:
                request = new GenericLoginRequest(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_UNBINDPLATFORM:
                request = new UnbindPlatform(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_ASK_USER_RULE_OUTER:
                request = new UserRuleInfoRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_ASK_USER_RULE_INNER:
                request = new AskUserRuleStatusRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_CREATE_BILLING_ORDER:
                // The package-qualified name is required because the simple name
                // CreateOrderRequest is imported from the onestore package and is used by id 41.
                // Changing the imports would change which class each case builds.
                request = new pribevan.marssdk.billing3.CreateOrderRequest(1002);
                break;
            case PROTOCOL_BILLING_CLIENT_VERIFY:
                request = new OrderVerifyRequest(1002);
                request.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_CONSUME:
                // This is billing3.PurchaseRequest, qualified because the simple name
                // PurchaseRequest is imported from gameapi and used by id 117 below.
                request = new pribevan.marssdk.billing3.PurchaseRequest(1002);
                request.showProgress(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_BILLING_CLIENT_VERIFY_PURCHASE_TOKEN:
                request = new OrderFinishRequest(1002);
                request.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_CREATE:
                request = new ItemOrderRequest(1002);
                request.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_REQUEST_UJ_ORDER_LIST:
                // This is qualified as billing3.OrderListRequest because the simple name
                // OrderListRequest refers to the onestore class built for id 43.
                request = new pribevan.marssdk.billing3.OrderListRequest(1002);
                break;
            case PROTOCOL_ONESTORE_CREATE_ORDER:
                request = new CreateOrderRequest(1002);
                request.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_ONESTORE_VERIFY_ORDER:
                request = new VerifyOrderRequest(1002);
                request.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST:
                request = new OrderListRequest(1002);
                break;
            case PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID:
                request = new ProductListRequest(1002);
                break;
            case PROTOCOL_GPP_CHECK_ORDER_INFO:
                request = new OrderStateQueryRequest(1002);
                break;
            case PROTOCOL_GPP_CLAIM_ORDER:
                request = new OrderStatusRequest(1002);
                request.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET:
                request = new WebBillingRequest(1002);
                request.showProgress(UjTools.GetStringResource("ujwebbillingCreate"));
                break;
            case PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE:
                // The deprecated pending-purchase id (56) still builds an OrderCancelRequest, and
                // it shows no progress message.
                request = new OrderCancelRequest(1002);
                break;
            case PROTOCOL_NICKNAME_SET:
                request = new SetNicknameRequest(1002);
                break;
            case PROTOCOL_GET_GOODS_LIST:
                request = new RestorePurchaseRequest(1002);
                break;
            case PROTOCOL_REQUEST_START_TELEPHONE_BIND:
                request = new StartTelephoneBindRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS:
                request = new TelephoneStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_BIND:
                request = new TelephoneBindVerifyRequest(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS:
                request = new VerifyCodeRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS:
                request = new TelephonePassRequest(1002);
                break;
            case PROTOCOL_LOGIN_MOBILEMAILACCOUNT:
                request = new MailLogin(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOBILEMAILACCOUNT:
                request = new CreateMobileMailAccount(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
                request = new ModifyMailPassword(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_FORGOT_MOBILEMAILACCOUNT:
                request = new MailForgotPassword(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
                request = new SessionKeyRequest(1002);
                break;
            case PROTOCOL_TL_CHECK_IS_ROBOT:
                request = new RobotVerify(1002);
                break;
            case PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE:
                request = new TelephoneVerifyHandler(1002);
                break;
            case PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN:
                // TelephoneVerify is not imported, so it is referenced by its full account-package
                // name.
                request = new pribevan.marssdk.account.TelephoneVerify(1002);
                break;
            case PROTOCOL_SYNC_PGS_DATA:
                request = new SyncPgsDataRequest(1002);
                break;
            case PROTOCOL_RESET_ACCOUNT:
                request = new DeleteAccount(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND:
                request = new MailVerifyRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS:
                request = new MailStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND:
                request = new MailCodeSubmitRequest(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_EROLABS_REQUEST_PURCHASE:
                request = new ItemPurchaseRequest(1002);
                request.showProgress(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_EROLABS_REQUEST_ORDER_LIST:
                // The handler class for each id is fixed by this switch, not by the constant's
                // name. To find what a protocol does, follow the class constructed in its case.
                request = new CharacterSelectRequest(1002);
                break;
            case PROTOCOL_EROLABS_CONFIRM_ORDER:
                request = new BillingInitRequest(1002);
                break;
            case PROTOCOL_EROLABS_UPDATE_ECOIN:
                request = new PurchaseRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REGRET_RESET_ACCOUNT:
                request = new RestoreAccount(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_SET_CHARACTER:
                request = new CharacterInfoReplyHandler(1002);
                break;
            case PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST:
                request = new GiftQueryRequest(1002);
                break;
            case PROTOCOL_GIFT_CODE_REDEEM:
                request = new GiftRedeemRequest(1002);
                break;
            case PROTOCOL_REQUEST_MAIL_VERIFY_STATUS:
                // This is qualified as mail2.MailStatusRequest because the simple name
                // MailStatusRequest is imported from the mail package and is built for id 112.
                request = new pribevan.marssdk.mail2.MailStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MAIL_BIND:
                request = new MailSendCodeRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MAIL_BIND:
                request = new MailVerifyCodeRequest(1002);
                request.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE:
                request = new AreaCodeListRequest(1002);
                request.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_SMS_DATA:
                request = new SmsTestDialogRequest(1002);
                // This case and the next pass a literal English message instead of a resource key,
                // so they bypass GetStringResource and show the same text whatever string
                // resources are loaded.
                request.showProgress("Waiting for MSDK server ...");
                break;
            case PROTOCOL_REQUEST_MAIL_CONTENT_DATA:
                request = new MailTestRequest(1002);
                request.showProgress("Waiting for MSDK server ...");
                break;
        }

        // Protocols without a case here (e.g. 9, 10, 11, 13, 17, 60-64) have no request
        return request;
    }
}
