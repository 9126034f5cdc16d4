package com.pribevan.mars.platform.external;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton platform registered under id 26. It forwards DMM store initialization, login, order
 * creation and order-list results to Callback.
 */
public class DmmAppStorePlatform extends BasePlatform {
	public interface MessageProcess {
		void doEventInitResult(int status, String[] msg);
		void doEvenCreateOrder(int status, String[] msg);
		void doEventRequestGold(int status, String[] msg);
		void doEventHandleLostGold(int status, String[] msg);
	}
	
	/**
	 * Send initialization response to message process.
	 * 
	 * @see 		DmmAppStorePlatform#InitDmmGameStore
	 */
	public static String DMM_APP_STORE_PLATFORM_INIT_MSG = "1";
	/**
	 * Send create order response to message process.
	 * 
	 * @see 		DmmAppStorePlatform#DoCreateUJOrder
	 */
	public static String DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG = "2";
	/**
	 * Send get order list response to message process.
	 * 
	 * @see 		DmmAppStorePlatform#RequestUJOrderList
	 */
	public static String DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST = "3";
	
	/**
	 * platform callback.
	 */
	public static MessageProcess Callback;
	
	private static DmmAppStorePlatform instance;
	private String appId="";
	private String lastPaymentId = "";
	private boolean gameStoreReady = false;
	private boolean billingReady = false;
	private String billingUniqueId;
	private String billingSessionId;
	private String billingToken;
	private boolean isAdult;
	
	public DmmAppStorePlatform(){
		super(26);
		// Each handler is found by name and must keep the exact (int, String[]) public signature.
		// A failed lookup is only logged, which leaves the map partly filled.
		this.handlers = Collections.synchronizedMap(new HashMap<>());	
		try {
			this.handlers.put(DMM_APP_STORE_PLATFORM_INIT_MSG, getClass().getMethod("MsgProcessInitResult", int.class, String[].class));
			this.handlers.put(DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG, getClass().getMethod("MsgProcessCreateOrder", int.class, String[].class));
			this.handlers.put(DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST, getClass().getMethod("MsgProcessUJOrderListCount", int.class, String[].class));
		} catch (NoSuchMethodException e) {
			UjLog.printStackTrace(e);
		}
	}
	
	/**
	 * Get platform instance
	 * 
	 * @return		DmmAppStorePlatform instance.
	 */
	public static DmmAppStorePlatform Instance()
	{
		if(instance == null){
			instance = new DmmAppStorePlatform();
		}
		
		return instance;
	}

	/**
	 * DmmAppStorePlatform will call super.Initialize, this function will be called
	 */
	@Override
	protected boolean DoInitialize (Object[] param){
		UjLog.LogInfo("DmmAppStorePlatform : do init");
		return true;
	}

	/**
	 * DmmAppStorePlatform will call super.Login, this function will be called
	 */
	@Override
	protected boolean DoLogin(Object[] param){
		// The network check runs before the parameter check. param[0] must be a String, or the
		// cast throws ClassCastException.
		if(!NetworkManager.getInstance().checkNetwork())
			return false;
		
		if(param.length < 1)
			return false;
		
		UjLog.LogInfo("DmmAppStorePlatform : do login");
		LoginMgr.Instance().RequestDispatcherSns(26, (String)param[0]);
		return true;
	}
	
	@Override
	protected void handleMessage(String key, int err_code, String[] error_msg) {
		try {
			// err_code is boxed for invoke and unboxed by the handler. An unknown key yields a
			// null handler whose NullPointerException is caught and logged.
			this.handlers.get(key).invoke(this, new Object[]{ err_code, error_msg });
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}
	
	public void MsgProcessInitResult(int err_code, String[] error_msg){
		if (Callback == null){
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEventInitResult");
			return;
		}
		
		Callback.doEventInitResult(err_code, error_msg);
	}
	
	public void MsgProcessCreateOrder(int err_code, String[] error_msg)
	{
		if (Callback == null){
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
			return;
		}
		
		// 67041 is sent to the lost-gold handler with lastPaymentId instead of the server message.
		// Every other code goes to doEvenCreateOrder.
		if (err_code == 67041) {
			Callback.doEventHandleLostGold(err_code, new String[]{ lastPaymentId });
		} else {
			Callback.doEvenCreateOrder(err_code, error_msg);
		}
	}
	
	public void MsgProcessUJOrderListCount(int err_code, String[] error_msg)
	{
		if (Callback == null){
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for DmmAppStorePlatform.Callback doEvenCreateOrder");
			return;
		}
		
		Callback.doEventRequestGold(err_code, error_msg);
	}
	
	/**
	 * Get dmm app id.
	 * 
	 * @return	dmm app id.
	 */
	public String get_dmmAppId() {
		return appId;
	}

	/**
	 * Set the DMM billing parameters.
	 * 
	 * @param token			1st dmm open id.
	 * @param openId		2nd dmm open id.
	 * @param _3rdToken		3rd dmm open id.
	 * @return				0
	 */
	public int InitDmmBilling(String token, String openId, String _3rdToken) {
		// Billing credentials can be replaced by calling this again. They must be non-null,
		// because checkBillingInfo calls equals on them.
		int statusCode = 0;
		UjLog.LogDebug("Init DmmBilling.");
		billingUniqueId = token;
		billingSessionId = openId;
		billingToken = _3rdToken;
		billingReady = true;
		return statusCode;
	}

	/**
	 * Initialize DMM application for billing setup flag.
	 * 
	 * @param dmmAppId		DMM application appid.
	 * @param isAdult		Game adult condition flag.
	 *                        <notr><tt> false: non adult</tt></notr>
	 *                        <notr><tt> true: adult</tt></notr>
	 * 
	 * @return				0
	 * @see					DmmAppStorePlatform#DMM_APP_STORE_PLATFORM_INIT_MSG
	 */
	public int InitDmmGameStore(String dmmAppId, boolean isAdult) {
		int statusCode = 0;
		
		// Only the first call stores the id and adult flag and sends the init message, which
		// carries "0". Later calls change nothing and still return 0.
		if (!gameStoreReady) {
			UjLog.LogDebug("Init DmmGameStore.");
			this.appId = dmmAppId;
			this.isAdult = isAdult;
			gameStoreReady = true;
			MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_INIT_MSG, new String[]{ String.valueOf(statusCode) });
		}
		
		return statusCode;
	}

	/**
	 * Do login.
	 * 
	 * @param dmmAppUserID		DMM user id.
	 * @return					0, or 67001 when the game store is not initialized.
	 */
	public int LoginByDmmAppStore(String dmmAppUserID){
		int statusCode = 0;
		
		if (!is_isInit()){
			statusCode = 67001;
			return statusCode;
		}
		
		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().SetRequestMode(0);
		PlatformMgr.Instance().Get(26).Login(new String[]{ dmmAppUserID });
		return statusCode;
	}

	/**
	 * Create UJ order to send sdk message or payment by web.
	 * 
	 * @param paymentId		Merchant order number.
	 * @param productId		Product id.
	 * @param quantity		Request merchant pack count.
	 * @param unitPrice		In app price for each pack.
	 * @param extraData		Extra data for the request.
	 * @return				0 on success, otherwise an error code.
	 * @see					#RequestUJOrderList
	 * @see					#DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG
	 */
	public int CreateUJOrder(String paymentId, String productId, int quantity, int unitPrice, String extraData){
		// lastPaymentId is set before validation, so a rejected order still updates the value
		// passed on a 67041 result.
		lastPaymentId = productId;
		int statusCode = DoCreateUJOrder(paymentId, productId, quantity, unitPrice, extraData);
		// When a send fails inside DoCreateUJOrder, that method already posts "1". The listener
		// then receives a second message here with 67005.
		if (statusCode != 0)
			MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG, new String[]{ String.valueOf(statusCode) });
		
		return statusCode;
	}

	/**
	 * DMM billing is initialized or not.
	 * 
	 * @return			true when billing is initialized.
	 * @see				DmmAppStorePlatform#InitDmmBilling
	 */
	public boolean is_isInitBilling() {
	    return billingReady;
	}

	/**
	 * Check dmm game store is initialized or not.
	 * 
	 * @return			true when the game store is initialized.
	 * @see				DmmAppStorePlatform#DMM_APP_STORE_PLATFORM_INIT_MSG
	 */
	public boolean is_isInit() {
		// The warning is logged on every call made before InitDmmGameStore.
		if (!gameStoreReady){
			UjLog.LogWarn("Lost dmm parameters, please set first. !!!");
		}
		
		return gameStoreReady;
	}

	/**
	 * DMM get gold.
	 * 
	 * @return		Send result, or 67026 when billing parameters are missing.
	 * @see			#DMM_APP_STORE_PLATFORM_GET_UJ_ORDER_LIST
	 */
	public int RequestUJOrderList(){
		int statusCode = 0;
		
		if (!checkBillingInfo(billingUniqueId, billingSessionId, billingToken)){
			statusCode = 67026;
			return statusCode;
		}
		UjLog.LogDebug("DmmAppStorePlatform-doRequestUJOrderList");
		
		// The SendRequest result is returned unchanged, so callers see -1 on send failure rather
		// than a 67xxx code.
		return NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{ billingUniqueId, billingSessionId, billingToken });
	}
	
	// Billing must be initialized; all three empty or all three set is accepted.
	private boolean checkBillingInfo(String uniqueId, String openId, String token) {
		// Billing must be initialized first. Three empty values are still accepted once it is.
		if(!is_isInitBilling())
			return false;
		
		if (uniqueId.equals("") && openId.equals("") && token.equals("")) {
			return true;
		}
		else if (!uniqueId.equals("") && !openId.equals("") && !token.equals("")) {
			return true;
		}
		
		UjLog.LogWarn("miss some character info");
		return false;
	}
	
	private int DoCreateUJOrder(String paymentId, String productId, int quantity, int unitPrice, String extraData) {
		int statusCode = 0;
		
		// Store readiness is checked before billing, so 67001 takes precedence over 67026.
		if (!is_isInit()) {
			statusCode = 67001;
			return statusCode;
		}

		if (!checkBillingInfo(billingUniqueId, billingSessionId, billingToken)) {
			statusCode = 67026;
			return statusCode;
		}

		UjLog.LogInfo("[DMM] request uj order id");

		try {
			JSONObject item = new JSONObject();
			item.put("id", productId);
			// Quantity and unit price are sent as strings, for example quantity 2 and unit price
			// 120 give "quantity":"2" and "unit_price":"120". isAdult stays a JSON boolean.
			item.put("quantity", String.valueOf(quantity));
			item.put("unit_price", String.valueOf(unitPrice));

			JSONObject json = new JSONObject();
			json.put("app_id", appId);
			json.put("paymentId", paymentId);
			json.put("isAdult", isAdult);
			json.put("item", item);

			// The adult flag selects the value 13 or 11 passed to SendCreateOrder. A return of -1
			// counts as failure.
			if (sendMessage(productId, (isAdult ? 13 : 11), billingUniqueId, billingSessionId, billingToken, extraData, json) == -1) {
				statusCode = 67005;
				MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG, new String[]{ "1" });
			}
		}
		catch (JSONException e) {
			statusCode = 67005;
			UjLog.printStackTrace(e);
		}
		catch (RuntimeException e) {
			statusCode = 67005;
			UjLog.printStackTrace(e);
		}
		
		return statusCode;
	}

	@Override
	protected void OnCreateUjOrder(int resultCode, String detail, String[] param) {
		UjLog.LogDebug("V_OnCreateUjOrder: " + resultCode + ", " + detail);
		// A failure message carries only the code, while success carries the code plus detail.
		// 67041 is forwarded without a toast.
		if(resultCode != 0){
            if (resultCode == 67005) {
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + resultCode + ")");
            }
            if (resultCode != 67041) {
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + resultCode);
            }
            MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG, new String[]{ String.valueOf(resultCode) });
        } else {
            MarsMain.Instance().SendMessageWithPlatformId(26, DMM_APP_STORE_PLATFORM_CREATE_ORDER_MSG, new String[]{ String.valueOf(resultCode), detail });
        }
        return;
	}
}
