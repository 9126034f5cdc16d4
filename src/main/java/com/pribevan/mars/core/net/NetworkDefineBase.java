package com.pribevan.mars.core.net;

/**
 * Timeouts shared by the network agents and the wait progress, and the states a queued request
 * goes through in HttpRequestProcessor.
 */
public class NetworkDefineBase
{
    /**
     * Connect and read timeout of each HTTP connection, in milliseconds.
     */
    public final static int NETWORK_ASYNC_TASK_TIMEOUT = 15000;
    /**
     * Time after which a still running request is disconnected, and the longest time the wait
     * progress stays up, in milliseconds.
     */
    public final static int NETWORK_UJMSDK_REQUEST_TIMEOUT = 20000;

    public enum NetState
    {
        Idle,
        Doing,
        Done
    }
}
