/*
 * Decrypts chat messages that were stored still encrypted, using each sender's key, then saves and
 * announces them. The execute method does nothing until the message store has finished
 * initialising. For each stored raw message it decrypts the content and, for image, video and
 * audio messages, fetches the thumbnail or audio attachment. It then marks the message encrypted
 * and successful, saves it in the store that matches its chat type, posts a per-message event, and
 * finally sends one refresh broadcast.
 */
package ak.worker;

import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import app.res.AppContextHolder;
import ak.im.event.ChatMessageFlags;
import app.handler.ExecutableTask;

import android.content.Context;

public class RawEncrMessageDecryptionHandler implements ExecutableTask {
    private Context context;
    public RawEncrMessageDecryptionHandler(Context context){
        this.context = context;
    }

    @Override
    public void execute() {
        Log.d(RawEncrMessageDecryptionHandler.class.getSimpleName(), "Handler execute");
        if (!MessageManager.getInstance().isInit()) {
            Log.i(RawEncrMessageDecryptionHandler.class.getSimpleName(), "DB initing");
            return;
        }
        for (ChatMessage msg : MessageManager.getInstance().getAllRawEncrMessage()) {
            Log.i(RawEncrMessageDecryptionHandler.class.getSimpleName(), "decrypt message: " + msg);
            // Messages without a key type are skipped and stay raw, so they come up again on the
            // next run.
            if (msg.getAKeyType() == null) {
                Log.w(RawEncrMessageDecryptionHandler.class.getSimpleName(), "message akeytype is null");
                continue;
            }
            // The sender name is the part of the from value before the first "@".
            String name = msg.getFrom().split("@")[0];
            User user = UserManager.getInstance().getUserInfoByName(name, false, true);
            String src = msg.getContent();
            String encrcontent = null;
            // With no working key or no known user the message is skipped and left unchanged for a
            // later run.
            try {
                encrcontent = AKeyManager.getInstance().decryptData(user, src, msg.getAKeyType());
            } catch (AKeyManager.NoWorkingAKey e) {
                e.printStackTrace();
                continue;
            } catch (AKeyManager.NoUser noUser) {
                noUser.printStackTrace();
                continue;
            }
            // A null result keeps the original content, so the message is still saved as handled.
            if (encrcontent != null) {
                encrcontent = encrcontent.trim();
            } else {
                encrcontent = msg.getContent();
            }
            msg.setContent(encrcontent);
            if (msg.isSupportedMessage()) {
                Log.i(RawEncrMessageDecryptionHandler.class.getSimpleName(), "recv file handler content " + encrcontent);
                try {
                    if ("image".equals(msg.getType()) || "video".equals(msg.getType())) {
                        FileUtil.downloadImageThumb(msg);
                    } else if ("audio".equals(msg.getType())) {
                        FileUtil.downloadAudioAttachment(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.setStatus("error");
                }
            }
            msg.setSecurity("encryption");
            msg.setStatus("success");
            // Chat types other than single, group and unstable are not saved, although the event
            // below is still posted for them.
            if ("single".equals(msg.getChatType()) || "group".equals(msg.getChatType()))
                MessageManager.getInstance().updateIMMessage(msg);
            else if("unstable".equals(msg.getChatType()))
                UnstableChatManager.getIntance().updateUnStableIMMessage(msg);
            EventBusUtils.sendEvent(new ChatMessageFlags(msg,true,false));
        }
        AppContextHolder.sendRefreshMsgBroadcast();
    }
}
