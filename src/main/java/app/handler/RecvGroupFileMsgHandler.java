/*
 * Handles an incoming group file message. A message whose unique id already exists locally is
 * dropped. Otherwise it is parsed as a group chat message, the thumbnail is fetched for a plain
 * image, the unread count is updated, the group pull check runs, and the result goes to the
 * listener. A failed parse stops the task before the listener is called.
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

public class RecvGroupFileMsgHandler implements ExecutableTask{

    private final Message message;
    private final RecvResultListener listener;

    public RecvGroupFileMsgHandler(Context c, Message m, RecvResultListener l){
        this.message = m;
        this.listener = l;
    }

    @Override
    public void execute() {
        Log.d("RecvGroupFileMsgHandler","Handler execute");
        if(message !=null ) {
            // Without a message.prop.id property the duplicate check is skipped and the message
            // counts as new.
            String uniqueId = (String) JivePropertiesManager.getProperties(message).get("message.prop.id");
            if (!TextUtils.isEmpty(uniqueId)) {
                ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                if (chatMessage != null) {
                    Log.i("RecvGroupFileMsgHandler", "rcv msg,local is exist,drop it,id is " + uniqueId);
                    return;
                }
            }
        }
        Log.i("RecvGroupFileMsgHandler","rcv a new message");
        ChatMessage m = MessageManager.parseGroupChatMessage(message, true);
        if(m == null) {
            Log.w("RecvGroupFileMsgHandler","parse message failed");
            return;
        }
        // A plain image's thumbnail comes down for its row, as RawEncrMessageDecryptionHandler fetches an encrypted one's.
        if ("image".equals(m.getType()) && m.getAttachment() != null) {
            try {
                FileUtil.downloadImageThumb(m);
                MessageManager.getInstance().updateIMMessage(m);
            } catch (Exception e) {
                // A failed thumbnail download is only logged, and processing continues with the
                // unread count and delivery.
                Log.w("RecvGroupFileMsgHandler", "thumb download failed: " + e.getMessage());
            }
        }
        // Unlike the one-to-one file path, there is no "unstable" exception here: every parsed
        // group message updates the unread count.
        SessionManager.getInstance().updateSessionUnreadCountByDefault(m);
        MessageManager.pullChatMessageIfNecessary(m,"group");
        listener.onRecvResult(m);
    }
}
