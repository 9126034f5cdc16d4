/*
 * Maps a request type to a network task handler for voice uploads. Only type 1 yields a handler: a
 * VoiceUploadHandler built with 1003, whose progress text is the "VoiceUpload" string resource.
 * Every other type, and every createRequest call, gives null.
 */
package pribevan.marssdk.interface_;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.voice.VoiceUploadHandler;
import pribevan.marssdk.net.NetTaskHandlerBase;

public class VoiceRequestBuilder extends HttpRequestProcessor {

    public VoiceRequestBuilder(String url) {
        super(url);
    }

    @Override
    public NetTaskHandlerBase buildRequest(int requestType) {
        NetTaskHandlerBase request = null;
        switch (requestType) {
            case 1:
                request = new VoiceUploadHandler(1003);
                request.showProgress(UjTools.GetStringResource("VoiceUpload"));
                break;
        }
        return request;
    }

    @Override
    public NetTaskHandlerBase createRequest(int requestType, int flag) {
        return null;
    }
}
