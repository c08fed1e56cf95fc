/*
 * Parses an incoming group screenshot control message, runs the group pull check, and delivers the
 * parsed message to the listener. A failed parse stops the task before the listener is called.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;

public class RecvGroupCtrlMsgHandler implements ExecutableTask{

    private final Message message;
    private final RecvResultListener listener;
    private final Context context;

    public RecvGroupCtrlMsgHandler(Message packet, Context c, RecvResultListener l){
        this.message = packet;
        this.listener = l;
        this.context = c;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupCtrlMsgHandler","Handler execute");
        ChatMessage chatMessage = MessageManager.parseGroupScreenShotMessage(message);
        if (chatMessage == null) {
            Log.w("RecvGroupCtrlMsgHandler", "parse group screen shot messag failed");
            return;
        }
        // Always uses the fixed chat type "group", whatever type the parsed message carries.
        MessageManager.pullChatMessageIfNecessary(chatMessage,"group");
        listener.onRecvResult(chatMessage);
    }
}
