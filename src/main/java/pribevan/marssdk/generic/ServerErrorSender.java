package pribevan.marssdk.generic;

public abstract class ServerErrorSender {
    /**
     * Only forwards to handleMessage; the subclass decides what each message does.
     */
    public void send(String what,String[] infos){
        handleMessage(what,infos);
    }
    abstract protected void handleMessage(String what,String[] infos);
}
