/*
 * Handles an incoming one-to-one file message. A message whose unique id is already stored locally
 * is dropped. Otherwise the message is parsed into a ChatMessage, the thumbnail is fetched for a
 * plain image, the session unread count and pull state are updated, and the result goes to the
 * listener. A failed parse ends the task without calling the listener.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.content.Context;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * 接受文件消息处理句柄
 * */
public class RecvFileMsgHandler implements ExecutableTask{

    private final Message message;
    private final RecvResultListener listener;

    public RecvFileMsgHandler(Context c, Message m, RecvResultListener l){
        this.message = m;
        this.listener = l;
    }

    @Override
    public void execute() {
        if(message !=null ) {
            // A message without a message.prop.id property skips the duplicate check and is
            // treated as new.
            String uniqueId = (String) JivePropertiesManager.getProperties(message).get("message.prop.id");
            if (!TextUtils.isEmpty(uniqueId)) {
                ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                if (chatMessage != null) {
                    Log.i("RecvFileMsgHandler", "rcv msg,local is exist,drop it,id is " + uniqueId);
                    return;
                }
            }
        }
        Log.i("RecvFileMsgHandler","rcv a new message");
        // A null message also skips the duplicate check and reaches the parser; only a null parse
        // result stops the task here.
        ChatMessage m = MessageManager.parseSingleChatMessage(message, true);
        if(m == null) {
            Log.w("RecvFileMsgHandler","parse message failed");
            return;
        }
        // A plain image's thumbnail comes down for its row, as RawEncrMessageDecryptionHandler fetches an encrypted one's.
        if ("image".equals(m.getType()) && m.getAttachment() != null) {
            try {
                FileUtil.downloadImageThumb(m);
                MessageManager.getInstance().updateIMMessage(m);
            } catch (Exception e) {
                Log.w("RecvFileMsgHandler", "thumb download failed: " + e.getMessage());
            }
        }
        String chatType = m.getChatType();
        // Messages whose chat type is "unstable" skip the unread count and pull steps but still
        // reach the listener.
        if(!"unstable".equals(chatType)) {
            SessionManager.getInstance().updateSessionUnreadCountByDefault(m);
            MessageManager.pullChatMessageIfNecessary(m,chatType);
        }
        listener.onRecvResult(m);
    }
}
