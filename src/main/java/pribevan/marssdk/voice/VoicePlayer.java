/*
 * Plays a voice clip with MediaPlayer, acting as its own prepared, error and completion listener.
 * play() creates a fresh player and prepares it asynchronously; onPrepared starts it, and
 * onCompletion releases it and reports completion with the caller's callback id. Errors are
 * reported with the same id.
 */
package pribevan.marssdk.voice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

public class VoicePlayer implements MediaPlayer.OnPreparedListener
								  ,MediaPlayer.OnErrorListener
								  ,MediaPlayer.OnCompletionListener{
    private MediaPlayer mediaPlayer = null;
    private String path = "";
    private String callbackId = "";
	private static int volume = 100;

	public MediaPlayer getPlayer() {
		return mediaPlayer;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		UjLog.LogInfo("VoicePlayer onCompletion");
		mediaPlayer.release();
		mediaPlayer = null;
		
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{callbackId});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		UjLog.LogInfo("VoicePlayer onError");
        String whatStr = "what=" + Integer.toString(what);
        String extraStr = "extra=" + Integer.toString(extra);
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, new String[]{callbackId, whatStr, extraStr});
		// Returning false makes MediaPlayer call onCompletion afterwards, so an error is followed
		// by a completion message and the player is released.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		UjLog.LogInfo("VoicePlayer onPrepared");
		mediaPlayer.start();
	}

	public void play(String voicepath, String cid){
        path = voicepath;
        // These fields hold only the latest call; a new play replaces the player reference and
        // callback id.
        callbackId = cid;
		mediaPlayer = new MediaPlayer();

		// volume is kept as a percentage
        float vf = ((float)volume/100f);
		mediaPlayer.setVolume(vf, vf);
		
		try {
			mediaPlayer.setDataSource(voicepath);
		} catch (Exception e) {
			// A failed data source is logged and reported through onError and onCompletion,
			// which release the player; prepareAsync is not run.
			UjLog.LogErr("VoicePlayer error => "+e.toString());
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			onCompletion(mediaPlayer);
			return;
		}
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.prepareAsync();
	}
    
    public static void setVolume(int v){
        volume = v;
    }
}
