/*
 * Maps request ids to voice network tasks. buildRequest turns id 1 into a VoiceDownloadRequest
 * (1004) that shows the "VoiceDownload" progress text.
 */
package pribevan.marssdk.voice;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.net.NetTaskHandlerBase;

public class VoiceAgent extends HttpRequestProcessor {
    public VoiceAgent(String name) {
        super(name);
    }

    @Override
    public NetTaskHandlerBase createRequest(int i, int i2) {
        // Returns null whatever the arguments.
        return null;
    }

    @Override
    public NetTaskHandlerBase buildRequest(int id)
    {
        NetTaskHandlerBase req = null;
        switch (id)
        {
            case 1:
                req = new VoiceDownloadRequest(1004);
                req.showProgress(UjTools.GetStringResource("VoiceDownload"));
                break;
        }

        // Any id other than 1 leaves req null.
        return req;
    }
}
