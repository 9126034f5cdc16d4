/*
 * Overrides HttpRequestProcessor's two factory methods to map host and protocol numbers to handler
 * objects, giving 1002 to each handler it builds. Any unmatched number yields null, so callers get
 * no handler for it.
 */
package pribevan.marssdk.request;

import com.pribevan.mars.core.net.HttpRequestProcessor;

import pribevan.marssdk.bind.GetNicknameRequest;
import pribevan.marssdk.bind.IsBindRequest;
import pribevan.marssdk.bind.WebBillingTestRequest;
import pribevan.marssdk.bind.CheckEventDataRequest;
import pribevan.marssdk.bind.ProtocolBatchHandler;
import pribevan.marssdk.bind.SessionLoginRequest;
import pribevan.marssdk.bind.SetNicknameRequest;
import pribevan.marssdk.net.NetTaskHandlerBase;

public class ActionRequestFactory extends HttpRequestProcessor {
    public ActionRequestFactory(String httpHost) {
        super(httpHost);
    }



    /**
     * Only host 999 is recognised: it wraps the given protocol in a ProtocolBatchHandler. Every
     * other host returns null.
     */
    @Override
    public NetTaskHandlerBase createRequest(int host, int protocol){
        NetTaskHandlerBase r = null;
        switch(host){
            case 999:
                r = new ProtocolBatchHandler(1002, protocol);
                break;
        }
        return r;
    }

    /**
     * Selects by the constants below: 1 gives SessionLoginRequest, 2 CheckEventDataRequest, 3
     * WebBillingTestRequest, 4 SetNicknameRequest, 5 GetNicknameRequest and 6 IsBindRequest. Any
     * other protocol returns null.
     */
    @Override
    public NetTaskHandlerBase buildRequest(int protocol){
        NetTaskHandlerBase r = null;
        switch(protocol){
            case ActionRequestFactory.REQ_SESSION_LOGIN:
                r = new SessionLoginRequest(1002);
                break;
            case ActionRequestFactory.REQ_LOGIN:
                r = new CheckEventDataRequest(1002);
                break;
            case ActionRequestFactory.REQ_LOGIN_ERROR:
                r = new WebBillingTestRequest(1002);
                break;
            case ActionRequestFactory.REQ_SET_NICKNAME:
                r = new SetNicknameRequest(1002);
                break;
            case ActionRequestFactory.REQ_GET_NICKNAME:
                r = new GetNicknameRequest(1002);
                break;
            case ActionRequestFactory.REQ_IsBindRequest:
                r = new IsBindRequest(1002);
                break;
        }
        return r;
    }

    /**
     * These protocol ids are private, so code outside this class must pass the raw numbers 1 to 6
     * to buildRequest.
     */
    private final static int REQ_LOGIN = 2;
    private final static int REQ_SESSION_LOGIN = 1;
    private static final int REQ_LOGIN_ERROR = 3;
    private static final int REQ_SET_NICKNAME = 4;
    private static final int REQ_GET_NICKNAME = 5;
    private static final int REQ_IsBindRequest = 6;
}
