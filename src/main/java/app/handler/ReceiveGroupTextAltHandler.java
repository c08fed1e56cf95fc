/*
 * Handles one incoming group chat stanza. It drops the stanza when its message.prop.id property
 * matches a message already stored, and otherwise parses it into a ChatMessage. A parsed message
 * updates the session's unread count, goes through pullChatMessageIfNecessary for the group, and
 * is handed to the listener. A stanza that parses to null is dropped with a warning.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class ReceiveGroupTextAltHandler implements ExecutableTask {
    private final Message message;
    private final RecvResultListener listener;

    public ReceiveGroupTextAltHandler(Message message, RecvResultListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupTextMsgHandler", "Handler execute");
        if (message != null) {
            Map<String, Object> propMap = JivePropertiesManager.getProperties(message);
            String ids = (String) propMap.get("message.prop.id");
            // An empty or absent id skips the duplicate check, so such stanzas are always parsed.
            if (!TextUtils.isEmpty(ids) && MessageManager.getInstance().getOneMessageByUniqueId(ids) != null) {
                Log.i("RecvGroupTextMsgHandler", "rcv msg,local is exist,drop it,id is " + ids);
                return;
            }
        }
        Log.i("RecvGroupTextMsgHandler", "rcv a new message");
        // A null message skips the duplicate check above and goes straight to parsing.
        ChatMessage chatMessage = MessageManager.parseGroupChatMessage(message, true);
        if (chatMessage == null) {
            Log.w("RecvGroupTextMsgHandler", " get null message ," + "ignore you may lose this msg");
            return;
        }
        SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
        MessageManager.pullChatMessageIfNecessary(chatMessage, "group");
        listener.onRecvResult(chatMessage);
    }
}
