/*
 * Shows an Android screen of permission switches and settings rows for one group, found from the
 * "aim_group" intent extra, and sends each change to the server. init binds the views and
 * listeners. onResume registers a broadcast receiver and calls refreshAllSwitches, which copies
 * the group's flags into the switches and lets only the owner or a manager edit them. A switch
 * listener turns the new checked state into a key/value pair for updateGroupSetting, which shows a
 * progress dialog, calls GroupManager on an io thread and puts the switch back if the answer is
 * not "success". EventBus events and broadcasts reload the group or single switches, with the
 * ignoreCheckEvents flag keeping code-driven switch changes from being sent back. onActivityResult
 * handles a new group name, description and alias, and a pick, crop, check and upload path for the
 * avatar.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.smack.MucRoomNicknameIq;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import ak.im.event.AkeyIdModifyEvent;
import ak.im.event.AllowHolder;
import ak.im.event.DesktopEvent;
import ak.im.event.EventTypeHolder;
import ak.im.event.GroupForbiddenBurnEvent;
import ak.im.event.GroupHolder;
import ak.im.event.GroupInfoChangedEvent;
import event.GroupSettingsRefreshEvent;
import event.GroupStorageChangedEvent;
import ak.im.event.KeyedPair;
import ak.im.event.LeaveRemindEvent;
import ak.im.event.MucChangedEvent;
import event.ProgressDismissEvent;
import ak.im.event.ProhibitFlag;
import ak.im.event.ProhibitStatus;
import ak.im.event.SignStatusEvent;
import ak.im.event.StorageDayEvent;
import ak.im.event.ForbidBurnSupportEvent;
import ak.im.event.TypedWithRecord;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

//change avatarUrl from 2 ways :
//1.pick a avatarUrl from gallery
//2.take a photo via camera
public class GroupPermissionActivity extends SwipeBackActivity {

    private TextView backButton;
    /**
     * Each switch is bound in init and filled by refreshAllSwitches through
     * setCheckedImmediatelyNoEvent. It is enabled only for the owner or a manager.
     */
    private AKSwitchBtn onlyOwnerVoiceSwitch, searchByAkeyIdSwitch, publicGroupSwitch, blackBoardSwitch;
    private AKSwitchBtn joinDirectSwitch, forbiddenCheckMemInfoSwitch;
    private AKSwitchBtn burnSwitch, groupInfoProhibitedSwitch, nicknameProhibitedSwitch;
    private AKSwitchBtn allowMembersVoteSwitch;
    /**
     * forbiddenBurnLayout is hidden in init when the burn feature is off and is toggled by
     * ForbidBurnSupportEvent. publicGroupLayout visibility always comes from
     * refreshPublicGroupLayout.
     */
    private View forbiddenBurnLayout,publicGroupLayout;
    private View forbiddenCheckMemInfoLayout;

    /**
     * The group shown by this page. The broadcast receiver replaces it on a refresh-group action,
     * and the page finishes whenever the lookup returns null.
     */
    private Group group;
    /**
     * True for the owner or a manager of the group. Every switch listener returns early when it is
     * false, so read-only users send nothing. refreshAllSwitches and the receiver recompute it.
     */
    private boolean ownerOrManager;
    /**
     * Taken from the existing session for the group id, or built from the group's simple name and
     * the current user name when no session exists.
     */
    private String sessionId;
    /**
     * Decides whether the sign-in row is shown; only the owner gets it.
     */
    private boolean owner;
    private AKSwitchBtn sendCardSwitch;
    private View signGroupLayout;
    private TextView signStatusText;
    private AKSwitchBtn memberHideSwitch;
    private View speakLayout, speakSizeLayout, speakLinesLayout;
    private TextView speakTxt;
    private AKSwitchBtn leaveGroupRemindSwitch;
    private View groupChatVisible;
    private View managerGroupChatVisible;
    private TextView managerVisibleDay;
    private AKSwitchBtn galneZaSwitch;
    private TextView visibleDay;
    /**
     * Built on the first tap of the visible-day text and reused on later taps.
     */
    private AKeyDialog tipDialog = null;
    /**
     * Set to the configured temp picture path when a camera capture returns, then passed on to the
     * crop step.
     */
    private File tempPicFile;
    /**
     * while this flag is set, the checked-change listeners ignore their events
     */
    boolean ignoreCheckEvents = false;
    private AKSwitchBtn mucMemberSwitch;
    private View mucMemberLayout;

    /**
     * Reached through the callback built in saveGroupAvatar once the image check passes or cannot
     * run. It stores the bitmap on the group, saves the group to memory and the database, and
     * redraws the switches. It then broadcasts groupUpdateAction carrying the group name and the
     * saved file path. The progress dialog it opens is not dismissed in this method. Returns
     * destPath unchanged.
     */
    private String uploadGroupAvatar(Bitmap avatarUrl, String destPath) {
        group.setHeadImg(avatarUrl);
        GroupManager.getInstance().addGroupIntoRamAndDB(group);
        refreshAllSwitches();
        getIBaseActivity().showPGDialog(null
                , LocalizedStringUtil.getString(context, StringIds.uploading_avatar_pls_wait));
        Log.i("GroupInfoActivity","crop new group avatarUrl for "+group.getName() + " , save on "+destPath);
        Intent intent = new Intent();
        intent.setAction(AppConstants.groupUpdateAction);
        intent.putExtra("immessage.group.key.group.name", group.getName());
        intent.putExtra("immessage.group.key.group.info", destPath);
        this.sendBroadcast(intent);
        return destPath;
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * On this switch, "on" means members may speak, so the value sent for only_owner_voice is the
     * negation of its checked state. Turning the switch on sends "false". The change is ignored
     * while ignoreCheckEvents is set and for users who are neither owner nor manager.
     */
    private void onOnlyOwnerVoiceChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean isOnlyOwnerVoice = !onlyOwnerVoiceSwitch.isChecked();
        updateGroupSetting("only_owner_voice", isOnlyOwnerVoice + "");
        // Records the change as an app action tagged with the group simple name and the value that
        // was sent.
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_11,isOnlyOwnerVoice+"",0);
    }
    /**
     * Unlike most listeners, a suppressed event here also clears ignoreCheckEvents. The single
     * setChecked made by the AllowHolder handler is swallowed this way, and later user toggles are
     * sent again.
     */
    private void onAllowMembersVoteChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents) {
            ignoreCheckEvents = false;
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        // Sends the checked state unchanged as group_info_allow_members_vote.
        boolean isAllowed = allowMembersVoteSwitch.isChecked();
        updateGroupSetting("group_info_allow_members_vote", isAllowed + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_17,isChecked+"",0);
    }

    /**
     * On this switch, "on" means members are not hidden, so memberHide is sent as the negation of
     * the checked state.
     */
    private void onMemberHideChanged(CompoundButton buttonView, boolean isHide) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean prohibited = !memberHideSwitch.isChecked();
        updateGroupSetting("memberHide", prohibited + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_23,prohibited+"",0);
    }

    /**
     * Sends the checked state unchanged as leave_group_remind.
     */
    private void onLeaveGroupRemindChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckEvents) {
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean openLeaveRemind = leaveGroupRemindSwitch.isChecked();
        updateGroupSetting("leave_group_remind",openLeaveRemind+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_24,isChecked+"",0);
    }

    /**
     * Sends the checked state unchanged under the key galneZaAllowed, and logs the same value.
     */
    private void onGalneZaChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean allowGalneZa = galneZaSwitch.isChecked();
        updateGroupSetting("galneZaAllowed",allowGalneZa+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_19,allowGalneZa+"",0);
    }

    /**
     * On this switch, "on" means burning is allowed, so forbidden_burn is sent as the negation of
     * the checked state. The logged value is the raw checked state.
     */
    private void onBurnChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean isForbiddenBurn = !burnSwitch.isChecked();
        updateGroupSetting("forbidden_burn",isForbiddenBurn+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_15,isChecked+"",0);
    }

    /**
     * In off-server mode it shows the server-off dialog and stops. With sign-in open it opens the
     * rank list and passes the "aim_group" extra through. Otherwise it opens the sign settings
     * page filled with the group's current sign-in password, switch, public and auto values and
     * its simple name.
     */
    private void onSignClick(View view) {
        if(AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent;
        boolean isOpen = group.isOpenOfSign();
        if (isOpen) {
            intent = new Intent(this, SignRankListActivity.class);
            String groupId = getIntent().getStringExtra("aim_group");
            intent.putExtra("aim_group",groupId);
        } else {
            intent = new Intent(this, SignSettingActivity.class);
            intent.putExtra("sign_in_message", group.getPasswordOfSign());
            intent.putExtra("sign_in_switch", group.isOpenOfSign());
            intent.putExtra("sign_in_public", group.isPublicOfSign());
            intent.putExtra("sign_in_auto", group.isAutoOfSign());
            intent.putExtra("aim_group",group.getSimpleName());
        }
        startActivity(intent);
    }

    /**
     * Opens the speak frequency page for this group's simple name. The label is read again by
     * refreshSpeakFrequency in onResume when the user comes back.
     */
    private void onSpeakClick(View view) {
        if(AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent = new Intent(this, SetSpeakFrequencyActivity.class);
        intent.putExtra("group_speak_frequency", group.getSimpleName());
        startActivity(intent);
    }

    private void dismissTipDialog(View v) {
        tipDialog.dismiss();
    }

    /**
     * The dialog is created once, with its tip text and a single acknowledge button that only
     * dismisses it, then shown again on each tap.
     */
    private void onVisibleDayClick(View view) {
        if (tipDialog == null) {
            tipDialog = new AKeyDialog(this);
            tipDialog.setPositiveButton(LocalizedStringUtil.getString(context
                    , StringIds.know), v -> dismissTipDialog(v));
            tipDialog.setTip(LocalizedStringUtil.getString(context, StringIds.chat_set_5));
        }
        tipDialog.show();
    }

    /**
     * Opens the storage-day page only when the server is reachable, the user is owner or manager,
     * and the user's role allows setting storage days. Otherwise the tap does nothing beyond the
     * possible server-off dialog.
     */
    private void onStorageDayClick(View view) {
        if(AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (!ownerOrManager || !RoleManager.getInstance().getUserMeRole().isAllow_app_set_storage_day()) {
            return;
        }
        Intent intent = new Intent(this, SetGroupStorageDayActivity.class);
        intent.putExtra("group_info_storage_day_type", group.getSimpleName());
        startActivity(intent);
    }

    /**
     * Sends the raw checked state as the black_board value and logs it.
     */
    private void onBlackBoardChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean isForbiddenBlackBoard = blackBoardSwitch.isChecked();
        updateGroupSetting("black_board", isForbiddenBlackBoard+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_18,isChecked+"",0);
    }

    /**
     * Sends the checked state unchanged as allow_group_muc.
     */
    private void onMucMemberChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean mucMemberChanged = mucMemberSwitch.isChecked();
        updateGroupSetting("allow_group_muc", mucMemberChanged + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_27,isChecked+"",0);
    }

    /**
     * Called once from onCreate after setContentView. It registers with EventBus first, so the
     * unregister in onDestroy is matched even when the group lookup fails and the page finishes
     * right below.
     */
    private void init() {
        EventBus.getDefault().register(this);
        // The extra holds a group name. It is mapped to a simple name first, then to the Group
        // kept by GroupManager.
        String groupid = getIntent().getStringExtra("aim_group");
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(groupid));
        if (group == null) {
            Log.w("GroupInfoActivity","group is null");
            finish();
            return;
        }
        // The role flags are computed here for setup and recomputed each time refreshAllSwitches
        // runs.
        ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        owner = group.isOwner(AppConfigManager.getInstance().getUsername());
        AKSessionBean session = SessionManager.getInstance().getAKSession(groupid);
        if (session != null) {
            sessionId = session.getSessionId();
        } else {
            String username = AppConfigManager.getInstance().getUsername();
            sessionId = StringUtils2.getSessionIdByName(group.getSimpleName(), username);
        }
        backButton = findViewById(ViewIds.back);
        backButton.setOnClickListener(v -> onBackClick(v));
        onlyOwnerVoiceSwitch = findViewById(ViewIds.groupchat_msg_banned_toggle_btn);
        blackBoardSwitch = findViewById(ViewIds.groupchat_msg_black_board_toggle_btn);
        searchByAkeyIdSwitch = findViewById(ViewIds.allow_search_by_akey_id);
        publicGroupSwitch = findViewById(ViewIds.groupchat_public_group_toggle_btn);
        joinDirectSwitch = findViewById(ViewIds.tb_join_direct);
        groupInfoProhibitedSwitch = findViewById(ViewIds.groupchat_info_prohibited);
        nicknameProhibitedSwitch = findViewById(ViewIds.groupchat_nickname_prohibited);
        allowMembersVoteSwitch = findViewById(ViewIds.tb_allow_members_vote);

        forbiddenCheckMemInfoSwitch = findViewById(ViewIds.tbForbiddenCheckMemInfo);
        forbiddenCheckMemInfoLayout = findViewById(ViewIds.llForbiddenCheckGroupMemInfo);
        forbiddenCheckMemInfoLayout.setVisibility(View.VISIBLE);

        memberHideSwitch = findViewById(ViewIds.switch_btn_mem_hide);
        leaveGroupRemindSwitch=findViewById(ViewIds.switch_btn_leave_group_remind);
        galneZaSwitch=findViewById(ViewIds.tb_allow_remote_destroy);
        burnSwitch = findViewById(ViewIds.tbBurn);
        forbiddenBurnLayout = findViewById(ViewIds.llForbiddenBurn);
        publicGroupLayout=findViewById(ViewIds.public_group_layout);
        // Needs group and publicGroupLayout, both assigned above. The method also null-checks
        // them.
        refreshPublicGroupLayout();
        if (group != null) {
            //handle only owner's voice please
            onlyOwnerVoiceSwitch.setOnCheckedChangeListener((v, b) ->
                    onOnlyOwnerVoiceChanged(v,b));
            //handle black board
            blackBoardSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBlackBoard());
            blackBoardSwitch.setOnCheckedChangeListener((v, b) ->
                    onBlackBoardChanged(v,b));
            //--------------------卡片--------------------------
            sendCardSwitch = findViewById(ViewIds.tbCard);
            Log.d("GroupInfoActivity","value is "+group.isAllowSendCard());
            // The initial value is set with the no-event setter before the listener is attached,
            // so setup sends nothing to the server.
            sendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
            sendCardSwitch.setOnCheckedChangeListener((v, b) -> onSendCardChanged(v, b));
            // The remaining switches get listeners only. Their states are filled in later by
            // refreshAllSwitches in onResume.
            searchByAkeyIdSwitch.setOnCheckedChangeListener(
                    (v, b) -> onSearchByAkeyIdChanged(v, b));
            publicGroupSwitch.setOnCheckedChangeListener((v, b) -> onPublicGroupChanged(v, b));
            joinDirectSwitch.setOnCheckedChangeListener((v, b) -> onJoinDirectChanged(v, b));
            forbiddenCheckMemInfoSwitch.setOnCheckedChangeListener(
                    (v, b) -> onForbiddenCheckMemInfoChanged(v,b));
            groupInfoProhibitedSwitch.setOnCheckedChangeListener((v,b) ->
                    onGroupInfoProhibitedChanged(v,b));
            nicknameProhibitedSwitch.setOnCheckedChangeListener((v,b) ->
                    onNicknameProhibitedChanged(v,b));
            allowMembersVoteSwitch.setOnCheckedChangeListener((v,b)->
                    onAllowMembersVoteChanged(v,b));
            memberHideSwitch.setOnCheckedChangeListener((v, b) ->
                    onMemberHideChanged(v, b));
            leaveGroupRemindSwitch.setOnCheckedChangeListener((v, b) ->
                    onLeaveGroupRemindChanged(v, b));
            galneZaSwitch.setOnCheckedChangeListener((v, b) ->
                    onGalneZaChanged(v, b));
            burnSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onBurnChanged(buttonView, isChecked));
        }

        // The burn row stays hidden when the feature is off. A ForbidBurnSupportEvent can show it
        // again.
        if (!AppConfigManager.getInstance().isSupportBurnFeature()) {
            forbiddenBurnLayout.setVisibility(View.GONE);
        }

        if (!ownerOrManager) {
            // For plain members, sends a ProhibitFlag carrying the group's prohibited-info flag.
            // The ProhibitFlag handler of this class uses that flag to hide the restricted rows.
            EventBusUtils.sendEvent(new ProhibitFlag(group.isProhibitedGroupInfo()));
        }

        signGroupLayout = findViewById(ViewIds.sign_group_layout);
        signStatusText = findViewById(ViewIds.group_sign_status);
        // The sign text follows the group's sign flag, and only the owner sees the row.
        // refreshAllSwitches keeps that visibility current.
        setSignStatus(group.isOpenOfSign());
        signGroupLayout.setOnClickListener(this::onSignClick);
        if (owner) {
            signGroupLayout.setVisibility(View.VISIBLE);
        } else {
            signGroupLayout.setVisibility(View.GONE);
        }
        //////////////群发言/////////////////////
        speakLayout = findViewById(ViewIds.set_group_speak_layout);
        speakSizeLayout = findViewById(ViewIds.set_group_speak_size_layout);
        speakLinesLayout = findViewById(ViewIds.set_group_speak_lines_layout);
        speakTxt = findViewById(ViewIds.group_speak_txt);
        // Speak rows are shown only to owners and managers, which refreshAllSwitches decides.
        speakLayout.setOnClickListener(this::onSpeakClick);
        //////////////群发言/////////////////////
        //////////////可见天数//////////
        visibleDay = findViewById(ViewIds.visible_day);
        // The visible-day text only opens a tip, while the manager row below opens the editor.
        visibleDay.setOnClickListener(this::onVisibleDayClick);
        //////////////可见天数//////////
        groupChatVisible = findViewById(ViewIds.group_chat_visible);
        managerVisibleDay = findViewById(ViewIds.manager_visible_day);
        managerGroupChatVisible = findViewById(ViewIds.manager_group_chat_visible);
        managerGroupChatVisible.setOnClickListener(this::onStorageDayClick);
        // The muc row's visibility and editability are decided by refreshAllSwitches and the
        // MucChangedEvent handler.
        mucMemberSwitch = findViewById(ViewIds.switch_btn_muc_member);
        mucMemberSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onMucMemberChanged(buttonView,isChecked));
        mucMemberLayout = findViewById(ViewIds.ll_muc_member);
        // Fills both storage-day texts now that their views exist.
        refreshStorageDays();
    }

    /**
     * Sends the isChecked parameter directly instead of reading the switch. Both values agree for
     * a user toggle.
     */
    private void onSendCardChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        updateGroupSetting("group_allow_send_card",isChecked+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_16,isChecked+"",0);
    }

    private void onSearchByAkeyIdChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        // Sends the checked state unchanged as akeyidsearchswitch.
        boolean allow = searchByAkeyIdSwitch.isChecked();
        updateGroupSetting("akeyidsearchswitch", allow + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_20,isChecked+"",0);
    }

    /**
     * Sends the checked state unchanged as public_group. Unlike the other listeners, it records no
     * app action.
     */
    private void onPublicGroupChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckEvents) {
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean pubilcGroup = publicGroupSwitch.isChecked();
        updateGroupSetting("public_group", pubilcGroup + "");
    }

    private void onJoinDirectChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        // Sends the checked state unchanged as join_direct.
        boolean allowed = joinDirectSwitch.isChecked();
        updateGroupSetting("join_direct", allowed + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_13,isChecked+"",0);
    }
    /**
     * On this switch, "on" means member info may be viewed, so forbidden_check_mem_info is sent as
     * the negation of the checked state.
     */
    private void onForbiddenCheckMemInfoChanged(CompoundButton buttonView, boolean isChecked) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean forbidden = !forbiddenCheckMemInfoSwitch.isChecked();
        updateGroupSetting("forbidden_check_mem_info", forbidden + "");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_14,isChecked+"",0);
    }
    /**
     * On this switch, "on" means group info is not prohibited. The negation is both sent and
     * logged.
     */
    private void onGroupInfoProhibitedChanged(CompoundButton view, boolean isChecked ) {
        if(ignoreCheckEvents){
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        boolean isForbiddenInfo = !groupInfoProhibitedSwitch.isChecked();
        updateGroupSetting("group_info_prohibited", isForbiddenInfo+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_21,isForbiddenInfo+"",0);
    }

    /**
     * Like onAllowMembersVoteChanged, a suppressed event clears ignoreCheckEvents. This consumes
     * the single setChecked made by the ProhibitStatus handler.
     */
    private void onNicknameProhibitedChanged(CompoundButton view, boolean isChecked) {
        if(ignoreCheckEvents) {
            ignoreCheckEvents = false;
            return;
        }
        if (!ownerOrManager) {
            return;
        }
        // "On" means nicknames are allowed, so group_nickname_prohibited is the negation.
        boolean isForbiddenInfo = !nicknameProhibitedSwitch.isChecked();
        updateGroupSetting("group_nickname_prohibited", isForbiddenInfo+"");
        AkeyChatUtils.logNormalAppAction(true,
                group.getSimpleName(),AppAction.APP_ACTION_22,isForbiddenInfo+"",0);
    }

    private void dismissProgressDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Maps speak frequency 0 to 3 to a localized label; for example, 2 gives the group_speak_five
     * text. Any other value leaves the text empty.
     */
    private void refreshSpeakFrequency() {
        int fre = group.getSpeakFrenquency();
        String frequency = "";
        switch (fre) {
            case 0:
                frequency = LocalizedStringUtil.getString(context, StringIds.group_speak_no);
                break;
            case 1:
                frequency = LocalizedStringUtil.getString(context, StringIds.group_speak_ten);
                break;
            case 2:
                frequency = LocalizedStringUtil.getString(context, StringIds.group_speak_five);
                break;
            case 3:
                frequency = LocalizedStringUtil.getString(context, StringIds.no_limit);
                break;
        }
        speakTxt.setText(frequency);
    }

    /**
     * The group-chat row is hidden when the storage text is empty or contains the group_speak_no
     * label, and nothing here shows it again. The manager text uses the days format for 0 or more,
     * so 30 is formatted with 30. A negative value such as -1 gives the server-set label.
     */
    private void refreshStorageDays() {
        String storage = AppConfigManager.getInstance().getChatLongTime(false,true,group);
        if(TextUtils.isEmpty(storage)||storage.contains(LocalizedStringUtil.getString(context
                , StringIds.group_speak_no))) {
            groupChatVisible.setVisibility(View.GONE);
        }
        visibleDay.setText(storage);
        int manager_day = group.getGroupMessageStoreDay();
        managerVisibleDay.setText(manager_day >= 0 ?
                LocalizedStringUtil.getString(this, StringIds.lng_group_message_storage_days_format, manager_day) :
                LocalizedStringUtil.getString(this, StringIds.lng_group_message_storage_days_serverset));
    }

    /**
     * The row shows only when VoIP is supported globally and the caller also asks for it. Any
     * false gives GONE.
     */
    private void setMucMemberVisible(boolean visible) {
        mucMemberLayout.setVisibility(
                AppConfigManager.getInstance().isGlobalSupportVoip() && visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the public-group row when addresses are not shown or, once a group is loaded, when its
     * info is prohibited. Both fields are null-checked, so this can run before init has bound
     * everything.
     */
    private void refreshPublicGroupLayout(){
        boolean disbleDesktop = !AppConfigManager.getInstance().isShowAddress();
        if(group != null){
            disbleDesktop = disbleDesktop ? true : group.isProhibitedGroupInfo();
        }
        if(publicGroupLayout != null){
            publicGroupLayout.setVisibility(disbleDesktop ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sends one key/value pair to the server. In off-server mode it instead puts the switch back
     * and shows a dialog. For switch keys, value is a boolean string, either the new checked state
     * or its negation. For subject and news it is free text. The restore step picks, per key,
     * whichever of value or its negation was the switch state before the toggle.
     */
    private void updateGroupSetting(String key, String value) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            // Off-server mode: switch keys return to their earlier state without firing listeners,
            // then the server-off dialog is shown and nothing is sent.
            if (!"subject".equals(key) && !"news".equals(key)) {
                if ("only_owner_voice".equals(key)) {
                    // Example: turning only_owner_voice on sends "false", and setting the switch
                    // to false turns it back off.
                    onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("akeyidsearchswitch".equals(key)) {
                    searchByAkeyIdSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("public_group".equals(key)) {
                    publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("black_board".equals(key)) {
                    blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("join_direct".equals(key)) {
                    joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("galneZaAllowed".equals(key)) {
                    galneZaSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("memberHide".equals(key)) {
                    memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("forbidden_check_mem_info".equals(key)) {
                    forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("forbidden_burn".equals(key)) {
                    burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("group_info_prohibited".equals(key)) {
                    groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("group_info_allow_members_vote".equals(key)) {
                    allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("group_nickname_prohibited".equals(key)) {
                    nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                } else if ("leave_group_remind".equals(key)) {
                    leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("group_allow_send_card".equals(key)) {
                    sendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                } else if ("allow_group_muc".equals(key)) {
                    mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                }
            }
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        //----------------------------显示群信息更改提示--------------------------
        String str = "subject".equals(key) ? (LocalizedStringUtil.getString(context, StringIds.updateing_group)) :
                "news".equals(key) ? LocalizedStringUtil.getString(context, StringIds.updateing_group_description) :
                        "akeyid".equals(key) ? LocalizedStringUtil.getString(context, StringIds.setting_akey_id)
                                :"screenshot_punish".equals(key) ?
                                LocalizedStringUtil.getString(context,StringIds.setting_screenshot_punish)
                                : "black_board".equals(key) ? LocalizedStringUtil.getString(context,StringIds.setting_group_black_board)
                                : LocalizedStringUtil.getString(context, StringIds.changeing_group);
        // The dialog text depends on the key. Every key not named above gets the generic
        // changing-group text.
        getIBaseActivity().showPGDialog(null, str, true);
        // The server call runs on an io thread and its result is delivered on the main thread,
        // where the switches may be touched.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group,
                new String[]{key}, new String[]{value}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // An error is handled as a null result. The user sees the modify-failed
                        // toast and the switch is put back, then the dialog closes.
                        e.printStackTrace();
                        Log.w("GroupInfoActivity","update group info error");
                        onNext(null);
                        getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        // Any answer other than "success" is shown as a toast. Null or "failed"
                        // become the localized failure text, and other strings are shown as they
                        // are.
                        if (!"success".equals(s)) {
                            getIBaseActivity().showToast(s == null || "failed".equals(s) ?
                                    LocalizedStringUtil.getString(context, StringIds.modify_failed) : s);
                            // Subject and news have no switch to restore.
                            if ("subject".equals(key) || "news".equals(key)) {
                                return;
                            }
                            // Same per-key restore as the off-server branch, returning the switch
                            // to its state before the toggle.
                            if ("only_owner_voice".equals(key)) {
                                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("akeyidsearchswitch".equals(key)) {
                                searchByAkeyIdSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("public_group".equals(key)) {
                                publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("black_board".equals(key)) {
                                blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("join_direct".equals(key)) {
                                joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("galneZaAllowed".equals(key)) {
                                galneZaSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("memberHide".equals(key)) {
                                memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("forbidden_check_mem_info".equals(key)) {
                                forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("forbidden_burn".equals(key)) {
                                burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("group_info_prohibited".equals(key)) {
                                groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("group_info_allow_members_vote".equals(key)) {
                                allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("group_nickname_prohibited".equals(key)) {
                                nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                            } else if ("leave_group_remind".equals(key)) {
                                leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("group_allow_send_card".equals(key)) {
                                sendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            } else if ("allow_group_muc".equals(key)) {
                                mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                            }
                        } else {
                            getIBaseActivity().showToast(
                                    LocalizedStringUtil.getString(context, StringIds.modify_success));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes the dialog after a completed call. The onError path closes it
                        // itself.
                        getIBaseActivity().dismissPGDialog();
                        Log.i("GroupInfoActivity","update group info finish");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick, capture or crop clears AKApplication.isKeyReady before
        // returning. Other request codes just return.
        if(resultCode != RESULT_OK){
            if(requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE || requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE || requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE){
                AKApplication.isKeyReady = false;
            }
            return;
        }
        // Request code 6 carries a new group name in group_name. It is sent as subject only when
        // it differs from the group's nick name.
        if (requestCode == 6) {

            String newName = data.getStringExtra("group_name");
            if (!group.getNickName().equals(newName)) {
                updateGroupSetting("subject", newName);
            }

        } else if (requestCode == 7) {
            // Request code 7 carries a new description. It is sent as news when the group has none
            // yet or the text differs.
            String newDesc = data.getStringExtra("group_description");
            if (group.getNews() == null || !group.getNews().equals(newDesc)) {
                updateGroupSetting("news", newDesc);
            }
        } else if (requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE) {
            // A picked image is resolved to a file path and, when a path is found, to a
            // FileProvider uri. Otherwise the returned uri is cropped as is.
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    Log.e("GroupInfoActivity", "uri is null");
                    return;
                }
                String path = FileUtil.getPath(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    uri = AkeyChatUtils.getUriByFileProvider(this, new File(path));
                }
                cropAvatar(uri);
            }
        } else if (requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE) {
            // A camera capture is read from the configured temp picture path, not from the result
            // intent.
            tempPicFile = new File(AppConfigManager.getInstance().getTempPic());
            Uri uri = AkeyChatUtils.getUriByFileProvider(this, tempPicFile);
            cropAvatar(uri);
        } else if (requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE) {
            // The crop result clears isKeyReady and is used only while the connection is
            // effective. Otherwise a toast reports the avatar update as failed.
            AKApplication.isKeyReady = false;
            if(XMPPConnectionManager.ConnectionState.getInstance().isEffective()){
                if (data != null) {
                    // With FLAG set, the data extra gives the image path. Otherwise the path
                    // depends on the Android version. Above P it is the shared crop file, together
                    // with the returned uri or a file uri of that file. Up to P it is the group
                    // avatar path with no uri.
                    boolean flag = data.getBooleanExtra("FLAG", false);
                    String avatarUrl = null;
                    Uri uri = null;
                    if (flag) {
                        avatarUrl = data.getStringExtra("data");
                        Log.i("GroupInfoActivity", "avatarUrl path:" + avatarUrl);
                    } else {
                        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
                            avatarUrl = FileUtil.getImagePickCropAndroidR();
                            uri = data.getData();
                            if(uri == null){
                                File scFile = new File(FileUtil.getImagePickCropAndroidR());
                                uri = Uri.fromFile(scFile);
                            }
                        }else {
                            avatarUrl = BitmapHelper.generateGroupAvatarAbsolutePath(group.getSimpleName());
                        }
                    }
                    saveGroupAvatar(avatarUrl, uri, flag);
                }
            }else {
                Toast.makeText(context,LocalizedStringUtil.getString(context,StringIds.update_avatar_fail),Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode == 25) {
            // Request code 25 carries an alias. A KeyedPair of the group simple name and the alias
            // is posted, so onEventAsync sets the alias off the main thread.
            String alias = data.getStringExtra("group_alias");
            if(group != null) {
                getIBaseActivity().showPGDialog(null,
                        LocalizedStringUtil.getString(context, StringIds.setting_group_alias));
                EventBus.getDefault().post(new KeyedPair(group.getSimpleName(),alias));
            }
        }
    }

    /**
     * The crop output goes to the file the crop-result branch reads back: the shared crop file
     * above P, otherwise the group avatar path.
     */
    private void cropAvatar(Uri uri) {
        File scFile;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
            scFile = new File(FileUtil.getImagePickCropAndroidR());
        }else{
            scFile = new File(BitmapHelper.generateGroupAvatarAbsolutePath(group.getSimpleName()));
        }
        AkeyChatUtils.crop(uri, Uri.fromFile(scFile), getIBaseActivity());
    }

    /**
     * copies the cropped avatar, runs the image check and then uploads it as the group avatar.
     *
     * @param srcPath absolute srcPath
     */
    private void saveGroupAvatar(String srcPath, Uri uri, boolean isSDcard) {
        // Appends the current time to the avatar path, so each upload is written to a new file
        // name.
        String destPath = BitmapHelper.generateGroupAvatarAbsolutePath(group.getSimpleName())+ DateUtils.getRightTime();
        // Above P the copy is tried even when srcPath does not exist, because the data then comes
        // from the uri.
        if (FileUtil.isFileExist(srcPath) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                // A uri is read through the content resolver; otherwise the file is copied. On
                // success the source is deleted and the copy is used. On IOException srcPath stays
                // the original path.
                if(uri != null) {
                    FileUtil.copyFile(getContentResolver().openInputStream(uri), destPath);
                }else{
                    FileUtil.copyFile(new File(srcPath),destPath);
                }
                FileUtil.deleteFile(srcPath);
                srcPath = destPath;
            } catch (IOException e) {
                Log.e("GroupInfoActivity", "copy avatarPath failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        // A file that cannot be decoded stops the whole upload, with only a log line.
        final Bitmap avatarUrl = FileUtil.readBitmapFromLocalFile(srcPath);
        Log.w("GroupInfoActivity", "group avatarUrl path is :" + srcPath + ",flag:" + isSDcard);
        if (avatarUrl == null) {
            Log.w("GroupInfoActivity", "set group avatarUrl get null bitmap so return:" + srcPath);
            return;
        }
        final String path = srcPath;
        // Every branch below that does not reject the image ends in this callback.
        Function1<String,String> uploadCallback = (absolutePath) -> uploadGroupAvatar(avatarUrl,absolutePath);
        File file = new File(path);
        Observable<ImageTokenResult> checkToken = AkeyChatUtils.getCheckApiToken("image");
        // Both branches end up subscribed on an io thread, and results arrive on the main thread.
        boolean isMainThread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        Observable<ImageTokenResult> obd = isMainThread ? checkToken.subscribeOn(Schedulers.io()) : checkToken;
        obd.subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ImageTokenResult>() {
            @Override
            public void onError(Throwable e) {
                // If the token cannot be fetched, the avatar is uploaded without a check.
                super.onError(e);
                uploadCallback.invoke(path);
            }

            @Override
            public void onNext(ImageTokenResult recognizeImgResult) {
                // Only return code 0 runs the image check. Any other code uploads without one.
                if (recognizeImgResult.getReturn_code() == 0) {
                    try {
                        AkeyChatUtils.checkImage(recognizeImgResult, file, file.getName() + ".jpg").subscribeOn(Schedulers.io()).observeOn(
                                AndroidSchedulers.mainThread()).subscribe(new ResultObserver<CheckImgResult>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                uploadCallback.invoke(path);
                            }

                            @Override
                            public void onNext(CheckImgResult checkImgResult) {
                                // Codes 501 and 502 show the check-failed hint and the avatar is
                                // not uploaded. Every other code uploads.
                                if(checkImgResult.getCode() == 501 || checkImgResult.getCode() == 502){
                                    getIBaseActivity().showToast(StringIds.check_failed_hint);
                                }else{
                                    uploadCallback.invoke(path);
                                }
                                // Logs the check result with t set to 1. The token result below is
                                // logged with t set to 0.
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                                    {
                                        put("t", "1");
                                        put("res", ""+checkImgResult.getCode());
                                    }
                                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building the check request also falls back to
                        // uploading.
                        uploadCallback.invoke(path);
                    }
                } else {
                    uploadCallback.invoke(path);
                }
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", "0");
                        put("res", ""+recognizeImgResult.getReturn_code());
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(true);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.group_permission);
        doNotRefreshTitle = true;
        // init needs the views inflated by setContentView.
        init();

    }

    @Override public void onDestroy() {
        // Closes any progress dialog still open and unregisters from EventBus, matching the
        // register in init.
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(KeyedPair pair){
        String alias = pair.value;
        if(group != null && group.getSimpleName().equals(pair.key)) {
            MucRoomNicknameIq iq = GroupManager.getInstance().setGroupAlias(
                    group.getSimpleName(), alias);
            // The dialog is closed on the UI thread whatever the reply is.
            runOnUiThread(this::dismissProgressDialog);
            if(iq == null){
                Log.w("GroupInfoActivity","iq ext is null");
                return;
            }
            String result = iq.extraData;
            long remote_group_version_code = iq.getmGroupVersionCode();
            long list_version_code = iq.getmListVersionCode();
            Log.i("GroupInfoActivity","local g-ver-code:"+group.getmVersionCode()
                    + ",remote-ver-code:" + remote_group_version_code
                    + ",list-ver-code:"+list_version_code+",result:"+result);
            if("success".equals(result)){
                // On success, the current user's member entry gets the new alias in memory.
                group.getMemberByName(AppConfigManager.getInstance().getUsername()).setmNickname(alias);
                // When the remote group version is exactly one above the local one (say local 41,
                // remote 42) and dontNeedSyncAllGroup accepts the list versions with step 1, only
                // this group's version, its members and the list sync info are saved. Otherwise
                // the whole group list is synced.
                if(remote_group_version_code -1 == group.getmVersionCode()
                        && StringUtils2.dontNeedSyncAllGroup(
                        GroupManager.getInstance().getGroupListVersionCode(),list_version_code,1)){
                    group.setmVersionCode(remote_group_version_code);
                    GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                    GroupManager.getInstance().updateGroupsListSyncInfo(list_version_code);
                }else{
                    GroupManager.getInstance().syncGroupsListInfo(list_version_code);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedWithRecord with){
        // Shows the copy-success toast. If with is non-empty, it opens that chat with its type and
        // finishes; an empty value leaves the page open.
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.copy_success_tips));

        if(!TextUtils.isEmpty(with.getWith())) {
            AkeyChatUtils.startChatActivity(this,with.getWith(), null, with.getType(), null);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver may not be registered, for example when onResume finished early. The
        // exception from unregisterReceiver is caught for that case.
        try {
            unregisterReceiver(statusReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes before registering the receiver when the group is missing or no longer exists.
        // Otherwise it re-reads every switch and the speak label, picking up changes made on pages
        // opened from here.
        if (group == null) {
            Log.w("GroupInfoActivity","object group is null");
            finish();
            return;
        }
        if(!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
            Log.w("GroupInfoActivity"," group is destroyed:"+group.getSimpleName());
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.rosterPresenceChangedAction);
        filter.addAction(AppConstants.refreshGroupInfoAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this,statusReceiver,filter);
        refreshAllSwitches();
        refreshSpeakFrequency();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the group's flags into every switch without firing listeners, and decides which
     * controls are editable and visible for the current role. Several switches show the allowed
     * state, the opposite of the stored flag. onlyOwnerVoice, forbiddenCheckMemInfo, burn,
     * groupInfoProhibited, nicknameProhibited, memberHide and blackBoard are on when their flag is
     * false.
     */
    protected void refreshAllSwitches() {
        // The role is read again each time, so a promotion or demotion shows on the next refresh.
        owner = group.isOwner(AppConfigManager.getInstance().getUsername());
        ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        if (!group.isOnlyOwnerVoice()) {
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
        }

        if (group.getAllowSearchByAkeyId()) {
            searchByAkeyIdSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            searchByAkeyIdSwitch.setCheckedImmediatelyNoEvent(false);
        }

        if (group.isPubilcGroup()) {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(false);
        }

        if (group.isAllowJoinDirect()) {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if (!group.isForbiddenCheckMemInfo()) {
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(false);
        }
        burnSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBurn());
        sendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
        groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedGroupInfo());
        nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedNickname());
        allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(group.getAllowMembersVote());
        if (!group.isMemberHide()) {
            memberHideSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            memberHideSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if(group.isLeaveGroupRemind()) {
            leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(true);
        }else{
            leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if(group.isAllowGalneZa()) {
            galneZaSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            galneZaSwitch.setCheckedImmediatelyNoEvent(false);
        }

        if (!group.isForbiddenBlackBoard()) {
            blackBoardSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            blackBoardSwitch.setCheckedImmediatelyNoEvent(false);
        }


        // set those components to correct value.
        if (ownerOrManager) {//owner or manager of this group, make the following settings allow to be modified.
            onlyOwnerVoiceSwitch.setEnabled(true);
            // Within the owner-or-manager branch, only the owner gets the sign row.
            if(this.group.isOwner(AppConfigManager.getInstance().getUsername())) {
                signGroupLayout.setVisibility(View.VISIBLE);
            } else {
                signGroupLayout.setVisibility(View.GONE);
            }
            searchByAkeyIdSwitch.setEnabled(true);
            publicGroupSwitch.setEnabled(true);
            joinDirectSwitch.setEnabled(true);
            forbiddenCheckMemInfoSwitch.setEnabled(true);
            groupInfoProhibitedSwitch.setEnabled(true);
            nicknameProhibitedSwitch.setEnabled(true);
            allowMembersVoteSwitch.setEnabled(true);
            burnSwitch.setEnabled(true);
            sendCardSwitch.setEnabled(true);
            memberHideSwitch.setEnabled(true);
            leaveGroupRemindSwitch.setEnabled(true);
            galneZaSwitch.setEnabled(true);
            blackBoardSwitch.setEnabled(true);
            setMucMemberVisible(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            if(group != null) {
                // Other members see the muc row only when group muc is on, and cannot change it.
                setMucMemberVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
            onlyOwnerVoiceSwitch.setEnabled(false);
            searchByAkeyIdSwitch.setEnabled(false);
            publicGroupSwitch.setEnabled(false);
            blackBoardSwitch.setEnabled(false);
            joinDirectSwitch.setEnabled(false);
            forbiddenCheckMemInfoSwitch.setEnabled(false);
            groupInfoProhibitedSwitch.setEnabled(false);
            nicknameProhibitedSwitch.setEnabled(false);
            allowMembersVoteSwitch.setEnabled(false);
            burnSwitch.setEnabled(false);
            sendCardSwitch.setEnabled(false);
            memberHideSwitch.setEnabled(false);
            leaveGroupRemindSwitch.setEnabled(false);
            galneZaSwitch.setEnabled(false);
            signGroupLayout.setVisibility(View.GONE);
        }

        // Either the muc audio setting or the app configuration turning off group muc hides the
        // muc row, whatever the role.
        if(!AppConfigManager.getInstance().isCanMucAudio() || !AKCAppConfiguration.instance.canGroupMuc()){
            setMucMemberVisible(false);
        }

        if (group != null) {
            Log.d("GroupInfoActivity", "audio banned status 3 :" + group.isOnlyOwnerVoice() + " " + group.isOnlyAudio());
            if (group.isOnlyOwnerVoice()) {
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
            } else {
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
            }
        }
        // The speak frequency rows and the manager storage row appear only for owners and
        // managers.
        if (ownerOrManager) {
            speakLayout.setVisibility(View.VISIBLE);
            speakSizeLayout.setVisibility(View.VISIBLE);
            speakLinesLayout.setVisibility(View.VISIBLE);
            managerGroupChatVisible.setVisibility(View.VISIBLE);
        } else {
            speakLayout.setVisibility(View.GONE);
            speakSizeLayout.setVisibility(View.GONE);
            speakLinesLayout.setVisibility(View.GONE);
            managerGroupChatVisible.setVisibility(View.GONE);
        }
        // The muc switch shows the group's current muc flag for every role.
        mucMemberSwitch.setCheckedImmediatelyNoEvent(group.isGroupMuc());
    }

    //refreshes the switches on group changes and closes the page when the call is destroyed.
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unstable-call action without call info is ignored, and a destroy state closes the
            // page. Every other case reloads the switches.
            String action = intent.getAction();
            if (action.equals(AppConstants.unstableChatCallStateAction)) {
                UnStableCallInfo stableCallInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (stableCallInfo == null) {
                    return;
                }
                if ("callstate_destroy".equals(stableCallInfo.getState())) {
                    finish();
                    return;
                }
            }
            // The flag is held while the switches are reloaded and cleared afterwards.
            // refreshAllSwitches also uses no-event setters.
            ignoreCheckEvents = true;
            if (action.equals(AppConstants.refreshGroupInfoAction)) {
                // On a refresh-group action, the group is looked up again from the intent extra
                // and the page closes if it is gone.
                String groupId = getIntent().getStringExtra("aim_group");
                group = GroupManager.getInstance().getGroupBySimpleName(
                        GroupManager.getInstance().getSimpleNameByGroupname(groupId));
                if (group == null) {
                    finish();
                    return;
                }
                ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            }
            refreshAllSwitches();
            ignoreCheckEvents = false;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressDismissEvent event) {
        // Closes the progress dialog when such an event is posted, for example after an upload
        // step elsewhere.
        getIBaseActivity().dismissPGDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdModifyEvent event) {
        // For this group, a success result stores the new id in memory and the database. Other
        // results become a toast, with null or "failed" mapped to the localized failure text.
        if(group != null && group.getSimpleName().equals(event.groupSimpleName)){
            if("success".equals(event.result)) {
                group.setAkeyId(event.akeyId);
                GroupManager.getInstance().addGroupIntoRamAndDB(group);
                getIBaseActivity().showToast(
                        LocalizedStringUtil.getString(context, StringIds.group_akey_id_modify_success));
            } else {
                String result = event.result;
                getIBaseActivity().showToast(result == null || "failed".equals(result) ?
                        LocalizedStringUtil.getString(context, StringIds.modify_failed): result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StorageDayEvent event) {
        refreshStorageDays();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupSettingsRefreshEvent event) {
        refreshAllSwitches();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventTypeHolder holder){
       // Event types 1, 2 and 3 for this group close the page. Other types and other groups are
       // ignored.
       if(group != null && holder != null) {
           int eventType = holder.getmEventType();
           String simpleName = holder.getmGroupSimpleName();
           if(group.getSimpleName().equals(simpleName) &&
                   (1 == eventType
                           || 3 == eventType
                           || 2 == eventType)) {
               finish();
           }
       }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoChangedEvent event){
        Group eventGroup = event.group;
        if(eventGroup == null) {
            return;
        }
        if(eventGroup.getSimpleName().equals(group.getSimpleName())){
            refreshAllSwitches();
        }

        refreshSpeakFrequency();
        refreshStorageDays();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DesktopEvent event){
        // The desktop setting feeds the address check in refreshPublicGroupLayout.
        refreshPublicGroupLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProhibitFlag flag){
        // When prohibited, the restricted rows are hidden, unless the user is owner or manager,
        // for whom they stay visible. Example: a plain member with prohibit true gets GONE on all
        // thirteen rows listed below.
        boolean prohibited = flag.getProhibit();
        int visible = prohibited?View.GONE:View.VISIBLE;
        if(ownerOrManager){
            visible = View.VISIBLE;
        }
        refreshPublicGroupLayout();
        findViewById(ViewIds.chat_msg_banned_layout).setVisibility(visible);
        findViewById(ViewIds.ll_member_hide).setVisibility(visible);
        findViewById(ViewIds.ll_group_info_enter).setVisibility(visible);
        findViewById(ViewIds.ll_group_info_prohibited).setVisibility(visible);
        findViewById(ViewIds.ll_group_nickname_prohibited).setVisibility(visible);
        findViewById(ViewIds.llForbiddenCheckGroupMemInfo).setVisibility(visible);
        findViewById(ViewIds.llForbiddenBurn).setVisibility(visible);
        findViewById(ViewIds.chat_msg_black_board_layout).setVisibility(visible);
        findViewById(ViewIds.ll_group_info_remote_burn).setVisibility(visible);
        findViewById(ViewIds.ll_group_info_search_by_asid).setVisibility(visible);
        findViewById(ViewIds.llAllowMembersVote).setVisibility(visible);
        findViewById(ViewIds.ll_leave_group_remind).setVisibility(visible);
        findViewById(ViewIds.llAllSendCard).setVisibility(visible);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeaveRemindEvent event) {
        Group g = event.getG();
        // Skips events for another group, matched by instance or by name. The switch is then set
        // from the event's group without firing its listener.
        if(group != g && !group.getName().equals(g.getName())) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        leaveGroupRemindSwitch.setCheckedImmediatelyNoEvent(g.isLeaveGroupRemind());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStorageChangedEvent event) {
        refreshStorageDays();
    }
    /**
     * When the value differs, sets the flag, then uses the event-firing setChecked. onNicknameProhibitedChanged receives
     * that change, clears the flag and sends nothing to the server. Besides the broadcast
     * receiver, only that listener and onAllowMembersVoteChanged clear the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProhibitStatus status){
        boolean flag=status.getProhibit();
        // "On" means nicknames are allowed, so the target checked state is the negation of the
        // prohibit flag. The flag is set only when the switch has to move.
        if (nicknameProhibitedSwitch.isChecked() != !flag) {
            ignoreCheckEvents = true;
            nicknameProhibitedSwitch.setChecked(!flag);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowHolder holder){
        // Same pattern as the ProhibitStatus handler: the flag is set only when the value differs,
        // and onAllowMembersVoteChanged clears it when the event arrives.
        if (allowMembersVoteSwitch.isChecked() != holder.getAllow()) {
            ignoreCheckEvents = true;
            allowMembersVoteSwitch.setChecked(holder.getAllow());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForbidBurnSupportEvent flag){
        // Shows or hides the burn row from the event's support value.
        if(flag.getSupport()) {
            forbiddenBurnLayout.setVisibility(View.VISIBLE);
        }else{
            forbiddenBurnLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenBurnEvent event) {
        Group g = event.getG();
        // Uses the same group match as the other handlers, but sets the switch from this page's
        // own group flag.
        if (group != g && !group.getName().equals(g.getName())) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        burnSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBurn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignStatusEvent event) {
        setSignStatus(event.getB());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder holder) {
        Group g = holder.getG();
        // Uses the same group match as the leave-remind handler and sets the send-card switch from
        // the event's group.
        if(group != g && !group.getName().equals(g.getName())) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        sendCardSwitch.setCheckedImmediatelyNoEvent(g.isAllowSendCard());
    }
    private void setSignStatus(boolean open) {
        // Picks the open or closed label for the sign row.
        if(!open) {
            signStatusText.setText(LocalizedStringUtil.getString(context, StringIds.group_sign_close));
        } else {
            signStatusText.setText(LocalizedStringUtil.getString(context, StringIds.group_sign_open));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MucChangedEvent event) {
        // Recomputes the muc row. It is hidden without muc audio, visible and editable for owners
        // and managers, and otherwise shown by the group's muc flag and read-only.
        if(!AppConfigManager.getInstance().isCanMucAudio()){
            setMucMemberVisible(false);
        } else if(ownerOrManager){
            setMucMemberVisible(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            if(group != null) {
                setMucMemberVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
        }
    }
}
