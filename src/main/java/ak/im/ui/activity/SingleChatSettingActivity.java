/*
 * Settings screen for a one-to-one chat with the contact named by the "aim_user" extra. It shows
 * the contact's avatar, name and server id, and offers switches for message push, screenshot
 * punishment and read-screenshot punishment, plus block, delete, complain and share-card actions.
 * Each switch flips visually when tapped, sends the new value to the server, and on failure or a
 * non-zero return code is reset without firing its listener. initView needs user to be loaded, so
 * onCreate calls it only after the contact is found. The screen finishes when a UserRef event
 * names the same contact.
 */
package ak.im.ui.activity;

import ak.event.DefineXmppErrorEvent;
import ak.im.event.UserRef;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.smack.PushStatusIQ;
import ak.view.AKSwitchBtn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

import observer.ResultObserver;

/**
 * 私聊设置页面，这里显示和用户的相关信息
 * 可发送名片
 */

public class SingleChatSettingActivity extends SwipeBackActivity {

    /**
     * Contact loaded in onCreate; its name is the key looked up in the current user's friend,
     * read-friend and block lists.
     */
    private User user;
    private String mjid;
    private TextView fileText;
    private ImageView avatarImg;
    private TextView nameText;
    private AKSwitchBtn pushSwitch;
    private Button deleteFriendBtn;

    private AKSwitchBtn screenShotPunishSwitch;
    private AKSwitchBtn readScreenShotPunishSwitch;

    /**
     * Set in initView; isFriend and isNotRFriend read its lists, so they are only valid after
     * initView.
     */
    private User userMe;

    private TextView blockText;

    private void onScreenShotPunishClick(View v) {
        // In off-server mode the tap is undone by resetting the switch to the stored state from
        // userMe's list.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
            return;
        }

        // The flag is true when the contact is not yet in fFriendList, so the request asks for the
        // opposite of the stored state.
        AKTools.setIosScreen(
                user.getName(),
                !userMe.getfFriendList().contains(user.getName()),
                bindAutoDispose(),
                new ResultObserver<Akeychat.UserPublicSetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.debug("修改截屏", e.getMessage());
                        if (e instanceof DefineXmppErrorEvent) {
                            getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
                        }
                        screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
                    }

                    @Override
                    public void onNext(Akeychat.UserPublicSetResponse value) {
                        if (value != null) {
                            Log.debug("修改截屏", value.toString());
                        }
                        // Return code 0 means the change was accepted. Turning screenshot
                        // punishment on also forces the read-screenshot switch on and locks it.
                        // Turning it off only unlocks the read switch and leaves its value as it
                        // was.
                        if (value != null && value.getResult().getReturnCode() == 0) {
                            if (screenShotPunishSwitch.isChecked()) {
                                readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(true);
                                readScreenShotPunishSwitch.setEnabled(false);
                            } else {
                                readScreenShotPunishSwitch.setEnabled(true);
                            }
                        } else {
                            if (value != null && value.getResult().hasDescription()) {
                                getIBaseActivity().showToast(value.getResult().getDescription());
                            }
                            screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
                        }
                    }
                });
    }

    private void onReadScreenShotPunishClick(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(isNotRFriend());
            return;
        }

        // While screenshot punishment is on, the read-screenshot switch is held on and disabled,
        // and no request is sent.
        if (isFriend()) {
            readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(true);
            readScreenShotPunishSwitch.setEnabled(false);
            return;
        }

        // Sends the switch's new checked state. Failure paths invert the switch again, which
        // restores the value it had before the tap.
        AKTools.setIosFileScreen(user.getName(), readScreenShotPunishSwitch.isChecked(), bindAutoDispose(),
                new ResultObserver<Akeychat.UserPublicSetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof DefineXmppErrorEvent) {
                            getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
                        }
                        readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(!readScreenShotPunishSwitch.isChecked());
                    }

                    @Override
                    public void onNext(Akeychat.UserPublicSetResponse value) {
                        if (value == null || value.getResult().getReturnCode() != 0) {
                            if (value != null && value.getResult().hasDescription()) {
                                getIBaseActivity().showToast(value.getResult().getDescription());
                            }
                            readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(!readScreenShotPunishSwitch.isChecked());
                        }
                    }
                });
    }

    /**
     * Callback for changeUserBlockStatus, given the new block state. Blocking also turns both
     * screenshot settings on at the server with results ignored, and the on-screen switches are
     * not updated here. The empty string is just the callback's return value.
     */
    private String onBlockStatusChanged(Boolean isBlock) {
        refreshBlockText();
        if (isBlock) {
            AKTools.setIosScreen(user.getName(), true, bindAutoDispose(), new ResultObserver<Akeychat.UserPublicSetResponse>() {
                @Override
                public void onNext(Akeychat.UserPublicSetResponse value) {

                }
            });
            AKTools.setIosFileScreen(user.getName(), true, bindAutoDispose(), new ResultObserver<Akeychat.UserPublicSetResponse>() {
                @Override
                public void onNext(Akeychat.UserPublicSetResponse value) {

                }
            });
        }
        return "";
    }

    /**
     * Runs on the io thread through togglePush. A checked switch maps to "close" and an unchecked
     * one to "open". The result is null on timeout or exception, "success" if the server
     * acknowledged, and "failed" otherwise.
     */
    private String sendPrivateInfoStanza(Boolean isChecked) throws Exception {
        XMPPConnection mConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        String push_status;
        if (isChecked) {
            push_status = "close";
        } else {
            push_status = "open";
        }
        Stanza stanza = new PushStatusIQ(mjid, push_status);
        // The collector is created before sending, so a reply with the same stanza id cannot
        // arrive unobserved.
        StanzaCollector collector = mConnection.createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));
        try {
            mConnection.sendStanza(stanza);
            PushStatusIQ acknowledgementIQ = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            if (acknowledgementIQ == null) {
                Log.i("SingleChatSettingActivity", "server_unavaiable");
                return null;
            } else {
                if (acknowledgementIQ.isSuccess()) {
                    // Stores the acknowledged version code under "my_private_info" so the sync
                    // state matches the server.
                    SyncManager.getSingleton().updateSyncInfo("my_private_info", acknowledgementIQ.getVersionCode());
                    return "success";
                } else {
                    return "failed";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SingleChatSettingActivity", "exception");
            return null;
        }
    }

    private void refreshBlockText() {
        // If the contact is in the block list, the label offers to cancel the block; otherwise it
        // offers to block.
        boolean isBlock = UserManager.getInstance().getBlockData().getData().contains(user.getName());
        blockText.setText(LocalizedStringUtil.getString(this, isBlock ? StringIds.lng_account_cancel_block_action :
                StringIds.lng_account_block_profile));
    }

    /**
     * 处理发送名片
     */
    private void shareCard() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (AkeyChatUtils.isAKeyAssistant(user.getJID())) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.card_customerservice_hint,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user)));
            return;
        }
        try {
            ChatMessage message = new ChatMessage();
            JSONObject contentObj = new JSONObject();
            // The chat partner is the part of mjid before '@'.
            message.setWith(mjid.split("@")[0]);
            message.setReadStatus("read");
            message.setDir("send_message");
            message.setFrom(UserManager.getInstance().getUserMe().getJID());
            message.setType("card");
            message.setDestroy("never_burn");
            message.setmAttention(null);
            message.setTime(DateUtils.getDate(DateUtils.getRightTime()));
            message.setTimestamp(DateUtils.getRightTime() + "");
            message.setSecurity("encryption");
            MessageManager.setSecurity(message,true);
            message.setUniqueId(StringUtils2.genMessageUniqueId());
            String serverId = null;
            String name = user.getName();
            // A name such as "alice#srv1" gives name "alice" and serverId "srv1". A name without
            // '#' uses the current enterprise id. A name like "alice#" keeps the whole name and no
            // serverId, so no serverId key is written.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] names = user.getName().split("#");
                if (names.length > 1) {
                    serverId = names[1];
                    name = names[0];
                }
            } else {
                serverId  = OrganizationManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            contentObj.put("name", name);
            contentObj.put("nickname", user.getDisplayName());
            contentObj.put("akeyid", user.getAkeyId());
            contentObj.put("photo_thumb_url", user.getHeadImgThumb());
            contentObj.put("card_type", "single");
            if (!TextUtils.isEmpty(serverId)) {
                contentObj.put("serverId", serverId);
            }
            message.setContent(contentObj.toJSONString());
            message.loadsCardInfo(contentObj.toString());
            // The forward tip is keyed by the message's unique id, so it must be set before
            // prepareTransmitMsg takes the message.
            GlobalValueProvider.setForwardTip(message.getUniqueId(), StringIds.dialog_share_card);
            AkeyChatUtils.prepareTransmitMsg(message, this);
        } catch (Exception e) {
            Log.e("SingleChatSettingActivity", "" + e.getMessage());
        }
    }

    /**
     * subscribeOn puts the stanza round-trip on the io scheduler despite its position after
     * observeOn. Results come back on the main thread.
     */
    private void togglePush(boolean isChecked) {
        Observable.just(isChecked)
                .map(this::sendPrivateInfoStanza)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("SingleChatSettingActivity", "error is " + e.getMessage());
                        pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                    }

                    @Override
                    public void onNext(String str) {
                        // Null or empty (timeout or exception) resets the switch to the stored
                        // push status. Only "success" saves the switch state into the user and the
                        // contact store, and any other result also resets the switch.
                        if (TextUtils.isEmpty(str)) {
                            pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                        } else {
                            if ("success".equals(str)) {
                                Log.i("SingleChatSettingActivity", "result is success");
                                user.setPushStatus(pushSwitch.isChecked());
                                UserManager.getInstance().updateContactPushStatus(user);
                            } else {
                                Log.i("SingleChatSettingActivity", "result is " + str);
                                pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                            }
                        }
                    }
                });
    }

    private void initView() {
        findViewById(ViewIds.back).setOnClickListener(v -> finish());
        findViewById(ViewIds.head).setOnClickListener(v ->
                AkeyChatUtils.startUserInfoActivity(SingleChatSettingActivity.this, mjid));
        avatarImg = (ImageView) findViewById(ViewIds.avatar_img);

        GlideImageManager.getInstance().displayUserAvatar(user, avatarImg);

        nameText = (TextView) findViewById(ViewIds.name);
        nameText.setText(user.getNickName());
        TextView serverText = (TextView) findViewById(ViewIds.serverId);
        // The server id row is shown only when the name has text after '#', for example
        // "alice#srv1".
        if (user.getName().contains("#") && user.getName().split("#").length > 1) {
            serverText.setVisibility(View.VISIBLE);
            serverText.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(user));
        } else {
            serverText.setVisibility(View.GONE);
        }
        fileText = (TextView) findViewById(ViewIds.file);

        fileText.setOnClickListener(v -> AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "single_ak_cloud_check", mjid, 0L, false));
        findViewById(ViewIds.share).setOnClickListener(v -> shareCard());

        pushSwitch = (AKSwitchBtn) findViewById(ViewIds.mRecvMessageSwitch);
        pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
        pushSwitch.setOnClickListener(v -> SingleChatSettingActivity.this.onPushSwitchClick(v));

        deleteFriendBtn = (Button) findViewById(ViewIds.btnDeleteFriend);
        updateDeleteButton();
        deleteFriendBtn
                .setOnClickListener(v -> {
                    SingleChatSettingActivity.this.onDeleteFriendClick(v);
                });

        // The complain row is hidden in some configurations, but its click listener is still
        // attached.
        if (AppConfigManager.getInstance().needHideComplain()) {
            findViewById(ViewIds.complain).setVisibility(View.GONE);
        }
        findViewById(ViewIds.complain)
                .setOnClickListener(v -> {
                    SingleChatSettingActivity.this.onComplainClick(v);
                });

        screenShotPunishSwitch = (AKSwitchBtn) findViewById(ViewIds.mScreenShotPunishSwitch);
        readScreenShotPunishSwitch = (AKSwitchBtn) findViewById(ViewIds.mScreenShotPunishReadSwitch);
        userMe = UserManager.getInstance().getUserMe();
        screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
        // The read switch is checked when the contact is absent from fRFriendList, the reverse of
        // how the screenshot switch reads fFriendList.
        readScreenShotPunishSwitch.setCheckedImmediatelyNoEvent(isNotRFriend());

        if (isFriend()) {
            readScreenShotPunishSwitch.setEnabled(false);
        } else {
            readScreenShotPunishSwitch.setEnabled(true);
        }

        screenShotPunishSwitch.setOnClickListener(v -> onScreenShotPunishClick(v));
        readScreenShotPunishSwitch.setOnClickListener(v -> onReadScreenShotPunishClick(v));

        // Servers below the zeroCounters threshold lose both punishment rows. The read row is also
        // hidden when the read-only icon is disabled.
        if (AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters)) {
            findViewById(ViewIds.layout_screenshot_punish_layout).setVisibility(View.GONE);
        }
        if (AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters) ||
                (!AppConfigManager.getInstance().isShowOnlyReadIcon())) {
            findViewById(ViewIds.layout_read_screenshot_punish_layout).setVisibility(View.GONE);
        }

        blockText = (TextView) findViewById(ViewIds.btn_block);
        // The block row is always hidden here, though its label and listener are still set up.
        blockText.setVisibility(View.GONE);
        blockText.setOnClickListener(v -> onBlockClick(v));
        refreshBlockText();
    }

    private boolean isNotRFriend() {
        return !userMe.getfRFriendList().contains(user.getName());
    }

    private boolean isFriend() {
        return userMe.getfFriendList().contains(user.getName());
    }

    private void updateDeleteButton() {
        Role role = RoleManager.getInstance().getUserMeRole();
        // A missing role leaves the delete button visible; only a role that forbids deleting
        // friends hides it.
        if (role != null && !role.isAllow_delete_friend()) {
            deleteFriendBtn.setVisibility(View.GONE);
        } else {
            deleteFriendBtn.setVisibility(View.VISIBLE);
        }
    }

    private void onBlockClick(View v) {
        boolean isBlock = UserManager.getInstance().getBlockData().getData().contains(user.getName());
        // Requests the opposite of the current block state; onBlockStatusChanged receives the
        // result.
        AkeyChatUtils.changeUserBlockStatus(!isBlock, getIBaseActivity(), user, bindAutoDispose(),
                t -> onBlockStatusChanged(t));
    }

    private void onPushSwitchClick(View v) {
        // Reads the switch after the tap has already flipped it, so the new desired state is sent.
        togglePush(pushSwitch.isChecked());
    }

    private void onDeleteFriendClick(View v) {
        AkeyChatUtils.deleteOneFriend(user, getIBaseActivity());
    }
    private void onComplainClick(View v) {
        AkeyChatUtils.complaintUser(SingleChatSettingActivity.this, mjid, "user");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_chat_setting_layout);
        // Registration happens before the checks below. If mjid or the contact is missing,
        // onCreate returns without finishing or calling initView, so the views stay unbound.
        EventBusUtils.register(this);
        Intent intent = getIntent();
        if (intent != null) {
            mjid = intent.getStringExtra("aim_user");
        }
        if (TextUtils.isEmpty(mjid)) {
            Log.e("SingleChatSettingActivity", "mjid is null");
            return;
        }
        Log.i("SingleChatSettingActivity", "mjid is " + mjid);

        // The assistant account is looked up under the "customerservice" key rather than its jid.
        if (AkeyChatUtils.isAKeyAssistant(mjid)) {
            user = UserManager.getInstance().getUserIncontacters("customerservice");
        } else {
            user = UserManager.getInstance().getUserIncontacters(mjid);
        }

        if (user == null) {
            Log.e("SingleChatSettingActivity", "mUser is null");
            return;
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserRef uh) {
        User userOfHolder = uh.user;
        // If the event names the same contact as this screen, the screen closes.
        if (userOfHolder != null && (user != null)) {
            if (userOfHolder.getName().equals(user.getName())) {
                finish();
            }
        }
    }

}
