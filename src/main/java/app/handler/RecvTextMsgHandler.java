/*
 * Processes one incoming single-chat XMPP message. execute drops it if its id property already
 * matches a stored message; otherwise it parses the message into a ChatMessage. For any chat type
 * other than "unstable", it updates the session's unread count and may pull further messages. The
 * parsed message then goes to the listener. A parse failure returns without calling the listener.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * 类的作用：XMPP的数据的处理
 */
public class RecvTextMsgHandler implements ExecutableTask {

    private final RecvResultListener listener;
    private final Message message;

    public RecvTextMsgHandler(Message msg, RecvResultListener listener) {
        this.message = msg;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Log.d("RecvTextMsgHandler", "Handler execute");
        String consumeId;
        // A null message skips the duplicate check and goes straight to parsing.
        if (message != null) {
            consumeId = (String) JivePropertiesManager.getProperties(message).get("message.prop.id");
            // A message with no id property cannot match a stored one, so it is always parsed.
            if (!TextUtils.isEmpty(consumeId) && (MessageManager.getInstance().getOneMessageByUniqueId(consumeId) != null)) {
                Log.i("RecvTextMsgHandler", "rcv msg,local is exist,drop it,id is " + consumeId);
                return;
            }
        }
        Log.i("RecvTextMsgHandler", "rcv a new message");
        ChatMessage chatMessage = MessageManager.parseSingleChatMessage(message, true);
        if (chatMessage == null) {
            Log.i("RecvTextMsgHandler", "recv a message but some err happened");
            return;
        }
        String chatType = chatMessage.getChatType();
        // Unstable chats skip unread accounting and pulling, but their messages still reach the
        // listener.
        if (!"unstable".equals(chatType)) {
            SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
            MessageManager.pullChatMessageIfNecessary(chatMessage, chatType);
        }

        //触发事件
        listener.onRecvResult(chatMessage);
    }
}
