/*
 * Holds one flag, recvMessagePush. toString prints it with no separator, for example
 * "ChatMessageConfig: recvMessagePushtrue".
 */
package ak.im.module;

public class ChatMessageConfig {
    private boolean recvMessagePush;

    public boolean isRecvMessagePush() {
        return recvMessagePush;
    }

    public void setRecvMessagePush(boolean recvMessagePush) {
        this.recvMessagePush = recvMessagePush;
    }

    @Override
    public String toString() {
        return "ChatMessageConfig: " + "recvMessagePush" + recvMessagePush;
    }
}
