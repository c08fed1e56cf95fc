package im.ui.view;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.StringIds;
import redpacket.RedPacketMessageManager;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private Context context;
    /**
     * Used to resolve senders of group chat tips by JID.
     */
    private Group group;
    private View.OnClickListener itemClickListener = null;
    private IBaseActivity host;

    public class AttachmentViewHolder extends BaseMessageHolder {
        public TextView getmFilestate() {
            return fileState;
        }

        public TextView fileState;

        public TextView getmProgressTextView() {
            return progressText;
        }

        protected TextView progressText;

        public ProgressBar progressBar;


        private AttachmentViewHolder(View itemView, int type) {
            super(itemView, type);

        }


    }

    class BaseMessageHolder extends MessageViewHolder {
        protected View contentView;
        protected TextView replyName;
        protected ImageView replyImage;
        protected TextView expandableText;

        public BaseMessageHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    class TextViewHolder extends MessageViewHolder {
        private TextViewHolder(View itemView, int type) {
            super(itemView, type);
        }

        private TextView messageText;

    }

    /**
     * Binds system tip rows: red packet tips, screenshot notices for sent and received messages,
     * and the translate failure prompt.
     */
    class TipHolder extends MessageViewHolder {
        private TipHolder(View itemView, int type) {
            super(itemView, type);
        }

        private TextView messageText;

        private void bindMessage(ChatMessage message) {
            String ts = message.getTimestamp();
            // The timestamp must be a decimal long string. Long.parseLong throws on null or
            // non-numeric text, and nothing below this line then runs.
            long timestamp = Long.parseLong(ts);
            String time = DateUtils.getMDHM(timestamp);
            // Holders are recycled, so a listener set for an earlier row is cleared here. Only the
            // translate_tips branch sets it again.
            messageText.setOnClickListener(null);
            // getType() must be non-null here, because equals is called on it.
            if (message.getType().equals("tips_redpocket")){
                messageText.setText(RedPacketMessageManager.newInstance().getTipsContent(
                        message,group,messageText.getContext()));
            }else if (message.getContent() != null &&
                    "send_message".equals(message.getDir())) {
                // For a sent notice, the localized "you" fills the name slot of the same hint used
                // for received ones.
                String format = LocalizedStringUtil.getString(context,StringIds.you);
                String data = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, format,time);
                messageText.setText(data);
            } else if (message.getContent() != null &&
                    "recv_message".equals(message.getDir())) {
                GroupUser gu;
                User user = null;
                // One-to-one chats resolve the sender from contacts, and group chats resolve the
                // sender from the group's members. Otherwise both stay null, and the name-based
                // branches then leave the text as it was.
                if ("single".equals(message.getChatType()) || "unstable".equals(message.getChatType())){
                    user = UserManager.getInstance().getUserIncontacters(message.getFrom());
                    gu = null;
                }else if ("group".equals(message.getChatType())){
                    gu = group.getMemberByJID(message.getFrom());
                }else{
                    gu = null;
                }
                // Screenshot notices are recognised by comparing the stored content with localized
                // strings. Content that matches none of them is shown verbatim.
                if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_single).equals(message.getContent()) ||
                        LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_unstable).equals(message.getContent())) {
                    try {
                        if (user != null) {
                            String name = user.getDisplayName();
                            String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                            messageText.setText(format);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_burn).equals(message.getContent())) {
                    if (user != null) {
                        String name = user.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.screenshot_burn, name, time);
                        messageText.setText(format);
                    } else if (gu != null) {
                        String name = gu.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.screenshot_burn, name, time);
                        messageText.setText(format);
                    }
                } else if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_group).equals(message.getContent())) {
                    if (gu != null) {
                        String name = gu.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                        messageText.setText(format);
                    } else {
                        try {
                            // The sender is not a known group member: resolve the name from the JID's last segment
                            String fromJid = message.getFrom();
                            String[] split = fromJid.split("/");
                            int length = split.length;
                            // The last "/" segment is taken. For example, "a@b/c" splits into
                            // ["a@b", "c"], giving "c". A JID without "/" yields itself as the
                            // single element.
                            String s  = split[length-1];
                            String mFrom = StringUtils2.getUserNameByJid(s);
                            User userByNameFromLoacl = UserManager.getInstance().getUserByNameFromLoacl(mFrom);
                            // If the local lookup yields null, this call throws and the catch
                            // below shows empty text.
                            String name = userByNameFromLoacl.getDisplayName();
                            String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                            messageText.setText(format);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageText.setText("");
                        }
                    }
                } else {
                    messageText.setText(message.getContent());
                }

            } else if (message.getContent() != null &&
                    "translate_tips".equals(message.getDir())) {
                    String failedText = LocalizedStringUtil.getString(context,StringIds.lng_aitranslate_state_fail_1);
                    String yesStr = LocalizedStringUtil.getString(context,StringIds.lng_setting_general_aitranslate_start);
                    SpannableString content = new SpannableString(failedText + " " + yesStr);
                    // The coloured span covers only yesStr, the last part of the text. For
                    // example, failedText "Failed" (6) and yesStr "Retry" (5) give "Failed Retry"
                    // of length 12, so the span runs from 7 to 12.
                    int start = content.length()-yesStr.length();
                    int end = content.length();
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(host.getContext().getResources().getColor(ColorRes2.blue_bonchat));
                    content.setSpan(blueSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Only the translate failure tip is clickable. The whole text view uses the
                    // adapter's itemClickListener.
                    messageText.setOnClickListener(itemClickListener);
                    messageText.setText(content);
            }

        }

    }

    class MediaViewHolder extends BaseMessageHolder {

        private ImageView avatarView, receiptsIcon, failedIcon, attenIcon, securityIcon, attentionIcon;
        private TextView nicknameView;
        private TextView timeText;
        private RelativeLayout audioLayout;
        private TextView audioText;

        private MediaViewHolder(View itemView, int type) {
            super(itemView, type);

        }

    }
}
