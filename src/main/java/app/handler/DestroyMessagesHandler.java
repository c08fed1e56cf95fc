/*
 * Applies a remote destroy of group messages. Each id in the JSON array is hidden locally, and for
 * file messages a running download is stopped or the downloaded file is deleted. Afterwards the
 * group is resolved from groupName. A titled event is posted when the destroying member belongs to
 * that group, the id array is posted as an event, and a group notification is dispatched.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import ak.im.event.JsonArrayHolder;
import ak.im.event.TitledText;

import org.json.JSONArray;
import org.json.JSONException;

public class DestroyMessagesHandler implements ExecutableTask {
    private final JSONArray messageIds;
    private final String groupName;
    private final String memberJid;
    private final String tag = getClass().getName();

    public DestroyMessagesHandler(JSONArray messageIds, String jid, String groupName) {
        this.messageIds = messageIds;
        this.groupName = groupName;
        this.memberJid = jid;
    }

    @Override
    public void execute() {
        Log.d(tag, "Handler execute");
        // A null array returns before any event or notification.
        if (messageIds == null) {
            Log.d(tag, "mJob is null ,so return");
            return;
        }
        int len = messageIds.length();
        for (int i = 0; i < len; i++) {
            try {
                // A malformed entry throws JSONException, is logged and skipped, and the remaining
                // ids are still processed.
                String messageId = messageIds.getString(i);
                ChatMessage msg =  MessageManager.getInstance().getOneMessageByUniqueId(messageId);
                if(msg != null && "file".equals(msg.getType())){
                    if(DownloadFileManager.getInstance().isDownloading(messageId)){
                        Log.i(tag, "stopDownloadingFile");
                        DownloadFileManager.getInstance().stopDownloadingFile(messageId);
                    }else {
                        Log.i(tag, "deleteFile");
                        // Only a file that is not downloading is deleted, at the user file
                        // directory plus the attachment's file name.
                        FileUtil.deleteFile(FileUtil.getUserFilePath()+msg.getAttachment().getFilename());
                    }
                }
                Log.d(tag, "remote destroy group chat message unique is:" + messageId);
                MessageManager.getInstance().hideMessageByUniqueId(messageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // groupName is first mapped to a simple name, which is then used to find the group.
        Group g = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        User destroypeopel = null;
        Log.d(tag,"g= " + g);
        if (g != null) {
            if (g.getMemberByJID(memberJid) != null) {
                destroypeopel = g.getMemberByJID(memberJid).getUser();
                EventBusUtils.sendEvent(
                        new TitledText(g.getName(),
                                "group"
                        ));
            }
        }

        EventBusUtils.sendEvent(new JsonArrayHolder(messageIds));
        // g and destroypeopel stay null when the group or the member is not found, and are passed
        // on as they are.
        NoticeManager.getInstance().dispatchIMGroupMessageNotify(g, destroypeopel, false, true);
    }
}
