/*
 * Parses an incoming one-to-one plain message, runs the single-chat pull check, and passes the
 * result to the listener. If parsing yields null, the task logs a line and stops.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class RecvPlainMsgHandler implements ExecutableTask{

    private final Message message;
    private final RecvResultListener listener;

    public RecvPlainMsgHandler(Message packet, RecvResultListener l){
        this.message = packet;
        listener = l;
    }

    @Override
    public void execute() {
        Log.d("RecvPlainMsgHandler","Handler execute");
        ChatMessage m = MessageManager.parseSinglePlainMessage(message);
        if(m == null) {
            Log.w("RecvPlainMsgHandler","message is null");
            return;
        }
        // Uses the fixed chat type "single", whereas RecvFileMsgHandler passes the parsed
        // message's own chat type.
        MessageManager.pullChatMessageIfNecessary(m,"single");
        listener.onRecvResult(m);
    }
}
