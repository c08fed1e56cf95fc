package im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.ApprovalNotificationManger;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.uitls.GsonUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * The sessions (recent conversations) list: one row per ChatHisBean with the peer's or group's
 * avatar and name, the last message, its time and the unread count. The name view's tag holds the
 * row's bean, which the click handlers read.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionHolder> {
    private final Context context;
    private final List<ChatHisBean> sessions;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public SessionAdapter(Context context, List<ChatHisBean> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    private int indexOf(String with) {
        for (int i = 0; i < sessions.size(); i++) {
            if (TextUtils.equals(with, sessions.get(i).getWith())) return i;
        }
        return -1;
    }

    /** Rebinds the row of the session with this peer. */
    public void refreshSessionViewByWith(String with) {
        int i = indexOf(with);
        if (i >= 0) notifyItemChanged(i);
    }

    /** Takes the session's unread count from the session manager and rebinds its row. */
    public void refreshSessionUnreadByWith(String with) {
        int i = indexOf(with);
        if (i < 0) return;
        sessions.get(i).setUnreadCount(SessionManager.getInstance().getUnread(with));
        notifyItemChanged(i);
    }

    public void removeSession(String with) {
        int i = indexOf(with);
        if (i < 0) return;
        sessions.remove(i);
        notifyItemRemoved(i);
    }

    /** Removes every session of this chat type ("bot", "channel", ...). */
    public void removeSessionByType(String chatType) {
        boolean removed = false;
        for (Iterator<ChatHisBean> it = sessions.iterator(); it.hasNext(); ) {
            if (chatType.equals(it.next().getChatType())) {
                it.remove();
                removed = true;
            }
        }
        if (removed) notifyDataSetChanged();
    }

    /** Rebinds the row of this group's session, showing its new avatar. */
    public void notifyGroupAvatarChanged(Group g) {
        if (g == null) return;
        for (int i = 0; i < sessions.size(); i++) {
            ChatHisBean bean = sessions.get(i);
            if ("group".equals(bean.getChatType()) && g.getSimpleName() != null
                    && g.getSimpleName().equals(GroupManager.getInstance().getSimpleNameByGroupname(bean.getWith()))) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public SessionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(LayoutRes2.recent_chat_list_item, parent, false);
        row.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(v);
        });
        row.setOnLongClickListener(v -> longClickListener != null && longClickListener.onLongClick(v));
        return new SessionHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SessionHolder holder, int position) {
        ChatHisBean bean = sessions.get(position);
        holder.nameText.setTag(bean);
        String name = bean.getWith();
        String chatType = bean.getChatType();
        UserManager um = UserManager.getInstance();
        if ("session_type_notification".equals(chatType)) {
            name = StringUtils2.getStrByResId(StringIds.user_notify);
        } else if ("approval_notice".equals(chatType)) {
            name = LocalizedStringUtil.getString(context, StringIds.title_approval_notice);
        } else if ("feedback".equals(chatType)) {
            name = LocalizedStringUtil.getString(context, StringIds.feedback_contact_name);
        } else if ("channel".equals(chatType)) {
            AKChannel channel = ChannelManager.getSingleton().getChannelByName(bean.getWith().split("@")[0]);
            if (channel != null) name = channel.nick;
        } else if ("bot".equals(chatType)) {
            AKBot bot = BotManager.getSingleton().getBotByName(bean.getWith().split("@")[0]);
            if (bot != null) name = bot.nick;
        } else if (um.isUserMebyJID(bean.getWith()) && um.isUserMebyJID(bean.getFrom())) {
            name = StringUtils2.getStrByResId(StringIds.ak_cloud);
            GlideImageManager.getInstance().loadImageFromResource(holder.avatarImage, DrawableRes2.private_cloud);
        } else if ("group".equals(chatType)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(bean.getWith()));
            if (group != null) {
                name = group.getNickName();
                GlideImageManager.getInstance().displayGroupAvatar(group, holder.avatarImage);
            }
        } else {
            User user = um.getUserIncontacters(bean.getWith());
            if (user != null) {
                name = user.getDisplayName();
                GlideImageManager.getInstance().displayUserAvatar(user, holder.avatarImage);
            }
        }
        holder.nameText.setText(name);
        if (holder.lastMessageText != null) holder.lastMessageText.setText(lastMessage(bean));
        if (holder.timeText != null) holder.timeText.setText(bean.getTime());
        if (holder.unreadText != null) {
            int unread = bean.getUnreadCount();
            holder.unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }
    }

    /** The last message as the app words it: a text as it is, another kind by its kind (as AttachFileManageAdapter words a file),
     *  a vote or review by its subject (as its card does), an approval notice as ApprovalNotificationManger words it. */
    private String lastMessage(ChatHisBean bean) {
        String type = String.valueOf(bean.getType());
        if (bean.isLastMsgWasEncrypted()) return LocalizedStringUtil.getString(context, StringIds.encrypted_msg);
        if ("session_type_notification".equals(bean.getChatType())) {
            return LocalizedStringUtil.getString(context, type.startsWith("friendsandmucrooms_notification.friend") ? StringIds.friend_notify_message
                    : type.startsWith("friendsandmucrooms_notification.mucroom") ? StringIds.group_notify_message : StringIds.lng_complain_item);
        }
        ChatMessage m = new ChatMessage();
        m.setType(type);
        m.setContent(bean.getContent());
        if ("approval_notice".equals(bean.getChatType())) return ApprovalNotificationManger.Companion.getInstance().parseApprovalNotificationBean2Hint(m.getApprovalNoticeInfo());
        if (ChatMessage.CHAT_VOTE.equals(type)) return m.getmVoteInfo().getSubject();
        if (ChatMessage.CHAT_REVIEW.equals(type)) return m.getmReviewInfo().getSubject();
        if (ChatMessage.CHAT_CARD.equals(type)) return LocalizedStringUtil.getString(context, StringIds.card_msg);
        if (ChatMessage.CHAT_RED_PACKET.equals(type)) {
            return LocalizedStringUtil.getString(context, StringIds.red_packet_msg_x, GsonUtil.akGson().fromJson(bean.getContent(), RedPacketMessageBody.class).getTitle());
        }
        boolean file = ChatMessage.CHAT_IMAGE.equals(type) || ChatMessage.CHAT_VIDEO.equals(type) || ChatMessage.CHAT_AUDIO.equals(type) || ChatMessage.CHAT_FILE.equals(type);
        Attachment a = file ? Attachment.loads(bean.getContent()) : null;
        if (a == null) return bean.getContent();
        if (ChatMessage.CHAT_IMAGE.equals(type)) return LocalizedStringUtil.getString(context, StringIds.img_msg_x, a.getWidth(), a.getHeight());
        if (ChatMessage.CHAT_VIDEO.equals(type)) return LocalizedStringUtil.getString(context, StringIds.video_msg_x, a.getFilename());
        if (ChatMessage.CHAT_AUDIO.equals(type)) return LocalizedStringUtil.getString(context, StringIds.audio_msg_x, a.getAudioLength());
        return a.getFilename();
    }

    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final TextView lastMessageText;
        final TextView timeText;
        final TextView unreadText;

        SessionHolder(View row) {
            super(row);
            avatarImage = row.findViewById(ViewIds.contact_avatar_img);
            nameText = row.findViewById(ViewIds.contact_name_txt);
            lastMessageText = row.findViewById(ViewIds.last_msg_txt);
            timeText = row.findViewById(ViewIds.last_msg_time_txt);
            unreadText = row.findViewById(ViewIds.unread_msg_count_tv);
        }
    }
}
