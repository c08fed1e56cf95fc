/*
 * Runs the shared screen logic for an "unstable" one-to-one chat; concrete subclasses supply the
 * views, unread handling and audio playback. onCreate reads the chat type, peer user and unstable
 * key from the intent, binds the core service, creates messagePool and registers EventBus and
 * actionReceiver; onResume re-reads the peer and registers chatReceiver, which onPause removes.
 * Outgoing messages are built here, saved through UnstableChatManager to get their row id,
 * announced on EventBus or by broadcast, then appended to chatItems, the list chatAdapter shows.
 * EventBus events and broadcasts replace, remove or append items, and scrollToBottom/scrollToItem
 * keep the newest one in view. Subclasses must assign faceLayout, messageList, chatAdapter and
 * recordController before touches, key presses or onResume reach code that uses them.
 */
package ak.im.ui.activity;

import ak.bluetooth.ble.AsimCoreService;

import ak.application.AKApplication;
import ak.im.module.AKImageInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatMessageSorter;
import ak.im.module.ChatTimeStamp;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.task.DeactivateAKeyPasscodeTask;
import ak.im.ui.activity.settings.SecuritySettingActivity;
import im.ui.view.FaceRelativeLayout;
import im.ui.view.MessageListAdapter;
import im.ui.view.PullDownList;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.BitmapHelper;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.SoundMeter;
import ak.im.utils.StringUtils2;
import ak.im.utils.TimeUtils;
import ak.view.AKeyDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.DrawableRes2;
import app.res.StringIds;

import ak.im.adapter.AudioRecordHost;
import ak.im.adapter.AudioRecordView;
import ak.im.adapter.AudioSender;
import ak.im.adapter.ListAdapterView;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageBox;
import ak.im.event.MessageContainer;
import ak.im.event.MessageFlag;
import ak.im.event.OpResultHolder;
import ak.im.event.TextPayload;
import ak.im.event.ThumbDownloadOverEvent;
import event.UnstableChatCallHungUpEvent;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.listener2.MessageTouchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.pjsip.pjsua2.app.VoIpManager;

import ak.im.presenter.VoiceRecordController;

import app.approval.RecordPopupController;

import ak.im.presenter2.PasscodeManager;

import ak.im.doc.CommonStrings;

import app.user.DisplayNameHelper;

public abstract class AChatActivity extends ActivitySupport
        implements SensorEventListener, ListAdapterView, AudioRecordHost, AudioSender {
    protected static Uri pendingImageUri;
    protected Handler handler = new Handler();
    protected ImageView securityIconView;
    protected TextView subtitleView;
    protected SoundMeter soundMeter;
    protected Sensor proximitySensor;
    protected String pendingNotice;
    protected long unstableStartTime;
    protected FaceRelativeLayout faceLayout;
    protected PullDownList messageList;
    protected boolean resumed = true;
    protected boolean audioPlaying = false;
    /**
     * Created with the activity; onSensorChanged rewinds it to 0 whenever the audio route changes,
     * and onTouchEvent stops it when the voice panel is in use.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Gate for onSensorChanged: the speaker/earpiece switch only happens while this is true, and
     * onTouchEvent clears it when recording takes over.
     */
    protected boolean proximityAudioActive = false;
    protected TextView titleView;
    protected RelativeLayout rootLayout;
    protected SensorManager sensorManager;
    protected AudioManager audioManager;
    /**
     * Renders chatItems; refreshed with notifyDataSetChanged, notifyItemInserted or
     * notifyItemChanged depending on how many rows changed.
     */
    protected MessageListAdapter chatAdapter = null;
    /**
     * Rows in timestamp order, mixing message rows (type equal to the message type) with "time",
     * "screenshot" and "tips" rows; findMessagePosition depends on that order for its binary
     * search. Stays null until ensureItemList runs.
     */
    protected List<ChatMessageItem> chatItems = null;
    protected EditText inputEditText = null;
    protected View contentView = null;
    protected File tempFile = null;
    protected int unreadCount = 0;
    /**
     * Attention text attached to card messages; kept across recreation under the "attention" key
     * by onSaveInstanceState and onRestoreInstanceState.
     */
    protected String attentionText = "";
    protected AsimCoreService coreService = null;
    /**
     * Set true once the binder arrives; onServiceDisconnected clears only coreService, not this
     * flag.
     */
    protected boolean coreBound = false;
    /**
     * Bound in onCreate with BIND_AUTO_CREATE and unbound in onDestroy, so the service lives at
     * least as long as the screen.
     */
    protected ServiceConnection coreConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("AChatActivity", "connect asimcoreservice  OK");
            // Wraps the raw binder in the AsimCoreService interface so its methods can be called
            // directly.
            coreService = AsimCoreService.Stub.asInterface(service);
            coreBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }
    };
    protected boolean allowRefresh = true;
    /**
     * Records the last audio mode onSensorChanged applied, NORMAL for speaker or IN_COMMUNICATION
     * for earpiece.
     */
    int audioStreamMode = AudioManager.MODE_NORMAL;
    /**
     * Built lazily by getRecordAudioView on first request.
     */
    AudioRecordView recordAudioView;
    /**
     * Not created here; onResume, onKeyDown and onTouchEvent dereference it, so a subclass must
     * assign it first.
     */
    VoiceRecordController recordController;
    /**
     * Identifies the current unstable session: read from the intent, stamped on every outgoing
     * message, matched by the destroy broadcast, and replaced when an incoming message names a
     * different owner.
     */
    protected String unstableChatKey;
    /**
     * Holds the ACTION_DOWN time; on ACTION_UP dispatchTouchEvent overwrites it with the press
     * duration in milliseconds.
     */
    private long touchDownTime;
    /**
     * Registered in onCreate and removed only in onDestroy, so unlike chatReceiver it keeps
     * reacting while the screen is paused or stopped.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A deleted contact closes the chat only when it is the peer shown here.
            if (AppConstants.rosterDeletedAction.equals(action)) {
                String jid = intent.getStringExtra("aim_user");
                Log.d("AChatActivity", "modify user key,jid:" + jid);
                if (jid.equals(chatUser.getJID())) {
                    AChatActivity.this.finish();
                }
            } else if (AppConstants.unstableChatCallStateAction.equals(action)) {
                Log.i("AChatActivity", "CALLSTATE_RECVDESTROY");
                UnStableCallInfo info = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                // Closes the chat only for this peer's call and only for the three terminal call
                // states.
                if (info != null && chatUser != null && chatUser.getJID().equals(info.getJID())
                        && ("callstate_destroy".equals(info.getState())
                        || "callstate_senddestroy_ok".equals(info.getState())
                        || "callstate_senddestroy_err".equals(info.getState()))) {
                    Log.i("AChatActivity",
                            "CALLSTATE_RECVDESTROY this activity jid:" + chatUser.getJID() + " " +
                                    "which jid:" + info.getJID());
                    // Only a remote "callstate_destroy" announces the disconnect; the two
                    // send-destroy outcomes close silently. The toast text is the peer's display
                    // name followed by the "already" and "disconnected" strings, sent as a
                    // showToastAction broadcast rather than shown by this activity.
                    if ("callstate_destroy".equals(info.getState())) {
                        Intent aintent = new Intent(AppConstants.showToastAction);
                        aintent.putExtra("toast_content_string_key",
                                chatUser.getDisplayName() + LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.already) +
                                        LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.unstablechatcall_state_disconnected));
                        AppContextHolder.get().sendBroadcast(aintent);
                    }
                    AChatActivity.this.finish();
                }

            } else if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                // A key status change only asks the subclass to redraw its security indicators.
                Log.e("AChatActivity", "refreshViewOnAUKeyStatusChange");
                refreshSecurityView();
            } else if ((Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action) )
            && mIsSecurityWindow && AppConfigManager.getInstance().isSecurityAutoClose()) {
                AChatActivity.this.finish();
            }

        }
    };
    /**
     * Messages currently loaded for this chat, keyed by the string form of their database row id,
     * in insertion order. Created in onCreate; loadSortedUnstableMessages throws if it is still
     * null.
     */
    private Map<String, ChatMessage> messagePool = null;
    protected Group group = null;
    protected User chatUser = null;
    protected String chatType = null;
    /**
     * Permission for scrollToItem to scroll to a row below the last visible one; scrollToBottom
     * sets it and nothing shown here clears it.
     */
    protected boolean scrollPending;
    /**
     * True only while scrollToBottom is inside scrollToItem, so that the final row may be aligned
     * to the top.
     */
    protected boolean pushingToBottom;
    /**
     * Remembered target of the last below-the-fold scroll; only logged.
     */
    private int scrollTargetPosition;
    /**
     * Registered in onResume and removed in onPause, so these broadcasts affect the list only
     * while the screen is in the foreground; reconnectStateAction is in its filter but has no
     * branch and is only logged.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("AChatActivity", "recv one action:" + action);
            // A send result carries the updated message under the same key sendUnstableMessage
            // uses, and replaces the matching row so its status shows.
            if (AppConstants.sendMessageResultAction.equals(action)) {
                ChatMessage message = intent.getParcelableExtra("immessage.sendmessage.key.message");
                Log.i("AChatActivity", "send result,status:" + message.getStatus());
                replaceMessage(message);
            }
            // stop playing audio when an audio message of this chat is destroyed
            else if (AppConstants.recvDestroyMsgDelMsgAction.equals(action)) {
                ChatMessage msg = intent.getParcelableExtra("message.prop.type.chat");
                // Only audio messages of this peer stop playback; other destroyed messages are
                // left to the EventBus removal path.
                if (msg != null && msg.getType() != null && msg.getType().equals("audio") && msg.getWith().equals(getWith())) {
                    Log.d("AChatActivity", "receive destroy audio message, we invoke stop play audio.");
                    stopPlayAudio();
                } else {
                    Log.d("AChatActivity", "receive destroy audio message, but msg is null or msg type is not audio.");
                }
            } else if (AppConstants.recvDestroyUnstableDelMsgAction.equals(action)) {
                String unstableJid = intent.getStringExtra("unstable.key");
                String withUser = intent.getStringExtra("aim_user");
                // Both the session key and the peer must match, so a destroy for another session
                // with the same peer does not close this one.
                if (unstableJid != null && withUser != null
                        && unstableJid.equals(unstableChatKey) && withUser.equals(chatUser.getJID())) {
                    AChatActivity.this.finish();
                } else {
                    Log.i("AChatActivity", "not this unstale chat!!");
                }
            } else if (AppConstants.positioningMsgListViewAction.equals(action)) {
                // Lets other components push this list to its newest message.
                AChatActivity.this.scrollToBottom();
            }
        }
    };
    /**
     * Raw number of messages loaded by refreshMessagePool, hidden ones included; -1 until the
     * first load.
     */
    protected int messageCount = -1;
    /**
     * Destroy policy applied to recorded audio messages.
     */
    protected String defaultDestroyType = "never_burn";

    /**
     * Result callback of verifySecurityCode from onActivityResult: 1 and 2 only show failure
     * toasts, 3 confirms security mode and reopens the chat so it is rebuilt in that mode, and any
     * other value does nothing.
     */
    private void onSecurityOpenResult(int result){
        switch (result){
            case 1:
                showToast(LocalizedStringUtil.getString(context, StringIds.setup_passcode_failed));
                break;
            case 2:
                showToast(LocalizedStringUtil.getString(context, StringIds.security_switch_fail_for_net_err));
                break;
            case 3:
                Log.i("AChatActivity","is open security:"+AKeyManager.isSecurity());
                showToast(LocalizedStringUtil.getString(context, StringIds.sec_mode_running));
                openUnstableChat(getWith());
                break;

        }
    }
    /**
     * Callback of DeactivateAKeyPasscodeTask; only a true result acts: it confirms the mode
     * change, reopens the chat and stops any audio playing.
     */
    private void onSecurityToggled(boolean enabled)
    {
        if (enabled) {
            getIBaseActivity().showToast(StringIds.sec_mode_stop);
            openUnstableChat(getWith());
            if (audioPlaying) {
                stopPlayAudio();
            }
        }
    }

    /**
     * Positive button of the binding dialog: closes the dialog and opens SecuritySettingActivity
     * with the "recraete_flag" extra set to true.
     */
    private void onBindingConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        Intent intent = new Intent();
        intent.putExtra("recraete_flag", true);
        intent.setClass(context, SecuritySettingActivity.class);
        startActivity(intent);
    }
    /**
     * Marks the message "inprogress" before dispatch. Text and card messages are re-sent through
     * sendUnstableMessage's broadcast, every other type through resendFile. Any exception marks it
     * "error" and refreshes its row so the failure is visible.
     */
    private void resendMessage(AKeyDialog dialog, ChatMessage msg, View v) {
        try {
            dialog.dismiss();
            msg.setStatus("inprogress");
            if ("text".equals(msg.getType()) ||
                    "card".equals(msg.getType())) {
                sendUnstableMessage(msg);
            } else {
                resendFile(msg);
            }
        } catch (Exception e) {
            Log.d("AChatActivity", "Repeat abnormal capture");
            msg.setStatus("error");
            refreshMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Declining a resend only closes the dialog; the message keeps its current status.
     */
    private static void cancelResend(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Scrolls so the child at index offset among the attached views, not an adapter position,
     * lands at the list's top: smoothScrollBy by the child's top does that. Runs after a 13 ms
     * delay, so the child may already be gone, in which case it returns. The timer value is
     * ignored.
     */
    private void scrollChildToTop(int offset, Long time) throws Exception {
        View vmove = messageList.getChildAt(offset);
        if (vmove == null) {
            Log.w("AChatActivity", "child view is null maybe should check");
            return;
        }
        int top = vmove.getTop();
        int bottom = vmove.getBottom();
        int height = vmove.getHeight();
        Log.i("AChatActivity", "check child view bottom:" + bottom + "," + messageList.getBottom() + ",child top:" + top + ",c-h:" + height);
        messageList.smoothScrollBy(0, top);
    }

    /**
     * With the passcode switch on, the passcode check goes through PasscodeManager with 40, the
     * code onActivityResult handles for an entered passcode. Otherwise the mode is set directly; a
     * false result from setSecMode stops here without a toast.
     */
    private void openSecurityMode(){
        if (AKeyManager.getInstance().isPasscodeSwitchOn()) {
            PasscodeManager.Companion.getInstance().queryUserASKeyDataState(getIBaseActivity(), Akeychat.SecurityOperate.OpenSafeMode, 40, null);
        } else {
            if(!AKeyManager.getInstance().setSecMode(this,"running_switch_on"))
                return;
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.sec_mode_running));
            openUnstableChat(getWith());
        }
    }

    private void registerEventBus() {
        // Registers the @Subscribe handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds and shows a card message for a group or user. A "#"-joined username is split into
     * name and enterprise id, e.g. "alice#e01" gives name "alice", eid "e01"; otherwise the
     * current enterprise id is used. Lookups still use the full username. Names containing "_" are
     * treated as groups: text after "@" is dropped and an unknown group is refused. Other names
     * must be the signed-in user or a contact. Unlike the other senders it posts a MessageFlag
     * instead of a MessageBox.
     */
    private void sendCardMessage(String username, String attentionText) {
        if (username == null) {
            Log.w("AChatActivity", "name is null send card failed");
            showToast(LocalizedStringUtil.getString(context, StringIds.snd_card_msg_failed));
            return;
        }
        ChatMessage msg = new ChatMessage();
        JSONObject obj = new JSONObject();
        if ("unstable".equals(chatType)) {
            msg.setUnStableChatOwner(unstableChatKey);
        }
        String name = username;
        String eid = "";
        if (StringUtils2.isContainsSplicer(name)) {
            String[] ss = name.split("#");
            eid = ss[1];
            name = ss[0];
        } else
            eid = OrganizationManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
        obj.put("name", name);
        // The "_" test picks group cards; serverId is only added to single-user cards.
        if (username.contains("_")) {
            if (username.contains("@"))
                username = username.split("@")[0];
            Group gbs = GroupManager.getInstance().getGroupBySimpleName(username);
            if (gbs == null) {
                showToast(LocalizedStringUtil.getString(context, StringIds.exclude_in_group_cannt_snd_card_msg));
                return;
            }
            obj.put("nickname", gbs.getNickName());
            obj.put("akeyid", gbs.getAkeyId());
            obj.put("photo_thumb_url", gbs.getAvatarUrl());
            obj.put("card_type", "group");
        } else {
            User u;
            if (AppConfigManager.getInstance().getUsername().equals(username)) {
                u = UserManager.getInstance().getUserMe();
                if (u == null) {
                    Log.w("AChatActivity", "unknow error,send card failed");
                    return;
                }
            } else {
                u = UserManager.getInstance().getUserIncontacters(username);
                if (u == null) {
                    showToast(LocalizedStringUtil.getString(context, StringIds.not_friend_ship_snd_card_msg_failed));
                    return;
                }
            }
            obj.put("nickname", DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u));
            obj.put("akeyid", u.getAkeyId());
            obj.put("photo_thumb_url", u.getHeadImgThumb());
            obj.put("card_type", "single");
            if(!TextUtils.isEmpty(eid))
                obj.put("serverId",eid);
        }
        String cardContent = obj.toString();
        // Encryption needs both a bound peer and security mode on.
        boolean encryption = isChatEncrypted();
        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("card");
        msg.setDestroy("never_burn");
        msg.setmAttention(attentionText);
        msg.setContent(cardContent);
        // Parses the JSON just built so the message carries its card fields for display.
        msg.loadsCardInfo(cardContent);
        msg.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        msg.setTimestamp("" + TimeUtils.getRightTime());
        MessageManager.setSecurity(msg, encryption);
        msg.setChatType(chatType);
        msg.setWith(getWith());
        msg.setUniqueId(StringUtils2.genMessageUniqueId());
        // The returned row id becomes the message id and messagePool key; -1 means the save
        // failed.
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        // Stops only when storage is the cause; any other save failure still shows the message
        // with id "-1".
        if (!hasStorageSpace(savedResult)) {
            Log.w("AChatActivity", "there is  not stroage space enought");
            return;
        }
        msg.setId(Long.toString(savedResult));
        EventBus.getDefault().post(new MessageFlag(msg, false));
        addMessageToView(msg);
    }

    private void setUnstableOwner(String unStableChatOwner) {
        this.unstableChatKey = unStableChatOwner;
    }

    /**
     * Scrolls to adapter position position, choosing by where it is relative to the attached
     * children: mins and maxes are the layout positions of the first and last child. Above them it
     * smooth-scrolls when within 10 of maxes, else jumps. Inside them it aligns that child to the
     * top after 13 ms, except the last row unless pushingToBottom. Below them it needs
     * scrollPending. Example: mins 20, maxes 30, count 11, position 25 gives child index 5.
     */
    private void scrollToItem(int position) {
        int mins = messageList.getChildLayoutPosition(messageList.getChildAt(0));
        int count = messageList.getChildCount();
        int maxes = messageList.getChildLayoutPosition(messageList.getChildAt(count - 1));
        LinearLayoutManager llm = (LinearLayoutManager) (messageList.getLayoutManager());
        int lmlp = llm.findLastVisibleItemPosition();
        int lmclp = llm.findLastCompletelyVisibleItemPosition();
        Log.i("AChatActivity", "check first:" + mins + ",last:" + maxes + ",to:" + scrollTargetPosition + ",scroll:" + scrollPending + ",lmlp:" + lmlp + ",lmclp:" + lmclp + ",child count:" + count + ",item count:" + chatAdapter.getItemCount() + ",c-to:" + position);
        // -1 means the target or an attached child has no layout position, so nothing is scrolled.
        if (position == -1 || mins == -1 || maxes == -1) {
            Log.w("AChatActivity", "illegal state do not need refresh position");
        } else {
            if (position < mins) {
                if (Math.abs(position - maxes) < 10)
                    messageList.smoothScrollToPosition(position);
                else {
                    messageList.scrollToPosition(position);
                }
            } else if (position <= maxes) {
                // Converts the adapter position to an index among attached children; anything
                // outside 0..count-1 is dropped.
                int correspond = position - mins;
                if (correspond < 0 || correspond >= count)
                    return;
                if (position != chatAdapter.getItemCount() - 1 || pushingToBottom) {
                    // The 13 ms delay runs on the io scheduler and returns to the main thread
                    // before touching views.
                    Observable.timer(13L, TimeUnit.MILLISECONDS, Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(v -> scrollChildToTop(correspond, v));
                } else {
                    Log.w("AChatActivity", "do not position in this p");
                }

            } else // below the last visible item
            {
                if (!scrollPending)
                    return;
                // Within 2 rows of the last visible one it animates, e.g. maxes 30 and position
                // 31; farther, e.g. position 50, it jumps.
                if (Math.abs(position - maxes) < 2)
                    messageList.smoothScrollToPosition(position);
                else {
                    messageList.scrollToPosition(position);
                }
                scrollPending = true;
                scrollTargetPosition = position;
            }
        }
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Interprets a save result: anything but -1 passes. For -1 it returns false, after a toast,
     * when no SD card root is found or under 1 MiB (1024 * 1024 bytes) is usable there; with
     * enough space the failure is only logged and true is returned.
     */
    private boolean hasStorageSpace(long savedResult) {
        if (savedResult == -1) {

            String sdcard = FileUtil.getSDCardRootDirectory();
            if (sdcard != null) {
                File sdFile = null;
                try {
                    sdFile = new File(sdcard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sdFile == null || sdFile.getUsableSpace() < (1024 * 1024)) {
                    showToast(LocalizedStringUtil.getString(context, StringIds.sdcard_full_your_msg_can_not_display));
                    return false;
                } else {
                    Log.i("AChatActivity", "encounter unknown exception when saving message");
                }
            } else {
                showToast(LocalizedStringUtil.getString(context, StringIds.sdcard_not_mount));
                return false;
            }
        }
        return true;
    }

    /**
     * Saves without checking for -1, posts a MessageBox for sending and appends the row; unlike
     * sendFileMessage it does not put the message into messagePool.
     */
    private void saveAndPostMessage(ChatMessage msg) {
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        msg.setId(Long.toString(savedResult));
        EventBusUtils.sendEvent(new MessageBox(msg));
        addMessageToView(msg);
    }

    /**
     * Accepts only the "unstable" chat type and requires both the peer, resolved from contacts,
     * and the unstable key. finish() only schedules closing, so onCreate carries on after this
     * returns even when the data is missing.
     */
    private void readIntentExtras() {
        chatType = getIntent().getStringExtra("message.prop.chattype");
        Log.d("AChatActivity", "chat type is " + chatType);
        if ("unstable".equals(chatType)) {
            String jid = getIntent().getStringExtra("aim_user");
            chatUser = UserManager.getInstance().getUserIncontacters(jid);
            unstableChatKey = getIntent().getStringExtra("unstable.key");
            if (chatUser == null || unstableChatKey == null) {
                Log.w("AChatActivity", "user is null at chat activity");
                finish();
            }
            Log.i("AChatActivity", "create chat view for user:" + chatUser);
        } else {
            Log.w("AChatActivity", "illegal chat type");
            finish();
        }
    }

    /**
     * Reports whether the touch falls strictly inside the view's vertical span; the x coordinate
     * is ignored. Compares the raw screen Y with the view's position in its window. A null view
     * counts as outside.
     */
    private boolean isTouchInView(View view, MotionEvent event) {
        boolean result = false;
        if (view != null) {
            int location[] = {view.getLeft(), view.getTop()};
            //获取控件在窗体的位置
            view.getLocationInWindow(location);
            int viewTop = location[1];
            int viewBottom = viewTop + view.getHeight();

            float y = event.getRawY();
            if (y > viewTop && y < viewBottom) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Decides whether a message must be hidden. A received message that is not "raw_encryption"
     * and is either in error or unsupported is also deleted from chat history here, so this has a
     * side effect. Any "encryption" message is hidden while security mode is off. Sent messages
     * never match the first rule.
     */
    private boolean shouldHideMessage(ChatMessage msg) {
        boolean rawEncryption = !"recv_message".equals(msg.getDir()) ? false : !msg.getSecurity().equals("raw_encryption") && (msg.getStatus().equals("error") || !msg.isSupportedMessage());
        if (rawEncryption) {
            Log.w("AChatActivity", "message invalid in DB:" + msg);
            MessageManager.getInstance().delChatHisById(msg.getId());
        }
        boolean noSecurity = !"encryption".equals(msg.getSecurity()) ? false : !AKeyManager.isSecurity();
        return rawEncryption || noSecurity;
    }

    /**
     * True only when the peer has a binding id and security mode is on; chatUser must be set.
     */
    protected boolean isChatEncrypted() {
        return !TextUtils.isEmpty(chatUser.getBindingID()) && AKeyManager.isSecurity();
    }

    protected boolean isSecurityOn() {
        return AKeyManager.isSecurity();
    }

    protected void openAttachment(ChatMessage msg) {
        if (msg == null) {
            Log.w("AChatActivity", "msg is null");
            return;
        }
        Attachment att = msg.getAttachment();
        if (att == null) {
            Log.w("AChatActivity", "att is null");
            return;
        }
        // Opens the attachment's source file; messages without one are ignored.
        AkeyChatUtils.openFile(this, att.getSrcUri(), msg, null);
    }

    /**
     * Turns security mode on or off. Turning on needs my binding id to be non-empty and free of
     * "@"; e.g. "abc@x" or an empty id opens the binding dialog instead. With a valid binding a
     * working AKey is required, else a toast explains. Turning off runs DeactivateAKeyPasscodeTask
     * with onSecurityToggled as its callback.
     */
    protected void toggleSecurityMode() {
        if (!AKeyManager.isSecurity()) {
            if ((UserManager.getInstance().getUserMe().getBindingID() != null) &&
                    !(UserManager.getInstance().getUserMe().getBindingID().length() == 0)
                    &&
                    (UserManager.getInstance().getUserMe().getBindingID() == null ||
                            !UserManager.getInstance().getUserMe().getBindingID().contains("@"))) {
                if (AKeyManager.getInstance().getWorkingAKey() == null) {
                    showToast(LocalizedStringUtil.getString(context, StringIds.switch_security_mode_after_no_office));
                } else {
                    openSecurityMode();
                }
            } else {
                showBindingDialog();
            }
        } else {
            new DeactivateAKeyPasscodeTask(context, this::onSecurityToggled, true).exec();
        }
    }

    /**
     * Targets the last adapter row with both flags raised; pushingToBottom is lowered right after,
     * while scrollPending stays true. The decision is taken synchronously, so the 13 ms delayed
     * scroll still happens after the reset.
     */
    protected void scrollToBottom() {
        if (chatAdapter == null) {
            return;
        }
        scrollPending = true;
        pushingToBottom = true;
        scrollToItem(chatAdapter.getItemCount() - 1);
        pushingToBottom = false;
    }

    // binary search over the chat items, which are ordered by timestamp
    protected int findMessagePosition(ChatMessage target) {
        if (target == null || chatItems == null) {
            Log.w("AChatActivity", "target is null or mChatItems is null");
            return -1;
        }
        final int size = chatItems.size();
        int p = -1;
        int start = 0, end = size - 1, mid = 0;
        while (start <= end) {
            mid = (start + end) / 2;
            ChatMessageItem item = chatItems.get(mid);
            if ("time".equals(item.getType())) {
                ChatTimeStamp tsh = (ChatTimeStamp) item.getValue();
                String t1 = target.getTimestamp();
                // Time rows keep their timestamp as a long, turned into a string here to compare
                // like message timestamps.
                String t2 = tsh.timeStampLong + "";
                if (t1 == null || t2 == null) {
                    Log.w("AChatActivity", "t1 or t2 is null,t2:" + t2);
                    continue;
                }
                if (t1.compareTo(t2) >= 0) {
                    start = mid + 1;
                } else {
                    if (t1.compareTo(t2) < 0)
                        end = mid - 1;
                }
            } else if ("screenshot".equals(item.getType()) || "tips".equals(item.getType())) {
                ChatMessage tsh = (ChatMessage) item.getValue();
                String t2 = tsh.getTimestamp();
                if (target.getTimestamp().compareTo(t2) >= 0) {
                    start = mid + 1;
                } else {
                    end = mid - 1;
                }

            } else {
                ChatMessage msg = (ChatMessage) item.getValue();
                if (msg.getUniqueId().equals(target.getUniqueId())) {
                    p = mid;
                    break;
                }
                if (target.getTimestamp().compareTo(msg.getTimestamp()) >= 0)
                {
                    start = mid + 1;
                } else {
                    end = mid - 1;
                }
            }
        }
        if (p == -1)
            Log.w("AChatActivity", "cant find right position,start:" + start + ",mid:" + mid + ",end:" + end);
        return p;
    }

    /**
     * Full key icon while security mode is on, grey otherwise.
     */
    protected void setSecurityIcon(ImageView icon) {
        if (AKeyManager.isSecurity()) {
            icon.setImageResource(DrawableRes2.skey_normal);
        } else {
            icon.setImageResource(DrawableRes2.skey_gray_unstable);
        }
    }

    /**
     * Reloads every unstable message from UnstableChatManager into messagePool, replacing its
     * contents, keeping only those shouldHideMessage lets through; that check can delete invalid
     * rows from history. A null list is treated as empty. messageCount gets the unfiltered size.
     * Ends with updateUnreadState.
     */
    protected void refreshMessagePool(boolean refreshView) {
        Log.d("AChatActivity", "refresh msg pool start on: " + TimeUtils.getCurDateStr());
        if (MessageManager.getInstance() == null) {
            Log.w("AChatActivity", "MessageManager instance null");
            return;
        }
        List<ChatMessage> messages = UnstableChatManager.getIntance().getUnStableMessageList();
        messagePool.clear();
        if (messages == null) {
            Log.i("AChatActivity", "messages is null,some error happened,pls check it,with:" + getWith() + ",unstle:" + unstableChatKey);
            messages = new ArrayList<>();
        }
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            ChatMessage msg = messages.get(i);
            if (!shouldHideMessage(msg))
                messagePool.put(msg.getId(), msg);
        }
        messageCount = messages.size();
        updateUnreadState();
        Log.d("AChatActivity", "refresh msg pool end on: " + TimeUtils.getCurDateStr() + ",msg-pool-size:" + messagePool.size());
    }

    /**
     * Same as replaceMessage.
     */
    protected void refreshMessage(ChatMessage msg) {
        replaceMessage(msg);
    }

    /**
     * Drops a message from the pool and the list, using the binary search to locate it. A "time"
     * row directly before it is removed too. If the row is not found, the whole list is rebuilt
     * through refreshAllMessages.
     */
    protected void removeMessage(ChatMessage msg) {
        int indx = findMessagePosition(msg);
        if ("unread".equals(msg.getReadStatus())) {
            updateUnreadState();
        }
        messagePool.remove(msg.getId());
        if (indx != -1) {
            ChatMessageItem lastTime = null;
            if (indx > 0) {
                lastTime = chatItems.get(indx - 1);
            }
            ChatMessageItem tgtItem = chatItems.get(indx);
            if (lastTime != null && "time".equals(lastTime.getType())) {
                chatItems.remove(lastTime);
            }
            chatItems.remove(tgtItem);
            chatAdapter.notifyDataSetChanged();
        } else {
            Log.w("AChatActivity", "Can't find message in message pool,refresh all message," + msg.toString());
            Log.w("AChatActivity", "Can't find message in message pool,keys" + messagePool.keySet().toString());
            refreshAllMessages();
        }
    }

    /**
     * Retries a file message. A missing source file gets a toast and the message is deleted from
     * the database and the list. Otherwise its time is reset to now, the database row updated, a
     * MessageBox posted, and the row replaced in place; replaceMessage searches by unique id, so
     * the new timestamp does not break the lookup.
     */
    protected void resendFile(ChatMessage msg) {
        Log.i("AChatActivity", "resend file: " + msg + " to: " + getWith());
        long timestamp = getRightTime();
        Attachment att = msg.getAttachment();
        if (att == null) {
            Log.w("AChatActivity", "att is null");
            return;
        }

        String filePath = att.getSrcUri();
        File file = new File(filePath);
        if (!file.exists()) {
            getIBaseActivity().showToast(StringIds.media_file_does_not_exist);
            MessageManager.getInstance().delMessageByUniqueId(msg.getUniqueId());
            removeMessage(msg);
            return;
        }
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp(Long.toString(timestamp));
        UnstableChatManager.getIntance().updateUnStableIMMessage(msg);
        EventBusUtils.sendEvent(new MessageBox(msg));
        messagePool.put(msg.getId(), msg);
        replaceMessage(msg);
    }

    /**
     * Builds, saves, posts and shows a file or image message from a content Uri, resolved to a
     * file path first. For images a thumbnail is generated with its size; if that fails the
     * message is marked "error" but is still saved and shown. The save result is not checked, so a
     * failure gives id "-1".
     */
    protected void sendFileMessage(Uri uri, boolean isImage) {
        ChatMessage msg = new ChatMessage();
        long timestamp = getRightTime();
        String path = getFilePathFromUri(uri);
        Log.i("AChatActivity", "send file uri: " + uri + " to: " + getWith() + ",abp:" + path);
        boolean encryption = isChatEncrypted();
        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("file");
        msg.setDestroy("never_burn");
        msg.setmAttention("");
        msg.setContent(LocalizedStringUtil.getString(context, StringIds.you_send_a_file));
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp("" + timestamp);
        msg.setSecurity(encryption ? "encryption" : "plain");
        MessageManager.setSecurity(msg, encryption);
        msg.setEncryptVer(1L);
        msg.setChatType(chatType);
        msg.setWith(getWith());

        Attachment att = new Attachment();
        att.setSrcUri(path);
        att.setFileStatus("download");
        if (isImage) {
            msg.setImageFile(true);

            AKImageInfo imageInfo = AkeyChatUtils.generateAKImageThumb(path);
            if (imageInfo != null) {
                att.setThumbUri(imageInfo.thumbnailPath);
                att.setWidth(Integer.toString(imageInfo.width));
                att.setHeight(Integer.toString(imageInfo.height));
                att.setThumbSize(Long.toString((new File(imageInfo.thumbnailPath).length())));
            } else {
                Log.w("AChatActivity", "return null send failed");
                msg.setStatus("error");
            }

        } else {
            msg.setImageFile(false);
        }

        msg.setAttachment(att);
        msg.setUniqueId(StringUtils2.genMessageUniqueId());
        msg.setUnStableChatOwner(unstableChatKey);
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        msg.setId(Long.toString(savedResult));
        EventBusUtils.sendEvent(new MessageBox(msg));
        messagePool.put(msg.getId(), msg);
        addMessageToView(msg);
    }

    /**
     * Resolves the Uri to a path and sends it as an image.
     */
    protected void sendImageUri(Uri uri) {
        Log.i("AChatActivity", "send image uri: " + uri + " to: " + getWith());
        sendImagePath(getFilePathFromUri(uri));
    }

    /**
     * Lets MessageManager build the image message as an "unstable", "never_burn" message, stamps
     * the session key, then saves, posts and shows it.
     */
    protected void sendImagePath(String path) {
        Log.i("AChatActivity", "send image uri: " + path + " to: " + getWith());
        ChatMessage msg = MessageManager.generateOneImageMessage(path, getWith(), "unstable",
                "", "never_burn", 0, null, null, null);
        msg.setUnStableChatOwner(unstableChatKey);
        saveAndPostMessage(msg);
    }

    /**
     * Re-sends an existing text or card message: security and timestamp are recomputed, the row
     * updated, and the message broadcast on sendMessageAction under the key chatReceiver later
     * reads the send result from. The row is then replaced in place.
     */
    protected void sendUnstableMessage(ChatMessage msg) {
        boolean encryption = isChatEncrypted();
        msg.setSecurity(encryption ? "encryption" : "plain");
        MessageManager.setSecurity(msg, encryption);
        long timestamp = getRightTime();
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp(Long.toString(timestamp));
        UnstableChatManager.getIntance().updateUnStableIMMessage(msg);
        Intent intent = new Intent(AppConstants.sendMessageAction);
        intent.putExtra("immessage.sendmessage.key.message", msg);
        sendBroadcast(intent);
        messagePool.put(msg.getId(), msg);
        replaceMessage(msg);
    }

    /**
     * Builds, saves, posts and shows a text message with the given destroy policy. A failed save
     * (-1) gets the same storage diagnosis as hasStorageSpace, but here the message is still
     * posted and shown with id "-1".
     */
    protected void sendTextMessage(String message, String destroy) {
        ChatMessage msg = new ChatMessage();
        boolean encryption = isChatEncrypted();
        long timestamp = getRightTime();
        Log.i("AChatActivity", "send a unstable msg");
        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("text");
        msg.setDestroy(destroy);
        msg.setContent(message);
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp("" + timestamp);
        msg.setSecurity(encryption ? "encryption" : "plain");
        MessageManager.setSecurity(msg, encryption);
        msg.setChatType(chatType);
        msg.setWith(getWith());
        msg.setUniqueId(StringUtils2.genMessageUniqueId());
        msg.setUnStableChatOwner(unstableChatKey);
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        if (savedResult == -1) {
            String sdcard = FileUtil.getSDCardRootDirectory();
            if (sdcard != null) {
                File sdFile = null;
                try {
                    sdFile = new File(sdcard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sdFile == null || sdFile.getUsableSpace() < (1024 * 1024)) {
                    getIBaseActivity().showToast(StringIds.sdcard_full_your_msg_can_not_display);
                } else {
                    Log.i("AChatActivity", "encounter unknown exception when saving message");
                }
            } else {
                getIBaseActivity().showToast(StringIds.sdcard_not_mount);
            }
        }
        msg.setId(Long.toString(savedResult));
        EventBusUtils.sendEvent(new MessageBox(msg));
        addMessageToView(msg);
    }

    /**
     * Builds and sends a video message. The "antiShot" policy is stored as "burn_after_read"; any
     * other value is kept. A valid thumbPath supplies the thumbnail and its size; otherwise a
     * frame is taken from the video and saved under a name from the current time in milliseconds.
     * The duration is stored through setAttType.
     */
    protected void sendVideoMessage(String path, String thumbPath, String destroy, int duration) {
        Log.i("AChatActivity", "send video uri: " + path + ", thumb uri: " + thumbPath +
                ", destroy: " + destroy + " to: " + getWith());
        ChatMessage msg = new ChatMessage();

        long timestamp = getRightTime();
        boolean encryption = isChatEncrypted();
        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("video");
        if ("antiShot".equals(destroy)) {
            msg.setDestroy("burn_after_read");
        } else msg.setDestroy(destroy);
        msg.setmAttention("");
        msg.setContent(LocalizedStringUtil.getString(context, StringIds.you_send_a_video));
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp("" + timestamp);
        msg.setSecurity(encryption ? "encryption" : "plain");
        MessageManager.setSecurity(msg, encryption);
        msg.setEncryptVer(1L);
        msg.setChatType(chatType);
        msg.setWith(getWith());

        Attachment att = new Attachment();
        att.setSrcUri(path);

        if (FileUtil.checkPathValid(thumbPath)) {

            int[] size = BitmapHelper.readBitmapSize(thumbPath);
            att.setWidth(size[0] + CommonStrings.getEmptyString());
            att.setHeight(size[1] + CommonStrings.getEmptyString());


            att.setThumbUri(thumbPath);
        } else {
            String uri = FileUtil.getEmoticonPath(System.currentTimeMillis() + "");
            Bitmap thumb = BitmapHelper.getVideoThumbnail(path);
            att.setWidth(thumb.getWidth() + CommonStrings.getEmptyString());
            att.setHeight(thumb.getHeight() + CommonStrings.getEmptyString());
            BitmapHelper.saveImage(thumb, uri);
            att.setThumbUri(uri);
        }
        att.setAttType(duration);
        msg.setAttachment(att);
        msg.setUniqueId(StringUtils2.genMessageUniqueId());
        if ("unstable".equals(chatType)) {
            msg.setUnStableChatOwner(unstableChatKey);
        }
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        msg.setId(Long.toString(savedResult));
        EventBusUtils.sendEvent(new MessageBox(msg));
        addMessageToView(msg);
    }

    /**
     * Tap detection on the message list: ACTION_UP is handled before ACTION_DOWN, so on release
     * touchDownTime still holds the press time and becomes the duration. Example: down at 1000 ms,
     * up at 1300 ms gives 300 < 550, so the emoji, add-more and voice panels close and the
     * keyboard closes if a view has focus. Every event still goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchDownTime = System.currentTimeMillis() - touchDownTime;
            View m = this.getCurrentFocus();
            if (isTouchInView(messageList, ev) && touchDownTime < 550) {
                faceLayout.hideFaceView();
                faceLayout.hideAddMoreView();
                if (faceLayout.isVoiceViewVisible())
                    faceLayout.hideVoiceView();
                if (m != null) {
                    getIBaseActivity().closeInput();
                }
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Explains that binding is required; its only button leads to security settings. Auto-size is
     * cancelled on this activity before the dialog is shown.
     */
    protected void showBindingDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        alertDialogBuilder.setTitle(LocalizedStringUtil.getString(context, StringIds.akey_status));
        alertDialogBuilder.setMessage(LocalizedStringUtil.getString(context, StringIds.akey_binding_notify_2));
        alertDialogBuilder.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.confirm),
                this::onBindingConfirmed);

        Dialog dialog = alertDialogBuilder.create();
        AutoSizeUtils2.cancelAutoSize(this);
        dialog.show();
    }

    /**
     * Asks before re-sending; "yes" goes to resendMessage, "no" and outside taps only close the
     * dialog.
     */
    protected void confirmResend(ChatMessage msg) {
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(LocalizedStringUtil.getString(context, StringIds.resend_msg_confim))
                .setPositiveButton(LocalizedStringUtil.getString(context, StringIds.yes), v -> resendMessage(dialog, msg, v))
                .setNegativeButton(LocalizedStringUtil.getString(context, StringIds.no), v -> cancelResend(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away.
        getIBaseActivity().forceCloseInput();
        super.finish();
    }

    protected abstract void refreshSecurityView();

    @Override
    public MessageListAdapter getAdapter() {
        return chatAdapter;
    }

    /**
     * Collects image messages that never burn, in list order.
     */
    public List<ChatMessage> getAllImageMessage() {
        List<ChatMessage> photoMessage = new ArrayList<>();
        for (ChatMessageItem chatItem : chatItems) {
            if ("image".equals(chatItem.getType()) && "never_burn".equals(((ChatMessage) chatItem.getValue()).getDestroy())) {
                photoMessage.add((ChatMessage) chatItem.getValue());
            }
        }
        return photoMessage;
    }

    /**
     * Creates the record popup on first use and reuses it afterwards.
     */
    @NotNull
    @Override
    public AudioRecordView getRecordAudioView() {
        if (recordAudioView == null) {
            recordAudioView = new RecordPopupController(getIBaseActivity());
        }
        return recordAudioView;
    }

    /**
     * Peer JID, or null before chatUser is known; callers compare message peers against it.
     */
    protected String getWith() {
        return chatUser == null ? null
                : chatUser.getJID();
    }

    /**
     * Only attaches the card handler when the adapter exists, so it must run after chatAdapter is
     * created. Tapping your own card shows a toast; other cards are resolved on the io scheduler
     * and handled on the main thread.
     */
    protected void setCardClickListener() {
        if (chatAdapter != null) {
            chatAdapter.setmCardListener(new MessageTouchListener(this) {
                @Override
                public void onClick(View v) {
                    ChatMessage msg = (ChatMessage) v.getTag();
                    if (msg != null) {
                        IMMessage.CardInfo card = msg.getCardInfo();
                        if (card != null) {
                            if (card.name.equals(AppConfigManager.getInstance().getUsername()))
                                AChatActivity.this.showToast(LocalizedStringUtil.getString(AChatActivity.this.context, StringIds.your_card_do_not_need_watch));
                            else AkeyChatUtils.recogniseCardInfo(card, AChatActivity.this.getIBaseActivity())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(AkeyChatUtils.generateUGCHandleSubscriber(AChatActivity.this.getIBaseActivity(), AChatActivity.this, false, null));
                        }
                    } else {
                        Log.w("AChatActivity", "msg is null");
                    }
                }
            });
        }
    }

    /**
     * Starts the chat screen again for jid as an unstable chat; used after security changes and
     * call hang-ups so the screen is rebuilt.
     */
    protected void openUnstableChat(String jid) {
        AkeyChatUtils.startChatActivity(this, jid, null, "unstable", null);
    }

    /**
     * The row type is the message type, which is what getAllImageMessage and the index searches
     * look at.
     */
    protected ChatMessageItem toChatItem(ChatMessage msg) {
        ChatMessageItem item = new ChatMessageItem();
        item.setType(msg.getType());
        item.setValue(msg);

        return item;
    }

    protected String getFilePathFromUri(Uri uri) {
        return FileUtil.getPath(AppContextHolder.get(), uri);
    }

    /**
     * Looks a message up by unique id with a linear scan, unlike the binary search in
     * findMessagePosition.
     */
    protected int findMessageIndex(ChatMessage target) {
        if (target == null || chatItems == null) {
            Log.w("AChatActivity", "msg is null or items is null");
            return -1;
        }
        return findIndexByUniqueId(target.getUniqueId());
    }

    /**
     * Scans from the newest row backwards, skipping "time", "screenshot" and "tips" rows; the
     * first match from the end wins and -1 means not found.
     */
    protected int findIndexByUniqueId(String uniqueId) {
        if (chatItems == null) {
            Log.w("AChatActivity", "items is null");
            return -1;
        }
        final int size = chatItems.size();

        for (int i = size - 1; i >= 0; i--) {
            ChatMessageItem item = chatItems.get(i);
            String type = item.getType();
            if ("time".equals(type) || "screenshot".equals(type)
                    || "tips".equals(type)) {
                continue;
            }
            ChatMessage msg = (ChatMessage) item.getValue();
            String transmitteduiid = msg.getUniqueId();
            if (transmitteduiid.equals(uniqueId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results act; the panels are closed before handling.
        if (resultCode == RESULT_OK) {
            faceLayout.hideFaceView();
            faceLayout.hideVoiceView();
            faceLayout.hideAddMoreView();
            switch (requestCode) {
                // 26 returns the chosen card target under "ucg-n", sent with the current attention
                // text.
                case 26:
                    String content = intent.getStringExtra("ucg-n");
                    sendCardMessage(content, attentionText);
                    break;
                case 40://check user input password
                    // The entered passcode is verified for opening safe mode; onSecurityOpenResult
                    // receives the outcome code.
                    String passcode = intent.getStringExtra("passcode");
                    AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(),"akey.passcode.secmode",passcode,
                            Akeychat.SecurityOperate.OpenSafeMode,this::onSecurityOpenResult);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads the intent before anything else; when it calls finish() the remaining setup still
        // runs.
        readIntentExtras();
        Intent service = new Intent();
        service.setClass(context, AKCoreService.class);
        service.setPackage(this.getPackageName());
        bindService(service, coreConnection, BIND_AUTO_CREATE);

        // Must exist before any send, refresh or event handler uses it.
        messagePool = new LinkedHashMap<>();
        registerEventBus();

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(AppConstants.rosterDeletedAction);
        actionFilter.addAction(AppConstants.unstableChatCallStateAction);
        actionFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        actionFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        AkeyChatUtils.registerNewReceiver(this, actionReceiver, actionFilter);
    }

    @Override
    public void onDestroy() {
        // Clears the JID that onResume published to VoIpManager.
        VoIpManager.getInstance().aChatJid = "";
        PasscodeManager.Companion.getInstance().onDestroy();
        // If one of these calls throws, the calls after it are skipped; super.onDestroy still runs
        // in finally.
        try {
            unbindService(coreConnection);
            unregisterReceiver(actionReceiver);
            unregisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }

    }

    /**
     * Handles a changed or new message. A null message means a full reload. Messages of other
     * peers, hidden ones, and non-plain ones while security mode is off are ignored. An existing
     * row is removed when muted, otherwise replaced; an unknown message is appended only when
     * starred. Precedence makes the filter (security off and not plain) or hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageFlags msgFlag) {
        ChatMessage msg2 = msgFlag.message;
        if (chatItems == null) {
            ensureItemList();
        }
        if (msg2 == null) {
            // Prints a stack trace to log where the global refresh came from.
            new Exception("global refresh").printStackTrace();
            refreshMessagePool(msgFlag.pinned);
            return;
        }
        Log.i("AChatActivity", "receive one message in chat," + msg2);
        if (!msg2.getWith().equals(getWith())) {
            Log.w("AChatActivity", "not cur user ignore");
            return;
        }
        boolean needReturn = isHiddenMessage(msg2);
        if ("unread".equals(msg2.getReadStatus())) {
            updateUnreadState();
        }
        if (!AKeyManager.isSecurity() && !msg2.getSecurity().equals("plain") || needReturn) {
            Log.w("AChatActivity", "return ,need return:" + needReturn);
            return;
        }
        if ("unstable".equals(msg2.getChatType())) {
            // The incoming message's session key wins whenever it is set and differs, or when none
            // is known yet.
            if (unstableChatKey != null && msg2.getUnStableChatOwner() != null
                    && !unstableChatKey.equals(msg2.getUnStableChatOwner())) {
                setUnstableOwner(msg2.getUnStableChatOwner());
            } else if (unstableChatKey == null && msg2.getUnStableChatOwner() != null) {
                setUnstableOwner(msg2.getUnStableChatOwner());
            } else {
                Log.w("AChatActivity", "receive message unstable chat owner is null!:" + ":" + msg2);
            }
            boolean scroll = false;
            int indx = findMessageIndex(msg2);
            if (indx != -1) {
                if (msgFlag.muted) {
                    removeMessage(msg2);
                    return;
                }
                messagePool.put(msg2.getId(), msg2);
                this.chatItems.remove(indx);
                this.chatItems.add(indx, toChatItem(msg2));

            } else if (msgFlag.starred) {
                scroll = true;
                messagePool.put(msg2.getId(), msg2);
                chatItems.add(toChatItem(msg2));
            } else {
                Log.w("AChatActivity", "did not need add into msg pool.");
            }
            // Example: 10 attached children and last visible position 9 give offset 1, so a
            // starred new message pulls the list down; offsets above 2 leave it alone.
            int totalCount = messageList.getChildCount();
            int pos = messageList.getLastVisiblePosition();
            int offset = totalCount - pos;
            if (offset <= 2 && scroll) {
                Log.i("AChatActivity", "push list total count:" + totalCount + ",last p:" + pos);
                scrollToBottom();
            }
            //add newly items
            chatAdapter.notifyDataSetChanged();
        } else {
            Log.w("AChatActivity", "not untable msg return");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //recording mode will not hide
        if (keyCode == KeyEvent.KEYCODE_BACK && recordController.keyDownOff()) {
            return true;
        }
        // Otherwise back closes the first open panel; the || stops at the first panel that reports
        // it was hidden. Recording is stopped before returning.
        if (keyCode == KeyEvent.KEYCODE_BACK && (faceLayout.hideFaceView() || faceLayout.hideVoiceView() || faceLayout.hideAddMoreView())) {
            recordController.stopRecord(false, false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume; the exception when it is not registered is
            // only printed.
            unregisterReceiver(chatReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            attentionText = savedInstanceState.getString("attention");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are cleared only when the screen was opened from one; security-session
        // notices are cleared on every resume.
        if (getIntent() != null && getIntent().getBooleanExtra("notice_content_intent_flag", false)) {
            NoticeManager.getInstance().clearMessageNotify();
            NoticeManager.getInstance().clearUnstableMessageNotify();
            NoticeManager.getInstance().clearFriendMessageNotify();
            NoticeManager.getInstance().clearRosterMessageNotify();
        }
        NoticeManager.getInstance().clearSecuritySessionNotify();
        AKeyManager.getInstance().noWorkAKeySendScanMessage();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(AppConstants.sendMessageResultAction);
        actionFilter.addAction(AppConstants.reconnectStateAction);
        actionFilter.addAction(AppConstants.positioningMsgListViewAction);
        actionFilter.addAction(AppConstants.recvDestroyMsgDelMsgAction);
        actionFilter.addAction(AppConstants.recvDestroyUnstableDelMsgAction);
        // Registered on each resume and removed in onPause, so it never stays registered twice.
        AkeyChatUtils.registerNewReceiver(this, chatReceiver, actionFilter);

        // Re-enables back-key handling for the recorder after the screen returns.
        recordController.setKeyDownOff(false);

        AKeyManager.getInstance().checkDefaultASKey(true);

        if (chatType == null) {
            Log.i("AChatActivity", "mChatType is GCed");
            chatType = getIntent().getStringExtra("message.prop.chattype");
        }
        // Peer and session key are re-read from the intent on every resume, and the JID is
        // published to VoIpManager; a missing peer or key closes the screen.
        String jid = getIntent().getStringExtra("aim_user");
        chatUser = UserManager.getInstance().getUserIncontacters(jid);
        VoIpManager.getInstance().aChatJid = jid;
        unstableChatKey = getIntent().getStringExtra("unstable.key");
        if (chatUser == null || unstableChatKey == null) {
            Log.e("AChatActivity", "user is null at chat activity");
            finish();
        }
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("attention", attentionText);
    }

    /**
     * Switches voice playback between speaker and earpiece with the proximity sensor, only while
     * proximityAudioActive and only when the mode actually changes. Playback is rewound to the
     * start on each switch. proximitySensor must be set.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (AkeyChatUtils.needSpeakerMode(event, proximitySensor.getMaximumRange())) {
            if (proximityAudioActive && audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioStreamMode = AudioManager.MODE_NORMAL;
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                mediaPlayer.seekTo(0);
                showToast(LocalizedStringUtil.getString(context, StringIds.loudspeaker_mode));
            }
        } else {
            if (proximityAudioActive && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                Log.i("AChatActivity", "onSensorChanged set mode_incall");
                audioStreamMode = AudioManager.MODE_IN_COMMUNICATION;
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                mediaPlayer.seekTo(0);
                showToast(LocalizedStringUtil.getString(context, StringIds.telephone_receiver_mode));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so download updates reach this screen only
        // while it is visible.
        DownloadFileManager.getInstance().registerUI(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadFileManager.getInstance().unregisterUI(this);
    }

    /**
     * While the voice panel is shown, playback is stopped and audio focus muted, and touches drive
     * recording: a press starts it only when recordFlag() is 1, while moves and releases always go
     * to the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (faceLayout.isVoiceViewVisible()) {
            if (proximityAudioActive) {
                proximityAudioActive = false;
            }
            AkeyChatUtils.muteAudioFocus(this, true);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (MotionEvent.ACTION_DOWN == event.getAction() && recordController.recordFlag() == 1) {
                recordController.handleRecordDownEvent(event);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                recordController.handleRecordUpEvent(event);
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                recordController.handleTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the list for display from messagePool. Encrypted messages are skipped while security
     * mode is off. Unread messages that do not burn are marked read in memory and in the database
     * when this peer is the app's current chat user, except audio, video and file messages. The
     * rest pass shouldHideMessage, are sorted by ChatMessageSorter, and read receipts go to the
     * server only when the privacy switch allows.
     */
    protected List<ChatMessage> loadSortedUnstableMessages() {
        Log.i("AChatActivity", "get all unstable messages(update status and sort) start on " + TimeUtils.getCurDateStr());
        boolean isSecurityOn = isSecurityOn();
        if (messagePool == null) {
            throw new RuntimeException("message pool is null");
        }
        List<ChatMessage> messages = new ArrayList<>();
        List<String> readUniqueIds = new ArrayList<>();
        for (String key : messagePool.keySet()) {
            ChatMessage msg = messagePool.get(key);
            // contains("encryption") already covers "raw_encryption".
            if ((!isSecurityOn && msg.getSecurity().contains("encryption"))
                    || (!isSecurityOn && msg.getSecurity().equals("raw_encryption"))) {
                continue;
            }
            if (msg.getReadStatus().equals("unread") && !"burn_after_read".equals(msg.getDestroy())) {
                if (getWith().equals(AKApplication.getsCurrentChatUser()) &&
                        !msg.getType().equals("audio") &&
                        !msg.getType().equals("video") &&
                        !"file".equals(msg.getType())) {
                    msg.setReadStatus("read");
                    UnstableChatManager.getIntance().updateReadStatusByUniqueID(msg.getUniqueId(), "read");
                    readUniqueIds.add(msg.getUniqueId());
                }
            }
            if (!shouldHideMessage(msg)) {
                messages.add(msg);
            }
        }
        Collections.sort(messages, new ChatMessageSorter());
        // Announces that this peer's messages were just loaded.
        EventBus.getDefault().post(new TextPayload(getWith()));
        if (readUniqueIds.size() > 0 && AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()) {
            MessageManager.setReadToServer(readUniqueIds, chatUser.getJID(), "unstable");
        }
        Log.i("AChatActivity", "sort all msg end " + TimeUtils.getCurDateStr());

        return messages;
    }

    /**
     * Appends one visible message, creating the list when needed, notifies the adapter of the
     * single inserted row and scrolls to it. Hidden messages are only logged.
     */
    protected void addMessageToView(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        if (!isHiddenMessage(msg)) {
            if (chatItems == null) {
                ensureItemList();
            }
            Log.i("AChatActivity", "add msg into msg pool");
            chatItems.add(toChatItem(msg));

            chatAdapter.notifyItemInserted(chatItems.size() - 1);

            scrollToBottom();
        } else
            Log.w("AChatActivity", "for some reason do not display this msg:" + msg);
    }

    /**
     * Called by the recorder through AudioSender; builds an audio message with the recorded length
     * and the default destroy policy, then saves, posts and shows it. The save result is not
     * checked.
     */
    @Override
    public void sendAudioMessage(@NotNull String path, int duration) {
        Log.i("AChatActivity", "send audio uri: " + path + ", duration: " + duration);
        ChatMessage msg = new ChatMessage();
        long timestamp = getRightTime();
        boolean encryption = isChatEncrypted();
        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("audio");
        msg.setDestroy(defaultDestroyType);
        msg.setmAttention("");
        msg.setContent(LocalizedStringUtil.getString(context, StringIds.you_send_a_voice));
        msg.setTime(TimeUtils.getDate(timestamp));
        msg.setTimestamp(Long.toString(timestamp));
        msg.setSecurity(encryption ? "encryption" : "plain");
        MessageManager.setSecurity(msg, encryption);
        msg.setChatType(chatType);
        msg.setWith(getWith());

        Attachment att = new Attachment();
        att.setSrcUri(path);
        att.setAudioLength(duration);
        msg.setAttachment(att);
        msg.setUniqueId(StringUtils2.genMessageUniqueId());
        msg.setUnStableChatOwner(unstableChatKey);
        long savedResult = UnstableChatManager.getIntance().saveUnstableMessage(msg);
        msg.setId(Long.toString(savedResult));
        Log.d("AChatActivity", "start send send-file-action,message unique id:" + msg.getUniqueId());
        EventBusUtils.sendEvent(new MessageBox(msg));
        addMessageToView(msg);
    }

    /**
     * Clears an existing list in place, keeping the instance, or creates one when absent.
     */
    protected void ensureItemList() {
        if (chatItems != null) {
            chatItems.clear();
        } else {
            chatItems = new ArrayList<>();
        }
    }

    /**
     * Display filter without side effects: null, any "encryption" security while security mode is
     * off, and status "hide" are hidden.
     */
    protected boolean isHiddenMessage(ChatMessage msg) {
        if (msg == null) {
            return true;
        }
        boolean isSecurityOn = isSecurityOn();
        boolean necessaryReturn = !isSecurityOn && msg.getSecurity().contains("encryption");
        necessaryReturn = necessaryReturn ||
                (!isSecurityOn && "raw_encryption".equals(msg.getSecurity()));
        necessaryReturn = necessaryReturn || "hide".equals(msg.getStatus());
        return necessaryReturn;
    }

    /**
     * True only when judgeFileSize returns 0; other codes are turned into user feedback by
     * handleJudgeFileSizeResult.
     */
    protected boolean checkFileSize(Uri uri) {
        int result = AkeyChatUtils.judgeFileSize(uri);
        AkeyChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), result);
        return result == 0;
    }

    protected boolean checkFileSize(String path) {
        int result = AkeyChatUtils.judgeFileSize(path);
        AkeyChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), result);
        return result == 0;
    }

    /**
     * Updates one row in place. Null rebuilds everything; other peers and hidden messages are
     * ignored and their rows left unchanged. The pool is updated before the index lookup; a
     * message not yet in the list triggers a full rebuild.
     */
    protected void replaceMessage(ChatMessage msg) {
        if (msg == null) {
            refreshAllMessages();
            return;
        } else {
            if (!msg.getWith().equals(getWith())) {
                Log.w("AChatActivity", "not cur user ignore");
                return;
            }
            if (isHiddenMessage(msg)) {
                Log.w("AChatActivity", "do not display this msg-rplc," + msg);
                return;
            }
            int p = findMessageIndex(msg);
            messagePool.put(msg.getId(), msg);

            if (p != -1) {
                chatItems.remove(p);
                chatItems.add(p, toChatItem(msg));
                chatAdapter.notifyItemChanged(p);
            } else {
                refreshAllMessages();
            }
        }
    }

    /**
     * Removes a burned message from the pool and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageContainer msgc) {
        ChatMessage msg = msgc.message;
        if (msg != null) {
            Log.i("AChatActivity", "will remove msg from pool,:" + msg.toString());
            removeMessage(msg);
        } else {
            Log.w("AChatActivity", "burn one msg ,but msg is  null");
        }
    }

    /**
     * After an unstable-chat call ends, the chat screen is opened again for the same peer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnstableChatCallHungUpEvent unstableChatCallHungUp) {
        openUnstableChat(getWith());
    }

    protected abstract void updateUnreadState();

    protected abstract void refreshAllMessages();

    /** Brings the unstable (ephemeral) chat's state views and read marks up to date. */
    protected abstract void refreshUnstableState();

    /**
     * A finished thumbnail download redraws its message row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThumbDownloadOverEvent tde) {
        replaceMessage(tde.getMsg());
    }

    /**
     * Shows the description of an operation result as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpResultHolder opr) {
        getIBaseActivity().showToast(opr.result.getDescription());
    }

    @Override
    public abstract void dismissPGDialog();

    @Override
    @NotNull
    public AudioSender getAudioSend() {
        return this;
    }

    @Override
    public int getCancelBound() {
        // Reports a cancel bound of 0 to the recorder.
        return 0;
    }

    @Override
    public abstract Context getContext();

    /**
     * Accuracy changes do not affect the speaker/earpiece switch.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public abstract void showPGDialog(String title, String message);

    @Override
    public abstract void showPGDialog(String title, String message, boolean cancelable);

    @Override
    public abstract void showToast(int resId);

    @Override
    public abstract void showToast(String text);

    /**
     * Called when an audio message of this chat is destroyed and when security mode is switched on
     * while audio is playing.
     */
    protected abstract void stopPlayAudio();
}
