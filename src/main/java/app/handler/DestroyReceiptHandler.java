/*
 * Handles the receipt for a remote destroy. For each unique id in the array, it looks up the
 * stored message, deletes it and lets the session adjust for the removed message. It then posts
 * the whole array in a JsonArrayHolder event. A null array ends execute before any work or event.
 */
package app.handler;

import ak.im.module.IMMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.Log;

import ak.im.event.JsonArrayHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类的用途：用来处理远程销毁的回执消息，
 * 删除本地对应的消息
 */
public class DestroyReceiptHandler implements ExecutableTask {

    private final String tag;
    private final JSONArray uniqueIdArray;
    private final String withJid;

    /**
     * 远程销毁回执消息的数据初始化
     *
     * @param uniqueIdArray　被销毁消息的uniqueIdArray
     * @param withJid        对方的jid
     */
    public DestroyReceiptHandler(JSONArray uniqueIdArray, String withJid) {
        this.tag = getClass().getSimpleName();
        this.uniqueIdArray = uniqueIdArray;
        this.withJid = withJid;
    }

    @Override
    public void execute() {
        Log.d(tag, "Handler execute");
        if (uniqueIdArray == null) {
            Log.d(tag, "mJob is null ,so return");
            return;
        }
        int length = uniqueIdArray.length();
        String uniqueId;
        IMMessage imm;
        int i;
        for (i = 0; i < length; i++) {
            try {
                uniqueId = uniqueIdArray.getString(i);
                // The message is read before it is deleted, so its peer jid is still there for the
                // session update.
                imm = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                Log.d(tag, "remote destroy receipt single chat message unique is:" + uniqueId);
                // Deletion uses the trimmed id, while the lookup and the session update use the id
                // as given.
                MessageManager.getInstance().delMessageByUniqueId(uniqueId.trim());
                if (imm != null) {
                    SessionManager.getInstance().changeSessionWhenDelete(imm.getWith(), uniqueId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posts the original array, including ids that had no local message.
        EventBus.getDefault().post(new JsonArrayHolder(uniqueIdArray));
    }
}
