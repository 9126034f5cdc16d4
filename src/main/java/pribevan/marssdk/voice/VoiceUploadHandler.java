/*
 * Handles a voice recording upload and keeps a local copy under the returned download key.
 * prepareRequest stores args[0] as firstArg and args[1] as uploadKey, whose part before the first
 * "_" is the upload type. Type 2 posts MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT and type 1
 * posts MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT. On success, handleUploadReply records the
 * key in DSSManager and copies the file at VoiceRecorder's currentVoicePath into the app's
 * external "DSS" folder. The key goes into the key map only if that copy completed, and a non-zero
 * server status deletes the recording.
 */
package pribevan.marssdk.voice;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadHandler extends pribevan.marssdk.net.NetTaskHandlerBase
{
    private static String downloadKeyField = "downloadKey";
    /**
     * Set by copyVoiceFile and read right after it by handleUploadReply.
     */
    private boolean voiceFileCopied;

    public VoiceUploadHandler(int CasterType)
    {
        super(CasterType);
    }

    private void deleteVoiceFile()
    {
        File voiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
        voiceFile.delete();
    }

    private void copyVoiceFile(String downloadKey)
    {
        // Reset first, so an IOException in this call leaves it false.
        voiceFileCopied = false;
        try
        {
            File voiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
            File saveVoiceFile = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");

            // The copy is named after the last "/" segment of the key: "voice/ab/c.amr" gives
            // "c.amr", and a key without "/" is used whole.
            String[] pathArr = downloadKey.split("/");
            String fileName = pathArr[pathArr.length - 1];
            File newVoiceFile = new File(saveVoiceFile, fileName);

            DSSManager.Instance().CopyFile(voiceFile, newVoiceFile);
            voiceFileCopied = true;
            // The recording is deleted only after CopyFile returns. On IOException it is kept and
            // the error is logged.
            voiceFile.delete();

        } catch (IOException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    public void handleUploadReply(String rep)
    {
        try
        {
            JSONObject json = new JSONObject(rep);
            JSONObject resultData = json.getJSONObject("SVRCB").getJSONObject("0");
            // Example: uploadKey "1_55" gives type 1, and "55" is passed on in the personal
            // success message.
            String[] decodeStr = uploadKey.split("_");
            int uploadType = Integer.parseInt(decodeStr[0]);

            int status = Integer.parseInt(resultData.getString("status"));
            if (0 != status)
            {
                if (2 == uploadType) //upload voice message
                {
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", resultData.getString("status")});
                }
                else if (1 == uploadType) //upload Voice on PersonalInformation
                {
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", resultData.getString("status")});
                }

                // With a non-zero status, the recording is deleted and the toast is shown for any
                // type; types other than 1 or 2 post no message.
                deleteVoiceFile();
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + resultData.getString("status"));
            }
            else
            {

                String downloadKey = resultData.getString(downloadKeyField);
                // The key is stored on DSSManager before the copy, so it is set even when copying
                // fails.
                DSSManager.Instance().currentDownloadKey = downloadKey;
                UjLog.LogInfo("Print DownloadKey => " + downloadKey);

                copyVoiceFile(downloadKey);

                // The key map only receives keys whose file was copied into the DSS folder.
                if (voiceFileCopied)
                {
                    DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
                }

                if (2 == uploadType) //upload voice message
                {
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"1", downloadKey});
                }
                else if (1 == uploadType) //upload voice on PersonalInformation
                {
                    // The personal result has three entries, with the second part of uploadKey
                    // placed before the download key.
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"1", decodeStr[1], downloadKey});
                }

                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
            }

        } catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
            reportFailure("11");
        }
    }

    // A failed upload is reported as a result "0" with the code, for types 1 and 2 as in
    // handleUploadReply; the recording is kept.
    private void reportFailure(String code)
    {
        // Reads the type from args[1], the same string that prepareRequest stored as uploadKey.
        String uploadType = args[1].split("_")[0];
        if ("2".equals(uploadType))
        {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", code});
        }
        else if ("1".equals(uploadType))
        {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", code});
        }
    }

    @Override
    public void handleResponse()
    {
        UjLog.LogInfo("Record Upload Reply => " + response);
        handleUploadReply(response);
    }

    @Override
    public String prepareRequest()
    {
        // args must hold at least two entries, or these reads throw
        // ArrayIndexOutOfBoundsException.
        UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
        UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);

        firstArg = args[0];
        uploadKey = args[1];


        return "";
    }

    @Override
    public void onError(String errorMessage)
    {
        reportFailure("-100");
    }

    @Override
    public void onBadResponse(String url, int code)
    {
        reportFailure(String.valueOf(code));
    }
}
