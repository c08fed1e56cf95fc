/*
 * Drives the message tab: it keeps a list of recent chat sessions, drops sessions that should not
 * be shown, moves the chat with oneself to the top and feeds the result to a SessionAdapter inside
 * a RecyclerView. Reloads go through prepareSessionData, which reads recent contacts on an io
 * thread into tempSessionData and, back on the main thread, filters, reorders and copies it into
 * sessionData, the list the adapter holds. Lifecycle callbacks pair up: onResume registers the
 * broadcast receiver, marks the fragment visible and reloads, while onPause unregisters it and
 * marks it invisible so reloads are skipped. Long-pressing a row opens an action dialog held in
 * the dialog field, whose buttons lead to delete, remote destroy, stick and mark-read operations.
 * Banners above the list show network errors, a configurable system notice and desktop login
 * status.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.event.FindBoxFailedEvent;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.SystemFraudTipData;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import im.ui.view.RecyclerViewItemDecoration;
import im.ui.view.SessionAdapter;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import ak.im.utils.TimeUtils;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import com.baoyz.widget.PullRefreshLayout;

import ak.im.event.ComposedGroupAvatarEvent;
import ak.im.event.EmptyFlowMarker;
import ak.im.event.DesktopStatusChangedEvent;
import ak.im.event.KeyValuePair;
import ak.im.event.NamePair;
import ak.im.event.NoteText;
import ak.im.event.AllMessagesReadEvent;
import ak.im.event.SenderHolder;
import ak.im.event.StringFlagPair;
import ak.im.event.SystemFraudEvent;
import ak.im.event.TextFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DimenRes;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

/**
 * @ClassName: 消息Tab的Fragment
 */
public class SessionFragment extends BaseFragment {
    private static final String TAG = "SessionFragment";
    /**
     * Backing list handed to the adapter in onCreateView; refreshes clear and refill this same
     * object so the adapter keeps seeing it.
     */
    private List<ChatHisBean> sessionData;
    private SessionAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Set to each unsent message while galneZaSession broadcasts destroy requests, so it holds the
     * last one looked up.
     */
    private ChatMessage currentMessage;
    private IBaseActivity baseActivity;
    private SessionReceiver receiver;
    private View rootView;
    /**
     * False between onPause and onResume; prepareSessionData and refreshSessionList do nothing
     * while it is false.
     */
    private boolean visible = true;
    View errorNetView;
    private View systemNotifyView;
    /**
     * The long-press action dialog built by showSessionActionDialog; the button handlers dismiss
     * it through this field, so they assume it was created first.
     */
    private AKeyDialog dialog;

    private TextView netErrorText;

    private View desktopAlertView;
    private TextView desktopHintText;

    private PullRefreshLayout refreshLayout;

    /**
     * Latest loaded session list; filterHiddenSessions and moveSelfSessionToTop edit it in place
     * and refreshSessionList copies it into sessionData. Writes during a load are guarded by the
     * fragment's monitor.
     */
    private List<ChatHisBean> tempSessionData;

    /**
     * Time in milliseconds of the last tap seen by onSessionClick, whether that tap was accepted
     * or rejected.
     */
    long lastClickTime;

    /**
     * Observer of the current load; a new load ends the previous one, and onStop disposes it.
     */
    private ResultObserver<List<ChatHisBean>> sessionSubscriber;

    /**
     * Sum of unread counts across the shown sessions, accumulated by moveSelfSessionToTop and
     * pushed to the host's badge.
     */
    private int totalUnread = 0;

    public SessionFragment() {
        recyclerView = null;
        adapter = null;
        sessionData = null;
        receiver = null;
    }

    /**
     * Only VISIBLE is adjusted: it becomes GONE when the user closed the notice or no notice
     * exists, while GONE is applied as given.
     */
    private void updateSystemNotifyVisibility(int p) {
        if (p == View.VISIBLE) {
            //p的值可见，但是用户选择了关闭，或者没有系统通知的情况下，都为消失
            if (AppConfigManager.getInstance().isHadClosedSysTemNotify() || !AppConfigManager.getInstance().isHadSysTemNotify()) {
                p = View.GONE;
            }
        }

        systemNotifyView.setVisibility(p);

    }

    /**
     * Ends a still-running load before a new one starts: a live observer gets onComplete and is
     * disposed, while a null or disposed one is only logged. For the pull-refresh source the
     * spinner is stopped first.
     */
    private void unsubscribe(ResultObserver observer, String from) {

        if ("pull-refresh".equals(from)) {
            refreshLayout.setRefreshing(false);
        }
        if (observer == null || observer.isDisposed()) {
            Log.i(TAG, "go to subscribe:" + from);
        } else {
            Log.i(TAG, "subscriber exited,so unsubscribe:" + from);
            observer.onComplete();
            observer.dispose();
        }
    }

    /**
     * Removes sessions that must not appear from tempSessionData in place. Synchronized on the
     * fragment, the same lock loadRecentContacts and onNext use around tempSessionData, so a load
     * cannot swap the list mid-scan. A null list returns with nothing done; null entries are
     * always dropped.
     */
    private synchronized void filterHiddenSessions() {
        List<Integer> needRemoveIndex = new ArrayList<>();
        if (tempSessionData == null) {
            Log.w(TAG, "mTempSessionData is null,return some error.");
            return;
        }
        // Security mode, read from AKeyManager, decides whether ordinary chats may be shown at
        // all.
        boolean tip = AKeyManager.isSecurity();
        tip = !tip ? false : true;
        for (int i = 0; i < tempSessionData.size(); i++) {//收集需要移除的下标
            ChatHisBean bean;
            String withName, chatType, with;
            bean = tempSessionData.get(i);
            if (null == bean) {
                needRemoveIndex.add(i);
                continue;
            }
            chatType = bean.getChatType();
            with = bean.getWith();
            // withName is the account part of the JID, the text before '@'.
            withName = with.split("@")[0];
            // Checks run in order: outside security mode the single, group, approval_notice and
            // session_type_notification types are hidden before any per-type check, and only in
            // security mode do those types reach the existence checks further down.
            if (AkeyChatUtils.isAKeyAssistant(withName) || "channel".equals(chatType)
                    || "bot".equals(chatType) || "feedback".equals(chatType)) {
                //助手、频道、机器人和反馈会话始终保留
            } else if (!tip && "group".equals(chatType)) {//如果是非安全模式并且是群聊
                needRemoveIndex.add(i);
            } else if (!tip && "single".equals(chatType)) {//如果是非安全模式并且是单聊
                needRemoveIndex.add(i);
            } else if (!tip && "approval_notice".equals(chatType)) {
                needRemoveIndex.add(i);
            } else if (!tip && "session_type_notification".equals(chatType)) {
                needRemoveIndex.add(i);
            } else if ("group".equals(chatType)) {//如果是群聊，并且群聊已经在群列表里消失了
                // A group session stays only while the group still exists in GroupManager.
                if (!GroupManager.getInstance().isGroupExist(withName)) {
                    Log.w(TAG, "group :" + with + " doesn't exist so we need to hide its session.");
                    needRemoveIndex.add(i);
                }
            } else if ("single".equals(chatType)) {
                // In security mode a single chat is dropped when it is the notification service,
                // or when its JID is neither a contact nor the user's own account.
                if ("notice_service".equals(withName)) {//如果是通知助手，直接去掉
                    Log.w(TAG, "hide NOTICE_SERVICE" + with);
                    needRemoveIndex.add(i);

                } else if (!UserManager.getInstance().contactersContainsKey(with) && !UserManager.getInstance().isUserMebyJID(withName)) {
                    //如果通讯录不包含，并且会话不是我，就要去掉它
                    Log.w(TAG, "hide his session:" + with);
                    needRemoveIndex.add(i);
                }
            } else if ("channel".equals(chatType)) {
                if (!ChannelManager.getSingleton().isFollowChannel(withName)
                        || !AppConfigManager.isSupportChannel()) {
                    Log.w(TAG, "hide channel session:" + with);
                    needRemoveIndex.add(i);
                }
            } else if ("bot".equals(chatType)) {
                if (!BotManager.getSingleton().isFollowBot(withName)
                        || !AppConfigManager.isSupportBot()) {
                    Log.w(TAG, "hide bot session:" + with);
                    needRemoveIndex.add(i);
                }
            } else if ("approval_notice".equals(chatType)) {
                // Approval notices are shown only once the workflow data has loaded successfully.
                boolean flag = WorkflowManager.Companion.getInstance().getLoadSuccess();
                if (!flag) {
                    Log.w(TAG, "hide Approval notification  session:" + with);
                    needRemoveIndex.add(i);
                }
            }
        }
        // Indices were collected in ascending order and every removal shifts later items left by
        // one, so the j-th index is reduced by j. Example: collected [1, 3] on a list of 5 removes
        // index 1, then index 3 - 1 = 2, which is the item originally at 3.
        for (int j = 0; j < needRemoveIndex.size(); ++j) {
            tempSessionData.remove(needRemoveIndex.get(j) - j);
        }
    }

    /**
     * Handles the delete button of the action dialog. Ordinary single chats (not the assistant,
     * not from the notification service) and channel, bot, group, approval and notification
     * sessions go through a confirmation alert whose OK runs deleteSessionConfirmed. The
     * notification-service chat asks to clear all notices instead, and anything else, such as the
     * assistant or feedback, is deleted at once without confirmation. Every path dismisses the
     * action dialog, which must already exist.
     */
    private void confirmDeleteSession(ChatHisBean bean, String chatType) {
        if (("single".equals(chatType) && !AkeyChatUtils.isAKeyAssistant(bean.getWith())
                && !"notice_service".equals(bean.getFrom())) ||
                "channel".equals(chatType) || "bot".equals(chatType) || "group".equals(chatType)
                || "approval_notice".equals(chatType) || "session_type_notification".equals(chatType)) {
            baseActivity.showTIPAlertDialog(
                    LocalizedStringUtil.getString(context, StringIds.dialog_delete_local_msg),
                    v -> deleteSessionConfirmed(bean, chatType, v));
            dialog.dismiss();
        } else {
            if ("single".equals(chatType) && "notice_service".equals(bean.getFrom())) {//通知消息的时候
                Log.i(TAG, "delete all notice");
                clearAllNotices();
                dialog.dismiss();
            } else {
                // Direct deletion: clear the current chat user, drop stored notices and the system
                // notification for this JID, then delete its messages. Single chats clear the
                // notification by contact User, other types by JID.
                AKApplication.setsCurrentChatUser(null);
                //delete the session and the messages;
                NoticeManager.getInstance().delNoticeByWith(bean.getWith());
                if ("single".equals(chatType)) {
                    User user = UserManager.getInstance().getUserIncontacters(bean.getWith());
                    NoticeManager.getInstance().clearIMMessageNotify(user);
                } else {
                    NoticeManager.getInstance().clearIMMessageNotify(bean.getWith());
                }
                MessageManager.getInstance().deleteSessionMessage(bean.getWith());
                dialog.dismiss();
            }
        }
    }

    /**
     * Summarises feedback sessions into AppConfigManager when this account can handle feedback.
     * hasUnread latches: once one session has unread messages later ones are not checked, so the
     * flag means any session is unread. maxTimestamp is the newest feedback timestamp. Example:
     * unread counts 0, 3, 0 with timestamps 10, 40, 25 store true and 40. An empty or null map
     * leaves the stored values as they were.
     */
    private void updateFeedbackStatus() {
        if (AppConfigManager.getInstance().canDealFeedback()) {
            ConcurrentHashMap<String, AKSessionBean> map = SessionManager.getInstance().getFeedbackSessionMap();
            if (map != null && map.size() > 0) {
                boolean hasUnread = false;
                Collection<AKSessionBean> col = map.values();
                long maxTimestamp = 0;
                for (AKSessionBean session : col) {
                    if (!hasUnread) {
                        if (session.getUnread() > 0) {
                            hasUnread = true;
                        } else {
                            hasUnread = false;
                        }
                    }
                    long current = session.getFeedbackSession().getTimestamp();
                    maxTimestamp = Math.max(current, maxTimestamp);
                    Log.debug(TAG, "feedbackPopAndTime session " + current + ",lastmax " + maxTimestamp);
                }
                AppConfigManager.getInstance().setFeedbackMapHadUnRead(hasUnread);
                AppConfigManager.getInstance().setFeedbackMapLastTime(maxTimestamp);
            }
        }
    }

    /**
     * Shows the desktop banner when any desktop status is known. hasLogin is true when some device
     * reports status number 0; the hint depends on it only when push is closed while a desktop is
     * active, otherwise one fixed hint is used. No statuses hide the banner; a null view, before
     * onCreateView has found it, does nothing.
     */
    private void refreshDesktopStatus() {
        if (desktopAlertView == null) {
            return;
        }
        if (AppConfigManager.getInstance().getDesktopStatusInfos().size() == 0) {
            desktopAlertView.setVisibility(View.GONE);
            return;
        }
        boolean hasLogin = false;
        for (Akeychat.DesktopStatusInfo di : AppConfigManager.getInstance().getDesktopStatusInfos()) {
            if (di.getDeviceStatus().getNumber() == 0) {
                hasLogin = true;
                break;
            }
        }
        desktopAlertView.setVisibility(View.VISIBLE);
        desktopAlertView.setOnClickListener(this::openDesktopList);
        String hint;
        if (AppConfigManager.getInstance().isClosePushWhenDesktopActive()) {
            hint = hasLogin
                    ? LocalizedStringUtil.getString(context, StringIds.desktop_hint_11) : LocalizedStringUtil.getString(context, StringIds.desktop_hint_12);
        } else {
            hint = LocalizedStringUtil.getString(context, StringIds.desktop_hint_13);
        }
        desktopHintText.setText(hint);
    }

    /**
     * Confirmation callback from confirmDeleteSession; SessionManager performs the deletion and
     * the alert is dismissed.
     */
    private void deleteSessionConfirmed(ChatHisBean bean, String chatType, View v) {
        SessionManager.getInstance().deleteSession(bean.getWith(), chatType, baseActivity, false);
        baseActivity.dismissAlertDialog();
    }

    /**
     * Runs on the main thread 15 seconds after handleNetChangeEvent saw no usable connection. If
     * the connection recovered, the error bar is hidden and the other banners restored, as in
     * handleNetChangeEvent. If it is still down and the app is in the foreground, the error bar is
     * shown and the system notice and desktop banners end up hidden, so only the error bar sits on
     * top.
     */
    private void checkNetStatusDelayed(Long along) throws Exception {
        Log.i(TAG, "check current thread:" + Thread.currentThread().getName());
        if (XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
            errorNetView.setVisibility(android.view.View.GONE);
            netErrorText.setText(LocalizedStringUtil.getString(context, StringIds.net_error_hint));
            updateSystemNotifyVisibility(View.VISIBLE);
            refreshDesktopStatus();
            Log.w(TAG, "we delay it and it's good");
        } else {
            if (AKApplication.isAppInBackground) {
                Log.w(TAG, "run bg do not display it");
            } else {
                updateSystemNotifyVisibility(View.VISIBLE);
                errorNetView.setVisibility(android.view.View.VISIBLE);
                updateSystemNotifyVisibility(View.GONE);
                desktopAlertView.setVisibility(View.GONE);
                Log.w(TAG, "we show net error hint bar");
            }
        }
    }

    private void openDesktopList(View v) {
        startActivity(new Intent(getActivity(), DeskTopListActivity.class));
    }


    private void onPullRefresh() {
        prepareSessionData("pull-refresh");
    }

    /**
     * Opens the configured help page when the network error bar is tapped.
     */
    private void openNetErrorWeb(View v) {
        AkeyChatUtils.startWebActivity(AppConfigManager.getInstance().NetErrorHintWeb(), getActivity());
    }

    /**
     * Records the closure so updateSystemNotifyVisibility keeps the notice hidden from now on.
     */
    private void closeSystemNotify(View v) {
        AppConfigManager.getInstance().setHadClosedSysTemNotify(true);
        systemNotifyView.setVisibility(View.GONE);
    }

    /**
     * Opens the system notice target. The hint values come back as Double numbers: action 1 opens
     * the url in the in-app WebViewActivity, any other or missing action hands it to the system
     * with ACTION_VIEW. Taps on a type 0 notice are first reported with t=1, the display having
     * been reported with t=0. Any exception, such as a failed cast or a missing url, is logged and
     * the tap does nothing more.
     */
    private void openSystemNotifyLink(boolean isType0, View v) {
        try {
            if (isType0) {
                AKCCheckPoint.aliyunLog((new HashMap<String, String>() {{
                    put("t", "1");
                }}), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ASM.getValue());
            }
            AKCAppConfiguration config = AKCAppConfiguration.INSTANCE;
            String url = config.getFromHint("url", false).toString();
            Object type = config.getFromHint("action", false);
            if (type != null && ((Double) type).doubleValue() == 1) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("purpose", "ak-url");
                intent.putExtra("ak-url-k", url);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri contentUrl = Uri.parse(url);
                intent.setData(contentUrl);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "title_link failed ,e is " + e.getMessage());
        }
    }

    /**
     * Debounces taps: a tap within 1000 ms of the previous one is dropped but still moves
     * lastClickTime. Example: taps at 0, 800 and 1600 ms open a chat only at 0, because 1600 is
     * just 800 after the rejected tap. The bean comes from the tag on the row's name view; the
     * notification service opens nothing, feedback opens the session list for the feedback master
     * or the feedback chat otherwise, and everything else opens the chat screen.
     */
    private void onSessionClick(View v) {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 1000) {
            lastClickTime = current;
            return;
        }
        lastClickTime = current;
        Log.i("ChatActivity", "start create chat activity,start time:" + lastClickTime);
        View nameView = v.findViewById(ViewIds.contact_name_txt);
        ChatHisBean bean = (ChatHisBean) nameView.getTag();
        if (bean != null) {
            if ("notice_service".equals(bean.getWith())) {
                Log.w(TAG, "deprecated");
            } else if ("feedback".equals(bean.getChatType())) {
                if (AppConfigManager.getInstance().isFeedBackMaster()) {
                    startActivity(new Intent(getActivity(), FeedSessionListActivity.class));
                } else {
                    User feedbackUser = UserManager.getInstance().loadFeedBackUser();
                    AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), feedbackUser.getName(), "", null);
                }
            } else {
                AkeyChatUtils.startChatActivity(getActivity(), bean.getWith(), null, bean.getChatType(), null);
            }
        }

    }

    /**
     * Reads the row's bean the same way as onSessionClick and opens the action dialog; a row
     * without a bean does nothing.
     */
    private boolean onSessionLongClick(View v) {
        View nameView = v.findViewById(ViewIds.contact_name_txt);
        ChatHisBean bean = (ChatHisBean) nameView.getTag();
        if (bean != null) {
            showSessionActionDialog(bean);
        }
        return false;
    }

    /**
     * Confirmation callback of showDestroyConfirm; runs the remote destroy and closes the alert.
     */
    private void removeSessionConfirmed(ChatHisBean bean, String chatType, View v) {
        galneZaSession(bean, chatType);
        baseActivity.dismissAlertDialog();
    }

    /**
     * Remote destroy needs the server, so in off-server mode only the server-off dialog is shown
     * and the action dialog stays open. Otherwise a confirmation alert replaces the action dialog.
     */
    private void showDestroyConfirm(ChatHisBean bean, String chatType, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {

            AkeyChatUtils.showServerOffDialog(getActivity());
            return;
        }
        baseActivity.showTIPAlertDialog(LocalizedStringUtil.getString(context, StringIds.dialog_group_destroy_alert),
                v1 -> removeSessionConfirmed(bean, chatType, v1));
        dialog.dismiss();
    }

    /**
     * Sticks or unsticks a session: stick time 0 means not stuck, and sticking stores the current
     * time. The type codes are the ones set in showSessionActionDialog and passed by its stick
     * button as friend 1, channel 2, bot 4, group 3 and feedback 7. Example: a group row has type
     * 3, equal to group_type, so the full group JID goes to GroupManager; friends, channels and
     * bots get the name before '@'.
     */
    private void stickSession(boolean hasStick, int chatType, int friend_type, ChatHisBean bean, int channel_type, int bot_type, int group_type, int feedback_type, View v) {
        dialog.dismiss();
        long stickTime;
        if (hasStick) {//取消置顶
            stickTime = 0L;
        } else {//置顶
            stickTime = System.currentTimeMillis();
        }
        if (chatType == friend_type) {
            UserManager.getInstance().stickFriendSessionAsync(bean.getWith().split("@")[0], stickTime);
        } else if (chatType == channel_type) {
            ChannelManager.getSingleton().stickChannel(bean.getWith().split("@")[0], stickTime);
        } else if (chatType == bot_type) {
            BotManager.getSingleton().stickBot(bean.getWith().split("@")[0], stickTime);
        } else if (chatType == group_type) {
            GroupManager.getInstance().stickGroupSessionAsync(bean.getWith(), stickTime);
        } else if (chatType == feedback_type) {//需要立即刷新UI
            AppConfigManager.getInstance().setFeedbackStickTime(stickTime);
            EventBusUtils.sendEvent(new NoteText("stick-user-event"));
        }
    }

    /**
     * Same off-server guard as showDestroyConfirm; otherwise the action dialog closes and
     * AkeyChatUtils wipes all messages of the group.
     */
    private void destroyGroupMessages(Group group, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
            return;
        }
        dialog.dismiss();
        AkeyChatUtils.destroyGroupAllMsgs(baseActivity, group);
    }

    /**
     * For the notification service all notices are marked read on an io thread and the list
     * reloads when that finishes; other sessions have their unread messages cleared locally and
     * remotely by SessionManager. The action dialog is dismissed at once, without waiting for
     * either.
     */
    private void markAllRead(ChatHisBean bean, String chatType, View v) {
        if ("notice_service".equals(bean.getWith())) {
            NoticeManager.getInstance()
                    .setAllReadWithRX()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean value) {
                            prepareSessionData("set all read notice");
                        }
                    });
        } else {
            SessionManager.getInstance().cleanAllUnreadMsgRemoteAndLocalByWith(bean, chatType);
        }

        dialog.dismiss();
    }

    /**
     * Delete is blocked in off-server mode, as with destroy; otherwise confirmDeleteSession picks
     * the path.
     */
    private void onDeleteSessionClick(ChatHisBean bean, String chatType, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
            return;
        }
        confirmDeleteSession(bean, chatType);
    }

    /**
     * Body of the load Observable, run on an io thread. The feedback summary is refreshed first,
     * then recent sessions are read and stored in tempSessionData under the fragment lock before
     * being emitted; onNext works on that field rather than on the emitted list.
     */
    private void loadRecentContacts(ObservableEmitter emitter) throws Exception {
        updateFeedbackStatus();
        List<ChatHisBean> loaded = MessageManager.getInstance().getRecentContactsWithLastMsg();
        synchronized (this) {
            tempSessionData = loaded;
        }
        emitter.onNext(loaded);
        emitter.onComplete();
    }

    /**
     * Confirmed clear of all notices: friend and group notices and the notice session are deleted,
     * the notification-service row is redrawn and a SenderHolder event is posted for other
     * listeners.
     */
    private void clearNoticeConfirmed(IBaseActivity iBaseActivity, View v) {
        iBaseActivity.dismissAlertDialog();
        NoticeManager.getInstance().delNoticeByType("friend");
        NoticeManager.getInstance().delNoticeByType("group");
        SessionManager.getInstance().clearNoticeSession();
        adapter.refreshSessionViewByWith("notice_service");
        //broadcast to change
        EventBusUtils.sendEvent(new SenderHolder());
    }

    /**
     * Closes the fraud alert before opening its url.
     */
    private void openWebFromDialog(AKeyDialog dialog, String url, View v) {
        dialog.dismiss();
        AkeyChatUtils.startWebActivity(url, getActivity());
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds the long-press menu for one session. Each chat type gets a type code (single 1,
     * channel 2, group 3, bot 4, approval 5, notification 6, operator feedback 7, otherwise 0), a
     * stick flag and the current stick time, which later decide which buttons show and what they
     * do. A feedback row shows nothing for the feedback master. The dialog is stored in the dialog
     * field, which the button handlers dismiss.
     */
    private void showSessionActionDialog(ChatHisBean bean) {//某个聊天的cell
        String chatType = bean.getChatType();
        if ("feedback".equals(chatType)) {//反馈负责人这一行是没有长按事件的
            if (AppConfigManager.getInstance().isFeedBackMaster()) {
                return;
            }
        }
        View view = LayoutInflater.from(context).inflate(LayoutRes2.delview, null);
        TextView title = view.findViewById(ViewIds.tv_title);
        Button deleteBtn = view.findViewById(ViewIds.del_btn);
        // The delete button is hidden when the user's role forbids deleting messages; with no role
        // it stays.
        if (RoleManager.getInstance().getUserMeRole() != null) {
            if (!RoleManager.getInstance().getUserMeRole().isAllow_delete_message()) {
                deleteBtn.setVisibility(View.GONE);
            }
        }
        boolean isMe = false;//判断是否是本人与本人的聊天
        boolean noticeService = false;
        boolean canSticky = false;
        long stickTime = 0;
        int type = 0;
        User user = null;
        boolean isGroup = false;
        Group group = null;
        boolean isGroupAm = false;
        if ("single".equals(chatType)) {//单聊
            type = 1;
            // A chat where both with and from are the user's own JID is the self chat; it shows
            // the private cloud user and is not offered sticking.
            if (UserManager.getInstance().isUserMebyJID(bean.getWith()) && UserManager.getInstance().isUserMebyJID(bean.getFrom())) {//与自己的聊天
                isMe = true;
                user = UserManager.getInstance().getPrivateCloud();//显示隐私空间
            } else if (!"notice_service".equals(bean.getFrom())) {
                canSticky = true;
                user = UserManager.getInstance().getUserIncontacters(bean.getWith());

            } else {
                noticeService = true;
            }

            if (user != null) {
                if (AkeyChatUtils.isAKeyAssistant(bean.getWith()) || UserManager.getInstance().isUserMebyJID(bean.getWith())) {
                    title.setText(user.getNickName());
                } else {
                    title.setText(user.getDisplayName());
                }

                // The stick time drives the stick button label: above 0 means already stuck.
                stickTime = user.getStick();
            } else {
                if (noticeService) {
                    title.setText(StringUtils2.getStrByResId(StringIds.user_notify));
                } else {
                    title.setVisibility(View.GONE);
                    Log.w(TAG, "user is null so nick name title may error");
                }
            }
        } else if ("group".equals(chatType)) {
            isGroup = true;
            canSticky = true;
            type = 3;
            // The group is looked up by its simple name; the title is kept only for the owner, and
            // isGroupAm later enables the destroy-group-messages button.
            group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(bean.getWith()));
            if (group != null) {
                stickTime = group.getStick();
                title.setText(group.getNickName());
                isGroupAm = group.isOwner(AppConfigManager.getInstance().getUsername());
                if (!isGroupAm) {
                    title.setVisibility(View.GONE);
                }
            }
        } else if ("channel".equals(chatType)) {
            canSticky = true;
            type = 2;
            AKChannel channel = ChannelManager.getSingleton().getChannelByName(bean.getWith().split("@")[0]);
            if (channel != null) {
                stickTime = channel.stickTime;
                title.setText(channel.nick);
            } else {
                title.setVisibility(View.GONE);
            }
        } else if ("bot".equals(chatType)) {
            canSticky = true;
            type = 4;
            AKBot bot = BotManager.getSingleton().getBotByName(bean.getWith().split("@")[0]);
            if (bot != null) {
                // Custom bots cannot be deleted from this menu.
                if (bot.isCustom) {
                    deleteBtn.setVisibility(View.GONE);
                }
                stickTime = bot.stickTime;
                title.setText(bot.nick);
            } else {
                title.setVisibility(View.GONE);
            }
        } else if ("approval_notice".equals(chatType)) {
            type = 5;
            title.setText(LocalizedStringUtil.getString(getContext(), StringIds.title_approval_notice));
        } else if ("session_type_notification".equals(chatType)) {
            type = 6;
            title.setText(StringUtils2.getStrByResId(StringIds.user_notify));
        } else {
            canSticky = true;
            // Only a feedback row with an operator JID under normal feedback support gets type 7:
            // no delete, no mark-read, and stick state read from the feedback user.
            if ("feedback".equals(chatType) && AppConfigManager.getInstance().supportNormalFeedback() && bean.getWith().startsWith("operator")) {//不允许删除
                type = 7;
                deleteBtn.setVisibility(View.GONE);
                User feedbackUser = UserManager.getInstance().loadFeedBackUser();
                stickTime = feedbackUser.getStick();
                title.setText(LocalizedStringUtil.getString(context, StringIds.feedback_contact_name));
            }
        }
        Button deleteAllBtn = view.findViewById(ViewIds.del_session_all_msg_btn);//删除所有消息
        // Self and assistant chats relabel delete as deleting records; notification sessions
        // relabel it as clearing all notices; others keep the layout text.
        if (!isMe && !AkeyChatUtils.isAKeyAssistant(bean.getWith())) {//不是本人也不是助手的时候
            if ("session_type_notification".equals(chatType)) {
                deleteBtn.setText(StringUtils2.getStrByResId(StringIds.clear_all_notice));
            }
        } else {
            deleteBtn.setText(StringUtils2.getStrByResId(StringIds.delete_record));
        }
        boolean youCanSeeIt = false;
        // youCanSeeIt marks sessions that get no delete-all-messages button: the notification
        // service, channels, bots, approvals, notifications, operator feedback, the assistant, the
        // self chat, and groups where GroupManager does not allow remote destroy for this user.
        if (noticeService || type == 2 || AkeyChatUtils.isAKeyAssistant(bean.getWith()) || UserManager.getInstance().isUserMebyJID(bean.getWith()) ||
                type == 4 || type == 5 || type == 6 || type == 7 || (isGroup && !GroupManager.getInstance().isAllowGalneZa(bean.getWith(), AppConfigManager.getInstance().getUsername()))) {
            youCanSeeIt = true;
        }
        if (youCanSeeIt) {//这些会话不提供删除所有消息
            deleteAllBtn.setVisibility(View.GONE);
        }
        //全部标记已读
        Button markAllRead = view.findViewById(ViewIds.all_msg_read_btn);
        // Mark-all-read only appears when the row has unread messages and is not operator
        // feedback.
        if (bean.getUnreadCount() == 0 || type == 7) {
            markAllRead.setVisibility(View.GONE);
        } else {
            markAllRead.setOnClickListener(v -> markAllRead(bean, chatType, v));
        }
        // The view width 236 is passed to setViewWidth as is, and the dialog closes on outside
        // touch.
        dialog = new AKeyDialog(context);
        dialog.setView(view)
                .setViewWidth(236).setCanceledOnTouchOutside(true)
                .show();

        deleteBtn.setOnClickListener(v -> onDeleteSessionClick(bean, chatType, v));
        deleteAllBtn.setOnClickListener(v -> showDestroyConfirm(bean, chatType, v));
        // The role can override the delete-all visibility: it shows when the role allows remote
        // destroy on a session not excluded above, or for any group the user owns or manages, and
        // hides otherwise. With no user, role id or role, the earlier visibility stays.
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            String my_role_id = me.getUser_role_id();
            if (TextUtils.isEmpty(my_role_id)) {
                Log.d(TAG, "user_role_id is null1");
            } else {
                Role my_roll = RoleManager.getInstance().getRoleByIdFromDam(my_role_id);
                if (my_roll != null) {
                    if ((my_roll.isAllow_remote_destroy() && !youCanSeeIt) || (group != null && group.isOwnerOrManager(me.getJID()))) {
                        deleteAllBtn.setVisibility(View.VISIBLE);
                    } else {
                        deleteAllBtn.setVisibility(View.GONE);
                    }
                } else {
                    Log.d(TAG, "user_role is null");
                }
            }
        } else {
            Log.d(TAG, "user is null");
        }
        Button stickBtn = view.findViewById(ViewIds.btn_stick);
        // Non-stickable sessions hide the stick button, and the destroy-group-messages and flavor
        // checks below are then skipped, leaving those buttons as the layout and earlier code set
        // them.
        if (!canSticky) {//不可置顶时隐藏
            stickBtn.setVisibility(View.GONE);
        } else {
            boolean hasStick;
            if (stickTime > 0) {//取消置顶
                stickBtn.setText(LocalizedStringUtil.getString(context, StringIds.cancel_stick));
                hasStick = true;
            } else {//置顶
                stickBtn.setText(LocalizedStringUtil.getString(context, StringIds.session_stick));
                hasStick = false;
            }
            // type is copied into a final local for the lambda; the literals are the type codes
            // friend 1, channel 2, bot 4, group 3, feedback 7 in stickSession's parameter order.
            int stickType = type;
            stickBtn.setOnClickListener(v -> stickSession(hasStick, stickType, 1, bean, 2, 4, 3, 7, v));

            Button destroyGroupMsgs = view.findViewById(ViewIds.destroy_group_all_msg_btn);
            // Only the group owner is offered destroying all group messages.
            if (group != null && isGroupAm) {
                destroyGroupMsgs.setVisibility(View.VISIBLE);
                Group targetGroup = group;
                destroyGroupMsgs.setOnClickListener(v -> destroyGroupMessages(targetGroup, v));
            } else {
                destroyGroupMsgs.setVisibility(View.GONE);
            }
            // Flavors that hide remote features remove both destroy buttons whatever the role
            // allows.
            if (ak.im.flavor.FlavorConfigKt.needHideRemote()) {
                deleteAllBtn.setVisibility(View.GONE);
                destroyGroupMsgs.setVisibility(View.GONE);
            }
        }
    }

    //把自己的消息顺序调整一下，整合自己的和对方的未读数目总数
    private void moveSelfSessionToTop() {
        // Adds every session's unread count to totalUnread without resetting it, so callers set it
        // to 0 first. The self chat, with and from both the user's JID, is moved to index 0; if
        // several matched, the last one found moves. Example: A with 2 unread, self with 1, B with
        // 0 gives totalUnread 3 and order self, A, B.
        if (tempSessionData != null && tempSessionData.size() > 0) {
            int removedIndex = -1;
            for (int i = 0; i < tempSessionData.size(); ++i) {
                ChatHisBean bean = tempSessionData.get(i);
                int unread = bean.getUnreadCount();
                totalUnread += unread;
                if (UserManager.getInstance().isUserMebyJID(bean.getWith())
                        && UserManager.getInstance().isUserMebyJID(bean.getFrom())) {//是自己与自己的聊天
                    removedIndex = i;
                }
            }
            if (removedIndex != -1) {
                ChatHisBean bean = tempSessionData.get(removedIndex);
                tempSessionData.remove(removedIndex);
                tempSessionData.add(0, bean);
            }
        }
    }

    /**
     * Copies tempSessionData into sessionData, clearing and refilling the list object the adapter
     * already holds, then redraws and sends totalUnread to the host's badge. The badge call casts
     * the host to MainActivity; any exception there or in the redraw is printed and ignored.
     * Nothing happens while invisible.
     */
    private void refreshSessionList() {
        if (visible) {
            if (sessionData == null) {
                sessionData = new ArrayList<>();
            } else {
                sessionData.clear();
            }
            if (tempSessionData != null) {
                sessionData.addAll(tempSessionData);
            }
            Log.debug(TAG, "refreshSession " + this.hashCode());
            try {
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setMessagePaoPao(totalUnread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "fragment is invisible,give up fresh ui");
        }
    }

    /**
     * Registers only when no receiver exists; onPause unregisters and clears it, so each resume
     * registers one receiver for the three refresh actions.
     */
    private void registerSessionReceiver() {
        if (receiver == null) {
            receiver = new SessionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.auKeyStatusUpdateAction);
            filter.addAction(AppConstants.refreshMsgAction);
            filter.addAction(AppConstants.refreshGroupInfoAction);
            AkeyChatUtils.registerNewReceiver(context, receiver, filter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IBaseActivityHolder; delete and destroy confirmations
        // go through the IBaseActivity it returns.
        baseActivity = ((IBaseActivityHolder) getActivity()).getIBaseActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.debug(TAG, "session fragment oncreate " + this.hashCode());

        // context and rootView are set once and reused when the view is created again, so the
        // lookups and listeners below run again on the same views.
        if (context == null) {
            context = getActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes2.fragment_session, container, false);
        }
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.mRVApprovalNotification);
        Log.i(TAG, "check session recycler view:" + recyclerView.hashCode());
        refreshLayout = (PullRefreshLayout) rootView.findViewById(ViewIds.pullRefreshLayout);
        refreshLayout.setRefreshStyle(4);
        refreshLayout.setOnRefreshListener(() -> onPullRefresh());
        errorNetView = rootView.findViewById(ViewIds.error_net_view);
        errorNetView.setOnClickListener(v -> openNetErrorWeb(v));

        View bottomView = rootView.findViewById(ViewIds.bottom_line);
        View topView = rootView.findViewById(ViewIds.top_line);
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        netErrorText = (TextView) errorNetView.findViewById(ViewIds.tvNetError);
        // The initial error text depends on whether the box is reported offline; a connected state
        // later resets it to the generic hint.
        netErrorText.setText(
                AppConfigManager.getInstance().isBoxOffLine() ? StringIds.box_off_line_hint : StringIds.net_error_hint);
        systemNotifyView = rootView.findViewById(ViewIds.system_notify_view);
        // The system notice reads its title, type and link text from the hint configuration; any
        // failure here is printed and setup stops at that point.
        try {

            rootView.findViewById(ViewIds.close).setOnClickListener(v -> closeSystemNotify(v));
            TextView contentView = (TextView) rootView.findViewById(ViewIds.content);
            contentView.setLinkTextColor(Color.parseColor("#FDECAF"));
            AKCAppConfiguration config = AKCAppConfiguration.INSTANCE;
            String title = config.getFromHint("title", true).toString();
            Object systemNoticeType = config.getFromHint("type", false);
            boolean isType0 = false;
            // Only a Double equal to 0 marks a type 0 notice, whose display and taps are reported
            // through AKCCheckPoint.
            if (systemNoticeType != null) {
                if (systemNoticeType instanceof Double) {
                    if (((Double) systemNoticeType).doubleValue() == 0) {
                        isType0 = true;
                    }
                }
            }

            boolean reportClick = isType0;
            systemNotifyView.setOnClickListener(v -> openSystemNotifyLink(reportClick, v));
            // The notice shows only with a non-empty title the user has not closed; showing it
            // records that a notice exists, which updateSystemNotifyVisibility later checks.
            if (!TextUtils.isEmpty(title) && !AppConfigManager.getInstance().isHadClosedSysTemNotify()) {
                systemNotifyView.setVisibility(View.VISIBLE);
                AppConfigManager.getInstance().setHadSysTemNotify(true);
                if (isType0) {
                    AKCCheckPoint.aliyunLog((new HashMap<String, String>() {{
                        put("t", "0");
                    }}), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ASM.getValue());
                }
            } else {
                systemNotifyView.setVisibility(View.GONE);
            }


            String title_link = config.getFromHint("title_link", true).toString();
            // The link text is coloured inside the title without underline. If title_link is not
            // in the title, indexOf gives -1, setSpan throws and the catch leaves the content text
            // unset.
            int spanStart = title.indexOf(title_link);
            SpannableString spanableInfo = new SpannableString(title);
            spanableInfo.setSpan(new LinkSpan(Color.parseColor("#4ea2fc"), null), spanStart, spanStart + title_link.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(spanableInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }


        long start = System.currentTimeMillis();
        // The first paint uses the cached session list from MessageManager, filtered and with the
        // self chat moved up, instead of waiting for prepareSessionData, which onResume starts
        // next.
        tempSessionData = MessageManager.getInstance().getmChatSessionBeans();
        Log.i(TAG, "load session data got time diff:" + (System.currentTimeMillis() - start));
        filterHiddenSessions();
        sessionData = new ArrayList<>();

        if (tempSessionData != null && tempSessionData.size() > 0) {
            moveSelfSessionToTop();
            sessionData.clear();
            sessionData.addAll(tempSessionData);
        } else {
            Log.i(TAG, "chat session,session is null.");
        }
        recyclerView.setBackgroundResource(ColorRes2.white);
        adapter = new SessionAdapter(context, sessionData);

        recyclerView.setAdapter(adapter);
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //构建分割线参数，未添加到列表
        RecyclerViewItemDecoration.Builder.newBuilder()
                .setColor(ColorRes2.white_bg_divider_color)
                .setHeight(2)
                .setMarginLeft(getResources().getDimensionPixelSize(DimenRes.img_avatar_width))
                .setMarginRight(getResources().getDimensionPixelSize(DimenRes.divider_margin_right));
        // Row clicks and long clicks come back as the row view; both handlers read the bean from
        // its name view tag.
        adapter.setOnClickListener(v -> onSessionClick(v));
        adapter.setOnLongClickListener(v -> onSessionLongClick(v));
        Log.i(TAG, "MessageFragment onCreateView isFragmentInit END");

        // The desktop banner views are found here and refreshDesktopStatus then fills them; before
        // this it returns early on the null view.
        desktopAlertView = rootView.findViewById(ViewIds.desktop_alert);
        desktopHintText = (TextView) rootView.findViewById(ViewIds.desktop_hint);
        refreshDesktopStatus();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "session fragment ondestroy");
    }

    /**
     * Switches the error text to the box-offline hint; the null check covers events arriving
     * before the view exists.
     */
    public void onFindBoxFailedEvent(FindBoxFailedEvent event) {
        if (netErrorText != null) {
            netErrorText.setText(LocalizedStringUtil.getString(context, StringIds.box_off_line_hint));
        }
    }

    /**
     * Unregisters the receiver and marks the fragment invisible, so broadcasts and reload requests
     * while paused are ignored until onResume reloads. An open action dialog is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        //do unregister opt here
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
        visible = false;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onRefreshDeskTopStatusEvent(DesktopStatusChangedEvent e) {
        refreshDesktopStatus();
    }

    /**
     * Registers the receiver before marking visible and reloading, then runs the network check
     * with a session-on-resume source.
     */
    @Override
    public void onResume() {
        super.onResume();
        //do regist opt here
        registerSessionReceiver();
        visible = true;
        prepareSessionData("onResume");
        handleNetChangeEvent(TextFactory.getInstance("session-on-resume"));
    }

    /**
     * Disposing the observer keeps a pending load result from reaching the list after the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (sessionSubscriber != null) {
            sessionSubscriber.dispose();
        }
    }

    /**
     * Shows a fraud warning once per tip time. The data time is in seconds and is stored in
     * milliseconds, e.g. 5 becomes 5000; a tip with the same stored time, or with a missing url or
     * title, is only logged. The stored time is updated before the alert shows, and the display is
     * reported with t=0.
     */
    public void onSystemFraudTipEvent(SystemFraudEvent e) {
        SystemFraudTipData data = e.getData();
        long dtime = data.getTime() * 1000L;
        boolean isSame = AppConfigManager.getInstance().getWarningTipsTime() == dtime;
        if (TextUtils.isEmpty(data.getUrl()) || TextUtils.isEmpty(data.getTitle()) || isSame) {
            Log.i(TAG, "onSystemFraudTipEvent " + isSame);
            return;
        }
        AppConfigManager.getInstance().setWarningTipsTime(dtime);
        showSystemFraudAlert(data.getUrl(), data.getTitle(), dtime);
        AKCCheckPoint.aliyunLog((new HashMap<String, String>() {{
            put("t", "0");
        }}), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_SYSTEMALERT.getValue());
    }

    /**
     * Redraws from the current tempSessionData without loading again.
     */
    public void onUserInfoChangedEvent() {

        refreshSessionList();
    }

    /**
     * Entry point for every reload, ignored while invisible. Any earlier load is ended first so
     * only the newest observer updates the list. Loading runs on an io thread, and onNext, on the
     * main thread, re-filters and reorders tempSessionData under the fragment lock, resets
     * totalUnread before recounting, stops the pull spinner for pull-refresh and refreshes the
     * list. Errors only print and stop the spinner.
     */
    public void prepareSessionData(String from) {
        Log.i(TAG, "start prepare session data,come:" + from);
        if (!visible) {//可见的时候才允许刷新
            Log.w(TAG, "recv refresh event,stop prepare");
            return;
        }
        unsubscribe(sessionSubscriber, from);
        sessionSubscriber = new ResultObserver<List<ChatHisBean>>() {
            @Override
            public void onComplete() {
                Log.i(TAG, "load session complete");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(TAG, "load-session-error");
                if ("pull-refresh".equals(from)) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onNext(List<ChatHisBean> list) {
                Log.i(TAG, "prepareSessionData size is :" + list.size());
                synchronized (SessionFragment.this) {
                    filterHiddenSessions();
                    totalUnread = 0;
                    moveSelfSessionToTop();
                    if ("pull-refresh".equals(from)) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshSessionList();
                }
            }
        };
        Observable.<List<ChatHisBean>>create(emitter -> loadRecentContacts(emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(sessionSubscriber);
    }

    /**
     * Row-level unread refresh; before onCreateView the adapter is null and the call is only
     * logged.
     */
    public void refreshUnreadByWith(String with) {
        if (adapter != null) {
            adapter.refreshSessionUnreadByWith(with);
        } else {
            Log.i(TAG, "refreshUnreadByWith adapter is null:" + with);
        }
    }

    /**
     * idx ends as the position of the first unread session, since i starts at -1. The list scrolls
     * only when that position is above 0; an unread first row or no unread row leaves it still.
     * Example: unread counts 0, 0, 4 give idx 2.
     */
    public void scrollToFirstUnRead() {
        if (adapter != null) {
            int idx = -1;
            int i = -1;
            for (ChatHisBean bean : sessionData) {
                if (bean.getUnreadCount() > 0) {
                    idx = i + 1;
                    Log.i(TAG, "check current with:" + bean.getWith());
                    break;
                }
                i++;
            }
            if (idx > 0 && idx < sessionData.size()) {
                recyclerView.smoothScrollToPosition(idx);
            }
        }
    }

    public void scrollToHead() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * When the second value equals the marker string, the bot's row is removed at once. Otherwise
     * a known bot is looked up: a disabled bot loses its row, an enabled custom bot triggers a
     * full reload, and an enabled regular bot or an unknown name changes nothing.
     */
    public void handleBotEvent(NamePair e) {
        if ("vadfasf".equals(e.second)) {
            adapter.removeSession(AkeyChatUtils.getBotJid(e.first));
        } else {
            AKBot bot = BotManager.getSingleton().getBotByName(e.first);
            if (bot != null) {
                if (bot.isEnable()) {//如果是enable状态，则需要刷新
                    if (bot.isCustom) {
                        prepareSessionData("ai bot update");
                    }
                } else {//删除这条记录
                    adapter.removeSession(AkeyChatUtils.getBotJid(e.first));
                }
            }
        }
    }

    /**
     * Same marker check as handleBotEvent; other values are ignored.
     */
    public void handleChannelEvent(KeyValuePair e) {
        if ("vadfasf".equals(e.value)) {
            adapter.removeSession(AkeyChatUtils.getChannelJid(e.key));
        }
    }

    public void handleGroupAvatarComposeCompleteEvent(ComposedGroupAvatarEvent e) {
        if (adapter != null) {
            adapter.notifyGroupAvatarChanged(e.getG());
        }
    }

    /**
     * Drops channel or bot rows when the license no longer supports them; if either type is
     * supported a reload runs so their sessions can come back through filtering.
     */
    public void handleLicenseChanged(EmptyFlowMarker m) {
        boolean refresh = false;
        if (!AppConfigManager.isSupportChannel()) {
            adapter.removeSessionByType("channel");
        } else {
            refresh = true;
        }
        if (!AppConfigManager.isSupportBot()) {
            adapter.removeSessionByType("bot");
        } else {
            refresh = true;
        }
        if (refresh) {
            prepareSessionData("license info changed need add bot and channel session");
        }
    }

    /**
     * Connected: hide the error bar, reset its text and restore the other banners right away.
     * Disconnected in the background: do nothing. Disconnected in the foreground: wait 15 seconds
     * on an io timer, then recheck on the main thread in checkNetStatusDelayed, so a drop that
     * recovers within that time shows no bar. The timer subscription goes through bindAutoDispose.
     */
    @SuppressLint("CheckResult")
    public void handleNetChangeEvent(TextFactory e) {
        boolean b = XMPPConnectionManager.ConnectionState.getInstance().isEffective();

        if (e != null) {
            Log.i(TAG, "check event src:" + e.value + ",eff:" + b + ",resume " + isResumed());
        }
        if (b) {
            errorNetView.setVisibility(android.view.View.GONE);
            netErrorText.setText(LocalizedStringUtil.getString(context, StringIds.net_error_hint));
            updateSystemNotifyVisibility(View.VISIBLE);
            refreshDesktopStatus();
            return;
        }
        if (AKApplication.isAppInBackground) {
            Log.w(TAG, "app run bg do not display error net hint");
            return;
        }

        Observable.timer(15000, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(t -> checkNetStatusDelayed(t));
    }

    /**
     * Redraws all rows, then runs the network check with the given text as event source.
     */
    public void handleSatelliteDeviceConnectStateEvent(String in) {
        adapter.notifyDataSetChanged();
        handleNetChangeEvent(TextFactory.getInstance(in));
    }

    /**
     * Removes the deleted session from sessionData. The assistant's bean gets the service hint
     * text, and for the assistant or the self chat the list is rebuilt from storage and refiltered
     * instead of dropping the row. Other sessions are removed by their position i. The loop breaks
     * right after changing the list, which also stops the for-each from going on over a modified
     * list. totalUnread drops by the bean's count and the badge is updated.
     */
    public void handleSessionDeleteEvent(StringFlagPair e) {
        String jid = e.text;
        boolean shouldDontBeRevoke = false;
        if (AkeyChatUtils.isAKeyAssistant(jid)) {
            shouldDontBeRevoke = true;
            Log.w(TAG, "do not delete ak-assistant session");
            ChatHisBean bean = SessionManager.getInstance().getAKAssistantChatBean();
            if (bean != null) {
                bean.setContent(LocalizedStringUtil.getString(context, StringIds.custom_service_session_hint));
            }
        }
        int i = 0;
        for (ChatHisBean bean : sessionData) {
            if (bean.getWith().equals(jid)) {
                if (UserManager.getInstance().isUserMebyJID(bean.getWith()) || shouldDontBeRevoke) {
                    sessionData.clear();
                    tempSessionData = MessageManager.getInstance().getRecentContactsWithLastMsg();
                    filterHiddenSessions();
                    sessionData.addAll(tempSessionData);
                } else {
                    sessionData.remove(i);
                }
                totalUnread -= bean.getUnreadCount();
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setMessagePaoPao(totalUnread);
                break;
            } else {
                i++;
            }
        }


    }

    /**
     * Closes the action dialog if any and reloads to pick up the read state.
     */
    public void handleSetAllMessageEvent(AllMessagesReadEvent e) {
        if (dialog != null) {
            dialog.dismiss();
        }
        prepareSessionData("set read");
    }

    //只改变链接颜色、去掉下划线的Span，点击不做处理
    class LinkSpan extends ClickableSpan {
        /**
         * Colour that updateDrawState applies both as the text colour and as the paint's link
         * colour.
         */
        int color;
        View.OnClickListener listener;

        public LinkSpan(int color, View.OnClickListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.bgColor = 0;
            ds.linkColor = color;
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {

        }
    }

    /**
     * Maps each of the three registered actions to a reload with its own source tag; other actions
     * are only logged.
     */
    private class SessionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i(TAG, "action:" + action);
            }
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                prepareSessionData("AKEY_STATUS_UPDATE");
            } else if (AppConstants.refreshMsgAction.equals(action)) {
                prepareSessionData("reques-refresh-msg");
            } else if (AppConstants.refreshGroupInfoAction.equals(action)) {
                prepareSessionData("group-info-refresh");
            }
        }
    }

    /**
     * Remote destroy of one session. The assistant is not destroyed: a toast names it and the
     * dialog closes. Single, channel and bot sessions first broadcast a destroy request for each
     * message not yet fully sent, then close the dialog, reload and broadcast
     * deleteContactMsgAction with the JID. Other types broadcast deleteSessionHomeAction instead
     * and are logged as not needing revoke.
     */
    private void galneZaSession(ChatHisBean bean, String chatType) {
        boolean dontNeedRevoke = false;
        if (AkeyChatUtils.isAKeyAssistant(bean.getWith())) {
            User u = UserManager.getInstance().getUserIncontacters(bean.getWith());
            showToast(String.format(LocalizedStringUtil.getString(context, StringIds.dest_customerservice_hint), u.getNickName()));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        } else if ("single".equals(chatType)
                || "channel".equals(chatType)
                || "bot".equals(chatType)) {

            //对尚未发送完成的消息逐条发起远程销毁
            ArrayList<String> idList = (ArrayList<String>) MessageManager.getInstance().getUniqueIdForUnSendDone(bean.getWith());
            // Each unsent message goes out as its own broadcast; IDs whose message is no longer
            // found are logged and skipped.
            if (idList.size() > 0) {
                for (int i = 0; i < idList.size(); ++i) {
                    currentMessage = MessageManager.getInstance().getOneMessageByUniqueId(idList.get(i));
                    if (currentMessage == null) {
                        Log.w(TAG, "unsend done:" + idList.get(i) + ",error");
                    } else {
                        Intent msgintent = new Intent();
                        msgintent.setAction(AppConstants.galneZaAction);
                        msgintent.putExtra("immessage.galneza.key.message", currentMessage);
                        sendIntentBroadcast(msgintent);
                    }
                }
            }
            Log.i(TAG, "DELETE SESSION");
            Intent intent = new Intent(AppConstants.deleteContactMsgAction);
            intent.putExtra("delete_contact_msg_key", bean.getWith());
            dialog.dismiss();
            prepareSessionData("remote destroy");
            context.sendBroadcast(intent);
        } else {
            Log.i(TAG, "DELETE HOME SESSION");
            Intent intent = new Intent(AppConstants.deleteSessionHomeAction);
            intent.putExtra("delete_session_key", bean.getWith());
            dialog.dismiss();
            context.sendBroadcast(intent);
            dontNeedRevoke = true;
        }
        AkeyChatUtils.logGalneZaAction(dontNeedRevoke, bean.getWith(), AppAction.APP_ACTION_3);
    }

    /**
     * Needs an IBaseActivityHolder host, otherwise nothing happens; confirming the alert runs
     * clearNoticeConfirmed.
     */
    private void clearAllNotices() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IBaseActivityHolder) {
            IBaseActivity iBaseActivity = ((IBaseActivityHolder) activity).getIBaseActivity();
            iBaseActivity.showAlertDialog(
                    LocalizedStringUtil.getString(iBaseActivity.getContext(), StringIds.clear_all_notice_hint),
                    v -> clearNoticeConfirmed(iBaseActivity, v));
        }
    }

    /**
     * Builds the fraud warning dialog in a local variable, separate from the action dialog field,
     * so onPause and the other handlers do not close it. The date uses the localized pattern; if
     * formatting the tip time fails, the current time is shown instead. Outside touches do not
     * close it: the sure button opens the url and cancel closes it.
     */
    private void showSystemFraudAlert(String url, String title, long timeStamp) {
        AKeyDialog dialog = new AKeyDialog(getActivity());
        View v = getLayoutInflater().inflate(LayoutRes2.system_warning_layout, null);
        TextView tv_content = (TextView) v.findViewById(ViewIds.content);
        tv_content.setText(title);
        View sureBtn = v.findViewById(ViewIds.sure);
        sureBtn.setOnClickListener(v1 -> openWebFromDialog(dialog, url, v1));
        TextView timeTV = (TextView) v.findViewById(ViewIds.time);
        String timerString;
        try {
            timerString = TimeUtils.getDateFormat(LocalizedStringUtil.getString(context, StringIds.yyyy_mm_dd_c)).format(timeStamp);
        } catch (Exception e) {
            timerString = TimeUtils.getDateFormat(LocalizedStringUtil.getString(context, StringIds.yyyy_mm_dd_c)).format(System.currentTimeMillis());
        }
        timeTV.setText(timerString);
        v.findViewById(ViewIds.cancel).setOnClickListener(v1 -> dismissDialog(dialog, v1));
        dialog.setView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setBack();
    }

}
