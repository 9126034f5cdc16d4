package pribevan.marssdk.voice;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetAgent;

import pribevan.marssdk.download.DownloadRequest;
import pribevan.marssdk.rest.RestRequest;

public class VoiceAgent extends NetAgent {
    public VoiceAgent(String name) {
        super(name);
    }

    @Override
    public RestRequest createRequest(int i, int i2) {
        return null;
    }

    @Override
    public RestRequest buildRequest(int id)
    {
        RestRequest req = null;
        switch (id)
        {
            case 1:
                req = new DownloadRequest(1004);
                req.showProgress(UjTools.GetStringResource("VoiceDownload"));
                break;
        }

        return req;
    }
}
