/*
 * Hands operation commands from the OperationBase hooks to platform and module singletons, and
 * holds no state of its own. SendMessage returns at once when MarsDefine.SendMessages is false.
 * Otherwise it matches the message ID string, passes command and param unchanged to a single
 * handler, and drops IDs it does not know. The other two overrides do not check that flag.
 * Extension messages go by class name to ExtensionMsgDeliverer, and numeric platform IDs go to
 * PlatformMgr.BroadcastMsg.
 */
package pribevan.marssdk.message;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.extensions.ExtensionMsgDeliverer;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import pribevan.marssdk.notification.NotificationHelper;
import pribevan.marssdk.giftcode.GiftCodeManager;
import pribevan.marssdk.log.LogReporter;
import pribevan.marssdk.player.PlayerCharactor;

/**
 * 訊息路由器
 * 根據平台訊息ID將訊息分發到對應的平台/模組進行處理
 */
public class MessageRouter extends OperationBase {

	/**
	 * Nothing to initialise, because every handler is reached through its static singleton
	 * accessor on each call.
	 */
	public MessageRouter()
	{
	}
	/**
	 * 根據平台訊息ID分發操作命令訊息給對應的平台/模組處理
	 * @param msg_id 平台訊息ID
	 * @param command 操作命令
	 * @param param 參數列表
	 */
	@Override
	public void SendMessage(String msg_id, String command, String[] param){
		// 如果未啟用平台訊息發送功能則直接返回
		if(MarsDefine.SendMessages == false) return;
 
		// 根據訊息ID分發到對應的平台處理
		switch(msg_id)
		{
		// IDs are compared as exact strings, so "02" or " 2" matches no case and falls to default.
		// A null msg_id throws NullPointerException here, as Java does for any switch on a null
		// String.
		case "2":
			// Google平台訊息
			GooglePlatform.Instance().DoMessageProcess(command, param);
			break;
		case "12":
			// 擴充平台訊息
			ExtendedPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "3":
			// Userjoy平台訊息
			PribevanPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "1":
			// MARS平台訊息
			MarsPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "4":
			// Facebook平台訊息
			FacebookPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "19":
			// 社群媒體平台訊息
			SocialMediaPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "13":
			// Apple平台訊息
			ApplePlatform.Instance().DoMessageProcess(command, param);
			break;
		// This is the ID that TwitterManager passes to MarsMain.SendMessage when it reports tweet
		// results and login-verify failures.
		case "6":
			// Twitter平台訊息
			TwitterPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "7":
			// 電話驗證平台訊息
			TelephoneVerifyPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "14":
			// 信箱驗證平台訊息
			MailVerifyPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "9":
			// 手機信箱平台訊息
			MobileMailPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "11":
			// 電話登入平台訊息
			TelephoneLoginPlatform.Instance().DoMessageProcess(command, param);
			break;
		case "16":
			// MoJoy平台訊息
			MoJoyPlatform.Instance().DoMessageProcess(command, param);
			break;
		// IDs 20 to 22 go to SDK modules through their send method rather than DoMessageProcess,
		// with the same command and param.
		case "20":
			GiftCodeManager.getInstance().send(command, param);
			break;
		case "21":
			PlayerCharactor.getInstance().send(command, param);
			break;
		case "22":
			LogReporter.getInstance().send(command, param);
			break;
		case "17":
			// 通知管理器訊息
			NotificationHelper.getInstance().invokeCallback(command, param);
			break;
		// ID "0" reaches the permission manager through the same DoMessageProcess entry that the
		// platforms use.
		case "0":
			PermissionManager.Instance().DoMessageProcess(command, param);
			break;
		// Any unmatched ID is ignored without a log entry or error.
		default:
			break;
 		}
	}

	/**
	 * 將操作命令訊息發送給特定擴展插件處理
	 * @param msgClassName 擴展插件類名
	 * @param command 操作命令
	 * @param param 參數列表
	 */
	@Override
	public void SendMessageToExtensionPlugin(String msgClassName, String command, String[] param)
	{
		// Unlike SendMessage, this path does not check MarsDefine.SendMessages.
		ExtensionMsgDeliverer.Instance().DoMessageProcess(msgClassName, command, param);
	}
	
	/**
	 * 透過平台管理器廣播訊息給各平台處理。
	 * @param platformID 平台ID
	 * @param command 操作命令
	 * @param param 參數列表
	 */
	@Override
	public void SendMessageWithPlatformId(int platformID, String command, String[] param)
	{
		// This path is also not gated. The int ID and the arguments go to PlatformMgr as they are.
		PlatformMgr.Instance().BroadcastMsg(platformID, command, param);
	}
}
