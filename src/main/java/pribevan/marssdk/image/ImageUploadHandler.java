/*
 * Handles a personal image upload task whose prepareRequest builds no request text and only
 * derives uploadKey. The key comes from the upload type, the current player ID and two optional
 * extra arguments. Every outcome posts MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, with "1"
 * and the download key on success. On failure it posts "0" and a code: the server status, "11" for
 * an unparsable reply, "-100" from onError, or the HTTP code from onBadResponse.
 */
package pribevan.marssdk.image;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadHandler extends pribevan.marssdk.net.NetTaskHandlerBase
{
    private String uploadType = "";
    private String uploadValue = "";
    private static String downloadKeyField = "downloadKey";

    public ImageUploadHandler(int CasterType)
    {
        super(CasterType);
    }

    public void handleUploadReply(String rep)
    {
        try
        {
            JSONObject json = new JSONObject(rep);
            // The result sits under SVRCB and then key "0"; a missing level throws JSONException
            // and is reported as code "11".
            JSONObject resultData = json.getJSONObject("SVRCB").getJSONObject("0");
            int status = Integer.parseInt(resultData.getString("status"));
            if (0 != status)
            {
                // A non-zero status shows the failure toast with the raw status string and passes
                // that same string as the code.
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + resultData.getString("status"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", resultData.getString("status")});
            }
            else
            {
                String downloadKey = resultData.getString(downloadKeyField);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"1", downloadKey});
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
            }

        } catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "11"});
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
        uploadType = args[0];
        String playerId = LoginMgr.Instance().GetPlayerID();
        String arg1 = args[1];
        String arg2 = args[2];
        // Example: type "3", player "77" and extras "a" and "b" give "3_77_a_b"; if either extra
        // is empty, the key stays "3_77".
        uploadKey = uploadType + "_" + playerId;
        uploadValue = playerId;
        if (!arg1.equals("") && !arg2.equals(""))
        {
            uploadKey = uploadKey + "_" + arg1 + "_" + arg2;
            uploadValue = uploadValue + "_" + arg1 + "_" + arg2;
        }

        // No request text is built; the call only sets uploadKey and uploadValue.
        return "";
    }

    @Override
    public void onError(String errorMessage)
    {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "-100"});
    }

    @Override
    public void onBadResponse(String url, int code)
    {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", String.valueOf(code)});
    }
}
