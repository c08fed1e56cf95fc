/*
 * Keeps the app's system notifications and its stored notice rows in one singleton. The dispatch
 * methods gather a title, text and target Intent for a single chat, bot, channel, feedback
 * session, group, call or system notice. Most of them load an avatar bitmap on an io thread and,
 * on the main thread, hand everything to showNotification. showNotification wraps the target in a
 * JumpActivity intent, picks a sounding or silent channel, and posts under a fixed tag and id pair
 * that the clear methods cancel. The rest reads and writes the im_notice table through the
 * DataBaseHelper given to init; before init and after destroy those methods log and return 0, -1,
 * false or null.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.Notice;
import ak.im.module.NotificationBean;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.JumpActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ContinuousImChecker;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.push.AKPushManager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ak.im.event.FeedbackNoticeEvent;
import ak.im.event.RingtoneEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.DrawableRes2;
import app.res.StringIds;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.pjsip.pjsua2.app.CallActivity;

import observer.ResultObserver;

/**
 * 有关通知的管理器
 *
 */
public class NoticeManager {
    private static final String TAG = "NoticeManager";
    /**
     * Tag shared by every chat, bot, channel, feedback and group message notice, with id 2, or id
     * 3 for the unstable chat. Because the tag and id are shared, a newer message notice replaces
     * the older one instead of stacking.
     */
    private static final String message_notice_tag = "message_notice_tag";
    /**
     * Tag for call notices: id 7 from dispatchVVCallNotify, or the caller's id from
     * dispatchVoipCallNotify. Notices under this tag never play sound under the playSound rule.
     */
    private static final String vv_call_tag = "vv_call_tag";
    /**
     * Tag for unstable call notices, id 5; cleared together with id 6. It is the only tag whose
     * JumpActivity intent also carries a timestamp extra.
     */
    private static final String unstable_ucall_notice_tag = "unstable_ucall_notice_tag";
    /**
     * Tag for system notification-list notices, posted and cleared with id 9.
     */
    private static final String notification_notice_tag = "notification_notice_tag";
    /**
     * Tag for the security session notice, id 6; like vv_call_tag it is excluded from sound.
     */
    private static final String security_session_call_tag = "security_session_call_tag";
    /**
     * Base channel id. On Android O and later, posts append the playSound boolean, which yields
     * exactly the two ids cleanupNotificationChannels keeps. On older releases the base id is used
     * as is.
     */
    private static final String notice_channel_id = "imporatnt_channel_id";

    /**
     * Set only by init and cleared by destroy; each database call first goes through a null check
     * on it.
     */
    private DataBaseHelper dbHelper = null;
    private NotificationManager notificationManager = null;
    private User currentCallUser = null;
    private Context context = null;

    /**
     * Holder idiom: the instance, and with it the constructor's channel sweep, is created on the
     * first getInstance call. The JVM's class initialisation makes that creation happen once, even
     * across threads.
     */
    private static class SingletonHolder {
        static NoticeManager instance = new NoticeManager();
    }

    public static NoticeManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Uses the application context from AppContextHolder, so the manager holds no activity. The
     * channel sweep runs once here, before any notice is posted.
     */
    private NoticeManager() {
        context = AppContextHolder.get();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        cleanupNotificationChannels();
    }

    public User getmCurrentCallUser() {
        return currentCallUser;
    }

    /**
     * Maps the current row of a select * on im_notice to a Notice. The cursor must already be on a
     * row and hold every column read here. A null cursor yields null rather than an exception.
     */
    private Notice cursorToNotice(Cursor nonNullCursor) {
        if (null == nonNullCursor) {
            return null;
        }
        Notice notice = new Notice();
        notice.setId(nonNullCursor.getString(nonNullCursor.getColumnIndex("_id")));
        notice.setType(nonNullCursor.getString(nonNullCursor.getColumnIndex("type")));
        notice.setContent(nonNullCursor.getString(nonNullCursor.getColumnIndex("content")));
        notice.setTitle(nonNullCursor.getString(nonNullCursor.getColumnIndex("title")));
        notice.setStatus(nonNullCursor.getString(nonNullCursor.getColumnIndex("status")));
        notice.setWith(nonNullCursor.getString(nonNullCursor.getColumnIndex("with")));
        notice.setSrc(nonNullCursor.getString(nonNullCursor.getColumnIndex("src")));
        notice.setAddtional(nonNullCursor.getString(nonNullCursor.getColumnIndex("addtional")));
        notice.setTime(nonNullCursor.getString(nonNullCursor.getColumnIndex("time")));
        notice.setTimestamp(nonNullCursor.getLong(nonNullCursor.getColumnIndex("timestamp")));
        notice.setDispStatus(nonNullCursor.getString(nonNullCursor.getColumnIndex("dispStatus")));
        notice.setReadStatus(nonNullCursor.getString(nonNullCursor.getColumnIndex("readStatus")));
        notice.setAvatarUrl(nonNullCursor.getString(nonNullCursor.getColumnIndex("avatar_url")));
        return notice;
    }

    public void clearAllGroupAtMessagesNotify(String jid){
        if(jid == null){
            Log.w(TAG, "group name is null,do not clear at message notice:" + jid);
            return;
        }
        int id = jid.hashCode();
        Group group = GroupManager.getInstance().getGroupBySimpleName(jid.split("@")[0]);
        // An unknown group leaves every at-notice in place.
        if (group == null){
            Log.w(TAG, "group is null,do not clear at message notice:" + jid);
            return;
        }
        for(String member : group.getMemberListName()){
            int member_id = member.hashCode();
            notificationManager.cancel(member_id + id);
        }
    }

    /**
     * On Android O and later, walks the channel list and calls remove through the iterator for
     * each channel whose id is neither of the two ids built from notice_channel_id plus true or
     * false. The non-short-circuit & evaluates both comparisons; for booleans this gives the same
     * result as &&. On older releases nothing happens.
     */
    private void cleanupNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Iterator<NotificationChannel> channelIterator = notificationManager.getNotificationChannels().iterator();
            while (channelIterator.hasNext()) {
                NotificationChannel channel = channelIterator.next();
                String id = channel.getId();
                if (!"imporatnt_channel_idtrue".equals(id) & !"imporatnt_channel_idfalse".equals(id)) {
                    channelIterator.remove();
                }
            }
        }
    }

    /**
     * Reports the app-level notification setting as read through NotificationManagerCompat.
     */
    public boolean isAllowSendNotification() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    /**
     * Must be called before any im_notice method does real work. A second call replaces the helper
     * without closing the previous one.
     */
    public void init(DataBaseHelper dbHelper1) {
        this.dbHelper = dbHelper1;
    }

    /**
     * Cancels every notification this app has posted, whatever its tag or id, call notices
     * included.
     */
    public void clearAllMessageNotify() {
        notificationManager.cancelAll();
    }

    @Deprecated
    public void clearFriendMessageNotify() {
        // Cancels the pair tag 'addfriend_notice_tag', id 4.
        notificationManager.cancel("addfriend_notice_tag", 4);
    }

    /**
     * Cancels the untagged notice whose id is the group hash plus the item hash. Because addition
     * is commutative, swapping the two arguments cancels the same id. A null argument throws.
     */
    public void clearGroupAtMessageNotify(String group, String itemUUUID) {
        int id = group.hashCode();
        int member_id = itemUUUID.hashCode();
        notificationManager.cancel(id + member_id);
    }

    /**
     * A null user is logged and ignored; otherwise clearing goes by the account name.
     */
    public void clearIMMessageNotify(User user) {
        if (null == user) {
            Log.w(TAG, "clearIMMessageNotify null user.");
            return;
        }
        clearIMMessageNotify(user.getName());
    }

    /**
     * Cancels the untagged notice keyed by the jid's hash code, then the group at-notices for the
     * same jid. Unlike the User overload, this one does not check for null, so a null jid throws
     * here.
     */
    public void clearIMMessageNotify(String jid){
        int id = jid.hashCode();
        notificationManager.cancel(id);
        clearAllGroupAtMessagesNotify(jid);
    }

    /**
     * Pairs with id 2 under message_notice_tag, the slot shared by single, group, bot, channel and
     * feedback message notices.
     */
    public void clearMessageNotify() {
        notificationManager.cancel(message_notice_tag, 2);
    }

    /**
     * Pairs with the id 9 post in dispatchNotificationNotify.
     */
    public void clearNotificationMessageNotify() {
        notificationManager.cancel(notification_notice_tag, 9);
    }

    public void clearRosterMessageNotify() {
        notificationManager.cancel("group_notice_tag", 1);
    }

    /**
     * Pairs with the id 6 post in dispatchSecuritySessionCallNotify.
     */
    public void clearSecuritySessionNotify() {
        notificationManager.cancel(security_session_call_tag, 6);
    }

    /**
     * Clears ids 5 and 6 under the unstable call tag. The security session notice also uses id 6,
     * but under its own tag, so it is not touched here.
     */
    public void clearUnstableAndUCallMessageNotify() {
        notificationManager.cancel(unstable_ucall_notice_tag, 5);
        notificationManager.cancel(unstable_ucall_notice_tag, 6);
    }

    /**
     * Pairs with id 3, which dispatchIMMessageNotify uses for the unstable chat.
     */
    public void clearUnstableMessageNotify() {
        notificationManager.cancel(message_notice_tag, 3);
    }

    /**
     * Pairs with the id 7 post in dispatchVVCallNotify; both call dispatchers and the security
     * session dispatcher call this first.
     */
    public void clearVVCallNotify() {
        notificationManager.cancel(vv_call_tag, 7);
    }

    /**
     * Cancels a call notice by the same id passed to dispatchVoipCallNotify.
     */
    public void clearVoipCallNotify(int id) {
        notificationManager.cancel(vv_call_tag, id);
    }

    /**
     * Matches type by substring, so 'friend' also removes 'add_friend_notify' rows; any % or _ in
     * the argument acts as a LIKE wildcard. Only this method and isNoticeExists are synchronized
     * on the manager.
     */
    public synchronized void delNoticeByType(String type) {
        if (dbHelper == null) {
            Log.w(TAG, "null db helper for del notice by type");
            return;
        }
        dbHelper.deleteByCondition("im_notice", "type LIKE ?", new String[]{"%" + type + "%"});
    }

    /**
     * A null or empty with deletes nothing and returns 0 without touching the database.
     */
    public int delNoticeByWith(String with) {
        if (StringUtils2.empty(with)) {
            return 0;
        }
        return deleteByCondition("im_notice", "with=?", new String[]{with});
    }

    /**
     * Returns the helper's deleted-row count, or 0 when init has not been called.
     */
    public int deleteByCondition(String tbName, String condition, String[] args) {
        if (dbHelper == null) {
            Log.w(TAG, "delete by condition is failed for null db helper");
            return 0;
        }
        return dbHelper.deleteByCondition(tbName, condition, args);
    }

    /**
     * The list supplies the bind values for the condition; without a helper nothing is deleted and
     * nothing is reported.
     */
    public void deleteByConditions(String tb_name, String del_sql_condition, List<String> del_condition) {
        if (dbHelper == null) {
            Log.w(TAG, "delete  by conditions failed for null db helper,table:" + tb_name);
            return;
        }
        dbHelper.deleteByConditions(tb_name, del_sql_condition, del_condition);
    }

    /**
     * Removes only rows of type group_request_notify_2 for that group.
     */
    public void deleteHandlingGroupRequest(String group) {
        deleteByCondition("im_notice", "with=? and type=?", new String[]{group, "group_request_notify_2"});
    }

    /**
     * Afterwards notifications still work, but database methods fall back to their defaults until
     * init is called again.
     */
    public void destroy() {
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
    }

    /**
     * 发Bot消息通知
     *
     */
    public void dispatchBotMessageNotify(final AKBot akBot, final boolean isSilent) {
        // Null is rejected before any async work. The avatar loads on Schedulers.io, and the
        // notice is built in onNext on the main thread.
        if (null == akBot) {
            Log.w(TAG, "illegal bot null user");
            return;
        }
        // While the app is in the background, the push service is told the user is away before the
        // notice is built; every dispatcher that calls onlineStatusAway follows this pattern.
        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }

        GlideImageManager.getInstance().getAvatarBitmap(context, akBot.avatarKey, DrawableRes2.ic_default_channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // A zero unread count is shown as 1, so the text never reads zero new messages;
                // single-chat and feedback notices clear themselves in that case instead.
                int unreadCount = SessionManager.getInstance().getUnread(AkeyChatUtils.getBotJid(akBot.name));
                if (unreadCount == 0) {
                    unreadCount = 1;
                }
                Log.i(TAG, "unread message,in notice" + akBot.botID + "unread msg count+" + unreadCount);
                Context context = AppContextHolder.get();

                // The Intent uses the manager's context field; the local context from
                // AppContextHolder only resolves strings.
                Intent chatIntent = new Intent(NoticeManager.this.context, ChatActivity.class);
                chatIntent.putExtra("aim_user", akBot.name);
                chatIntent.putExtra("message.prop.chattype", "bot");
                chatIntent.putExtra("start_mode_key", AKeyManager.isSecurity());

                String title = akBot.nick;
                String text = LocalizedStringUtil.getString(context, StringIds.get_a_new_message);
                String tickerText = title + text;
                String content = LocalizedStringUtil.getString(context, StringIds.x_new_message, unreadCount);
                chatIntent.putExtra("notice_content_intent_flag", true);
                // Arguments: not auto-cancel, clearable, isContent true, isSilent passed as
                // isSilence, not muted, not VoIP. Sound therefore needs isSilent to be true.
                showNotification(message_notice_tag, 2, bitmap, akBot.nick, content, tickerText, chatIntent, false, true, true, isSilent, false, false);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 发频道消息通知
     *
     */
    public void dispatchChannelMessageNotify(final AKChannel akChannel, final boolean isSilent) {
        // Same flow as dispatchBotMessageNotify, using the channel jid for the unread count and
        // 'channel' as the chat type.
        if (null == akChannel) {
            Log.w(TAG, "illegal channel null user");
            return;
        }

        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }

        GlideImageManager.getInstance().getAvatarBitmap(context, akChannel.avatarKey, DrawableRes2.ic_default_channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        int unreadCount = SessionManager.getInstance().getUnread(AkeyChatUtils.getChannelJid(akChannel.name));
                        // As with bots, zero unread is displayed as one new message.
                        if (unreadCount == 0) {
                            unreadCount = 1;
                        }
                        Log.i(TAG, "unread message,in notice" + akChannel.channelID + "unread msg count+" + unreadCount);
                        Context context = AppContextHolder.get();

                        Intent chatIntent = new Intent(NoticeManager.this.context, ChatActivity.class);
                        chatIntent.putExtra("aim_user", akChannel.name);
                        chatIntent.putExtra("message.prop.chattype", "channel");
                        chatIntent.putExtra("start_mode_key", AKeyManager.isSecurity());

                        String title = akChannel.nick;
                        String text = LocalizedStringUtil.getString(context, StringIds.get_a_new_message);
                        String tickerText = title + text;
                        String content = LocalizedStringUtil.getString(context, StringIds.x_new_message, unreadCount);
                        chatIntent.putExtra("notice_content_intent_flag", true);
                        showNotification(message_notice_tag, 2, bitmap, akChannel.nick, content, tickerText, chatIntent, false, true, true, isSilent, false, false);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    public void dispatchFdMessageNotify(String destId, final boolean fromStranger, final boolean isSilent) {
        final AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(destId);
        // Returns when destId has no feedback session or feedback support is off; the log line
        // reads the config a second time.
        if (akSessionBean == null || !AppConfigManager.getInstance().supportFeedback()) {
            Log.w(TAG, "dispatchFdMessageNotify null akSessionBean or support " + AppConfigManager.getInstance().supportFeedback());
            return;
        }
        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }
        // The avatar key is the constant 'www', with feedback_icon_draw as the fallback drawable.
        GlideImageManager.getInstance().getAvatarBitmap(this.context, "www", DrawableRes2.feedback_icon_draw)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Unread comes from the session bean captured before the load and is read
                        // when the bitmap arrives. Zero cancels the notice keyed by the session id
                        // and posts nothing.
                        int unreadCount = akSessionBean.getUnread();
                        Log.i(TAG, "dispatchIMMessageNotify count :" + unreadCount);
                        if (unreadCount == 0) {
                            clearIMMessageNotify(akSessionBean.getSessionId());
                            return;
                        }
                        Log.i(TAG, "unread message,in notice" + destId + "unread msg count+" + unreadCount);
                        AppContextHolder.get();
                        Intent chatIntent = new Intent(NoticeManager.this.context, ChatActivity.class);
                        chatIntent.putExtra("aim_user", destId);
                        chatIntent.putExtra("message.prop.chattype", "feedback");
                        chatIntent.putExtra("start_mode_key", AKeyManager.isSecurity());

                        // With normal feedback the hint includes the server's enterprise id and
                        // the count; otherwise it includes only the count.
                        String feedback_hint = AppConfigManager.getInstance().supportNormalFeedback() ?
                                LocalizedStringUtil.getString(NoticeManager.this.context, StringIds.feedback_notify_hint, AppConfigManager.getInstance().getServer().getEnterpriseId(), unreadCount) : LocalizedStringUtil.getString(NoticeManager.this.context, StringIds.feedback_notify_hint1, unreadCount);

                        chatIntent.putExtra("notice_content_intent_flag", true);
                        // fromStranger goes into the isContent argument. After posting, a
                        // FeedbackNoticeEvent is sent on the event bus.
                        showNotification(message_notice_tag, 2, bitmap, akSessionBean.getFeedbackSession().getNickName(), feedback_hint, feedback_hint, chatIntent, false, true, fromStranger, isSilent, false, false);
                        EventBusUtils.sendEvent(new FeedbackNoticeEvent());
                    }
                });
    }

    /**
     * 发群聊@信息消息通知
     *
     */
    public void dispatchGroupAtMsg(String from, String to, ChatMessage current) {
        // No notice while this group's chat is the open one.
        String currentChat = AKApplication.getsCurrentChatUser();
        if (currentChat != null && currentChat.equals(to)) {
            Log.w(TAG, "new at-message notice from " + from + " won't dispatch");
            return;
        }
        // A non-empty at-list must mention the current username, checked as a substring of the
        // list's string form. A null or empty list lets every at-message through.
        if (current.getmBeAtJidsList() != null && current.getmBeAtJidsList().size() > 0 &&
                !current.getmBeAtJidsList().toString().contains(AppConfigManager.getInstance().getUsername())) {
            Log.w(TAG, "not me need not dispatch at message notice");
            return;
        }


        String groupId = to.split("@")[0];
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupId);
        User user = null;
        if (group != null && group.getMemberByJID(from) != null) {
            user = group.getMemberByJID(from).getUser();
        }
        dispatchIMGroupAtMessageNotify(group, user, false, current);
    }

    /**
     * Plain group messages; the away call runs before the open-chat check, so it happens even when
     * the notice is then skipped.
     */
    public void dispatchGroupMsg(String from, String to, boolean isSilent) {
        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }
        String currentChat = AKApplication.getsCurrentChatUser();
        if (currentChat != null && currentChat.equals(to)) {
            Log.i(TAG, "new message notice from " + from + " won't dispatch");
            return;
        }
        Log.d(TAG, "new message notice from " + from + " dispatch");
        String groupId = to.split("@")[0];
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupId);
        User user = null;
        if (group != null && group.getMemberByJID(from) != null) {
            user = group.getMemberByJID(from).getUser();
        }
        // A message the current user sent, for instance from another device, produces no notice.
        if (user != null && AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            return;
        }
        dispatchIMGroupMessageNotify(group, user, false, isSilent);
    }

    /**
     * Drops the notice when group or user is null or when the group's push status is true. The
     * title is the sender's remark name, else the display name, followed by a suffix chosen by
     * message kind: a reply, an 'attention' blackboard update, or a plain at.
     */
    public void dispatchIMGroupAtMessageNotify(final Group group, final User user, final boolean fromServer, final ChatMessage current) {
        if (group == null || user == null) {
            Log.w(TAG, "dispatchIMGroupMessageNotify null user");
            return;
        }

        if (group.getPushStatus()) {
            //关闭当前群组推送状态
            return;
        }

        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }

        Log.i(TAG, "unread message,in notice," + group.getName());
        final Intent gcIntent = new Intent(context, GroupChatActivity.class);
        gcIntent.putExtra("message.prop.chattype", "group");
        gcIntent.putExtra("aim_group", group.getName());
        gcIntent.putExtra("at_msg", current);
        gcIntent.putExtra("start_mode_key", AKeyManager.isSecurity());
        gcIntent.putExtra("notice_content_intent_flag", true);

        final Context context = AppContextHolder.get();
        final StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtils2.empty(user.getRemarkNickName())) {
            stringBuilder.append(user.getRemarkNickName());
        } else {
            stringBuilder.append(user.getDisplayName());
        }

        if (!TextUtils.isEmpty(current.getReplyInfo())) {
            stringBuilder.append(LocalizedStringUtil.getString(context, StringIds.x_at_ref_you));
        } else if ("attention".equals(current.getmAttention())) {
            stringBuilder.append(LocalizedStringUtil.getString(
                    this.context, StringIds.update_blackboard));
        } else {
            stringBuilder.append("@");
            stringBuilder.append(LocalizedStringUtil.getString(context, StringIds.x_at_you));
        }

        final String title = stringBuilder.toString();

        // Avatar fallback by gender: null or 'default_sex' gives the generic avatar, 'Male' gives
        // the male one, and any other value gives the female one.
        final int default_credit_id = user.getGender() == null || "default_sex".equals(user.getGender()) ? DrawableRes2.ic_user_avatar : ("Male".equals(user.getGender()) ? DrawableRes2.ic_default_male : DrawableRes2.ic_default_female);

        // For a burn-after-read or raw encrypted message the body is the title plus a hint. For
        // 'plain' security it is the title plus the text. In every other case it is the title
        // alone, so non-plain content never reaches the notification.
        final String connect;
        if ("burn_after_read".equals(current.getDestroy())) {
            String burnHint = LocalizedStringUtil.getString(this.context, StringIds.this_is_should_burn_msg);
            connect = stringBuilder + " : " + burnHint;
        } else if (IMMessage.isRawEncryption(current)) {
            String encryptHint = LocalizedStringUtil.getString(this.context, StringIds.this_is_should_encrypt_msg);
            connect = stringBuilder + " : " + encryptHint;
        } else {
            String msgBody = current.getContent();
            if ("plain".equals(current.getSecurity())) {
                connect = stringBuilder + " : " + msgBody;
            } else {
                connect = "" + stringBuilder;
            }
        }

        GlideImageManager.getInstance().getAvatarBitmap(this.context, GlideImageManager.getInstance().getGroupAvatarUri(group), default_credit_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        // isSilence is true only when ContinuousImChecker does not report a
                        // continuous run for the group, and isMute is false here, so sound follows
                        // that check alone.
                        showNotification(message_notice_tag, 2, bitmap, group.getNickName(), connect, title,
                                gcIntent, false, true, fromServer, !ContinuousImChecker.isContinuousIm(group.getName()), false, false);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * 发群聊消息通知
     *
     * @param group：如果有则为群聊通知
     * @param user：用户
     */
    public void dispatchIMGroupMessageNotify(final Group group, final User user, final boolean fromServer, final boolean isSilent) {
        // Drops the notice for null arguments, for a group whose push status is set, or when the
        // group's session has no unread messages. Unlike the at-variant, it does not call
        // onlineStatusAway.
        if (group == null || user == null) {
            Log.w(TAG, "dispatchIMGroupMessageNotify null user");
            return;
        }

        if (group.getPushStatus()) {
            //关闭当前群组推送状态
            Log.w(TAG, "group set push status is true");
            return;
        }
        int unreadCount = SessionManager.getInstance().getUnread(group.getName());
        if (unreadCount == 0) {
            return;
        }
        Log.i(TAG, "unread message,in notice," + group.getName() + ",unread msg count:" + unreadCount);
        final Intent gcIntent = new Intent(context, GroupChatActivity.class);
        gcIntent.putExtra("message.prop.chattype", "group");
        gcIntent.putExtra("aim_group", group.getName());
        gcIntent.putExtra("start_mode_key", AKeyManager.isSecurity());
        gcIntent.putExtra("notice_content_intent_flag", true);

        final Context context = AppContextHolder.get();

        String title;
        String text = LocalizedStringUtil.getString(context, StringIds.get_a_new_message);
        // Prefers the sender's display name within the group and falls back to the user's own
        // display name.
        GroupUser groupUser = group.getMemberByName(user.getName());
        String displayName = null;
        if (groupUser != null) {
            displayName = groupUser.getDisplayName();
        } else {
            displayName = user.getDisplayName();
        }
        title = displayName + text;

        final String content = LocalizedStringUtil.getString(context, StringIds.x_new_message, unreadCount);

        GlideImageManager.getInstance().getAvatarBitmap(this.context,GlideImageManager.getInstance().getGroupAvatarUri(group),
                DrawableRes2.ic_default_group).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // Here !isContinuousIm goes into isSilence and isSilent into isMute, so a silent
                // call removes both the sound and the ticker text.
                showNotification(message_notice_tag, 2, bitmap, group.getNickName(), content, title,
                        gcIntent, false, true, fromServer, !ContinuousImChecker.isContinuousIm(group.getName()), isSilent, false);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Serves both the single chat (isUnstable false, id 2) and the unstable chat (id 3). The
     * bitmap loads first and every check below runs in onNext on the main thread, so unread counts
     * are read when the avatar arrives.
     */
    public void dispatchIMMessageNotify(final User user, final boolean fromServer, final boolean isUnstable, final boolean isSilent) {
        if (null == user) {
            Log.w(TAG, "dispatchIMMessageNotify null user");
            return;
        }

        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }

        final int default_credit_id = user.getGender() == null || "default_sex".equals(user.getGender()) ? DrawableRes2.ic_user_avatar : ("Male".equals(user.getGender()) ? DrawableRes2.ic_default_male : DrawableRes2.ic_default_female);

        GlideImageManager.getInstance().getAvatarBitmap(this.context, user.getHeadImgThumb(), default_credit_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // Push status is honoured only for the single chat; the unstable chat always
                // continues.
                if (!isUnstable) {
                    if (user.getPushStatus()) {
                        return;
                    }//获取后台推送状态，关闭状态的话直接return，即不用发送下面的语句，不用通知未读信息
                }
                int unreadCount;
                if (!isUnstable) {
                    unreadCount = SessionManager.getInstance().getUnread(user.getJID());
                } else {
                    // The unstable count comes from the unstable chat manager for read status
                    // 'unread', not from the session.
                    unreadCount = UnstableChatManager.getIntance().getUnStableMsgCountByWithAndReadStatus("unread");
                }
                Log.i(TAG, "dispatchIMMessageNotify count :" + unreadCount);
                // Zero unread cancels the matching notice, by jid hash for a single chat or id 3
                // for the unstable chat, and posts nothing.
                if (unreadCount == 0) {
                    if (!isUnstable) {
                        clearIMMessageNotify(user.getName());
                    } else {
                        NoticeManager.getInstance().clearUnstableMessageNotify();
                    }
                    return;
                }
                Log.i(TAG, "unread message,in notice" + user.getJID() + "unread msg count+" + unreadCount);
                Intent chatIntent = null;
                Context context = AppContextHolder.get();
                String content = null;
                String title = null;
                int notify_content_id = -1;
                if (!isUnstable) {
                    chatIntent = new Intent(NoticeManager.this.context, ChatActivity.class);
                    chatIntent.putExtra("aim_user", user.getJID());
                    chatIntent.putExtra("message.prop.chattype", "single");
                    chatIntent.putExtra("start_mode_key", AKeyManager.isSecurity());
                    title = user.getDisplayName();
                    String text = LocalizedStringUtil.getString(context, StringIds.get_a_new_message);
                    title = title + text;
                    content = LocalizedStringUtil.getString(context, StringIds.x_new_message, unreadCount);
                    notify_content_id = 2;
                } else if (UnstableChatManager.getIntance().getmActiveUnstableChatID() != null) {
                    chatIntent = new Intent(NoticeManager.this.context, NewUnStableChatActivity.class);
                    chatIntent.putExtra("message.prop.chattype", "unstable");
                    // The unstable.key extra is the owner computed from the current user's jid and
                    // the peer's jid.
                    chatIntent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(
                            UserManager.getInstance().getUserMe().getJID(),
                            user.getJID()));
                    chatIntent.putExtra("aim_user", user.getJID());
                    title = user.getDisplayName();
                    String text = LocalizedStringUtil.getString(context, StringIds.get_a_new_unstablemessage);
                    title = title + text;
                    content = LocalizedStringUtil.getString(context, StringIds.x_new_unstablemessage, unreadCount);
                    notify_content_id = 3;
                    Log.i(TAG, "dispatchIMMessageNotify owner :" + UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(),
                            user.getJID()) + " with:" + user.getJID() + " notice id :" + notify_content_id);
                }

                if (chatIntent == null) {
                    return;
                }
                chatIntent.putExtra("notice_content_intent_flag", true);
                showNotification(message_notice_tag, notify_content_id, bitmap, user.getDisplayName(), content, title,
                        chatIntent, false, true, fromServer, isSilent, false, false);
            }
        });
    }

    /**
     * System notices use an icon decoded synchronously, tag notification_notice_tag, id 9, and
     * auto-cancel. chatMessage and its NotificationBean must not be null.
     */
    public void dispatchNotificationNotify(ChatMessage chatMessage, boolean isSilent) {
        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }
        final Intent gcIntent = new Intent(context, NotificationListActivity.class);

        NotificationBean notificationBean = chatMessage.getNotificationBean();
        String type = notificationBean.getNotificationType();

        String title = NotificationManger.Companion.getInstance().getSystemNoticeTile(type);
        String tickerText = NotificationManger.Companion.getInstance().parseNotificationBean2Hint(notificationBean, type, false);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes2.ic_session_notice);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing NotificationListActivity
        // instead of starting a second one.
        gcIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gcIntent.putExtra("notice_content_intent_flag", true);
        showNotification(notification_notice_tag, 9, bitmap, title
                , tickerText, tickerText, gcIntent, true, true, false, isSilent, false, false);
        // The bitmap is recycled once showNotification returns, whether or not a notice was
        // posted.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Clears the call notice (vv tag, id 7) first. Then posts a non-clearable, non-auto-cancel
     * notice that opens the unstable chat with jid, with the app logo scaled to 80 by 80 pixels.
     * It never sounds, because isSilence is false and the tag is excluded anyway.
     */
    public void dispatchSecuritySessionCallNotify(String jid) {
        clearVVCallNotify();

        Context context = AppContextHolder.get();
        String title = LocalizedStringUtil.getString(context, StringIds.notice_security_session);

        Intent chatIntent = new Intent(NoticeManager.this.context, NewUnStableChatActivity.class);
        chatIntent.putExtra("message.prop.chattype", "unstable");
        chatIntent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(
                UserManager.getInstance().getUserMe().getJID(),
                jid));
        chatIntent.putExtra("aim_user", jid);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        chatIntent.putExtra("notice_content_intent_flag", true);

        final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.app_logo);
        String title1 = LocalizedStringUtil.getString(context, StringIds.app_name);
        Bitmap largeBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        showNotification(security_session_call_tag, 6, largeBitmap, title1, title, null
                , chatIntent, false, false, false, false, false, false);

    }

    /**
     * Only states 'callstate_recvinvite' and 'callstate_calling' produce a notice; any other state
     * returns before the avatar load. The caller must be found in contacts, otherwise nothing is
     * posted.
     */
    public void dispatchUnStableInCallNotify(UnStableCallInfo mUnStableCallInfo) {
        if (null == mUnStableCallInfo) {
            Log.w(TAG, "dispatchUnStableInCallNotify null mUnStableCallInfo");
            return;
        }

        if (AKApplication.isAppInBackground) {
            AKPushManager.Companion.getInstance().onlineStatusAway();
        }

        User user = UserManager.getInstance().getUserIncontacters(mUnStableCallInfo.getJID());
        if (null == user) {
            Log.w(TAG, "dispatchUnStableInCallNotify null user");
            return;
        }

        Context context = this.context;

        Intent recvIntent = new Intent();
        recvIntent.setClass(context, UnStableInCallScreen.class);
        recvIntent.putExtra("unstablecallinfo_key", mUnStableCallInfo);
        recvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        recvIntent.putExtra("notice_content_intent_flag", true);

        LocalizedStringUtil.getString(context, StringIds.he);
        String content;
        // Same gender-based avatar fallback as the chat notices.
        final int default_credit_id = user.getGender() == null || "default_sex".equals(user.getGender()) ? DrawableRes2.ic_user_avatar : ("Male".equals(user.getGender()) ? DrawableRes2.ic_default_male : DrawableRes2.ic_default_female);
        if (user.getGender() != null && user.getGender().equals("Female")) {
            LocalizedStringUtil.getString(context, StringIds.her);
        }
        String tickerText;
        if ("callstate_recvinvite".equals(mUnStableCallInfo.getState())) {
            tickerText = LocalizedStringUtil.getString(context, StringIds.there_is) +
                    user.getDisplayName() + LocalizedStringUtil.getString(context, StringIds.the) + LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_unstablechatcalling1);
            content = LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_incoming);
        } else if ("callstate_calling".equals(mUnStableCallInfo.getState())) {
            tickerText = LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_unstablechatcalling) +
                    user.getDisplayName() + LocalizedStringUtil.getString(context, StringIds.the) + LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_unstablechatcalling1);
            content = LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_incoming1);
        } else {
            return;
        }
        // The title falls back to the account name when no display name is set.
        final String title = user.getDisplayName() != null ? user.getDisplayName() : user.getName();

        GlideImageManager.getInstance().getAvatarBitmap(this.context, user.getHeadImgThumb(), default_credit_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // Posted under the unstable call tag with id 5, not clearable and with no sound.
                showNotification(unstable_ucall_notice_tag, 5, bitmap, title, content, tickerText
                        , recvIntent, false, false, false, false, false, false);
            }
        });
    }

    /**
     * Any existing call notice is cleared even when isSilent is true; only after that does a
     * silent call return without posting.
     */
    public void dispatchVVCallNotify(String aimUser, boolean isSilent) {
        clearVVCallNotify();

        Context context = AppContextHolder.get();

        if (isSilent) {
            return;
        }

        Intent chatIntent = new Intent(NoticeManager.this.context, CallActivity.class);
        chatIntent.putExtra("start_purpose", "voip_p2p_call");
        chatIntent.putExtra("notice_content_intent_flag", true);

        final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.app_logo);
        String title = LocalizedStringUtil.getString(context, StringIds.app_name);
        Bitmap largeBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        showNotification(vv_call_tag, 7, largeBitmap, title, aimUser, null
                , chatIntent, false, false, false, false, false, false);

    }

    /**
     * Builds but does not post: isVoip true keeps buildNotification from calling notify, and the
     * Notification is returned to the caller. A notice under vv_call_tag with the same id is
     * cleared first. The context argument only resolves the title string.
     */
    public Notification dispatchVoipCallNotify(Context context, String content, int id) {
        clearVoipCallNotify(id);

        Intent chatIntent = new Intent(NoticeManager.this.context, CallActivity.class);
        chatIntent.putExtra("notice_content_intent_flag", true);

        final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.app_logo);
        String title = LocalizedStringUtil.getString(context, StringIds.app_name);
        Bitmap largeBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        return buildNotification(vv_call_tag, id, largeBitmap, title, content, null
                , chatIntent, false, false, false, false, false, true);
    }

    /**
     * Status 'wait_reply' gives the requested text. For 'allow_join_group_1' or
     * 'reject_join_group_1', the owner's nickname from the addtional JSON prefixes the agree or
     * reject text; when parsing gives null, a generic owner-or-manager text is used. Any other
     * status returns null.
     */
    public String generateGroupRequestNotifyContent(final Notice groupRequestNotice) {
        if (null == groupRequestNotice) {
            return null;
        }

        String content = null;
        String status = groupRequestNotice.getStatus();
        if ("wait_reply".equals(status)) {
            content = StringUtils2.getStrByResId(StringIds.notice_content_group_requested);
        } else {
            String addtional = groupRequestNotice.getAddtional();
            JSONObject json = JSON.parseObject(addtional);
            String ownerNickName = StringUtils2.getStrByResId(StringIds.owner_or_manager);
            if (json != null) {
                ownerNickName = json.getString("ownernickname");
            }
            if ("allow_join_group_1".equals(status)) {
                content = ownerNickName + StringUtils2.getStrByResId(StringIds.xx_agree_your_join_request);
            } else if ("reject_join_group_1".equals(status)) {
                content = ownerNickName + StringUtils2.getStrByResId(StringIds.xx_reject_your_join_request);
            }
        }
        return content;
    }

    /**
     * Returns 0 without a helper, the same value as an empty result.
     */
    public int getCount(String sql, String[] args) {
        if (dbHelper == null) {
            Log.w(TAG, "get count failed for null db helper,sql:" + sql + ",args:" + args);
            return 0;
        }
        return dbHelper.getCount(sql, args);
    }

    /**
     * Only displayed rows whose type contains 'friend' or 'group' count, and the row with the
     * greatest time value wins. Returns null when none match or no helper is set.
     */
    public Notice getLastNotice() {
        String sql = "select * from im_notice where " +
                "dispStatus=? and (type like \"%friend%\" or type like \"%group%\") " + "order by time desc limit 1 ";
        return queryForObject((cursor, rowNum) -> mapLastNoticeRow(cursor, rowNum),
                sql, new String[]{"display"});
    }

    /**
     * The row mappers used by the queries here each delegate to cursorToNotice and ignore the row
     * number.
     */
    private Notice mapLastNoticeRow(Cursor cursorMayNull, int row) {
        return cursorToNotice(cursorMayNull);
    }

    private Notice mapNoticeByIdRow(Cursor cursorMayNull, int row) {
        return cursorToNotice(cursorMayNull);
    }

    private Notice mapNoticeByWithRow(Cursor cursorMayNull, int row) {
        return cursorToNotice(cursorMayNull);
    }

    public Notice getNoticeById(String id) {
        String sql = "select * from im_notice where _id=?";
        return queryForObject((cursor, rowNum) -> mapNoticeByIdRow(cursor, rowNum),
                sql, new String[]{id});
    }

    /**
     * Hidden rows are left out. The result is null, not an empty list, when init has not been
     * called.
     */
    public List<Notice> getNoticeByWith(String jid) {
        String sql = "SELECT * FROM im_notice WHERE with =? AND dispStatus !=? ";
        return queryForList((cursor, rowNum) -> mapNoticeByWithRow(cursor, rowNum),
                sql, new String[]{jid, "hide"});
    }

    /**
     * Returns the new row id from the helper, or -1 without one.
     */
    public long insert(String tbName, ContentValues insertValues) {
        if (dbHelper != null) {
            return dbHelper.insert(tbName, insertValues);
        } else {
            Log.w(TAG, "db helper is null,insert failed");
        }
        return -1L;
    }

    /**
     * With src null, only with, type and a non-hidden display state are checked, and status is
     * ignored. With src set, src and status must match too.
     */
    public synchronized boolean isNoticeExists(String with, String type, String src, String status) {
        if (dbHelper == null) {
            Log.w(TAG, "db helper is null");
            return false;
        }
        if (src != null) {
            String sql = "select _id from im_notice " +
                    "where with =? and type = ? and " + "dispStatus<>? and src=? and status=?";
            return dbHelper.isExistsBySQL(sql, new String[]{with, type, "hide", src, status});
        }
        String sql = "select _id from im_notice where with =? and type = ? and dispStatus<>?";
        return dbHelper.isExistsBySQL(sql, new String[]{with, type, "hide"});
    }

    /**
     * True when a row exists with the member as src, the group as with and status 'wait_handle';
     * the whole row is mapped only to test for null.
     */
    public boolean isSomebodyRequestJoinTheGroup(String group, String member) {
        String sql = "SELECT * FROM im_notice WHERE src=? AND with=? AND status=? ";

        Notice notice = queryForObject((cursor, rowNum) -> mapRequestNoticeRow(cursor, rowNum),
                sql, new String[]{member, group, "wait_handle"});

        return notice != null;
    }

    private Notice mapRequestNoticeRow(Cursor cursor, int i) {
        return cursorToNotice(cursor);
    }

    /**
     * Same intent, channel and posting steps as showNotification. It runs whether or not the
     * normal message switch is on, and it returns the Notification it built.
     */
    protected Notification buildNotification(String tag, int id, Bitmap icon
            , String title, String content, String tickerText, Intent contentIntent, boolean isAutoCancle, boolean isClearable, boolean isContent, boolean isSilence, boolean isMute, boolean isVoip) {
        // The target intent travels as an extra of a JumpActivity intent, together with the tag,
        // so every tap lands in JumpActivity first.
        Intent realIntent = new Intent(context, JumpActivity.class);
        realIntent.putExtra("TAG", tag);
        realIntent.putExtra("anVtcF9pbnRlbnQ=", contentIntent);
        if (unstable_ucall_notice_tag.equals(tag)) {
            realIntent.putExtra("timestamp", DateUtils.getCurDateLong());
        }

        PendingIntent appIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A random request code makes each PendingIntent almost surely distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of another notice's intent.
            // FLAG_IMMUTABLE exists from Android M on, hence the version check.
            appIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), realIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            appIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // sound and vibration only when enabled, not muted, no desktop session and not a call notice
        boolean playSound = AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch() & (isSilence && !isMute)
                & !UserManager.getInstance().isMyDesktopOnLine() & !vv_call_tag.equals(tag)
                & !security_session_call_tag.equals(tag);

        int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
        String currentChannelId;
        Notification notify;
        long[] vibración = {0, 200, 300, 200};
        // The channel id encodes the sound choice, so silent and sounding notices never share a
        // channel. For example, playSound true gives 'imporatnt_channel_idtrue' with high
        // importance, and false gives 'imporatnt_channel_idfalse' with low importance.
        currentChannelId = notice_channel_id + playSound;
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!playSound) {
                importance = NotificationManagerCompat.IMPORTANCE_LOW;
            } else {
                try {
                    // When sound is wanted, looks for an existing channel whose id contains the
                    // current one. If that channel has no sound path and the tag is a message or
                    // system notice, a RingtoneEvent is sent. Any exception is printed and the
                    // post continues.
                    Iterator<NotificationChannel> channelIterator = notificationManager.getNotificationChannels().iterator();
                    boolean isHave = false;
                    boolean isVoice = false;
                    while (channelIterator.hasNext()) {
                        NotificationChannel channel = channelIterator.next();
                        if (!channel.getId().contains(currentChannelId)) {
                            continue;
                        }
                        isHave = true;
                        isVoice = channel.getSound() != null && !TextUtils.isEmpty(channel.getSound().getPath()) ? true : false;
                        break;
                    }
                    Log.i(TAG, "ringtone is " + isHave + "*" + isVoice + "*" + message_notice_tag.equals(tag) + "*" + tag);
                    if (isHave && !isVoice && (message_notice_tag.equals(tag) || notification_notice_tag.equals(tag))) {
                        EventBusUtils.sendEvent(new RingtoneEvent());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on every post with the same settings, so the channel exists before the builder
            // below refers to its id.
            NotificationChannel channel = new NotificationChannel(currentChannelId, LocalizedStringUtil.getString(context, StringIds.notice_channel), importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(vibración);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context, currentChannelId);
        } else {
            builder = new NotificationCompat.Builder(context, notice_channel_id);
        }

        // O and later use the small notification icon with a colour. Older releases use the 48px
        // logo and maximum priority, since before channels priority is what ranks a notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(DrawableRes2.ic_notification_small);
            builder.setColorized(true);
            builder.setColor(context.getResources().getColor(ColorRes2.notification_bg));
        } else {
            builder.setSmallIcon(DrawableRes2.ic_logo_48x48);
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setLargeIcon(icon);
        // A muted notice gets no ticker text.
        if (!isMute) {
            builder.setTicker(tickerText);
        }
        // Default sound and vibration, plus the pattern {0, 200, 300, 200} (wait 0 ms, vibrate
        // 200, pause 300, vibrate 200), are set only when playSound holds.
        if (playSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            builder.setVibrate(vibración);
        }

        builder.setAutoCancel(isAutoCancle);
        builder.setContentIntent(appIntent);

        notify = builder.build();
        // A non-clearable notice survives a clear-all from the shade.
        if (!isClearable) {
            notify.flags |= Notification.FLAG_NO_CLEAR;
        }

        // Posting differs by device. Message notices go to BadgeManager.updateBadge. On one
        // manufacturer, matched by name, other notices are posted directly unless isVoip. On all
        // other devices notify runs unless isVoip and the screen is woken, so message notices
        // there get both the badge update and a normal post.
        if (message_notice_tag.equals(tag)) {
            BadgeManager.getSingleton().updateBadge(AppContextHolder.get(), notify);
        } else if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !isVoip) {
            notificationManager.notify(tag, id, notify);
        }

        if (!"Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            if (!isVoip) {
                notificationManager.notify(tag, id, notify);
            }
            AkeyChatUtils.wakeScreen(context);
        }

        return notify;
    }

    /**
     * show or update notification
     */
    protected void showNotification(String tag, int id, Bitmap icon
            , String title, String content, String tickerText, Intent contentIntent, boolean isAutoCancle, boolean isClearable, boolean isContent, boolean isSilence, boolean isMute, boolean isVoip) {
        // Nothing is shown while the normal message switch is off; buildNotification has no such
        // check.
        if (!AppConfigManager.getInstance().isNormalMessageSwitch()) {
            return;
        }
        // From here the steps match buildNotification, except that nothing is returned.
        Intent realIntent = new Intent(context, JumpActivity.class);
        realIntent.putExtra("TAG", tag);
        realIntent.putExtra("anVtcF9pbnRlbnQ=", contentIntent);

        if (unstable_ucall_notice_tag.equals(tag)) {
            realIntent.putExtra("timestamp", DateUtils.getCurDateLong());
        }

        PendingIntent appIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), realIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            appIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // sound and vibration only when enabled, not muted, no desktop session and not a call notice
        boolean playSound = AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch() & (isSilence && !isMute)
                & !UserManager.getInstance().isMyDesktopOnLine() & !vv_call_tag.equals(tag)
                & !security_session_call_tag.equals(tag);

        int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
        String currentChannelId;
        Notification notify;
        long[] vibración = {0, 200, 300, 200};
        currentChannelId = notice_channel_id + playSound;
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!playSound) {
                importance = NotificationManagerCompat.IMPORTANCE_LOW;
            } else {
                try {
                    Iterator<NotificationChannel> channelIterator = notificationManager.getNotificationChannels().iterator();
                    boolean isHave = false;
                    boolean isVoice = false;
                    while (channelIterator.hasNext()) {
                        NotificationChannel channel = channelIterator.next();
                        if (!channel.getId().contains(currentChannelId)) {
                            continue;
                        }
                        isHave = true;
                        isVoice = channel.getSound() != null && !TextUtils.isEmpty(channel.getSound().getPath()) ? true : false;
                        break;
                    }
                    Log.i(TAG, "ringtone is " + isHave + "*" + isVoice + "*" + message_notice_tag.equals(tag) + "*" + tag);
                    if (isHave && !isVoice && (message_notice_tag.equals(tag) || notification_notice_tag.equals(tag))) {
                        EventBusUtils.sendEvent(new RingtoneEvent());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            NotificationChannel channel = new NotificationChannel(currentChannelId, LocalizedStringUtil.getString(context, StringIds.notice_channel), importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(vibración);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context, currentChannelId);
        } else {
            builder = new NotificationCompat.Builder(context, notice_channel_id);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(DrawableRes2.ic_notification_small);
            builder.setColorized(true);
            builder.setColor(context.getResources().getColor(ColorRes2.notification_bg));
        } else {
            builder.setSmallIcon(DrawableRes2.ic_logo_48x48);
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setLargeIcon(icon);
        if (!isMute) {
            builder.setTicker(tickerText);
        }
        if (playSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            builder.setVibrate(vibración);
        }

        builder.setAutoCancel(isAutoCancle);
        builder.setContentIntent(appIntent);

        notify = builder.build();
        if (!isClearable) {
            notify.flags |= Notification.FLAG_NO_CLEAR;
        }

        if (message_notice_tag.equals(tag)) {
            BadgeManager.getSingleton().updateBadge(AppContextHolder.get(), notify);
        } else if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !isVoip) {
            notificationManager.notify(tag, id, notify);
        }

        if (!"Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            if (!isVoip) {
                notificationManager.notify(tag, id, notify);
            }
            AkeyChatUtils.wakeScreen(context);
        }
    }

    /**
     * Stores an add_friend_notify row for from, already read, with status 'wait_accept'. Title and
     * content fall back to the account name when the display name is empty.
     */
    public long newAddFriendRequestNotice(User from) {
        Notice notice = new Notice();
        notice.setReadStatus("read");
        notice.setWith(from.getJID());
        String displayName = from.getDisplayName();
        notice.setTitle(TextUtils.isEmpty(displayName) ? from.getName() : displayName);
        notice.setType("add_friend_notify");
        notice.setStatus("wait_accept");
        notice.setDispStatus("display");
        notice.setTimestamp(DateUtils.getRightTime());
        notice.setTime(DateUtils.getCurDateStr());
        notice.setContent(TextUtils.isEmpty(displayName) ? from.getName() : displayName);
        notice.setAvatarUrl(from.getHeadImgThumb());
        return saveNotice(notice);
    }

    /**
     * A friend request someone sent us (the subscribe presence, its status the note): an unread
     * add_request notice the user accepts or rejects; a repeated request refreshes the one there.
     */
    public long newFriendRequestNotice(String with, String note) {
        // Content is the note, or the jid's local part when the note is empty, e.g. 'bob@host'
        // gives 'bob'. An existing add_request row for with is refreshed first. Only when that
        // update touches no row (0, or -1 without a helper) is a new row inserted, so the result
        // is either a row count or a new row id.
        String content = TextUtils.isEmpty(note) ? with.split("@")[0] : note;
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        cv.put("readStatus", "unread");
        long id = update("im_notice", cv, "with = ? and status=?", new String[]{with, "add_request"});
        if (id <= 0) {
            Notice notice = new Notice();
            notice.setReadStatus("unread");
            notice.setWith(with);
            notice.setTitle(with.split("@")[0]);
            notice.setType("add_friend_notify");
            notice.setStatus("add_request");
            notice.setDispStatus("display");
            notice.setTimestamp(DateUtils.getRightTime());
            notice.setTime(DateUtils.getCurDateStr());
            notice.setContent(content);
            id = saveNotice(notice);
        }
        // Listeners are told to refresh even when nothing was stored.
        AppContextHolder.sendRefreshNoticeBroadcast();
        return id;
    }

    /**
     * Returns null, not an empty list, when no helper is set.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        if (dbHelper == null) {
            Log.w(TAG, "queryForList is failed for null db helper");
            return null;
        }
        return dbHelper.queryForList(rowMapper, sql, args);
    }

    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        if (dbHelper == null) {
            Log.w(TAG, "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return dbHelper.queryForObject(rowMapper, sql, args);
    }

    /**
     * A zero-delay timer on the io scheduler moves the update off the caller's thread; the
     * Disposable is dropped, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    public void refreshAddRequestAfterSubscribed(String src) {
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(aLong -> refreshAddRequestStatus(src, aLong));
    }

    /**
     * Marks every add_request row whose with equals src as complete and read, then broadcasts a
     * refresh.
     */
    private void refreshAddRequestStatus(String src, Long aLong) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("status", "complete");
        cv.put("readStatus", "read");
        update("im_notice", cv, "with = ? AND status=?", new String[]{src, "add_request"});
        AppContextHolder.sendRefreshNoticeBroadcast();
    }

    /**
     * Content is written only when non-empty, so an empty content leaves that column out of the
     * insert; every other field is written as is, nulls included. Returns the new row id, or -1.
     */
    public long saveNotice(Notice notice) {
        Log.d(TAG, "save notice:" + notice);
        ContentValues values = new ContentValues();
        if (StringUtils2.notEmpty(notice.getContent())) {
            values.put("content", StringUtils2.doEmpty(notice.getContent()));
        }
        values.put("title", notice.getTitle());
        values.put("type", notice.getType());
        values.put("readStatus", notice.getReadStatus());
        values.put("dispStatus", notice.getDispStatus());
        values.put("with", notice.getWith());
        values.put("status", notice.getStatus());
        values.put("time", notice.getTime());
        values.put("timestamp", notice.getTimestamp());
        values.put("src", notice.getSrc());
        values.put("addtional", notice.getAddtional());
        values.put("avatar_url", notice.getAvatarUrl());
        return insert("im_notice", values);
    }

    /**
     * Runs setAllRead synchronously on the subscribing thread, then emits true and completes. An
     * exception it throws reaches the subscriber as onError through Observable.create.
     */
    private void emitSetAllRead(ObservableEmitter<Boolean> emitter) throws Exception {
        setAllRead();
        emitter.onNext(true);
        emitter.onComplete();
    }


    /**
     * Turns every 'unread' notice to 'read'; SQLite accepts == as equality.
     */
    public void setAllRead() {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", "read");
        update("im_notice", cv, "readStatus==?", new String[]{"unread"});
    }

    /**
     * Nothing happens until subscription; the caller picks the thread with subscribeOn.
     */
    public Observable<Boolean> setAllReadWithRX() {
        return Observable.create(emitter -> emitSetAllRead(emitter));
    }

    /**
     * Returns the affected row count, or -1 without a helper; updateById returns 0 in that case.
     */
    public int update(String tbName, ContentValues updateValues, String condition, String[] args) {
        if (dbHelper != null) {
            return dbHelper.update(tbName, updateValues, condition, args);
        } else {
            Log.w(TAG, "db helper is null,update failed");
        }
        return -1;
    }

    public void updateAddFriendNoticeTips(String from, String txt) {
        if (dbHelper == null || from == null) {
            Log.w(TAG, "some var is null ,update failed,with:" + from);
            return;
        }

        // For from's add_friend_notify rows, both listed old status values are moved back to
        // 'wait_accept'. Then the content of from's add_request row is set to txt.
        updateStatusByWithAndStatus(from, "add_friend_notify", "wait_accept", "UkVKRUNU");
        updateStatusByWithAndStatus(from, "add_friend_notify", "wait_accept", "UkVKRUNUED");
        ContentValues cv = new ContentValues();
        cv.put("content", txt);
        update("im_notice", cv, "with = ? and status=?", new String[]{from, "add_request"});
    }

    /**
     * Returns the helper's count, or 0 when no helper is set.
     */
    public int updateById(String tbName, String id, ContentValues values) {
        if (dbHelper == null) {
            Log.w(TAG, "update by id failed for null db helper,table:" + tbName + ",id:" + id + ",values:" + values);
            return 0;
        }
        return dbHelper.updateById(tbName, id, values);
    }

    /**
     * The content is stored as given; no JSON check is made here.
     */
    public void updateContentById(String id, String jsonContent) {
        ContentValues cv = new ContentValues();
        cv.put("content", jsonContent);
        updateById("im_notice", id, cv);
    }

    public void updateDispStatusById(String id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("dispStatus", status);
        updateById("im_notice", id, cv);
    }

    /**
     * Resets a row to an add_friend_notify awaiting acceptance, with the given time string; other
     * columns keep their values.
     */
    public void updateNoticeById(String id, String requestTimeH) {
        ContentValues cv = new ContentValues();
        cv.put("time", requestTimeH);
        cv.put("type", "add_friend_notify");
        cv.put("status", "wait_accept");
        updateById("im_notice", id, cv);
    }

    public void updateReadStatusById(String id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", status);
        updateById("im_notice", id, cv);
    }

    public void updateStatusById(String id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        updateById("im_notice", id, cv);
    }

    /**
     * Only displayed rows change; hidden ones keep their status. Returns the helper's count, or -1
     * without a helper.
     */
    public int updateStatusByWithAndSrc(String with, String src, String type, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        int res = update("im_notice", cv, "with=? AND src=? AND type =? AND dispStatus=?",
                new String[]{with, src, type, "display"});
        Log.i(TAG, "update notice result:" + res);
        return res;
    }

    /**
     * Same filter as the four-argument form, and it also replaces addtional.
     */
    public int updateStatusByWithAndSrc(String with, String src, String type, String status, String addtional) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("addtional", addtional);
        int res = update("im_notice", cv, "with=? AND src=? AND type =? AND dispStatus=?",
                new String[]{with, src, type, "display"});
        Log.i(TAG, "update notice result:" + res);
        return res;
    }

    /**
     * Moves matching rows from oldStatus to newStatus; the count is logged, not returned.
     */
    public void updateStatusByWithAndStatus(String with, String type, String newStatus, String oldStatus) {
        ContentValues cv = new ContentValues();
        cv.put("status", newStatus);
        int updateResu = update("im_notice", cv, "with=? AND type=?  AND status =?", new String[]{with, type, oldStatus});
        Log.i(TAG, "update notice result:" + updateResu);
    }

    /**
     * Replaces only the time text; the numeric timestamp column is left as it was.
     */
    public void updateTimeById(String id, String timeCurDate) {
        ContentValues cv = new ContentValues();
        cv.put("time", timeCurDate);
        updateById("im_notice", id, cv);
    }
}
