/*
 * Receiver contract for operation messages, sent by type and subtype, to a platform id, or to a
 * plugin.
 */
package pribevan.marssdk.operation;

public interface OperationListener {
     void OnOperationSendMessage(String mtype, String subtype, String[] params);
     void OnOperationSendMessageWithPlatformId(int platformId, String mtype, String[] params);
     void OnOperationSendMessageToPlugin(String mtype, String subtype, String[] params);

}
