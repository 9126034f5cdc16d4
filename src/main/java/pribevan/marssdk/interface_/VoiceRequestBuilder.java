package pribevan.marssdk.interface_;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.RequestQueue;

import pribevan.marssdk.protected_.VoiceUploadRequest;
import pribevan.marssdk.rest.BaseRequest;

public class VoiceRequestBuilder extends RequestQueue {

    public VoiceRequestBuilder(String queueName) {
        super(queueName);
    }

    @Override
    public BaseRequest buildRequest(int requestType) {
        BaseRequest request = null;
        switch (requestType) {
            case 1:
                request = new VoiceUploadRequest(1003);
                request.showProgress(UjTools.GetStringResource("VoiceUpload"));
                break;
        }
        return request;
    }

    @Override
    public BaseRequest buildRequestFor(int requestType, int flag) {
        return null;
    }
}
