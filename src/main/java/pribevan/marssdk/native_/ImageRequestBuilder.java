/*
 * Maps a request type to a network task handler for image uploads, in the same way as the voice
 * builder. Type 1 gives an ImageUploadHandler built with 1005 that shows progress text from the
 * "ImageUpload" string resource.
 */
package pribevan.marssdk.native_;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.image.ImageUploadHandler;
import pribevan.marssdk.net.NetTaskHandlerBase;

public class ImageRequestBuilder extends HttpRequestProcessor {

    public ImageRequestBuilder(String queueName) {
        super(queueName);
    }

    @Override
    public NetTaskHandlerBase buildRequest(int requestType) {
        NetTaskHandlerBase request = null;
        // Any type other than 1 falls through and returns null, so callers must check the result.
        switch (requestType) {
            case 1:
                request = new ImageUploadHandler(1005);
                request.showProgress(UjTools.GetStringResource("ImageUpload"));
                break;
        }
        return request;
    }

    @Override
    public NetTaskHandlerBase createRequest(int requestType, int flag) {
        // Ignores both arguments and always returns null.
        return null;
    }
}
