/*
 * Handles an invitation into a group room. It makes sure the group is known locally, by syncing
 * the group list when it is not, and posts a local tip message. It then broadcasts refresh events
 * and joins the room using the requested history policy. If the group already exists and the
 * current user owns it, only events are sent and no join happens. A source of "copy" changes which
 * tips and events are produced.
 */
package app.handler;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.TimeUtils;

import event.GroupListChangedEvent;
import ak.im.event.TypedWithRecord;
import app.res.AppContextHolder;
import app.res.StringIds;
import app.user.DisplayNameHelper;

import java.util.Date;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class JoinGroupHandler  implements ExecutableTask{

    private final String roomJid;
    private final String inviter;
    private final boolean withHistory;
    private final long sinceTime;
    private final String source;
    private XMPPConnection connection;
    private MultiUserChat muc;

    public JoinGroupHandler(String roomJid, boolean withHistory, long sinceTime, String inviter, String source) {
        this.roomJid = roomJid;
        this.withHistory = withHistory;
        this.sinceTime = sinceTime;
        this.inviter = inviter;
        this.source = source;
    }

    /**
     * The owner gets a "you created the group" tip, keyed by group name and timestamped now; a
     * "copy" source also fires a TypedWithRecord event. A non-owner gets an inviter tip keyed by
     * roomJid, unless the source is "copy", in which case nothing is posted.
     */
    private void sendInviteTips(Group g) {
        long curTime = TimeUtils.getRightTime();
        if(g == null){
            Log.w("JoinGroupHandler","g is null");
            return;
        }
        String id = AppConfigManager.getInstance().getUsername();
        String owner = g.getOwner();
        StringBuilder sb = new StringBuilder();
        if(id.equals(owner)){
            sb.append(StringUtils2.generateGroupTipsContent(StringIds.you_create_group,
                    g.getName(),null, null));
            MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(g.getOwner()), g.getName(),
                    "group", "recv_message", curTime, sb.toString(), false);
            if("copy".equals(source)){
                EventBusUtils.sendEvent(new TypedWithRecord("group",roomJid));
            }
        }else if (!"copy".equals(source)) {
            // The inviter name stays empty when no inviter is given or the inviter is not a member
            // of the group.
            String inviterName = "";
            if(inviter != null) {
                User user = g.getUserByJid(inviter);
                if (user != null) {
                    inviterName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user);
                }
            }
            sb.append(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.x_invite_you_into_group, inviterName));
            // The invite tip is timestamped with sinceTime instead of the current time.
            curTime = sinceTime;
            MessageManager.getInstance().generateOneTipsMessage(StringUtils2.getJidByName(g.getOwner()), roomJid,
                    "group", "recv_message", curTime, sb.toString(), false);
        }
    }

    @Override
    public void execute() {
        Log.d("JoinGroupHandler","Handler execute");
        try {
            connection = XMPPConnectionManager.Companion.getInstance().getConnection();
            // The MUC object is fetched before branching because the join at the end uses it on
            // both paths.
            muc = GroupManager.getInstance().getMUC(roomJid);
            // The group simple name is the local part of roomJid.
            if (GroupManager.getInstance().isGroupExist(roomJid.split("@")[0])) {
                Log.i("JoinGroupHandler","recv invite from room " + roomJid + " which is in my group list.");
                Group g = GroupManager.getInstance().getGroupBySimpleName(roomJid.split("@")[0]);
                if (g != null && g.isOwner(AppConfigManager.getInstance().getUsername())) {
                    Log.w("JoinGroupHandler","i'm in this room,and i'm owner");
                    if ("copy".equals(source)) {
                        EventBusUtils.sendEvent(new TypedWithRecord("group",roomJid));
                    }
                    EventBusUtils.sendEvent(new GroupListChangedEvent());
                    return;
                }
                NoticeManager msgManager = NoticeManager.getInstance();
                // The tip is posted only when no "group_invited_notify" notice already exists for
                // this room, so a repeated or offline invite does not add a second tip.
                if (!msgManager.isNoticeExists(roomJid,
                        "group_invited_notify", null, null)) {
                    sendInviteTips(g);
                } else {
                    Log.w("JoinGroupHandler","recv off-line-invite-msg,and notice exist");
                }
            }else {
                //我在群组外,则自动同步群组
                if (GroupManager.getInstance().startSyncGroupList() != 0) {
                    Log.w("JoinGroupHandler","some guy invite me into a group but some error happened");
                    return;
                }
                Group g = GroupManager.getInstance().getGroupBySimpleName(roomJid.split("@")[0]);
                if (g == null) {
                    Log.w("JoinGroupHandler","group:" + roomJid + " not in groups");
                    return;
                }
                //首先发条提示到群组界面
                sendInviteTips(g);
            }

            // The refresh broadcasts and the event go out before the join, so the UI updates even
            // if the join below throws.
            AppContextHolder.sendRefreshGroupInfoBrocast(null);

            AppContextHolder.sendRefreshGroupListBrocast();
            EventBusUtils.sendEvent(new GroupListChangedEvent());
            // With history, the join asks for 60000 of GroupManager's history unit. Without
            // history, a sinceTime other than -1 is read as epoch milliseconds and joins from that
            // date; -1 joins with no history.
            if (!withHistory) {
                if (sinceTime != -1) {
                    GroupManager.getInstance().joinWithSince(muc, new Date(sinceTime));
                } else
                    GroupManager.getInstance().joinWithoutHistory(muc);
            } else {
                GroupManager.getInstance().joinWithHistory(muc, 60000);
            }

        } catch (XMPPException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("JoinGroupHandler","encounter excp in join");
        }

    }
}
