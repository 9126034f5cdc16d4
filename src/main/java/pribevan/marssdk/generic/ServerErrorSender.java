package pribevan.marssdk.generic;

public abstract class ServerErrorSender {
    /**
     * Only forwards to sendToServer; the subclass decides transport and content handling.
     */
    public void send(String what,String[] infos){
        sendToServer(what,infos);
    }
    abstract protected void sendToServer(String what,String[] infos);
}
