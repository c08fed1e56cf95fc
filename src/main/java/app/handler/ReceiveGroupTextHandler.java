/*
 * Processes a received group chat stanza in one pass. A stanza whose message.prop.id property
 * already names a stored message is ignored. Any other stanza is parsed into a ChatMessage, which
 * raises the session's unread count, is passed to pullChatMessageIfNecessary with the group kind,
 * and finally reaches the listener. When parsing yields null, the stanza is discarded after a
 * warning.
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

public class ReceiveGroupTextHandler implements ExecutableTask {
    private final Message message;
    private final RecvResultListener listener;

    public ReceiveGroupTextHandler(Message message,RecvResultListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupTextMsgHandler", "Handler execute");
        if (message != null) {
            Map<String, Object> propMap = JivePropertiesManager.getProperties(message);
            String ids = (String) propMap.get("message.prop.id");
            // The duplicate check runs only for a non-empty id, so stanzas without one are never
            // treated as duplicates.
            if (!TextUtils.isEmpty(ids) && MessageManager.getInstance().getOneMessageByUniqueId(ids) != null) {
                Log.i("RecvGroupTextMsgHandler","rcv msg,local is exist,drop it,id is " +ids);
                return;
            }
        }
        Log.i("RecvGroupTextMsgHandler","rcv a new message");
        // Parsing runs even when message is null, because the check above is skipped in that case.
        ChatMessage chatMessage = MessageManager.parseGroupChatMessage(message,true);
        if (chatMessage == null) {
            Log.w("RecvGroupTextMsgHandler"," get null message ,"+"ignore you may lose this msg");
            return;
        }
        SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
        MessageManager.pullChatMessageIfNecessary(chatMessage, "group");
        listener.onRecvResult(chatMessage);
    }
}
