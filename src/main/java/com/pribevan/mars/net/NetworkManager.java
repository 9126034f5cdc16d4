/*
 * Keeps one HTTP processor per agent ID, built in the constructor from service URLs read from
 * ConfigData, and routes each outgoing request to the processor for its agent. sendRequest asks
 * the agent whether the command may be sent, enqueues it, and records in requestAgents which agent
 * owns the returned request ID. The constructor installs deleteListener as HttpRequestProcessor's
 * static delete callback, so when a processor drops a request, that request's ID is removed from
 * the map again. checkNetwork is a separate gate that callers run before starting network work.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager {
    private static NetworkManager instance;
    /**
     * Runs on the processors' delete callback and drops the finished request's ID, so
     * requestAgents keeps only requests that an agent still owns. It reads the map field when
     * called, after the constructor has created the map.
     */
    com.pribevan.mars.core.net.HttpRequestProcessor.RequestDeleteListener deleteListener = new com.pribevan.mars.core.net.HttpRequestProcessor.RequestDeleteListener() {
        @Override
        public void onRequestDeleted(int key) {
            requestAgents.remove(key);
        }
    };

    private Map<NetworkDefine.AgentID, com.pribevan.mars.core.net.HttpRequestProcessor> agentMap; // 用于存储 BaseMarsNetwork 实例的映射
    private Map<Integer, NetworkDefine.AgentID> requestAgents; // 用于存储唯一RequestID与AgentID的映射
    public boolean checkNetwork()
    {
        if (!NetworkState.getInstance().hasInternetCapability())
        {
            UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
            // Besides the toast, reports the failure through MarsMain as a platform network-error
            // message, with agent and command both tagged NetworkDetect so the receiver can tell
            // it apart from a failed request.
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});
            return false;
        }
        return true;
    }
    public NetworkManager() {
        agentMap = new HashMap<>();
        requestAgents = new HashMap<>();

        // Agents that share a service share a URL: the Mars and Api agents both use the service
        // URL, and the voice and image agents use their own upload or download URLs. GameAgent is
        // not registered here.
        registerAgent(NetworkDefine.AgentID.MarsAgent, pribevan.marssdk.storage.ConfigData.getInstance().getServiceUrl());
        registerAgent(NetworkDefine.AgentID.ApiAgent, pribevan.marssdk.storage.ConfigData.getInstance().getServiceUrl());
        registerAgent(NetworkDefine.AgentID.VoiceUploadAgent, pribevan.marssdk.storage.ConfigData.getInstance().getDssUploadUrl());
        registerAgent(NetworkDefine.AgentID.VoiceDownloadAgent, pribevan.marssdk.storage.ConfigData.getInstance().getDssDownloadUrl());
        registerAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, pribevan.marssdk.storage.ConfigData.getInstance().getPersonalUploadUrl());
        registerAgent(NetworkDefine.AgentID.ImageMessageUploadAgent,pribevan.marssdk.storage.ConfigData.getInstance().getMessageUploadUrl());

        // This is a static hook, so the most recently constructed NetworkManager is the one whose
        // map is cleaned when any processor deletes a request.
        com.pribevan.mars.core.net.HttpRequestProcessor.doAfterSafeDeleteProcesser = deleteListener;
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }


    public void registerAgent(NetworkDefine.AgentID agentID, String serviceURL) {
        // 添加实例到映射中
        com.pribevan.mars.core.net.HttpRequestProcessor net = null;
        // Each agent ID picks a concrete processor class, and the same URL argument goes to
        // whichever class is chosen.
        switch (agentID)
        {
            case MarsAgent:
                net = new MarsNetworkAgent(serviceURL);
                break;
            case GameAgent:
                net = new pribevan.marssdk.request.ActionRequestFactory(serviceURL);
                break;
            case ApiAgent:
                net = new pribevan.marssdk.network.MarsHandlerFactory(serviceURL);
                break;
            case VoiceUploadAgent:
                net = new pribevan.marssdk.interface_.VoiceRequestBuilder(serviceURL);
                break;
            case VoiceDownloadAgent:
                net = new pribevan.marssdk.voice.VoiceAgent(serviceURL);
                break;
            case ImagePersonalUploadAgent:
                net = new pribevan.marssdk.native_.ImageRequestBuilder(serviceURL);
                break;
            case ImageMessageUploadAgent:
                net = new pribevan.marssdk.imagemessage.ImageMessageUploadNetworkAgent(serviceURL);
                break;
        }
        // Registering an ID again replaces its previous processor in the map.
        agentMap.put(agentID, net);
        // Stores the enum constant's string form on the processor as its agent name.
        net.agentID = agentID.toString();
    }

    public com.pribevan.mars.core.net.HttpRequestProcessor getAgent(NetworkDefine.AgentID agentID) {
        return agentMap.get(agentID);
    }

    /**
     * 当外部某一方 需要透过网络与外部系统交换信息时, 透过此方法进行
     *
     * @param AgentID 请求由这个实例来执行,其实就是代表这个请求会透过哪条网络路径, 拿到和哪个网络服务交换信息
     * @param cmdId      网络请求的编号
     * @param parameters 请求的参数以字符串数组方式传入
     * @return 返回请求编号, 当收到消息时透过这个编号来得知收到的是哪个请求的回复
     */
    public int sendRequest(NetworkDefine.AgentID AgentID, int cmdId, String[] parameters) {
        com.pribevan.mars.core.net.HttpRequestProcessor agent = getAgent(AgentID);

        // A rejected command returns -1 without being enqueued, the same value enqueue uses for
        // failure, so callers check one sentinel.
        if (!agent.canSendRequest(cmdId)) {
            return -1;
        }


        int requestID = agent.enqueue(cmdId, parameters);
        // Only real IDs are recorded; for example, if enqueue returns 7, then 7 maps to this
        // AgentID until the delete callback removes it.
        if (requestID != -1) {
            requestAgents.put(requestID, AgentID);
        }
        return requestID;
    }
    /**
     * Same flow as the overload above, with serialNumber passed through to the agent.
     */
    public int sendRequest(NetworkDefine.AgentID AgentID, int cmdId, int serialNumber, String[] parameters) {
        com.pribevan.mars.core.net.HttpRequestProcessor agent = getAgent(AgentID);

        if (!agent.canSendRequest(cmdId)) {
            return -1;
        }


        int requestID = agent.enqueue(cmdId, serialNumber, parameters);
        if (requestID != -1) {
            requestAgents.put(requestID, AgentID);
        }
        return requestID;
    }


}
