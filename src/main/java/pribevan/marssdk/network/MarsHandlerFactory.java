/*
 * Maps command codes to request handlers for the HTTP processor. Command 999 yields a
 * ProtocolRequest built with 1002 and the caller's source; other codes, and every buildRequest
 * call, return null.
 */
package pribevan.marssdk.network;

import pribevan.marssdk.protocol.ProtocolRequest;

public class MarsHandlerFactory extends com.pribevan.mars.core.net.HttpRequestProcessor{

	public MarsHandlerFactory(String URL) {
		super(URL);
	}

	@Override
	public pribevan.marssdk.net.NetTaskHandlerBase createRequest(int cmd,
			int src) {
		switch(cmd){
		case 999:
			return new ProtocolRequest(1002, src);
		default:
			return null;
		}
	}

	@Override
	public pribevan.marssdk.net.NetTaskHandlerBase buildRequest(int cmd) {
		return null;
	}

}
