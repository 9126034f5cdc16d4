package pribevan.marssdk.network;

import pribevan.marssdk.handler.MarsHandler;

public class MarsHandlerFactory extends com.pribevan.mars.core.net.HandlerFactory{

	public MarsHandlerFactory(String URL) {
		super(URL);
	}

	@Override
	public pribevan.marssdk.request.RequestHandler createHandler(int cmd,
			int src) {
		// Only command 999 yields a handler; every other command, and every buildRequest call,
		// returns null.
		switch(cmd){
		case 999:
			return new MarsHandler(1002, src);
		default:
			return null;
		}
	}

	@Override
	public pribevan.marssdk.request.RequestHandler buildRequest(int cmd) {
		return null;
	}

}
