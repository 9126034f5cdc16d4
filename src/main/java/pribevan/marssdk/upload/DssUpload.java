/*
 * Handles the reply to an image upload and reports the outcome through MarsMain.SendMessage with
 * the image-upload result code. A report starts with "1" for success, followed by two file names,
 * or "0" for failure, followed by a code: the one passed to onBadResponse, "-100" from onError,
 * the server's non-zero status, or "11" for an unusable reply.
 */
package pribevan.marssdk.upload;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class DssUpload extends NetTaskHandlerBase {
    private static String downloadKeyField = "downloadKey";
    public DssUpload(int jsonResultCode) {
        super(jsonResultCode);
    }

    @Override
    public String prepareRequest() {
        // Needs at least one task argument; args[0] becomes uploadKey.
        uploadKey = args[0];
        return "";
    }

    @Override
    public void onBadResponse(String error, int code) {
        UjLog.LogInfo("Record Upload Bad Response => " + code + " " + error);
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", String.valueOf(code)});
    }

    @Override
    public void onError(String error) {
        UjLog.LogInfo("Record Upload Error => " + error);
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "-100"});
    }

    @Override
    public void handleResponse() {
        UjLog.LogInfo("Record Upload Reply => " + response);
        // Passes the base class's response field to the parsing overload, which can also be called
        // directly with a reply string.
        handleResponse(response);
    }

    public void handleResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            // The reply must contain SVRCB."0". If it does not, the JSONException is logged
            // and failure is reported with code "11".
            res = res.getJSONObject("SVRCB").getJSONObject("0");
            // A non-zero status is shown in a toast and reported as the failure code.
            if (Integer.parseInt(res.getString("status")) != 0) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + res.getString("status"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", res.getString("status")});
                return;
            }

            String downloadKey = res.getString(downloadKeyField);
            UjLog.LogInfo(downloadKey);

            String[] keys = downloadKey.split("/");
            // Example: downloadKey "a/b/c.jpg" reports "a/b/Lc.jpg" then "a/b/Sc.jpg"; any other
            // number of parts reports code "11".
            if (keys.length == 3) {
                String fileOriName = keys[0] + "/" + keys[1] + "/" + "L" + keys[2];
                String fileThumbName = keys[0] + "/" + keys[1] + "/" + "S" + keys[2];

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"1", fileOriName, fileThumbName});
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
            }
            else {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "11"});
            }

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "11"});
        }
    }
}
