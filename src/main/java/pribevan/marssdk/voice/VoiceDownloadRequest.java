/*
 * Downloads a voice file into the app's external "DSS" folder and hands it to DSSManager to record
 * and play. prepareRequest stores args[0] as the path and returns no body. onDownloadProcess
 * receives the open connection, picks a file name, checks that the target stays inside the folder,
 * copies the stream to disk, then registers the path with DSSManager and plays it. Any IOException
 * is logged, and the DSSManager steps are then skipped. Bad HTTP codes produce a toast.
 */
package pribevan.marssdk.voice;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class VoiceDownloadRequest extends NetTaskHandlerBase {
    //>>>---  Handle Voice Download Request ---<<<

    public VoiceDownloadRequest(int threadID) {
        super(threadID);
    }

    @Override
    public String prepareRequest() {
        UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + this.args[0]);
        // path is an inherited field, so onDownloadProcess later reads the same value to derive a
        // file name and to key DSSManager.
        this.path = this.args[0];
        return null;
    }

    @Override
    public void handleResponse() {
    }

    @Override
    public void onError(String err) {
    }

    @Override
    public void onBadResponse(String url, int code) {
        // Audio fail to download
        UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail") + " : " + code);
    }

    @Override
    public void onDownloadProcess(HttpURLConnection connection) {
        try {
            {
                // The file name comes from the header when it carries "filename=", otherwise from
                // the last "/" segment of path. For example, 'attachment; filename="v1.amr";
                // size=3' becomes v1.amr, and ".../dss/abc.amr" becomes abc.amr.
                String disposition = connection.getHeaderField("Content-Disposition");

                if (disposition != null) {
                    // extracts file name from header field
                    int index = disposition.indexOf("filename=");
                    // The check is index > 0, so a header that begins with "filename=" at position
                    // 0 falls back to the path-derived name.
                    if (index > 0) {
                        uploadKey = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
                    } else {
                        uploadKey = this.path.substring(this.path.lastIndexOf("/") + 1,
                                this.path.length());
                    }
                } else {
                    uploadKey = this.path.substring(this.path.lastIndexOf("/") + 1,
                            this.path.length());
                }
            }

            File storageFolders = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");

            File file = new File(storageFolders, uploadKey);
            UjLog.LogInfo("File download path => " + file.toString());

            // The canonical check rejects names that resolve outside the folder, such as "../x"
            // from the header, before any bytes are written.
            if (!isInsideFolder(storageFolders, file)) {
                throw new IOException("Download path is outside the storage folder: " + file.toString());
            }

            InputStream inputStream = connection.getInputStream();
            try {
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // A 1 MiB buffer. Each read writes only byte_read bytes, so a short final
                    // chunk is not padded.
                    byte[] buffer = new byte[1024 * 1024];
                    int byte_read;

                    while ((byte_read = inputStream.read(buffer )) != -1) {
                        output.write(buffer , 0, byte_read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                inputStream.close();
            }

            // Runs only after the file is fully written and both streams are closed; an
            // IOException earlier in the method skips both calls.
            DSSManager.Instance().WriteDownloadKeyToKeyMap(this.path);
            DSSManager.Instance().DownloadAndPlayFile(this.path);

        } catch (IOException e) {
            UjLog.printStackTrace(e);
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // getExternalFilesDir can return null when storage is unavailable; the method then falls
        // back to the canonical path of new File(""), which is the current directory.
        String base = (folder != null ? folder : new File("")).getCanonicalPath();
        // The trailing separator stops a sibling folder from matching. Without it, "/x/DSS" would
        // be a prefix of "/x/DSSextra/f", which would wrongly pass.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
