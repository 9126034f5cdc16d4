package pribevan.marssdk.native_;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.RequestQueue;

import pribevan.marssdk.public_.ImageUploadRequest;
import pribevan.marssdk.rest.BaseRequest;

public class ImageRequestBuilder extends RequestQueue {

    public ImageRequestBuilder(String queueName) {
        super(queueName);
    }

    @Override
    public BaseRequest buildRequest(int requestType) {
        BaseRequest request = null;
        switch (requestType) {
            case 1:
                request = new ImageUploadRequest(1005);
                request.showProgress(UjTools.GetStringResource("ImageUpload"));
                break;
        }
        return request;
    }

    @Override
    public BaseRequest buildRequestFor(int requestType, int flag) {
        return null;
    }
}
