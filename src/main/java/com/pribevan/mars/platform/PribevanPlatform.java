package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pribevan.marssdk.ui.AccountDialogHost;

/**
 * Singleton platform registered under id 10. It routes server messages to Callback by key and
 * forwards account-panel and web-center calls.
 */
public class PribevanPlatform extends BasePlatform {	
	public interface MessageProcess{
		void doUJEventRequestGold(String[] content);
		void doUJEventUJOrderListCount(String[] content);
	}
	
	/**
	 * With SOURCE retention the annotation is discarded at compile time. It only documents which
	 * of these string values an orderType parameter expects, and nothing is checked at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface UJWebRedirectNo {
		// Announcement List
		String News = "2";
		// Payment Center
		String WebBilling = "3";
		// Customer service
		String CustomService = "5";
		String FAQ = "8";
	}
	
	/**
	 * Parameter automatically open the default browser flag.
	 * 
	 * @see		#DoPurchase
	 * @see		#DoPurchaseWithPaymentChannel
	 * @see		#DoPurchaseWithCountryCode
	 * @see		#StartUJWeb
	 * @see		#StartUJWebWithCountryCode
	 * @see		#StartUJWebExtend
	 */
	public static final int OptionAutoOpenURL = 0;
	/**
	 * Parameter pass back URL.
	 * 
	 * @see		#DoPurchase
	 * @see		#DoPurchaseWithPaymentChannel
	 * @see		#DoPurchaseWithCountryCode
	 * @see		#StartUJWeb
	 * @see		#StartUJWebWithCountryCode
	 * @see		#StartUJWebExtend
	 */
	public static final int OptionPassURL = 1;
	/**
	 * Send order list response message success.
	 * 
	 * @see		#RequestUJOrderList
	 */
	public static final int STATUS_PRIBEVAN_PLATFORM_SUCCESS = 0;
	/**
	 * Send order list response message fail, parameters lack error.
	 * 
	 * @see		#RequestUJOrderList
	 */
	public static final int STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA = 1;
	/**
	 *  Send order list response message fail, send fail error.
	 *  
	 *  @see	#RequestUJOrderList
	 */
	public static final int STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR = 2;
	/**
	 *  This type for send uj order list msg.
	 *  
	 *  @see	#RequestUJOrderList
	 */
	public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST = "1";	
	
	/**
	 * platform callback.
	 */
	public static MessageProcess Callback;
	
	private static PribevanPlatform instance;
	private Map<String, Method> orderMethods;

	/**
	 * Get platform instance
	 * 
	 * @return		PribevanPlatform instance.
	 */
	public static PribevanPlatform Instance(){
		// The first call creates the instance, and every later call returns that same object.
		if(instance == null){
			instance = new PribevanPlatform();
		}
		
		return instance;
	}
	
	public PribevanPlatform(){
		// The id passed to the base class identifies this platform and must stay 10 for its
		// messages to reach it.
		super(10);
		
		this.orderMethods = Collections.synchronizedMap(new HashMap<String, Method>());

		try {
			// The handler is looked up by name through reflection, so renaming
			// MsgProcessUJOrderListCount or changing its signature breaks routing without a
			// compile error. getMethod only finds public methods. If the lookup fails, the
			// exception is just logged and the map stays empty for this key.
			this.orderMethods.put(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}

	/**
	 * PribevanPlatform will call super.Initialize, this function will be called
	 */
	@Override
	protected boolean DoInitialize(Object[] objects) {
		UjLog.LogInfo("PribevanPlatform : do init");
		return true;
	}
	
	/**
	 * PribevanPlatform will call super.Login, this function will be called
	 */
	@Override
	protected boolean DoLogin(Object[] objects) {
		UjLog.LogInfo("PribevanPlatform : do login");
		return true;
	}

	public void DoMessageProcess(String key, String[] data){
		try {
			// An unregistered key makes get return null, so invoke throws a NullPointerException.
			// That exception, like any thrown by the handler, is caught and only logged. The
			// handler runs on the singleton, not necessarily on this object.
			this.orderMethods.get(key).invoke(Instance(), new Object[]{ data });
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}

	/**
	 * Calls doUJEventUJOrderListCount, and doUJEventRequestGold when the uj order list has data.
	 * 
	 * @param content			[0] Uj order list count.
	 */
	public void MsgProcessUJOrderListCount(String[] content) {
		// Without a Callback both events are dropped.
		if (Callback == null)	{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doEventRequestGold");
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doUJEventUJOrderListCount");
			return;
		}
		
		// The count event always fires first. The gold request follows only for a positive count:
		// "0" triggers just the count event, "3" triggers both. A non-numeric content[0] throws
		// NumberFormatException, which DoMessageProcess catches and logs.
		Callback.doUJEventUJOrderListCount(content);
		if (Integer.parseInt(content[0]) > 0)
			Callback.doUJEventRequestGold(content);
	}
	
	/**
	 * Close all dialog panel.
	 */
	public static void CloseAllPanell(){
		AccountDialogHost.getInstance().postFrameMessage(0, null);
	}
	
	/**
	 * Open the find back password page.
	 */
	public static void OpenForgotWebview(){
		AccountDialogHost.getInstance().pushFrame(104);
	}
	
	/**
	 * Open the user joy dev login panel. (for developer use only)
	 */
	public static void OpenDevLoginPanel(){
		AccountDialogHost.getInstance().pushFrame(108);
	}
	
	/**
	 * Open the create pribevan account panel.
	 */
	public static void OpenCreateUJAccountPanel(){
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogHost.getInstance().pushFrame(101);
	}
	
	/**
	 * Open the pribevan account login panel.
	 */
	public static void OpenLoginUJAccountPanel(){
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogHost.getInstance().pushFrame(102);
	}
	
	/**
	 * Open the modify password panel.
	 */
	public static void OpenModifyUJPasswordPanel(){
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogHost.getInstance().pushFrame(105);
	}
	
	/**
	 * Open the first login panel.
	 */
	public static void OpenFirstLoginPanel(){
		LoginMgr.Instance().SetIsUJLoginUI(true);
		AccountDialogHost.getInstance().pushFrame(109);
	}
	
	/**
	 * Open the get back login UI.
	 */
	public static void OpenGetBackPanel(){
		AccountDialogHost.getInstance().pushFrame(1);
	}
	
	/**
	 * Send request for get order list data from pribevan server, and callback will be called when waiting data.
	 * 
	 * @param gameCode		Uj app id.
	 * @param uid			Uj account uid.
	 * @param cToken		Uj account token.
	 * @return				STATUS_PRIBEVAN_PLATFORM_SUCCESS, STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA or STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR.
	 */
	public static int RequestUJOrderList(String gameCode, String uid, String cToken){
		// Validation runs before any logging or sending, so a partial set of credentials never
		// reaches the network.
		if (!checkCharacterInfo(gameCode, uid, cToken))
			return STATUS_PRIBEVAN_PLATFORM_MISS_SOME_CHARACTER_DATA;
		
		UjLog.LogDebug("RequestUJOrderList");
		// A return of -1 from SendRequest is the only value treated as a send failure.
		if (NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{ gameCode, uid, cToken }) == -1)
			return STATUS_PRIBEVAN_PLATFORM_SEND_REQUEST_ERROR;
		
		return STATUS_PRIBEVAN_PLATFORM_SUCCESS;
	}
	
	// All three empty or all three set is accepted.
	private static boolean checkCharacterInfo(String pribevanGameId, String pribeVanAccountUid, String pribeVanGCToken){
		// Arguments must be non-null because equals is called on each one. Mixed input such as an
		// empty uid with a set token is rejected.
		if (pribevanGameId.equals("") && pribeVanAccountUid.equals("") && pribeVanGCToken.equals("")) {
			return true;
		}
		else if (!pribevanGameId.equals("") && !pribeVanAccountUid.equals("") && !pribeVanGCToken.equals("")) {
			return true;
		}
		
		UjLog.LogWarn("miss some character info");
		return false;
	}
	
	/**
	 * Call the Pribevan web center.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param orderType		Order type, see PribevanPlatform.UJWebRedirectNo
	 * @param callback		Callback for web agent result.
	 */
	public static void StartUJWeb(String appId, String uid, @UJWebRedirectNo String orderType, String callback) {
		// langTag and token are passed as empty strings, so sendWebRequest substitutes the SDK
		// language.
		StartUJWeb(appId, uid, orderType, "", "", callback);
	}
	
	/**
	 * Call the Pribevan web center.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param orderType		Order type, see PribevanPlatform.UJWebRedirectNo
	 * @param langTag		Setting language see Locale.toLanguageTag().
	 * @param token			Uj account token.
	 */
	public static void StartUJWeb(String appId, String uid, @UJWebRedirectNo String orderType, String langTag, String token){
		StartUJWeb(appId, uid, orderType, langTag, token, "");
	}
	
	/** 
	 * Call the Pribevan web center.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param orderType		Order type, see PribevanPlatform.UJWebRedirectNo
	 * @param langTag		Setting language see Locale.toLanguageTag().
	 * @param token			Uj account token.
	 * @param callback		Callback for web agent result.
	 */
	public static void StartUJWeb(String appId, String uid, @UJWebRedirectNo String orderType, String langTag, String token, String callback){
		// Passback option "0" matches OptionAutoOpenURL. Server key, price, country code and role
		// id are sent empty.
		sendWebRequest(appId, uid, langTag, token, orderType, callback, "0", "", "", "", "");
	}
	
	/** 
	 * Call the Pribevan web center.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param orderType		Order type, see PribevanPlatform.UJWebRedirectNo
	 * @param langTag		Setting language see Locale.toLanguageTag().
	 * @param token			Uj account token.
	 * @param callback		Callback for web agent result.
	 * @param isPassback	OptionAutoOpenURL or OptionPassURL.
	 * @param countryCode	Uj account country code.
	 */
	public static void StartUJWebExtend(String appId, String uid, @UJWebRedirectNo String orderType, String langTag, String token, String callback, int isPassback, String countryCode){
		// The int option is sent as text, for example OptionPassURL becomes "1".
		sendWebRequest(appId, uid, langTag, token, orderType, callback, "" + isPassback, "", "", countryCode, "");
	}
	
	/** 
	 * Call the Pribevan web center.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param orderType		Order type, see PribevanPlatform.UJWebRedirectNo
	 * @param langTag		Setting language see Locale.toLanguageTag().
	 * @param token			Uj account token.
	 * @param callback		Callback for web agent result.
	 * @param countryCode	Uj account country code.
	 */
	public static void StartUJWebWithCountryCode(String appId, String uid, @UJWebRedirectNo String orderType, String langTag, String token, String callback, String countryCode){
		sendWebRequest(appId, uid, langTag, token, orderType, callback, "0", "", "", countryCode, "");
	}
	
	/** 
	 * Call the web billing page to payment.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param langTag		Setting language see Locale.toLanguageTag().
	 * @param token			Uj account token.
	 */
	public static void StartWebBilling(String appId, String uid, String langTag, String token){
		// Redirect number "3" is the same value as UJWebRedirectNo.WebBilling.
		sendWebRequest(appId, uid, langTag, token, "3", "", "0", "", "", "", "");
	}

	/**
	 * Call user joy payment web page for purchase.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param token			Uj account token.
	 * @param serverKey		Merchant key.
	 * @param price			Purchase price.
	 */
	public static void DoPurchase(String appId, String uid, String token, String serverKey, String price){
		sendWebRequest(token, appId, "", "", "3", uid, "" + 0, serverKey, price, "", "");
	}
	
	/**
	 * Call user joy payment web page for purchase.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param token			Uj account token.
	 * @param serverKey		Merchant key.
	 * @param price			Purchase price.
	 * @param countryCode	Uj account country code.
	 */
	public static void DoPurchaseWithCountryCode(String appId, String uid, String token, String serverKey, String price, String countryCode){
		sendWebRequest(token, appId, "", "", "3", uid, "" + 0, serverKey, price, countryCode, "");
	}
	
	/**
	 * Call user joy payment web page for purchase.
	 * 
	 * @param appId			Uj app id.
	 * @param uid			Uj account uid.
	 * @param token			Uj account token.
	 * @param serverKey		Merchant key.
	 * @param price			Purchase price.
	 * @param paymentChannel	Setting payment channel id for purchase.
	 * @param countryCode	Uj account country code.
	 * @param roleId		Uj role id.
	 */
	public static void DoPurchaseWithPaymentChannel(String appId, String uid, String token, String serverKey, String price, int paymentChannel, String countryCode, String roleId){
		sendWebRequest(token, appId, "", "", "3", uid, "" + paymentChannel, serverKey, price, countryCode, roleId);
	}
	
	// An empty language tag falls back to the SDK language.
	private static int sendWebRequest(String appId, String uid, String langTag, String token, String redirectNo, String callback, String passbackOption, String serverKey, String price, String countryCode, String roleId) {
		// The server reads these entries by position, so their order must not change. The device
		// entry joins brand and model with an underscore, for example brand "google" and model
		// "Pixel 7" give "google_Pixel 7".
		String[] extraArgv = new String[] {
				appId, 
				Build.BRAND + "_" + Build.MODEL, 
				uid, 
				(langTag.equals("") ? UjTools.LanguageToLocale(UjTools.GetSDKLanguage()).toLanguageTag() : langTag), 
				token,
				redirectNo, 
				callback,
				passbackOption, 
				serverKey,
				price,
				countryCode,						// country code
				roleId,								// uj role id
		};
		
		// Request id 15 carries every web-center and purchase call. The result is returned here,
		// but all shown callers ignore it.
		return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 15, extraArgv);
	}
}
