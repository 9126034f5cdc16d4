/*
 * Records microphone audio to an .m4a file in the app's external files directory, then uploads it
 * through DSSManager or posts a completion message to the platform. The shared instance from
 * Instance() starts a timer in its constructor. That timer's task counts 100 ms ticks under the
 * same lock the start, stop and cancel methods hold, and ends a timed recording itself. Settings
 * setters run before a start, and they are ignored while recording. CheckPermissionAndRecordStart
 * moves to the UI thread, runs the permission dialogs, then calls RecordStart_SyncLock.
 * RecordStop_SyncLock, RecordCancel_SyncLock or the ticker then ends the recording through
 * finishRecording.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest.permission;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder
{
    /**
     * Period of the ticker, so 10 ticks make one second; RecordStart_SyncLock relies on this when
     * it converts a timeout in seconds into tickLimit.
     */
    public static final long TICK_PERIOD_MS = 100L;
    public static final long TICK_DELAY_MS = 33L;

    public static final int PERSONAL_VOICE_MODE = 1;
    public static final int MESSAGE_VOICE_MODE = 2;

    static private VoiceRecorder instance = null;
    /**
     * With MarsDefine.ENABLE_EXTERNAL_STORAGES set, storage read/write is requested together with
     * RECORD_AUDIO; otherwise only RECORD_AUDIO is checked and requested.
     */
    static private String[] recordPermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ?
            new String[] { permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO } : new String[] {permission.RECORD_AUDIO};

    /**
     * Full path of the most recent recording, built as voiceDirectory + "/" + voiceFileName; empty
     * until the first start, and read by DeleteAudioData and UploadTemporaryVoice.
     */
    public String currentVoicePath;

    private String voiceDirectory;
    private String voiceFileName;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    /**
     * Tick count at which the ticker ends the recording; -1 means the ticker does nothing.
     */
    private int tickLimit;
    private int elapsedTicks;
    private boolean externalStorageAvailable;
    private int recordDurationSeconds;
    private int recordMode;
    private boolean autoUpload;
    private String personalVoiceName;
    private String personalVoiceTag;
    private int voiceType;
    /**
     * Held by RecordStart_SyncLock, RecordStop_SyncLock, RecordCancel_SyncLock and the tick task,
     * so a tick can't end a recording while a start or stop is half done.
     */
    private final Object lock;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards; each
     * construction also starts its own ticker.
     */
    public static VoiceRecorder Instance()
    {
        if(instance == null)
        {
            instance = new VoiceRecorder();
        }

        return instance;
    }

    public VoiceRecorder()
    {
        currentVoicePath = "";
        voiceDirectory = "";
        voiceFileName = "";
        mediaRecorder = null;
        recording = false;
        // With these starting values the first tick moves elapsedTicks from -1 to 0, and later
        // ticks call finishRecording, which returns at once while nothing is recording.
        tickLimit = 0;
        elapsedTicks = -1;
        externalStorageAvailable = false;
        recordDurationSeconds = 0;
        recordMode = MESSAGE_VOICE_MODE;
        autoUpload = true;
        personalVoiceName = "";
        personalVoiceTag = "";
        voiceType = 0;
        lock = new Object();

        // Records whether external storage is mounted at construction time only; a later mount or
        // unmount doesn't change the flag.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            UjLog.LogInfo("External storage get.");
            externalStorageAvailable = true;
        }

        startTicker();
    }

    // 停止錄音，依設定上傳至DSS
    public void RecordStop_SyncLock()
    {
        // Holding the lock keeps a stop from interleaving with a tick that reaches the limit;
        // finishRecording returns early if the tick already ended the recording.
        synchronized(lock)
        {
            finishRecording(true);
        }
    }

    /**
     * Ends the recording without upload or message; finishRecording(false) shows the cancel toast
     * and deletes the file.
     */
    public void RecordCancel_SyncLock()
    {
        synchronized(lock)
        {
            finishRecording(false);
        }
    }

    /**
     * Ignored while recording, so the file name of a running recording can't change; these values
     * are read when RecordStart_SyncLock builds the name.
     */
    public void SetPersonalVoiceInfo(String name, String tag, int type)
    {
        if(recording == true)
            return;

        personalVoiceName = name;
        personalVoiceTag = tag;
        voiceType = type;
    }

    /**
     * Uploads the last recording only if its file is still on disk, for a recording kept when
     * autoUpload was off.
     */
    public void UploadTemporaryVoice()
    {
        if(new File(currentVoicePath).exists() == true)
        {
            DSSManager.Instance().UploadFile(voiceDirectory, voiceFileName);
        }
    }

    /**
     * When false, a normal stop sends MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE instead of
     * uploading.
     */
    public void SetAutoUpload(boolean isAutoUpload)
    {
        if(recording == true)
            return;

        autoUpload = isAutoUpload;
    }

    public void SetRecordMode(int recMode)
    {
        if(recording == true)
            return;

        recordMode = recMode;
    }

    public void GiveUpTemporaryVoice()
    {
        DeleteAudioData();
    }

    /**
     * Deletes whatever file currentVoicePath names; the result of delete() is ignored, so a
     * missing file is silently skipped.
     */
    public void DeleteAudioData()
    {
        File file = new File(currentVoicePath);
        file.delete();
    }

    public void CheckPermissionAndRecordStart(int timeout)
    {
        // Stored in a field because the permission callbacks run later and start the recording
        // with this value.
        recordDurationSeconds = timeout;

        // The permission dialogs must be shown from the UI thread, so the check is posted there
        // instead of run on the caller's thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                GetRecordAudioPermission();
            }
        });
    }

    /**
     * If permissions are missing, an explanation dialog is shown first; its positive button makes
     * the system request with these callbacks, and any other button shows a confirm-only notice
     * that sends the cancel message to the platform.
     */
    public void GetRecordAudioPermission()
    {
        PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks()
        {
            @Override
            public void OnConfirm(String[] permissions)
            {
                UjLog.LogInfo("GetRecordAudioPermission OnConfirm");
                RecordStart_SyncLock(recordDurationSeconds);
            }

            @Override
            public void OnCancel(String[] permissions)
            {
                UjLog.LogInfo("GetRecordAudioPermission OnCancel");
                GetRecordAudioPermission();
            }

            @Override
            public void OnDenied(String[] permissions)
            {
                UjLog.LogInfo("GetRecordAudioPermission OnDenied");

                UjMaterialAlertDialog.AlertDialogEvent Popevent = new UjMaterialAlertDialog.AlertDialogEvent()
                {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                    {
                        if (btnType == UjMaterialAlertDialog.ButtonType.Positive)
                        {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }
                        else
                        {
                            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent()
                            {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                                {
                                    if (btnType == UjMaterialAlertDialog.ButtonType.Positive)
                                    {
                                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
                                    }
                                }
                            };
                            String str = UjTools.GetStringResource("VoiceNeedPermission");

                            UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(str, event).show();
                        }
                    }
                };
                String permissionError = UjTools.GetStringResource("PermissionError");
                String voicePermissionGet = UjTools.GetStringResource("VoicePermissionGet");
                String gotoPermissionSettingButton = UjTools.GetStringResource("gotoPermissionSettingButton");
                String cancelButton = UjTools.GetStringResource("UjAlertDialogCancel");
                UjMaterialAlertDialog.getInstance().createAlert(permissionError, voicePermissionGet, Popevent).setPositiveButton(gotoPermissionSettingButton).setNeutralButton(cancelButton).show();
            }
        };

        if(PermissionManager.Instance().CheckPermissions(recordPermissions) == false)
        {
            //缺少權限時先引導使用者
            UjMaterialAlertDialog.AlertDialogEvent Popevent = new UjMaterialAlertDialog.AlertDialogEvent()
            {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                {
                    if (btnType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        PermissionManager.Instance().RequestPermissions(recordPermissions, callbacks, true);
                    }
                    else
                    {
                        UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent()
                        {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                            {
                                if (btnType == UjMaterialAlertDialog.ButtonType.Positive)
                                {
                                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                                }
                            }
                        };
                        String str = UjTools.GetStringResource("VoiceNeedPermission");

                        UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(str, event).show();
                    }
                }
            };
            String str = UjTools.GetStringResource("VoicePermissionSetting");
            UjMaterialAlertDialog.getInstance().createPermissionDialog(str, Popevent).show();
        }
        else
        {
            RecordStart_SyncLock(recordDurationSeconds);
        }
    }

    /**
     * timeout is in seconds; 0 or less records with no limit, until a stop or cancel call.
     */
    public void RecordStart_SyncLock(int timeout)
    {
        synchronized(lock)
        {
            if(recording == true)
                return;

            UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));

            voiceDirectory = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();

            // Names start with the mode number. For example, personal mode with voiceType 3,
            // player "P1", name "n" and tag "t" gives "1_3_P1_n_t_<millis>.m4a"; message mode
            // gives "2_P1_<millis>.m4a". Any other mode returns here with nothing recorded.
            switch (recordMode)
            {
                // 個人語音
                case PERSONAL_VOICE_MODE:
                    String player_info = LoginMgr.Instance().GetPlayerID();
                    // Name and tag are appended only when both are non-null and non-empty;
                    // otherwise just the player ID is used.
                    if (personalVoiceName != null && personalVoiceName.equals("") == false
                            && personalVoiceTag != null && personalVoiceTag.equals("") == false)
                    {
                        player_info += "_" + personalVoiceName + "_" + personalVoiceTag;
                    }
                    voiceFileName = recordMode + "_" + voiceType + "_" + player_info + "_" +  System.currentTimeMillis() + ".m4a";
                    break;

                // 其他語音
                case MESSAGE_VOICE_MODE:
                    voiceFileName = recordMode + "_" + LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
                    break;

                default:
                    return;
            }

            currentVoicePath = voiceDirectory + "/" + voiceFileName;

            UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
            UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));

            // A recorder is only built when none exists. Otherwise nothing starts and recording
            // stays false.
            if (mediaRecorder == null)
            {
                // Set before the recorder is built, so a second start call returns at the
                // recording check while this recording runs.
                recording = true;
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
                mediaRecorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));

                if (timeout > 0)
                {
                    // Example: timeout 5 gives 50 + 5 + 10 = 65 ticks, about 6.5 s, while the
                    // recorder's own limit is 5000 ms. So the ticker calls finishRecording only
                    // after the recorder's limit has passed.
                    tickLimit = ((timeout * 10) + 5) + 10;
                    elapsedTicks = 0;
                    mediaRecorder.setMaxDuration(timeout * 1000);
                }
                else
                {
                    // tickLimit -1 keeps the ticker idle, and no max duration is set, so only a
                    // stop or cancel call ends this recording.
                    tickLimit = -1;
                    elapsedTicks = 0;
                }

                mediaRecorder.setOutputFile(currentVoicePath);

                try
                {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                }
                catch (IllegalStateException e)
                {
                    // On a failed prepare or start, state is reset and the recorder released so
                    // the next start can try again; no toast or message is sent.
                    UjLog.printStackTrace(e);
                    recording = false;
                    tickLimit = -1;
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                catch (IOException e)
                {
                    UjLog.printStackTrace(e);
                    recording = false;
                    tickLimit = -1;
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
    }

    /**
     * Reads the music stream, which is the stream SetVolume and AdjustVolumeShowUI also act on.
     */
    public int GetVolume()
    {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        UjLog.LogInfo("GetVolume = " + volume);

        return volume;
    }

    public int GetMAXVolume()
    {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        UjLog.LogInfo("GetMAXVolume = " + max_volume);

        return max_volume;
    }

    public void SetVolume(int volume)
    {
        // Clamped to 0..the stream's own maximum.
        volume = volume < 0 ? 0 : volume;
        // Example: with a stream maximum of 15, a request of 20 sets 15 and a request of -3 sets
        // 0.
        volume = Math.min(volume, GetMAXVolume());

        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Sets the music stream to its current level with FLAG_SHOW_UI, so the system volume panel
     * appears without changing the volume.
     */
    public void AdjustVolumeShowUI()
    {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        UjLog.LogInfo("AdjustVolumeShowUI, Volume : " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volume = volume < 0 ? 0 : volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    private void startTicker()
    {
        // A daemon timer, so it doesn't keep the process alive; the first tick runs after 33 ms,
        // then one every 100 ms.
        Timer timer = new Timer(true);
        RecordTickTask timerTask = new RecordTickTask();
        timer.schedule(timerTask, TICK_DELAY_MS, TICK_PERIOD_MS);
    }

    /**
     * Callers hold lock. notify true uploads the file or sends the completion message, depending
     * on autoUpload; false shows the cancel toast and deletes the file. A second call returns at
     * once because recording is already false.
     */
    private void finishRecording(boolean notify)
    {
        if(recording == false)
        {
            return;
        }

        // Tick state is cleared before stop() so that, even if stop() fails, the ticker goes idle
        // and won't call here again.
        tickLimit = -1;
        elapsedTicks = 0;
        recording = false;

        try
        {
            // The release and clearing of mediaRecorder after this lets the next start build a new
            // recorder.
            mediaRecorder.stop();
        }
        catch (RuntimeException e)
        {
            // RuntimeException is intentionally thrown to the application, if no valid audio/video data has
            // been received when stop() is called. This happens if stop() is called
            // immediately after start(). The failure lets the application take action
            // accordingly to clean up the output file (delete the output file, for instance),
            // since the output file is not properly constructed when this happens.
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            UjLog.LogWarn("RecordStop_SyncLock : Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called. This happens if stop() is called immediately after start(). The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance), since the output file is not properly constructed when this happens.");
            // On a failed stop the recorder is still released and cleared, so the next start
            // builds a new one. This path neither uploads nor sends a message, and the broken
            // output file is deleted.
            mediaRecorder.release();
            mediaRecorder = null;
            DeleteAudioData();
            return;
        }
        mediaRecorder.release();
        mediaRecorder = null;

        // Upload uses voiceDirectory and voiceFileName from the start call, which stay unchanged
        // until the next start.
        if (notify == true)
        {
            if (autoUpload == true)
            {
                DSSManager.Instance().UploadFile(voiceDirectory, voiceFileName);
            }
            else
            {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, null);
            }
        }
        else
        {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            DeleteAudioData();
        }
    }

    /**
     * Each tick adds one to elapsedTicks until it equals tickLimit, then ends the recording with
     * notify true; finishRecording sets tickLimit to -1, so later ticks return at the first check.
     */
    private class RecordTickTask extends TimerTask
    {
        public void run()
        {
            synchronized(lock)
            {
                if(tickLimit == -1)
                    return;
                if(elapsedTicks < tickLimit)
                {
                    elapsedTicks += 1;
                }
                else if(elapsedTicks == tickLimit)
                {
                    finishRecording(true);
                }
            }
        }
    }
}
