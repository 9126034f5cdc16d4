package pribevan.marssdk.imagemessage;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.net.NetTaskHandlerBase;
import pribevan.marssdk.upload.DssUpload;

/**
 * Agent for message image uploads. Protocol 1 sends the two buffers kept in DSSManager (original
 * and thumbnail) as one multipart request.
 */
public class ImageMessageUploadNetworkAgent extends HttpRequestProcessor {

    public ImageMessageUploadNetworkAgent(String url) {
        super(url);
    }

    @Override
    public NetTaskHandlerBase buildRequest(int cmd) {
        NetTaskHandlerBase request = null;
        switch (cmd) {
            case 1:
                request = new DssUpload(1006);
                request.showProgress(UjTools.GetStringResource("ImageUpload"));
                break;
        }
        return request;
    }

    @Override
    public NetTaskHandlerBase createRequest(int cmd, int err) {
        return null;
    }
}
