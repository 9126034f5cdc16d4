/*
 * Fetches client settings for a session, registers the game server URL from the reply, and tells
 * the game the settings are loaded. When the call was made for SDK init, it also reports init
 * completion or failure. The mode taken from args[1] links prepareRequest with the response and
 * failure handlers.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.rest.BaseReplyHandler;

/**
 * 取得settings数据信息
 */
public class SettingsRequest extends BaseReplyHandler {
    /**
     * Remains null when fewer than two args are given, so only the reply's isInit can then mark
     * completion.
     */
    String mode;

    /**
     * Command 11 is sent and 12 is stored as the pending reply code.
     */
    public SettingsRequest(int conversationId) { super(conversationId);  noReplyCode = 11; pendingReplyCode = noReplyCode + 1; }

    @Override
    public void handleResponse() {
        // The game service's URL from the settings: the game agent (nickname and bind lookups)
        // is registered with it.
        if (pendingReply.has("gameServerURL")) {
            // An agent is registered only when the key is present, so a reply without it leaves
            // any earlier registration alone.
            NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.GameAgent, pendingReply.optString("gameServerURL"));
        }

        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE,
                new String[] {  });

        try {

            // The mode check comes first and short-circuits, so a missing isInit throws (and is
            // only logged) only outside InitSDK mode; in that case the settings-complete message
            // has already gone out.
            if (Objects.equals(mode, "InitSDK") || pendingReply.getString("isInit").equals("1")) {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED,
                        new String[] {  });
            }

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String prepareRequest() {
        // The status flag is set before the args are read, so it stays set even if args[0] is
        // missing.
        MarsDefine.CLIENT_SETTING_STATUS = 1;
        // args[0] is required; an empty args array throws an ArrayIndexOutOfBoundsException here.
        String sessionId = this.args[0];

        if (this.args.length >= 2) {
            mode = this.args[1];
        }

        JSONObject data = new JSONObject();


        try {

            data.put("cmd", this.noReplyCode);
            data.put("session", sessionId );
            data.put("language_code", UjTools.GetSDKLanguage());

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return buildTransmitData(data);
    }


    @Override
    public void onError(String msg) {
        // Only InitSDK calls report failure: onError sends -100, while onBadResponse sends the
        // response code. The mode comes from the args, since a connection that fails never
        // reaches prepareRequest.
        if (Objects.equals(getArg(1, mode), "InitSDK")) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED,
                    new String[] { "-100" });
        }
    }

    @Override
    public void onBadResponse(String status, int code) {
        // Unlike onError, this reads only the field set in prepareRequest, which has run once a
        // response arrives.
        if (Objects.equals(mode, "InitSDK")) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED,
                    new String[] { Integer.toString( code ) });
        }
    }
}
