/*
 * Manages voice-clip playback and the local cache of downloaded clips, as one shared instance
 * created on the first Instance() call. Players are kept in a map keyed by download key, or by the
 * file name of the recorder's temporary voice. A persisted list of cached keys decides whether
 * DownloadAndPlayFile plays a file from the external "DSS" folder or asks the network manager to
 * download it. CheckPermissionAndPlay stores the key, then runs the storage-permission dialogs on
 * the UI thread; these end in DownloadAndPlayFile or in a platform message. Stopping a playing
 * player also sends a play-complete message carrying its key.
 */
package com.pribevan.mars.DSS;

import android.Manifest;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pribevan.marssdk.voice.VoicePlayer;
import pribevan.marssdk.inner.SettingsPrefs;

/**
 * 
 * Voice player and record manager
 */
public class DSSManager
{
	private static DSSManager instance			= null;
	
	/**
	 * Player most recently started by PlayTemporaryVoice or DownloadAndPlayFile; each new play
	 * overwrites it.
	 */
	private VoicePlayer currentPlayer;
	/**
	 * Keys are download keys for downloaded clips, or the last path segment of the recorder's
	 * current voice path for the temporary clip.
	 */
	private Map<String, VoicePlayer> voicePlayers;
	private boolean permissionInProgress				= false;
	private byte[] buffer;
	private byte[] buffer2;
	/**
	 * Written by CheckPermissionAndPlay and read later by the permission callbacks, so a second
	 * call before a callback fires replaces the key that gets played.
	 */
	private String pendingDownloadKey;		// 等待權限成功後，要播放的檔案名稱
	private String sessionKey			= "";
	/**
	 * The constructor appends the package name to this value.
	 */
	private String downloadKeyPrefName	= "DownloadKeyMap";		// DownloadKey 存取的 Preference Name
	/**
	 * Ordered oldest first, because trimDownloadKeyMap always removes index 0.
	 * WriteDownloadKeyToKeyMap does not check for duplicates, and remove(Object) drops only the
	 * first match.
	 */
	private ArrayList<String> downloadKeyMap			= new ArrayList<String>();
	public String currentDownloadKey	= "";					// 当前要播放的file名称
	public static final String FolderName 				= "DSS";
	/**
	 * Once the list holds 100 or more keys, trimDownloadKeyMap removes the 10 oldest entries
	 * together with their files.
	 */
	public static final int MaxDownloadKeyMapSize		= 100;	// 下载档案过多先清除文件上传系统
	public static final int RemoveOverdueFileCount		= 10;	// 超过数量上限后的清除过期档案数量

	// 上傳 Error Code
	public static final int UPLOAD_ERROR_GET_DATA_MGR_FAIL				= 1;
	public static final int UPLOAD_ERROR_GET_DSS_PROPERTY_FAIL			= 2;
	public static final int UPLOAD_ERROR_SESSION_KEY_NOT_MATCH			= 3;
	public static final int UPLOAD_ERROR_UPLOAD_DENY					= 4;
	public static final int UPLOAD_ERROR_CREATE_ENTITY_FAIL				= 5;
	public static final int UPLOAD_ERROR_GET_ENTITY_FAIL				= 6;
	public static final int UPLOAD_ERROR_MISS_DSS_SESSION				= 7;
	public static final int UPLOAD_ERROR_MISS_PLAYER_ID					= 8;
	public static final int UPLOAD_ERROR_MOVE_FILE_FAIL					= 9;
	public static final int UPLOAD_ERROR_FILE_SIZE_LIMIT				= 10;
	public static final int UPLOAD_ERROR_COMBINE_DOWNLOAD_KEY_FAIL		= 11;
	public static final int UPLOAD_ERROR_NEED_HOST_PERMISSION			= 12;
	public static final int UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT	= 13;
	public static final int UPLOAD_ERROR_ENVIRONMENT_NOT_MATCH			= 14;

	/**
	 * 300 * 1024 = 307200 bytes.
	 */
	public static final int MaxImageSize			= 300 * 1024;
	public static final int MaxPersonalVoiceCount	= 5;  // 個人語音上傳個數限制

	/**
	 * When false, DownloadAndPlayFile first stops and releases every existing player, so only one
	 * clip plays at a time.
	 */
	private boolean enableMultiVoicePlayer = false;
	
	public void SetEnableMultiVoicePlayer(boolean enable)
	{
		enableMultiVoicePlayer = enable;
	}

	/**
	 * Restores the cached-key list from settings, or stores an empty list on first run, then trims
	 * it to the size limit.
	 */
	public DSSManager() {
		voicePlayers = new HashMap<String, VoicePlayer>();
		// Reads MarsMain's activity, so MarsMain must have its activity before the first
		// Instance() call.
		downloadKeyPrefName = downloadKeyPrefName + MarsMain.Instance().GetActivity().getPackageName();
		String DataList = SettingsPrefs.getInstance().getString("DSSDownloadKeyMap", "");
		if(DataList != null && !DataList.isEmpty()) {
			downloadKeyMap.clear();
			try {
				JSONArray jsonArray = new JSONArray(DataList);
				for(int i = 0; i < jsonArray.length(); i++) {
					downloadKeyMap.add(jsonArray.getString(i));
					UjLog.LogInfo("Check Data List => " + jsonArray.getString(i));
				}
			} catch (JSONException e) {
				// Clearing here means a corrupt stored value leaves an empty list rather than a
				// partly parsed one.
				downloadKeyMap.clear();
				UjLog.LogErr(this.getClass().getSimpleName(), e);
			}
		}
		else {
			downloadKeyMap.clear();
			// Writes "[]" so that later starts find a stored value.
			saveDownloadKeyMap();
		}
		voicePlayers.clear();
		// Shrinks a list that reached the limit in an earlier session before it is used.
		trimDownloadKeyMap();
	}

	/**
	 * Stays empty unless external storage is enabled, in which case the read and write storage
	 * permissions are requested.
	 */
	private static String[] permissions = new String[]{};

	static {
		if (MarsDefine.ENABLE_EXTERNAL_STORAGES) {
			permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
	}

	public static DSSManager Instance()
	{
		if (instance== null){
			instance= new DSSManager();
		}
		
		return instance;
	}
	
	/**
	 * The permission flow shows dialogs, so it is posted to the UI thread; the key is stored first
	 * so the callbacks can read it.
	 */
	public void CheckPermissionAndPlay(final String downloadKey)
	{
		pendingDownloadKey = downloadKey;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				GetStoragePermission();
			}
		});
	}
	
	public void SetSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String GetSessionKey()
	{
		return this.sessionKey;
	}
	
	/**
	 * Keeps its own copy of arrays up to 1024 * 1024 = 1048576 bytes; a null or larger array
	 * leaves the previous buffer unchanged.
	 */
	public void SetBuffer(byte[] buffer) {
		if(buffer != null && buffer.length <= 1024 * 1024) {
			this.buffer = new byte[buffer.length];
			System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
		}
	}
	
	public void SetBuffer2(byte[] buffer2) {
		if(buffer2 != null && buffer2.length <= 1024 * 1024) {
			this.buffer2 = new byte[buffer2.length];
			System.arraycopy(buffer2, 0, this.buffer2, 0, buffer2.length);
		}
	}
	
	/**
	 * Returns the stored array itself, so changes a caller makes show up in later calls.
	 */
	public byte[] GetBuffer()
	{
		return this.buffer;
	}
	
	public byte[] GetBuffer2()
	{
		return this.buffer2;
	}
	
	/**
	 * False when no player exists for the key or its underlying player is null; otherwise reports
	 * whether that player is playing.
	 */
	public boolean IsPlayingFile(String downloadKey) {
		if (!voicePlayers.containsKey(downloadKey)) {
			return false;
		}
		if(voicePlayers.get(downloadKey).getPlayer() == null) {
			return false;
		}
		return voicePlayers.get(downloadKey).getPlayer().isPlaying();
	}
	
	/**
	 * Example: a recorder path "/x/y/rec.amr" gives the key "rec.amr". A missing or empty map
	 * entry gets a new VoicePlayer; an existing player is rewound to 0 if it is playing, then
	 * started.
	 */
	public void PlayTemporaryVoice()
	{
		File tempVoiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(tempVoiceFile.exists()) {
			String downloadKey = VoiceRecorder.Instance().currentVoicePath.split("/")[VoiceRecorder.Instance().currentVoicePath.split("/").length - 1];
			if(!voicePlayers.containsKey(downloadKey) || voicePlayers.get(downloadKey) == null || voicePlayers.get(downloadKey).getPlayer() == null) {
				currentPlayer = new VoicePlayer();
				voicePlayers.put(downloadKey, currentPlayer);
				UjLog.LogInfo("Play by new VoicePlayer");
				currentPlayer.play(tempVoiceFile.getPath(), downloadKey);
			}
			else {
				currentPlayer = voicePlayers.get(downloadKey);
				UjLog.LogInfo("Play by exist VoicePlayer");
				if(currentPlayer.getPlayer().isPlaying()) {
					currentPlayer.getPlayer().seekTo(0);
				}
				currentPlayer.getPlayer().start();
			}
		}
	}

	/**
	 * Same stop-and-release sequence as StopPlayingFile, using the key derived from the recorder
	 * path; it does nothing if the temporary file is gone.
	 */
	public void StopTemporaryVoice(){
		File tempVoiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(tempVoiceFile.exists()) {
			try {
				String downloadKey = VoiceRecorder.Instance().currentVoicePath.split("/")[VoiceRecorder.Instance().currentVoicePath.split("/").length - 1];
				if (voicePlayers.containsKey(downloadKey)) {
					if (voicePlayers.get(downloadKey).getPlayer() != null) {
						if (voicePlayers.get(downloadKey).getPlayer().isPlaying()) {
							voicePlayers.get(downloadKey).getPlayer().stop();
							MarsMain.Instance().SendMessage("1",
									MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{downloadKey});
						}
						// Release runs even when the player is not playing. The entry is then
						// removed, so the next play builds a fresh VoicePlayer.
						voicePlayers.get(downloadKey).getPlayer().release();
					}
					voicePlayers.remove(downloadKey);
				}
			} catch (Exception e) {
				UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
			}
		}
	}

	/**
	 * False when the temporary file no longer exists, even if a player for it is still in the map.
	 */
	public boolean IsPlayingTemporaryVoice() {
		File tempVoiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(tempVoiceFile.exists()) {
			String downloadKey = VoiceRecorder.Instance().currentVoicePath.split("/")[VoiceRecorder.Instance().currentVoicePath.split("/").length - 1];
			if (!voicePlayers.containsKey(downloadKey) || voicePlayers.get(downloadKey).getPlayer() == null) {
				return false;
			}
			return voicePlayers.get(downloadKey).getPlayer().isPlaying();
		}
		else {
			return false;
		}
	}

	/**
	 * Sends VOICE_PLAY_COMPLETE only if the player was playing, then releases the player and
	 * removes it from the map. Exceptions are logged, not thrown.
	 */
	public void StopPlayingFile(String downloadKey) {
		try {
			if (voicePlayers.containsKey(downloadKey)) {
				if(voicePlayers.get(downloadKey).getPlayer() != null) {
					if(voicePlayers.get(downloadKey).getPlayer().isPlaying()) {
						voicePlayers.get(downloadKey).getPlayer().stop();
						MarsMain.Instance().SendMessage("1",
								MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{downloadKey});
					}
					voicePlayers.get(downloadKey).getPlayer().release();
				}
				voicePlayers.remove(downloadKey);
			}
		} catch(Exception e) {
			UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
		}
	}

	public void StopAllPlayingFiles() {
		try {
			UjLog.LogInfo("[DSSManager] StopPlayingFile list:" + voicePlayers.keySet());
			// Iterates over a copy of the keys because the loop removes entries from voicePlayers.
			ArrayList<String> tempKeys = new ArrayList<>(voicePlayers.keySet());
			for (String key : tempKeys) {
				if (voicePlayers.containsKey(key)) {
					if (voicePlayers.get(key).getPlayer() != null) {
						if (voicePlayers.get(key) != null && voicePlayers.get(key).getPlayer().isPlaying()) {
							voicePlayers.get(key).getPlayer().stop();

							MarsMain.Instance().SendMessage("1",
									MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
						}
						voicePlayers.get(key).getPlayer().release();
					}
					voicePlayers.remove(key);
				}
			}
		} catch(Exception e) {
			UjLog.printStackTrace(e);
		}
	}

	/**
	 * In single-player mode every existing player is stopped and released. In multi-player mode
	 * only entries whose underlying player is null are dropped.
	 */
	private void checkPlayersAlive() {
		try {
			ArrayList<String> tempKeys = new ArrayList<>(voicePlayers.keySet());
			for (String key : tempKeys) {
				if (!enableMultiVoicePlayer) {
					StopPlayingFile(key);
				} else {
					if (voicePlayers.containsKey(key)) {
						if (voicePlayers.get(key).getPlayer() == null) {
							voicePlayers.remove(key);
						}
					}
				}
			}
		} catch(Exception e) {
			UjLog.LogErr("[DSSManager] CheckProcessorAlive:" + e.getMessage());
		}
	}
	
	/**
	 * Appends the key and persists the list right away; a later DownloadAndPlayFile treats the key
	 * as cached only after this call.
	 */
	public void WriteDownloadKeyToKeyMap(String downloadKey) {
		downloadKeyMap.add(downloadKey);
		saveDownloadKeyMap();
	}
	
	/**
	 * The local file name is the key's last path segment: "voice/abc.ogg" maps to DSS/abc.ogg. A
	 * listed key whose file is missing is dropped from the list and downloaded again, and an
	 * unlisted key is always downloaded.
	 */
	public void DownloadAndPlayFile(String downloadKey)
	{
		checkPlayersAlive();
		if(downloadKeyMap.contains(downloadKey)) {
			File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir(FolderName), downloadKey.split("/")[downloadKey.split("/").length-1]);
			if(file.exists() ) {
				UjLog.LogInfo("Play from local folder");
				if(!voicePlayers.containsKey(downloadKey) || voicePlayers.get(downloadKey) == null || voicePlayers.get(downloadKey).getPlayer() == null) {
					currentPlayer = new VoicePlayer();
					voicePlayers.put(downloadKey, currentPlayer);
					UjLog.LogInfo("Play by new VoicePlayer");
					currentPlayer.play(file.getPath(), downloadKey);
				}
				else {
					currentPlayer = voicePlayers.get(downloadKey);
					UjLog.LogInfo("Play by exist VoicePlayer");
					if(currentPlayer.getPlayer().isPlaying()) {
						currentPlayer.getPlayer().seekTo(0);
					}
					currentPlayer.getPlayer().start();

				}
				// Trimming happens only after a local play, which can delete the oldest cached
				// files.
				trimDownloadKeyMap();
			}
			else {
				// Removes the stale entry before downloading, so the list never claims a file that
				// does not exist.
				downloadKeyMap.remove(downloadKey);
				saveDownloadKeyMap();
				DownloadFile(downloadKey);
			}
		}
		else {
			DownloadFile(downloadKey);
		}
	}
	
	// 下載音檔
	public void DownloadFile(String downloadKey) {
		// Hands the key to the network manager's voice download agent. This method does not add
		// the key to downloadKeyMap; only WriteDownloadKeyToKeyMap does that.
		com.pribevan.mars.net.NetworkManager.getInstance().sendRequest(
				NetworkDefine.AgentID.VoiceDownloadAgent, 1,
				new String[]{downloadKey});
	}
	

	public void UploadFile(String filePath, String fileName)
	{	
		// File path and file name are passed in that order.
		com.pribevan.mars.net.NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.VoiceUploadAgent, 1, new String[]{filePath, fileName});
	}
	
	public void RequestUploadSessionKey()
	{
		com.pribevan.mars.net.NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 30, new String[]{});
	}
	
	/**
	 * Overwrites dst in 1024-byte chunks. Nested finally blocks close both streams even when
	 * opening dst or copying fails.
	 */
	public void CopyFile(File src, File dst) throws IOException	{
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream; the "> 0" test also ends the loop on a
				// zero-length read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Rewrites the whole list as one JSON array string under "DSSDownloadKeyMap", the key the
	 * constructor reads.
	 */
	private void saveDownloadKeyMap() {
		JSONArray jsonArray = new JSONArray(downloadKeyMap);
		SettingsPrefs.getInstance().setString("DSSDownloadKeyMap", jsonArray.toString());
	}

	/**
	 * Removes the key if it is listed, and deletes the cached file either way.
	 */
	public void ClearDownloadFile(String downloadKey) {
		if(downloadKeyMap.contains(downloadKey)) {
			downloadKeyMap.remove(downloadKey);
			saveDownloadKeyMap();
		}
		File downloadFile = new File(MarsMain.Instance().GetContext().getExternalFilesDir(FolderName),
				downloadKey.split("/")[downloadKey.split("/").length-1]);
		if(downloadFile.exists()) {
			downloadFile.delete();
		}
	}

	/**
	 * Example: with 100 keys, the 10 oldest are removed, leaving 90. Each entry is dropped whether
	 * or not its file still exists, and the list is saved once at the end.
	 */
	private void trimDownloadKeyMap() {
		if(downloadKeyMap.size() >= MaxDownloadKeyMapSize) {
			int tempCount = Math.min(RemoveOverdueFileCount, downloadKeyMap.size());
			for(int i = 0; i < tempCount; i++) {
				String downloadKey = downloadKeyMap.get(0);
				File downloadFile = new File(MarsMain.Instance().GetContext().getExternalFilesDir(FolderName),
						downloadKey.split("/")[downloadKey.split("/").length - 1]);
				if (downloadFile.exists()) {
					downloadFile.delete();
					downloadKeyMap.remove(0);
				}
				else {
					downloadKeyMap.remove(0);
				}
			}
			saveDownloadKeyMap();
		}
	}

	/**
	 * Accepts 1 through 5 inclusive; 0, negative values and 6 or more return false.
	 */
	public boolean CheckUploadVoicePersonalKey(int personalKey) {
		if(personalKey > 0 && personalKey <= MaxPersonalVoiceCount) {
			return true;
		}
		return false;
	}

	// 取得音檔儲存權限
	public void GetStoragePermission() {
		// OnConfirm plays the pending key. OnCancel shows a confirm-only dialog whose click sends
		// USER_CANCEL_VOICE_PERMISSION. OnDenied offers the system permission settings on the
		// positive button; any other button sends VOICE_PERMISSION_DENY.
		PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {

			public void OnConfirm(String[] permissions1) {
				UjLog.LogInfo("permission request OnConfirm");
				DownloadAndPlayFile(pendingDownloadKey);
			}
			
			public void OnCancel(String[] permissions1) {
				UjLog.LogInfo("permission request OnCancel");
				permissionInProgress = false;
				UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
					@Override
					public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
					}
				};
				String tempStr = UjTools.GetStringResource("VoicePlayNeedPermission");
				UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(tempStr, event).show();
			}

			@Override
			public void OnDenied(String[] permissions1) {
				UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
					@Override
					public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
						if(buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
							PermissionManager.Instance().OpenPermissionSetting();
						}
						else {
							MarsMain.Instance().SendMessage("1",
									MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
						}
					}
				};
				String tempStr = UjTools.GetStringResource("VoicePlayPermissionGet");
				UjMaterialAlertDialog.getInstance().createPermissionDialog(tempStr, event).show();
			}
		};
		
		// When permissions are missing, an explanation dialog comes first. Its positive button
		// starts the real request; any other button shows the cancel notice. When permissions are
		// already granted, the pending key plays at once.
		if(!PermissionManager.Instance().CheckPermissions(permissions)) {
			UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
				@Override
				public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
					if(buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
						PermissionManager.Instance().RequestPermissions(permissions, callbacks, true);
					}
					else {
						UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
							@Override
							public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
								MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
							}
						};
						String tempStr = UjTools.GetStringResource("VoicePlayNeedPermission");
						UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(tempStr, event).show();
					}
				}
			};
			String tempStr = UjTools.GetStringResource("VoicePlayPermissionSetting");
			UjMaterialAlertDialog.getInstance().createPermissionDialog(tempStr, event).show();
		}
		else {
			DownloadAndPlayFile(pendingDownloadKey);
		}
	}

	// 玩家 ID 第四碼與連線環境（test 與否）是否相符
	public boolean CheckEnvironmentSettingMatch() {
		// The check applies only when the configured service URL contains the given substring; any
		// other URL always passes.
		if(!pribevan.marssdk.storage.ConfigData.getInstance().getServiceUrl().contains("vendor.example")) {
			return true;
		}
		String playerID = LoginMgr.Instance().GetPlayerID();
		// Takes the character at index 3, so a player ID shorter than 4 characters throws
		// StringIndexOutOfBoundsException. Example: "abc0…" with a URL containing "test" returns
		// false, and "abc1…" without "test" also returns false. Any other digit passes.
		String digit4 = playerID.substring(3,4);
		if(digit4.equals("0") && LoginMgr.Instance().GetServiceURL().contains("test")) {
			return false;
		}
		if(digit4.equals("1") && !LoginMgr.Instance().GetServiceURL().contains("test")) {
			return false;
		}
		return true;
	}

}
