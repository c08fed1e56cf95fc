/*
 * Shows one group's profile and lets its owner and managers edit it: member and special-attention
 * previews, owner, description, identifier, capacity, storage days, the settings switches, and the
 * leave, dissolve, copy and clear-messages actions. init resolves the group from the "aim_group"
 * extra, binds every view and attaches the listeners. Each onResume registers statusReceiver and
 * calls refreshGroupSettings, which recomputes the role flags and repaints the switches without
 * firing their listeners. A user toggle goes through updateGroupSetting, which sends one key and
 * value to the server and flips the switch back when offline or on failure. EventBus subscribers
 * registered in init react to group changes posted elsewhere, and the shared ignoreCheckEvents
 * flag mutes switch callbacks while the screen is repainted from code.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.Role;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.RunOperationTask;
import im.ui.view.ActivityUtils;
import im.ui.view.GroupElementAdapter;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.ContactComparator;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.smack.MucRoomNicknameIq;
import app.smack.PushStatusIQ;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;
import ak.view.CircleImageView;

import ak.im.event.AddMemberResult;
import ak.im.event.AkeyIdModifyEvent;
import ak.im.event.AllowHolder;
import ak.im.event.ChatTarget;
import ak.im.event.ComposedGroupAvatarEvent;
import event.CopyGroupFailEvent;
import ak.im.event.DesktopEvent;
import ak.im.event.EventTypeHolder;
import ak.im.event.GroupMemberCountChangedEvent;
import ak.im.event.GroupCountChangeEvent;
import ak.im.event.GroupForbiddenBurnEvent;
import ak.im.event.GroupForbiddenCheckMemberInfoEvent;
import ak.im.event.GroupHolder;
import ak.im.event.GroupInfoChangedEvent;
import ak.im.event.GroupMemberHideEvent;
import event.GroupRefreshEvent;
import ak.im.event.KeyedPair;
import ak.im.event.LabeledPair;
import ak.im.event.LeaveRemindEvent;
import ak.im.event.MucChangedEvent;
import ak.im.event.ProhibitFlag;
import ak.im.event.ProhibitStatus;
import ak.im.event.ResultEvent;
import event.RoleChangedEvent;
import ak.im.event.SignStatusEvent;
import ak.im.event.StorageDayEvent;
import ak.im.event.ForbidBurnSupportEvent;
import ak.im.event.TextFieldPair;
import ak.im.event.TypedWithRecord;
import ak.im.event.ValueBox;
import ak.im.flavor.FlavorConfigKt;
import ak.im.listener2.MemberActionHelper;
import observer.ResultObserver;
import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import ak.im.schedule.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

public class GroupInfoActivity extends SwipeBackActivity {
	private static final String TAG = "GroupInfoActivity";

	private TextView backText;
	private TextView groupChatBtn;

	private CircleImageView avatarImage;
	private TextView nickText;
	private TextView ownerText;
	private TextView descriptionText;
	private GridView memberGrid;
	private TextView memberCountText;
	private TextView akeyIdText;
	private GridView attentionGrid;
	private TextView capacityText;
	private TextView signStatusText;

	private TextView receiptStatusText;

	/**
	 * Both adapters are built in init over the same list objects that refreshMemberList and
	 * refreshAttentionList later clear and refill, so those lists are mutated in place and never
	 * replaced.
	 */
	private GroupElementAdapter memberAdapter;
	private GroupElementAdapter attentionAdapter;

	/**
	 * Holds GroupUser entries, plus the String "invite_member" as the last item when the current
	 * user is owner or manager, which is why the element type is Object.
	 */
	private ArrayList<Object> displayedMembers = new ArrayList<Object>();
	/**
	 * Filled only by refreshAttentionList from the group's attention list, keeping just the ids
	 * that resolve to a current member.
	 */
	private ArrayList<Object> attentionMembers = new ArrayList<Object>();

	private TextView copyGroupBtn;
	private TextView destroyAllMsgsBtn;
	private TextView exitBtn;
	private TextView myNickText;
	private TextView visibleDayText;
	private TextView managerVisibleDayText;
	private TextView speakText;
	/**
	 * Assigned at the very end of init, together with receiptStatusText, so refreshReceiptStatus
	 * checks both for null before painting the receipt state.
	 */
	private TextView wrongReceiptText = null;

	/**
	 * Resolved in init from the "aim_group" extra and reloaded by statusReceiver on
	 * refreshGroupInfoAction; most methods after init dereference it without a null check.
	 */
	private Group currentGroup;
	/**
	 * Cached result of isOwnerOrManager for the logged-in user. init, refreshGroupInfo,
	 * refreshGroupSettings and statusReceiver recompute it, and most switch listeners and edit
	 * clicks return early while it is false.
	 */
	private boolean ownerOrManager;
	/**
	 * True only for the group owner; it gates the screenshot switches, owner transfer, the
	 * dissolve dialog and the copy and clear-messages buttons.
	 */
	private boolean isOwner;
	/**
	 * Taken from the stored session for the group when there is one, otherwise derived from the
	 * group simple name and the user name; queryCapacity passes it to the capacity query.
	 */
	private String sessionId;
	private File tempPicFile;

	private AKSwitchBtn pushSwitch;
	private AKSwitchBtn onlyOwnerVoiceSwitch;
	private AKSwitchBtn screenshotPunishSwitch;
	private AKSwitchBtn readScreenshotPunishSwitch;
	private AKSwitchBtn blackBoardSwitch;
	private AKSwitchBtn akeyIdSearchSwitch;

	private View groupChatVisibleLayout;
	private View managerChatVisibleLayout;
	private View signLayout;
	private View transferOwnerLayout;
	private View setNicknameLayout;
	private View speakLayout;
	private View speakSizeLayout;
	private View speakLinesLayout;
	private View mucMemberLayout;
	private AKSwitchBtn mucMemberSwitch;
	private View forbiddenCheckLayout;
	private View forbiddenBurnLayout;

	private AKSwitchBtn publicGroupSwitch;
	private View publicGroupLayout;

	private AKSwitchBtn joinDirectSwitch;

	private AKSwitchBtn forbiddenCheckMemInfoSwitch;
	private AKSwitchBtn groupInfoProhibitedSwitch;
	private AKSwitchBtn nicknameProhibitSwitch;
	private AKSwitchBtn membersVoteSwitch;
	private AKSwitchBtn burnSwitch;
	private AKSwitchBtn cardSwitch;
	private AKSwitchBtn memberHideSwitch;
	private AKSwitchBtn leaveRemindSwitch;
	private AKSwitchBtn galneZaSwitch;
	private View memberDividerView;

	/**
	 * While true, every switch listener returns before sending anything. statusReceiver sets it
	 * around its repaint; the ProhibitStatus and AllowHolder handlers set it only when setChecked
	 * is about to fire, and the matching listeners reset it.
	 */
	boolean ignoreCheckEvents = false;

	/**
	 * Replaced by a new observer on every queryMiyunCapacity call, so only the latest query's
	 * observer is referenced here.
	 */
	private ResultObserver<Map.Entry<Long, Long>> capacityObserver;

	/**
	 * Created on the first tap of the visible-day text and reused afterwards.
	 */
	private AKeyDialog knowDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires window features to be requested before any content is added, so
		// this precedes both super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes2.group_info);
		init();
	}

	@Override
	public void onDestroy() {
		// Dismisses any progress dialog still showing and unregisters from EventBus, balancing the
		// register call at the start of init, which runs even when init finishes early.
		getIBaseActivity().dismissPGDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus runs this on a background thread, which lets the blocking alias request run off the
	 * main thread. It is triggered by the KeyedPair posted from onActivityResult for request 25,
	 * and only acts when the pair's key is this group's simple name.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(KeyedPair keyedPair) {
		final String alias = keyedPair.value;
		if (currentGroup != null && currentGroup.getSimpleName().equals(keyedPair.key)) {

			MucRoomNicknameIq ext = GroupManager.getInstance().setGroupAlias(currentGroup.getSimpleName(), alias);
			// The progress dialog shown in onActivityResult is closed right after the reply,
			// before the null check, so it also closes when the reply is missing.
			runOnUiThread(this::dismissProgress);

			if (ext == null) {
				Log.w(TAG, "iq ext is null");
				return;
			}
			// extraData carries the outcome text: "success", or a message that is shown as a toast
			// on the main thread below.
			final String aliasResult = ext.extraData;
			long remoteVersion = ext.getmGroupVersionCode();
			final long listVersion = ext.getmListVersionCode();
			Log.i(TAG, "local g-ver-code:" + currentGroup.getmVersionCode() + ",remote-ver-code:" + remoteVersion + ",list-ver-code:" + listVersion + ",result:" + aliasResult);
			if ("success".equals(aliasResult)) {
				currentGroup.getMemberByName(AppConfigManager.getInstance().getUsername()).setmNickname(alias);
				// Updates local data directly only when the remote group version is exactly one
				// ahead and the list-version check passes. Example: local version 10 and remote 11
				// store the members and list version locally; remote 13 means other changes were
				// missed, so the whole group list is synced for listVersion instead.
				if (remoteVersion - 1 == currentGroup.getmVersionCode() && StringUtils2.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), listVersion, 1)) {// 直接更新本地的
					currentGroup.setmVersionCode(remoteVersion);
					GroupManager.getInstance().updateGroupMembersInfoInDB(currentGroup);
					GroupManager.getInstance().updateGroupsListSyncInfo(listVersion);
				} else {
					GroupManager.getInstance().syncGroupsListInfo(listVersion);
				}
			}
			// The adapter and text views may only be touched on the main thread, so all UI work
			// after the server call is posted back there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if ("success".equals(aliasResult)) {
						memberAdapter.notifyDataSetChanged();
						refreshMyNickname();
						// The owner row shows the owner's alias, so it changes only when the
						// current user is the owner. An empty alias falls back to the owner's
						// display name, and to an empty text while member data is incomplete.
						if (currentGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
							if (!TextUtils.isEmpty(alias)) {
								ownerText.setText(alias);
							} else {
								GroupUser ownerMember = currentGroup.getMemberByName(currentGroup.getOwner());
								if (currentGroup != null && currentGroup.isComplete() && ownerMember != null) {
									ownerText.setText(ownerMember.getDisplayName());
								} else {
									ownerText.setText("");
								}
							}
						}
					} else {
						getIBaseActivity().showToast(aliasResult);
					}
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupMemberCountChangedEvent groupMemberCountChangedEvent) {
		refreshMemberCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run after init finished the activity early, or after the group was removed
		// elsewhere; both cases close the screen before the receiver is registered.
		if (currentGroup == null) {
			Log.w(TAG, "object group is null");
			finish();
			return;
		}

		if (!GroupManager.getInstance().isGroupExist(currentGroup.getSimpleName())) {
			Log.w(TAG, " group is destroyed:" + currentGroup.getSimpleName());
			finish();
			return;
		}

		// The four actions all end in statusReceiver, which repaints from the current group and
		// finishes the screen when an unstable call reports callstate_destroy.
		IntentFilter it = new IntentFilter();
		it.addAction(AppConstants.auKeyStatusUpdateAction);
		it.addAction(AppConstants.rosterPresenceChangedAction);
		it.addAction(AppConstants.refreshGroupInfoAction);
		it.addAction(AppConstants.unstableChatCallStateAction);
		AkeyChatUtils.registerNewReceiver(this, statusReceiver, it);

		// Repaints every switch and row from currentGroup each time the screen comes back, so
		// changes made in child screens show up.
		refreshGroupSettings();

		queryMiyunCapacity();
		applyTitleTheme();
		refreshNicknameDrawables();
		refreshSpeakFrequency();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs queryCapacity on the io scheduler and hands the single result to showCapacity on the
	 * main thread.
	 */
	public void queryMiyunCapacity() {
		capacityObserver = new ResultObserver<Map.Entry<Long, Long>>() {
			@Override
			public void onNext(Map.Entry<Long, Long> ret) {
				showCapacity(ret);
			}
		};

		Observable.create(this::queryCapacity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(capacityObserver);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TypedWithRecord withRecord) {
		getIBaseActivity().dismissPGDialog();
		getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.copy_success_tips));
		if (!TextUtils.isEmpty(withRecord.getWith())) {
			AkeyChatUtils.startChatActivity(this, withRecord.getWith(), null, withRecord.getType(), null);
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CopyGroupFailEvent copyFail) {
		getIBaseActivity().dismissPGDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AkeyIdModifyEvent event) {
		if (currentGroup != null && currentGroup.getSimpleName().equals(event.simpleName)) {
			if ("success".equals(event.result)) {
				currentGroup.setAkeyId(event.akeyId);
				GroupManager.getInstance().addGroupIntoRamAndDB(currentGroup);
				akeyIdText.setText(event.akeyId);
				getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_akey_id_modify_success));
			} else {
				String key = event.result;
				getIBaseActivity().showToast(key == null || "failed".equals(key) ? LocalizedStringUtil.getString(context, StringIds.modify_failed) : key);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ValueBox valueBox) {
		if (valueBox.text == null) {
			Log.w(TAG, "simple is null,ignore this event");
			return;
		}

		if (currentGroup != null && currentGroup.getSimpleName().equals(valueBox.text)) {
			refreshGroupInfo();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupCountChangeEvent groupCountChangeEvent) {
		if (groupCountChangeEvent.getCount() <= 0) {
			Log.w(TAG, "simple maxCount is error,ignore this event");
			return;
		}
		if (currentGroup != null) {
			refreshGroupInfo();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LabeledPair pair) {
		Log.i(TAG, "member g-nick changed:" + pair.value + "," + pair.label);
		if (currentGroup != null && currentGroup.getSimpleName().equals(pair.value)) {
			if (memberAdapter != null) {
				memberAdapter.notifyDataSetChanged();
			}
			if (attentionAdapter != null) {
				attentionAdapter.notifyDataSetChanged();
			}
			if (currentGroup.isOwner(pair.label)) {
				ownerText.setText(currentGroup.getMemberByName(pair.label).getDisplayName());
			}
		} else {
			if (currentGroup != null) {
				Log.w(TAG, "other:" + currentGroup.getName() + "," + currentGroup.getMemberByName(pair.label));
			} else {
				Log.w(TAG, "group is null ");
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AddMemberResult result) {
		String distResult = result.getmAddResult();
		String hintContent = result.getmResultHintConet();

		String from = result.getComes();
		if (hintContent != null) {
			if ("GroupInfoActivity".equals(from)) {
				getIBaseActivity().showToast(hintContent);
			}
		}
		if ("success".equals(distResult)) {
			refreshGroupInfo();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent resultEvent) {
		String distResult = resultEvent.result;
		String hintConet = resultEvent.hint;
		if (hintConet != null) {
			getIBaseActivity().showToast(hintConet);
		}
		if ("success".equals(distResult)) {
			refreshGroupInfo();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChatTarget chatTarget) {
		String userName = chatTarget.targetId;
		if (currentGroup == null || userName == null) {
			return;
		}

		if (GroupManager.getInstance().isMemberInGroupByName(userName, currentGroup.getName())) {
			if (memberAdapter != null) {
				memberAdapter.notifyDataSetChanged();
			}
			if (attentionAdapter != null) {
				attentionAdapter.notifyDataSetChanged();
			}
			if (currentGroup.isOwner(userName)) {
				ownerText.setText(currentGroup.getMemberByName(userName).getDisplayName());
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TextFieldPair textFieldPair) {
		GlideImageManager.getInstance().displayGroupAvatar(currentGroup, avatarImage);
		getIBaseActivity().dismissPGDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StorageDayEvent storageDayEvent) {
		refreshStorageDays();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupRefreshEvent mEvent) {
		refreshGroupSettings();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventTypeHolder event) {
		if (currentGroup == null || event == null) {
			return;
		}
		final int eventType = event.getmEventType();
		if (currentGroup.getSimpleName().equals(event.getmGroupSimpleName())) {
			if (1 == eventType || 3 == eventType || 2 == eventType) {
				finish();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupInfoChangedEvent holder) {
		Group g = holder.group;
		if (g == null) {
			return;
		}
		if (g.getSimpleName().equals(currentGroup.getSimpleName())) {
			refreshGroupSettings();
		}
		refreshSpeakFrequency();
		refreshStorageDays();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ComposedGroupAvatarEvent holder) {
		if (holder.getG().getName().equals(currentGroup.getName())) {
			GlideImageManager.getInstance().displayGroupAvatar(currentGroup, avatarImage);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DesktopEvent event) {
		refreshPublicLayout();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProhibitFlag event) {
		int visibility = event.getProhibit() ? View.GONE : View.VISIBLE;
		visibility = ownerOrManager ? View.VISIBLE : visibility;
		// refreshPublicLayout applies its own visibility rule, which depends on the app config and
		// the group's prohibit flag rather than on this event.
		refreshPublicLayout();
		findViewById(ViewIds.qr_code).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_all).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_owner).setVisibility(visibility);
		findViewById(ViewIds.asim_id_layout).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_publish).setVisibility(visibility);
		findViewById(ViewIds.chat_msg_banned_layout).setVisibility(visibility);
		findViewById(ViewIds.ll_member_hide).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_enter).setVisibility(visibility);

		findViewById(ViewIds.ll_group_info_prohibited).setVisibility(visibility);
		findViewById(ViewIds.ll_group_nickname_prohibited).setVisibility(visibility);
		findViewById(ViewIds.llForbiddenCheckGroupMemInfo).setVisibility(visibility);
		findViewById(ViewIds.llForbiddenBurn).setVisibility(visibility);

		findViewById(ViewIds.chat_msg_black_board_layout).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_remote_burn).setVisibility(visibility);
		findViewById(ViewIds.ll_group_info_search_by_asid).setVisibility(visibility);
		findViewById(ViewIds.share_group_card).setVisibility(visibility);
		findViewById(ViewIds.group_cap_layout).setVisibility(visibility);
		findViewById(ViewIds.transfer_group_owner_layout).setVisibility(visibility);
		findViewById(ViewIds.llAllowMembersVote).setVisibility(visibility);
		findViewById(ViewIds.ll_leave_group_remind).setVisibility(visibility);
		findViewById(ViewIds.llAllSendCard).setVisibility(visibility);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupMemberHideEvent event) {
		Group g = event.getG();
		if (g == currentGroup || currentGroup.getName().equals(g.getName())) {
			refreshMemberVisibility();
		} else {
			Log.w(TAG, "not this group");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LeaveRemindEvent event) {
		Group g = event.getG();
		if (g == currentGroup || currentGroup.getName().equals(g.getName())) {
			leaveRemindSwitch.setCheckedImmediatelyNoEvent(g.isLeaveGroupRemind());
		} else {
			Log.w(TAG, "not this group");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RoleChangedEvent mEvent) {
		copyGroupBtn.setVisibility(allowCreateGroup() ? View.VISIBLE : View.GONE);
		memberAdapter.notifyDataSetChanged();
		refreshStorageDays();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProhibitStatus nicknameProhibitStatus) {
		int visibility = nicknameProhibitStatus.getProhibit() ? View.GONE : View.VISIBLE;
		visibility = ownerOrManager ? View.VISIBLE : visibility;
		// When the value differs, setChecked below fires onNicknameProhibitedChanged, which clears
		// this flag instead of sending the value back. Owners and managers always keep the
		// nickname row.
		ignoreCheckEvents = nicknameProhibitSwitch.isChecked() != nicknameProhibitStatus.getProhibit();
		nicknameProhibitSwitch.setChecked(nicknameProhibitStatus.getProhibit());
		setNicknameLayout.setVisibility(visibility);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AllowHolder allowHolder) {
		// When the value differs, setChecked below fires onMembersVoteChanged, which clears this
		// flag instead of sending the value back.
		ignoreCheckEvents = membersVoteSwitch.isChecked() != allowHolder.getAllow();
		membersVoteSwitch.setChecked(allowHolder.getAllow());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ForbidBurnSupportEvent event) {
		if (event.getSupport()) {
			forbiddenBurnLayout.setVisibility(View.VISIBLE);
		} else {
			forbiddenBurnLayout.setVisibility(View.GONE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupForbiddenCheckMemberInfoEvent event) {
		Group g = event.getG();
		if (g == currentGroup || currentGroup.getName().equals(g.getName())) {
			refreshMemberVisibility();
		} else {
			Log.w(TAG, "not this group");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupForbiddenBurnEvent event) {
		Group g = event.getG();
		if (g == currentGroup || currentGroup.getName().equals(g.getName())) {
			burnSwitch.setCheckedImmediatelyNoEvent(currentGroup.isForbiddenBurn());
		} else {
			Log.w(TAG, "not this group");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SignStatusEvent signStatusEvent) {
		setSignStatus(signStatusEvent.getB());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupHolder groupHolder) {
		Group g = groupHolder.getG();
		if (g == currentGroup || currentGroup.getName().equals(g.getName())) {
			cardSwitch.setCheckedImmediatelyNoEvent(g.isAllowSendCard());
		} else {
			Log.w(TAG, "not this group");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MucChangedEvent event) {
		if (!AppConfigManager.getInstance().isCanMucAudio()) {
			setMucVisible(false);
			return;
		}
		if (ownerOrManager) {
			setMucVisible(true);
			mucMemberSwitch.setEnabled(true);
		} else {
			if (currentGroup != null) {
				setMucVisible(currentGroup.isGroupMuc());
			}
			mucMemberSwitch.setEnabled(false);
		}
	}

	/**
	 * Picks the open or closed label for the sign-in row.
	 */
	private void setSignStatus(boolean open) {
		if (!open) {
			signStatusText.setText(LocalizedStringUtil.getString(context, StringIds.group_sign_close));
		} else {
			signStatusText.setText(LocalizedStringUtil.getString(context, StringIds.group_sign_open));
		}
	}

	/**
	 * The member count, divider and both grids are hidden together while the member-hide property
	 * limits the current user, and shown together otherwise.
	 */
	private void refreshMemberVisibility() {
		if (GroupManager.getInstance().isLimitedByMemberHideProperty(currentGroup.getSimpleName())) {
			memberCountText.setVisibility(View.GONE);
			memberDividerView.setVisibility(View.GONE);
			memberGrid.setVisibility(View.GONE);
			attentionGrid.setVisibility(View.GONE);
		} else {
			memberCountText.setVisibility(View.VISIBLE);
			memberDividerView.setVisibility(View.VISIBLE);
			memberGrid.setVisibility(View.VISIBLE);
			attentionGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static so other screens can paint the same receipt state into their own views. When group
	 * receipts are not supported the text is off with subtitle2; a group whose real member count
	 * reaches the configured maximum is also off. Example with a maximum of 500: 500 members shows
	 * off with the size hint, 499 shows on and hides the warning. A null group skips the size
	 * check.
	 */
	public static void judgeReceiptStatus(TextView wrongReceiptTextHolder, TextView receiptStatusTextHolder, Group currentGroup, Context context) {
		if (!AppConfigManager.getInstance().isSupportGroupReceipt()) {
			wrongReceiptTextHolder.setVisibility(View.VISIBLE);
			wrongReceiptTextHolder.setText(LocalizedStringUtil.getString(context, StringIds.lng_group_profile_receipt_subtitle2));
			receiptStatusTextHolder.setText(LocalizedStringUtil.getString(context, StringIds.lng_group_profile_receipt_access_off));
			return;
		}

		if (currentGroup != null && currentGroup.getRealGroupMemberCount() >= AKCAppConfiguration.instance.supportGroupReceiptMaxSize()) {
			wrongReceiptTextHolder.setVisibility(View.VISIBLE);
			wrongReceiptTextHolder.setText(LocalizedStringUtil.getString(context, StringIds.lng_group_profile_receipt_subtitle, AKCAppConfiguration.instance.supportGroupReceiptMaxSize()));
			receiptStatusTextHolder.setText(LocalizedStringUtil.getString(context, StringIds.lng_group_profile_receipt_access_off));
			return;
		}

		wrongReceiptTextHolder.setVisibility(View.GONE);
		receiptStatusTextHolder.setText(LocalizedStringUtil.getString(context, StringIds.lng_group_profile_receipt_access_on));

	}

	/**
	 * The key is the used space and the value the total. Both negative means no limit; otherwise
	 * both are formatted and passed total first, then used. Example: key 1024 and value 4096 fill
	 * the string with the formatted 4096 and then the formatted 1024.
	 */
	private void showCapacity(Map.Entry<Long, Long> ret) {
		Log.i(TAG, "curr capacity:" + ret + " max cap:" + String.valueOf(ret.getValue()));
		if (ret.getKey() < 0 && ret.getValue() < 0) {
			capacityText.setText(LocalizedStringUtil.getString(context, StringIds.no_limit));
		} else {
			String ac = ActivityUtils.getShowCapacity(ret.getKey());
			String tc = ActivityUtils.getShowCapacity(ret.getValue());

			capacityText.setText(LocalizedStringUtil.getString(context, StringIds.total_capacity_x_used_x, tc, ac));
		}
	}

	/**
	 * 判断是否允许复制群
	 */
	private boolean allowCreateGroup() {
		if (currentGroup == null) {
			Log.i(TAG, "allowCreateGroup group is null");
			return false;
		}
		if (!currentGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
			return false;
		}

		// With no role known, copying is allowed by default; only a loaded role without the
		// create-group right blocks it.
		Role myRole = RoleManager.getInstance().getUserMeRole();
		if (myRole != null) {
			boolean isAllowCreate = myRole.isAllow_create_group();
			if (!isAllowCreate) {
				Log.i(TAG, "my role is forbidden create group," + myRole.getId());
			}
			return isAllowCreate;
		} else {
			Log.e(TAG, "my role is null");
		}
		return true;
	}

	/**
	 * The count and configured maximum are shown when the server allows public display or the
	 * current user is owner or manager; otherwise a text without numbers is shown. The count is
	 * the size of the local member map, not getRealGroupMemberCount.
	 */
	private void refreshMemberCount() {
		boolean canDisplay = AppConfigManager.getInstance().isPublicDisplayMucroomCount();

		Group g = currentGroup;

		String str = null;
		if (canDisplay || g.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
			str = String.format(LocalizedStringUtil.getString(context, StringIds.all_group_member), (g.getMemberMap().size()), AppConfigManager.getInstance().getmMaxMemberCount());
		} else {
			str = LocalizedStringUtil.getString(context, StringIds.all_group_member_no);
		}
		memberCountText.setText(str);
		// Receipt support depends on the member count, so it is repainted whenever the count is.
		refreshReceiptStatus();
	}

	private void refreshReceiptStatus() {
		if (wrongReceiptText != null && receiptStatusText != null) {
			judgeReceiptStatus(wrongReceiptText, receiptStatusText, currentGroup, this);
		}
	}

	/**
	 * Above Android P the crop output goes to the shared path from FileUtil; on older versions it
	 * goes straight to this group's avatar path. The cropped image returns to onActivityResult as
	 * REQUEST_CROP_IMAGE.
	 */
	private void cropAvatar(Uri uri) {
		String avatarStr = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			avatarStr = FileUtil.getImagePickCropAndroidR();
		} else {
			avatarStr = BitmapHelper.generateGroupAvatarAbsolutePath(currentGroup
					.getSimpleName());
		}
		Uri toUri = Uri.fromFile(new File(avatarStr));
		AkeyChatUtils.crop(uri, toUri, getIBaseActivity());
	}

	/**
	 * Maps the stored setting 0 to 3 onto its label; any other value leaves the text empty.
	 */
	private void refreshSpeakFrequency() {
		int frequencyConfig = currentGroup.getSpeakFrenquency();
		String frequency = "";
		switch (frequencyConfig) {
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
		speakText.setText(frequency);
	}

	/**
	 * Copies the cropped image to the avatar path with the current time appended, so each upload
	 * gets a new file name, then deletes the old file. The source is the content uri when given,
	 * otherwise the old file. If copying throws, the old path is kept and used as is.
	 */
	private void saveAvatar(String oldavatarUrl, Uri uri, boolean isCrop) {
		String newAvatarUrl = BitmapHelper.generateGroupAvatarAbsolutePath(currentGroup.getSimpleName()) + DateUtils.getRightTime();
		String avatarUrl = oldavatarUrl;
		// The copy also runs above Android P when the old file is missing, because there the image
		// may only be reachable through the uri.
		if (FileUtil.isFileExist(oldavatarUrl) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			try {
				if (uri != null) {
					FileUtil.copyFile(getContentResolver().openInputStream(uri),
							newAvatarUrl);
				} else {
					FileUtil.copyFile(new File(oldavatarUrl), newAvatarUrl);
				}
				FileUtil.deleteFile(oldavatarUrl);
				avatarUrl = newAvatarUrl;
			} catch (IOException e) {
				Log.e(TAG, "copy avatarPath failed , reason is "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		final Bitmap bitmap = FileUtil.readBitmapFromLocalFile(avatarUrl);
		Log.w(TAG, "group avatarUrl path is :" + avatarUrl + ",flag:" + isCrop);
		// A file that cannot be decoded stops the flow before any token request or upload.
		if (bitmap == null) {
			Log.w(TAG, "set group avatarUrl get null bitmap so return:" + avatarUrl);
			return;
		}
		// stores the new avatar locally and announces the upload
		Function1<String, String> uploadCallback = path -> uploadAvatar(bitmap, path);
		File fImg = new File(avatarUrl);
		Observable<ImageTokenResult> observable = AkeyChatUtils.getCheckApiToken("image");
		// The token request ends up subscribed on the io scheduler whichever thread this runs on,
		// and its result is observed on the main thread, where the upload callback touches views.
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
			observable = observable.subscribeOn(Schedulers.io());
		}
		String finalAvatarUrl = avatarUrl;
		observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ImageTokenResult>() {
			@Override
			public void onNext(ImageTokenResult result) {
				uploadCallback.invoke(finalAvatarUrl);
			}
		});
	}

	/**
	 * Stores the bitmap on the group, persists the group, repaints, shows the uploading dialog,
	 * then broadcasts groupUpdateAction with the group name and the local file path for the
	 * receiver that performs the upload. Returns the path unchanged.
	 */
	private String uploadAvatar(Bitmap bitmap, String avatarUrl) {
		currentGroup.setHeadImg(bitmap);
		GroupManager.getInstance().addGroupIntoRamAndDB(currentGroup);
		refreshGroupSettings();
		getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.uploading_avatar_pls_wait));

		Log.i(TAG, "crop new group avatarUrl for " + currentGroup.getName()
				+ " , save on " + avatarUrl);

		Intent intent = new Intent();
		intent.setAction(AppConstants.groupUpdateAction);
		intent.putExtra("immessage.group.key.group.name", currentGroup.getName());
		intent.putExtra("immessage.group.key.group.info", avatarUrl);
		sendBroadcast(intent);
		return avatarUrl;
	}

	/**
	 * Recomputes the role, rebuilds the member preview, refreshes the attention grid, avatar and
	 * count. refreshGroupSettings calls this before it repaints the switches.
	 */
	private void refreshGroupInfo() {
		ownerOrManager = currentGroup.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
		refreshMemberList(currentGroup.getMemberMap());
		memberAdapter.refreshList(displayedMembers);

		refreshAttentionList();

		GlideImageManager.getInstance().displayGroupAvatar(currentGroup, avatarImage);
		refreshMemberCount();
	}

	private void refreshAttentionList() {
		JSONArray sList = currentGroup.getmAttentionList();
		// A null attention list leaves the previous entries and does not notify the adapter; an
		// empty list clears the grid.
		if (sList == null) {
			return;
		}
		attentionMembers.clear();
		for (int k = 0; k < sList.size(); k++) {
			String id = sList.getString(k);
			GroupUser user = currentGroup.getMemberByName(id);
			// Ids that no longer resolve to a member are skipped, so the grid can hold fewer
			// entries than the list.
			if (user != null) {
				attentionMembers.add(user);
			}
		}
		attentionAdapter.notifyDataSetChanged();
	}

	private void refreshNicknameDrawables() {
		Drawable[] d = nickText.getCompoundDrawables();
		// Keeps only the right-hand compound drawable (index 2 in left, top, right, bottom order)
		// and drops the other three.
		nickText.setCompoundDrawables(null, null, d[2], null);
	}

	private void onBackClick(View v) {
		finish();
	}

	private void applyTitleTheme() {
		View mainHead = findViewById(ViewIds.main_head);
		// The title bar and back button use the secure colours only while the security mode string
		// equals "running_switch_on".
		if ("running_switch_on".equals(AKeyManager.getInstance()
				.getSecMode())) {

			mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
			backText.setBackgroundResource(DrawableRes2.sec_title_selector);
		} else {
			mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
			backText.setBackgroundResource(DrawableRes2.unsec_title_selector);
		}
	}

	private void openMemberList(View v) {
		if(null==currentGroup)return;
		// Above 200 members a waiting dialog is shown, because every member's pinyin is refreshed
		// on the io thread before the list opens.
		if (null != currentGroup.getMemberMap() && currentGroup.getMemberMap().keySet().size() > 200) {
			getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting));
		}
		Observable.just("")
				.map(new Function<String, Object>() {
					@Override
					public Object apply(String s) throws Exception {
						for (String jid : currentGroup.getMemberMap().keySet()) {
							currentGroup.getMemberMap().get(jid).refreshPY();
						}
						return s;
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Object>() {
			// The list opens on error as well, so a failed refresh does not block navigation; only
			// the dialog and sort data differ.
			@Override
			public void onError(Throwable t) {
				getIBaseActivity().dismissPGDialog();
				Intent intent = new Intent();
				intent.setClass(context, UserListActivity.class);
				intent.putExtra("purpose", "display_whole_group_member");
				intent.putExtra("purpose",
						"display_whole_group_member");
				intent.putExtra("aim_group", currentGroup.getSimpleName());
				startActivity(intent);
			}

			@Override
			public void onNext(Object o) {
				getIBaseActivity().dismissPGDialog();
				Intent intent = new Intent();
				intent.setClass(context, UserListActivity.class);
				intent.putExtra("purpose",
						"display_whole_group_member");
				intent.putExtra("aim_group", currentGroup.getSimpleName());
				startActivity(intent);
			}
		});
	}

	/**
	 * Offline mode shows the server-off dialog instead. Otherwise the editor opens with the
	 * current alias under request code 25; its result is posted as a KeyedPair and handled by
	 * onEventAsync.
	 */
	private void modifyGroupAlias() {
		if (currentGroup != null) {
			if (AppConfigManager.getInstance().isOffServerModel()) {
				AkeyChatUtils.showServerOffDialog(this);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, UserInfoModActivity.class);
			if (currentGroup != null) {
				intent.putExtra("from_name", currentGroup.getSimpleName());
			}
			intent.putExtra("mod_type", 25);

			// Assumes the current user is in the member map; getMemberByName returning null here
			// would throw.
			intent.putExtra("group_alias", currentGroup.getMemberByName(AppConfigManager.getInstance().getUsername()).getmNickname());

			startActivityForResult(intent, 25);
		}
	}

	/**
	 * Only the owner may change this. The value sent is the switch's state after the toggle, and
	 * on success updateGroupSetting locks the read-screenshot switch on.
	 */
	private void onScreenshotPunishChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!isOwner) {
			return;
		}
		boolean checked = screenshotPunishSwitch.isChecked();
		updateGroupSetting("screenshot_punish", checked + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_9, String.valueOf(checked), 0);
	}

	/**
	 * A missing member entry means group data is not loaded yet, so the text is left alone; a null
	 * nickname also keeps the old text.
	 */
	private void refreshMyNickname() {
		if (currentGroup == null) {
			return;
		}
		GroupUser g = currentGroup.getMemberByName(AppConfigManager.getInstance().getUsername());
		if (g == null) {
			Log.w(TAG, "g is null ,may be group is not init finish,ignore");
			return;
		}
		String mNickName = g.getmNickname();
		if (mNickName != null) {
			myNickText.setText(mNickName);
		}
	}

	/**
	 * While full screenshot punishment is on, the read-screenshot switch is disabled and its
	 * change is not sent, since the full setting already covers it.
	 */
	private void onReadScreenshotChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!isOwner) {
			return;
		}
		if (screenshotPunishSwitch.isChecked()) {
			readScreenshotPunishSwitch.setEnabled(false);
			return;
		}
		updateGroupSetting("read_screenshot_punish", readScreenshotPunishSwitch.isChecked() + "");
	}

	/**
	 * Owners and managers only; the logged action carries the listener's isChecked value.
	 */
	private void onOnlyOwnerVoiceChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("only_owner_voice", onlyOwnerVoiceSwitch.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_11, String.valueOf(isChecked), 0);
	}

	/**
	 * 更新群聊记录存储时间
	 */
	private void refreshStorageDays() {
		// The chat-record time comes from the app config for this group. An empty text, or one
		// containing the "no" speak label, hides the visible-days row; nothing in this method
		// shows it again.
		String longTime = AppConfigManager.getInstance().getChatLongTime(false, true, currentGroup);

		if (TextUtils.isEmpty(longTime) || longTime.contains(LocalizedStringUtil.getString(context, StringIds.group_speak_no))) {
			groupChatVisibleLayout.setVisibility(View.GONE);
		}
		visibleDayText.setText(longTime);

		//更新群内成员消息存储时间
		int saveDays = currentGroup.getGroupMessageStoreDay();
		// Negative store days mean the server decides, so the server-set text is shown. Example:
		// 30 gives the formatted days string with 30; -1 gives the server-set text.
		managerVisibleDayText.setText((saveDays >= 0) ? LocalizedStringUtil.getString(GroupInfoActivity.this, StringIds.lng_group_message_storage_days_format, saveDays) : LocalizedStringUtil.getString(GroupInfoActivity.this, StringIds.lng_group_message_storage_days_serverset));
	}

	/**
	 * The switch is checked when the black board is allowed, the inverse of isForbiddenBlackBoard,
	 * and the switch state itself is what gets sent.
	 */
	private void onBlackBoardChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("black_board", blackBoardSwitch.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_18, String.valueOf(isChecked), 0);
	}

	/**
	 * Sends the listener's isChecked rather than re-reading the switch.
	 */
	private void onAllowSendCardChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("group_allow_send_card", isChecked + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_16, String.valueOf(isChecked), 0);
	}

	/**
	 * The row needs global VoIP support as well as the caller's visible flag; either being false
	 * hides it.
	 */
	private void setMucVisible(boolean visible) {
		mucMemberLayout.setVisibility(AppConfigManager.getInstance().isGlobalSupportVoip() && visible ? View.VISIBLE : View.GONE);
	}

	private void onAkeyIdSearchChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("akeyidsearchswitch", akeyIdSearchSwitch.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_20, String.valueOf(isChecked), 0);
	}

	/**
	 * The local flag is true when the row should be hidden: always when addresses are not shown,
	 * and otherwise when the group's info is prohibited. Example: showAddress true with a
	 * prohibited group hides it; showAddress true with an open group shows it.
	 */
	private void refreshPublicLayout() {
		boolean isVisible = !AppConfigManager.getInstance().isShowAddress();
		if (currentGroup != null && !isVisible) {
			isVisible = currentGroup.isProhibitedGroupInfo();
		}
		if (publicGroupLayout != null)
			publicGroupLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Owners and managers only; unlike most toggles this one logs no app action.
	 */
	private void onPublicGroupChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("public_group", publicGroupSwitch
				.isChecked() + "");
	}

	private void onJoinDirectChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("join_direct", joinDirectSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_13, String.valueOf(isChecked), 0);
	}

	/**
	 * 更改群设置
	 *
	 * @param type
	 * @param value
	 */
	private void updateGroupSetting(final String type, final String value) {
		// The listener passed the switch's new state, so setting each switch to the negated value
		// puts it back where it was. subject and news have no switch, and any type not listed,
		// such as akeyid, is not reverted.
		if (AppConfigManager.getInstance().isOffServerModel()) {
			// offline: put the switch back to its previous state
			if ("subject".equals(type) || "news".equals(type)) {

			} else if ("only_owner_voice".equals(type)) {
				onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));

			} else if ("akeyidsearchswitch".equals(type)) {
				akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("screenshot_punish".equals(type)) {
				screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("read_screenshot_punish".equals(type)) {
				readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("public_group".equals(type)) {
				publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("black_board".equals(type)) {
				blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("join_direct".equals(type)) {
				joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("galneZaAllowed".equals(type)) {
				galneZaSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("memberHide".equals(type)) {
				memberHideSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("forbidden_check_mem_info".equals(type)) {
				forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("forbidden_burn".equals(type)) {
				burnSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("group_info_prohibited".equals(type)) {
				groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("group_info_allow_members_vote".equals(type)) {
				membersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("group_nickname_prohibited".equals(type)) {
				nicknameProhibitSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("leave_group_remind".equals(type)) {
				leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("group_allow_send_card".equals(type)) {
				cardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			} else if ("allow_group_muc".equals(type)) {
				mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
			}
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}

		// The progress text defaults to the generic change message and is specialised for a few
		// types only.
		String waitText = LocalizedStringUtil.getString(context, StringIds.changeing_group);
		if ("subject".equals(type)) {
			waitText = LocalizedStringUtil.getString(context, StringIds.updateing_group);
		} else if ("news".equals(type)) {
			waitText = LocalizedStringUtil.getString(context, StringIds.updateing_group_description);
		} else if ("akeyid".equals(type)) {
			waitText = LocalizedStringUtil.getString(context, StringIds.setting_akey_id);
		} else if ("screenshot_punish".equals(type)) {
			waitText = LocalizedStringUtil.getString(context, StringIds.setting_screenshot_punish);
		} else if ("black_board".equals(type)) {
			waitText = LocalizedStringUtil.getString(context, StringIds.setting_group_black_board);
		}

		getIBaseActivity().showPGDialog(null, waitText, true);
		// One key and one value are sent; the reply string is handled on the main thread.
		GroupManager.getInstance().updateGroupInfoToServerWithRx(currentGroup, new String[]{type}, new String[]{value}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
			@Override
			public void onComplete() {
				getIBaseActivity().dismissPGDialog();
				Log.i(TAG, "update group info finish");
			}

			@Override
			public void onError(Throwable e) {
				// An error is routed into onNext with null, so it shows the generic failure text
				// and reverts the switch exactly like a "failed" reply.
				e.printStackTrace();
				Log.w(TAG, "update group info error");
				getIBaseActivity().dismissPGDialog();
				onNext(null);
			}

			@Override
			public void onNext(String s) {
				// Any reply other than "success" is a failure: null or "failed" shows the generic
				// message, any other text is shown as given. Example: turning join_direct on sends
				// "true"; a "failed" reply sets the switch back to false.
				if (!"success".equals(s)) {
					getIBaseActivity()
							.showToast(
									s == null || "failed".equals(s) ? LocalizedStringUtil.getString(context, StringIds.modify_failed)
											: s);
					if ("subject".equals(type) || "news".equals(type)) {

					} else if ("only_owner_voice".equals(type)) {
						onlyOwnerVoiceSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));

					} else if ("akeyidsearchswitch".equals(type)) {
						akeyIdSearchSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("screenshot_punish".equals(type)) {
						screenshotPunishSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("read_screenshot_punish".equals(type)) {
						readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("public_group".equals(type)) {
						publicGroupSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("black_board".equals(type)) {
						blackBoardSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("join_direct".equals(type)) {
						joinDirectSwitch
								.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("galneZaAllowed".equals(type)) {
						galneZaSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("memberHide".equals(type)) {
						memberHideSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("forbidden_check_mem_info".equals(type)) {
						forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("forbidden_burn".equals(type)) {
						burnSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("group_info_prohibited".equals(type)) {
						groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("group_info_allow_members_vote".equals(type)) {
						membersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("group_nickname_prohibited".equals(type)) {
						nicknameProhibitSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("leave_group_remind".equals(type)) {
						leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("group_allow_send_card".equals(type)) {
						cardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					} else if ("allow_group_muc".equals(type)) {
						mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
					}
				} else {
					//服务器上更新成功后，刷新群资料
					if ("subject".equals(type)) {
						nickText.setText(value);
					} else if ("news".equals(type)) {
						descriptionText.setText(value);
					} else if ("screenshot_punish".equals(type)) {
						// Turning full screenshot punishment on also forces read punishment on and
						// locks it; turning it off unlocks the read switch but leaves its value.
						if (screenshotPunishSwitch.isChecked()) {
							readScreenshotPunishSwitch.setEnabled(false);
							readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
						} else {
							readScreenshotPunishSwitch.setEnabled(true);
						}
					}
					getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.modify_success));
				}
			}
		});
	}

	private void onForbiddenCheckChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}

		// Reads the switch state after the toggle; owners and managers only.
		updateGroupSetting("forbidden_check_mem_info", forbiddenCheckMemInfoSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_14, String.valueOf(isChecked), 0);
	}

	private void onGroupInfoProhibitedChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("group_info_prohibited", groupInfoProhibitedSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_21, String.valueOf(isChecked), 0);
	}

	/**
	 * An empty or missing attention list shows a hint instead of opening the filtered message
	 * view.
	 */
	private void onSpecialAttentionClick(View v) {
		JSONArray sList = currentGroup.getmAttentionList();
		if (sList == null || sList.size() == 0) {
			getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.no_special_atten_mem));
		} else {
			AkeyChatUtils.watchSpecialAttentionMsg(GroupInfoActivity.this,
					currentGroup.getName());
		}
	}

	/**
	 * 管理员设置是否允许群成员修改群昵称
	 *
	 * @param buttonView
	 * @param isChecked
	 */
	private void onNicknameProhibitedChanged(CompoundButton buttonView, boolean isChecked) {
		// Consumes the flag set by the ProhibitStatus handler once, so the server-driven
		// setChecked is not echoed back, and the next user toggle is sent normally.
		if (ignoreCheckEvents) {
			ignoreCheckEvents = false;
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("group_nickname_prohibited", nicknameProhibitSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_22, String.valueOf(isChecked), 0);

	}

	private void onMembersVoteChanged(CompoundButton buttonView, boolean isChecked) {
		// Same one-shot handling as the nickname switch, paired with the AllowHolder handler.
		if (ignoreCheckEvents) {
			ignoreCheckEvents = false;
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("group_info_allow_members_vote", membersVoteSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_17, String.valueOf(isChecked), 0);
	}

	private void onMemberHideChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("memberHide", memberHideSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_23, String.valueOf(isChecked), 0);
	}

	/**
	 * Owners and managers only; the server value is re-applied by the LeaveRemindEvent handler.
	 */
	private void onLeaveRemindChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("leave_group_remind", leaveRemindSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_24, String.valueOf(isChecked), 0);
	}

	/**
	 * Owners and managers only; the switch state is sent under the key "galneZaAllowed".
	 */
	private void onGalneZaChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("galneZaAllowed", galneZaSwitch
				.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_19, String.valueOf(isChecked), 0);
	}

	/**
	 * Owners and managers only; the GroupForbiddenBurnEvent handler later re-applies the stored
	 * value.
	 */
	private void onBurnChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}

		updateGroupSetting("forbidden_burn", burnSwitch.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_15, String.valueOf(isChecked), 0);
	}

	/**
	 * Opens the editor with request code 6; onActivityResult sends "subject" only when the
	 * returned name differs from the current nickname.
	 */
	private void onModifyNameClick(View v) {
		if (!ownerOrManager) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, UserInfoModActivity.class);
		if (currentGroup != null) {
			intent.putExtra("from_name", currentGroup.getSimpleName());
		}
		intent.putExtra("mod_type", 6);
		intent.putExtra("group_name", currentGroup.getNickName());
		startActivityForResult(intent, 6);
	}

	/**
	 * Opens the editor with request code 7; onActivityResult sends "news" when the returned text
	 * differs or the group has none yet.
	 */
	private void onModifyDescriptionClick(View v) {

		if (!ownerOrManager) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, UserInfoModActivity.class);
		if (currentGroup != null) {
			intent.putExtra("from_name", currentGroup.getSimpleName());
		}
		intent.putExtra("mod_type", 7);
		intent.putExtra("group_description", currentGroup.getNews());
		startActivityForResult(intent, 7);
	}

	/**
	 * Owners and managers only, and not in offline mode; the editor gets type 1 and the group
	 * simple name.
	 */
	private void onAkeyIdClick(View v) {
		if (currentGroup == null) {
			return;
		}
		String akeyId = currentGroup.getAkeyId();

		if (!ownerOrManager) {
			return;
		}

		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, ModifyAsimIdActivity.class);
		intent.putExtra("set_akey_id_type_key", 1);
		intent.putExtra("set_akey_id_group_key", currentGroup.getSimpleName());
		startActivity(intent);
	}

	/**
	 * Opens the group cloud drive in its management mode; plain members get only a log entry.
	 */
	private void onCloudDriverClick(View v) {
		if (!ownerOrManager) {
			Log.w(TAG, "you are not mgr");
			return;
		}

		AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "group_ak_cloud_manage", currentGroup.getName(), 0, false);
	}

	private void onNicknameClick(View v) {
		modifyGroupAlias();
	}

	/**
	 * With sign-in open the ranking list opens with the raw "aim_group" extra; otherwise the
	 * settings screen opens prefilled with the group's current sign-in values and its simple name.
	 */
	private void onSignClick(View v) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}
		Intent intent = null;
		if (currentGroup.isOpenOfSign()) {
			intent = new Intent(this, SignRankListActivity.class);
			intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
		} else {
			intent = new Intent(this, SignSettingActivity.class);
			intent.putExtra("sign_in_message", currentGroup.getPasswordOfSign());
			intent.putExtra("sign_in_switch", currentGroup.isOpenOfSign());
			intent.putExtra("sign_in_public", currentGroup.isPublicOfSign());
			intent.putExtra("sign_in_auto", currentGroup.isAutoOfSign());
			intent.putExtra("aim_group", currentGroup.getSimpleName());
		}
		startActivity(intent);
	}

	/**
	 * The frequency screen gets the group simple name; the new value comes back through
	 * refreshSpeakFrequency on the next change event or resume.
	 */
	private void onSpeakFrequencyClick(View v) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}
		Intent intent = new Intent(this, SetSpeakFrequencyActivity.class);
		intent.putExtra("group_speak_frequency", currentGroup.getSimpleName());
		startActivity(intent);
	}

	/**
	 * Sends a complaint about the group using its full name and the "mucroom" type.
	 */
	private void onComplaintClick(View v) {

		AkeyChatUtils.complaintUser(GroupInfoActivity.this, currentGroup
				.getName(), "mucroom");

	}

	private void onVisibleDayClick(View v) {

		if (knowDialog == null) {
			knowDialog = new AKeyDialog(this);
			knowDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							knowDialog.dismiss();

						}
					});
			knowDialog.setTip(LocalizedStringUtil.getString(context, StringIds.chat_set_5));
		}
		knowDialog.show();
	}

	/**
	 * EventBus is registered before the group lookup, so onDestroy's unregister stays balanced
	 * even when init finishes early for a missing group.
	 */
	private void init() {
		EventBus.getDefault().register(this);
		String aimGroup = getIntent().getStringExtra(
				"aim_group");

		// The extra holds the full group name, which is mapped to a simple name before the lookup;
		// the same path is repeated in statusReceiver.
		String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(aimGroup);
		currentGroup = GroupManager.getInstance().getGroupBySimpleName(
				simpleName);
		if (currentGroup == null) {
			Log.w(TAG, "group is null");
			finish();
			return;
		}
		ownerOrManager = currentGroup.isOwnerOrManager(AppConfigManager.getInstance()
				.getUsername());
		isOwner = currentGroup.isOwner(AppConfigManager.getInstance().getUsername());
		AKSessionBean sessionInfo = SessionManager.getInstance().getAKSession(
				aimGroup);
		if (sessionInfo != null) {
			sessionId = sessionInfo.getSessionId();
		} else {
			String username = AppConfigManager.getInstance().getUsername();
			sessionId = StringUtils2.getSessionIdByName(currentGroup.getSimpleName(),
					username);
		}

		backText = (TextView) findViewById(ViewIds.tv_title_back);
		backText.setOnClickListener(v -> onBackClick(v));
		avatarImage = (CircleImageView) findViewById(ViewIds.group_avatar_img);
		nickText = (TextView) findViewById(ViewIds.group_nick_text);
		nickText.setSelected(true);
		memberCountText = (TextView) findViewById(ViewIds.group_member_count);
		memberDividerView = findViewById(ViewIds.v_member_divider);
		memberCountText.setOnClickListener(v -> openMemberList(v));
		ownerText = (TextView) findViewById(ViewIds.group_owner_text);
		ownerText.setSelected(true);
		descriptionText = (TextView) findViewById(ViewIds.group_description_text);
		akeyIdText = (TextView) findViewById(ViewIds.group_akey_id);
		attentionGrid = (GridView) findViewById(ViewIds.special_attn_list_g_view);
		pushSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_msg_push_toggle_btn);
		screenshotPunishSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_screenshotpunish_toggle_btn);
		readScreenshotPunishSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_screenshotpunish_read_toggle_btn);
		onlyOwnerVoiceSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_msg_banned_toggle_btn);
		blackBoardSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_msg_black_board_toggle_btn);
		akeyIdSearchSwitch = (AKSwitchBtn) findViewById(ViewIds.allow_search_by_akey_id);
		publicGroupSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_public_group_toggle_btn);
		joinDirectSwitch = (AKSwitchBtn) findViewById(ViewIds.tb_join_direct);
		groupInfoProhibitedSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_info_prohibited);
		nicknameProhibitSwitch = (AKSwitchBtn) findViewById(ViewIds.groupchat_nickname_prohibited);
		membersVoteSwitch = (AKSwitchBtn) findViewById(ViewIds.tb_allow_members_vote);
		forbiddenCheckMemInfoSwitch = (AKSwitchBtn) findViewById(ViewIds.tbForbiddenCheckMemInfo);
		forbiddenCheckLayout = findViewById(ViewIds.llForbiddenCheckGroupMemInfo);
		// The forbid-check row starts visible; a ProhibitFlag event can hide it again for plain
		// members.
		forbiddenCheckLayout.setVisibility(View.VISIBLE);
		memberHideSwitch = (AKSwitchBtn) findViewById(ViewIds.switch_btn_mem_hide);
		leaveRemindSwitch = (AKSwitchBtn) findViewById(ViewIds.switch_btn_leave_group_remind);
		galneZaSwitch = (AKSwitchBtn) findViewById(ViewIds.tb_allow_remote_destroy);
		burnSwitch = (AKSwitchBtn) findViewById(ViewIds.tbBurn);
		forbiddenBurnLayout = (LinearLayout) findViewById(ViewIds.llForbiddenBurn);

		TextView tvSpecialAtt = (TextView) findViewById(ViewIds.tv_special_att);
		tvSpecialAtt.setOnClickListener(v -> onSpecialAttentionClick(v));
		publicGroupLayout = findViewById(ViewIds.public_group_layout);
		// Needs publicGroupLayout assigned just above, since the method only touches the row when
		// it is non-null.
		refreshPublicLayout();

		findViewById(ViewIds.qr_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentGroup != null) {
					AkeyChatUtils.startQRCodeActivity(GroupInfoActivity.this, "groupinfo",
							currentGroup.getSimpleName(), null);
				}
			}
		});
		// Builds an outgoing card message describing this group (simple name, nickname, id, avatar
		// url, type "group") and hands it to the forwarding flow, which lets the user pick a
		// target chat.
		findViewById(ViewIds.share_group_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentGroup != null) {
					if (AppConfigManager.getInstance().isOffServerModel()) {
						AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
						return;
					}
					ChatMessage chatMessage = new ChatMessage();
					JSONObject cardMsg = new JSONObject();
					chatMessage.setReadStatus("read");
					chatMessage.setDir("send_message");
					chatMessage.setFrom(UserManager.getInstance().getUserMe()
							.getJID());
					chatMessage.setType("card");
					chatMessage.setDestroy("never_burn");
					chatMessage.setmAttention(null);
					chatMessage.setTime(DateUtils.getDate(DateUtils.getRightTime()));
					chatMessage
							.setTimestamp(DateUtils.getRightTime() + "");
					// The message is marked encrypted and read, is never burned, and gets a fresh
					// unique id that the forward tip is keyed by.
					chatMessage.setSecurity("encryption");
					MessageManager.setSecurity(chatMessage, true);
					String msg_uniqueID = StringUtils2.genMessageUniqueId();
					chatMessage.setUniqueId(msg_uniqueID);
					cardMsg.put("name", currentGroup.getSimpleName());
					cardMsg.put("nickname", currentGroup.getNickName());
					cardMsg.put("akeyid", currentGroup.getAkeyId());
					cardMsg.put("photo_thumb_url", currentGroup.getAvatarUrl());
					cardMsg.put("card_type", "group");
					chatMessage.setContent(cardMsg.toString());
					chatMessage.loadsCardInfo(cardMsg.toString());

					GlobalValueProvider.setForwardTip(chatMessage.getUniqueId(), StringIds.dialog_share_card);
					AkeyChatUtils.prepareTransmitMsg(chatMessage, GroupInfoActivity.this);
				}

			}
		});

		transferOwnerLayout = findViewById(ViewIds.transfer_group_owner_layout);
		// Only the owner can open the transfer picker, and only while online.
		transferOwnerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentGroup == null) {
					return;
				}
				if (isOwner) {
					if (AppConfigManager.getInstance().isOffServerModel()) {
						AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
						return;
					}

					Intent intent = new Intent();
					intent.setClass(context, UserListActivity.class);
					intent.putExtra(
							"purpose",
							"select_a_user_transfer");

					intent.putExtra("aim_group", currentGroup
							.getSimpleName());
					startActivity(intent);
				}
			}
		});
		setNicknameLayout = findViewById(ViewIds.set_group_nickname_layout);
		myNickText = (TextView) findViewById(ViewIds.my_group_nick_txt);
		// A plain member loses the nickname row when nicknames are prohibited; owners and managers
		// keep it.
		if (currentGroup != null && currentGroup.isProhibitedNickname()
				&& !currentGroup.isOwnerOrManager(AppConfigManager.getInstance()
				.getUsername())) {

			setNicknameLayout.setVisibility(View.GONE);

		}
		refreshMyNickname();
		setNicknameLayout.setOnClickListener(v -> onNicknameClick(v));
		exitBtn = (TextView) findViewById(ViewIds.exit_group_btn);
		if (isOwner) {
			exitBtn.setText(LocalizedStringUtil.getString(context, StringIds.dissolution_group_btn));
		} else {
			exitBtn.setText(LocalizedStringUtil.getString(context, StringIds.exit_group_btn));

		}
		exitBtn.setOnClickListener(v -> onExitClick(v));
		copyGroupBtn = (TextView) findViewById(ViewIds.copy_group);

		// The copy button appears only for an owner whose role may create groups, and its click
		// handler is attached only for the owner.
		if (isOwner) {
			copyGroupBtn.setVisibility(allowCreateGroup() ? View.VISIBLE
					: View.GONE);
			copyGroupBtn.setOnClickListener(v -> onCopyGroupClick(v));
		} else {
			copyGroupBtn.setVisibility(View.GONE);
		}

		destroyAllMsgsBtn = (TextView) findViewById(ViewIds.destroy_group_all_messages);
		// Clearing all messages is offered to the owner unless the build flavor hides remote
		// actions.
		if (isOwner && !FlavorConfigKt.needHideRemote()) {
			destroyAllMsgsBtn.setVisibility(View.VISIBLE);
			destroyAllMsgsBtn.setOnClickListener(v -> onDestroyAllClick(v));
		} else {
			destroyAllMsgsBtn.setVisibility(View.GONE);
		}
		groupChatBtn = (TextView) findViewById(ViewIds.group_chat_btn);
		groupChatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GroupChatActivity.class);
				// CLEAR_TOP reuses a group chat already on the back stack instead of stacking
				// another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("message.prop.chattype", "group");
				intent.putExtra("aim_group", currentGroup
						.getName());
				intent.putExtra("start_mode_key", AKeyManager.isSecurity());
				startActivity(intent);
			}
		});
		// Each switch gets its initial value through the no-event setter before its listener is
		// attached, so filling the screen sends nothing to the server.
		if (currentGroup != null) {
			pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPushChanged(buttonView, isChecked));
			screenshotPunishSwitch
					.setCheckedImmediatelyNoEvent(currentGroup.isScreenShotPunish());
			screenshotPunishSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onScreenshotPunishChanged(buttonView, isChecked));
			// With full screenshot punishment on, the read variant starts locked.
			if (screenshotPunishSwitch.isChecked()) {
				readScreenshotPunishSwitch.setEnabled(false);
			}
			readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(currentGroup.isReadScreenShotPunish());
			readScreenshotPunishSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onReadScreenshotChanged(buttonView, isChecked));
			// The read-screenshot row is hidden on older servers or when read icons are not shown.
			if (AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters) || !AppConfigManager.getInstance().isShowOnlyReadIcon()) {
				findViewById(ViewIds.ll_group_info_publish_read).setVisibility(View.GONE);
			}
			onlyOwnerVoiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onOnlyOwnerVoiceChanged(buttonView, isChecked));
			// The switch means "black board allowed", so it is the inverse of
			// isForbiddenBlackBoard.
			blackBoardSwitch.setCheckedImmediatelyNoEvent(!currentGroup.isForbiddenBlackBoard());
			blackBoardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBlackBoardChanged(buttonView, isChecked));

			cardSwitch = (AKSwitchBtn) findViewById(ViewIds.tbCard);
			Log.d(TAG, "value is " + currentGroup.isAllowSendCard());
			cardSwitch.setCheckedImmediatelyNoEvent(currentGroup.isAllowSendCard());
			cardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAllowSendCardChanged(buttonView, isChecked));

			akeyIdSearchSwitch
					.setOnCheckedChangeListener((buttonView, isChecked) -> onAkeyIdSearchChanged(buttonView, isChecked));

			publicGroupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPublicGroupChanged(buttonView, isChecked));

			joinDirectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onJoinDirectChanged(buttonView, isChecked));

			forbiddenCheckMemInfoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onForbiddenCheckChanged(buttonView, isChecked));

			groupInfoProhibitedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGroupInfoProhibitedChanged(buttonView, isChecked));
			nicknameProhibitSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNicknameProhibitedChanged(buttonView, isChecked));
			membersVoteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMembersVoteChanged(buttonView, isChecked));
			memberHideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMemberHideChanged(buttonView, isChecked));
			leaveRemindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLeaveRemindChanged(buttonView, isChecked));

			galneZaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGalneZaChanged(buttonView, isChecked));

			burnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBurnChanged(buttonView, isChecked));
			if (currentGroup.hadSetAkeyId()) {
				akeyIdText.setText(currentGroup.getAkeyId());
			}
		}
		memberGrid = (GridView) findViewById(ViewIds.group_element_grid);

		// Both grids use the same adapter type over their own lists, built with the current group.
		memberAdapter = new GroupElementAdapter(displayedMembers, currentGroup);
		memberGrid.setAdapter(memberAdapter);
		memberGrid.setSelector(new ColorDrawable(0));

		attentionAdapter = new GroupElementAdapter(attentionMembers, currentGroup);
		attentionGrid.setAdapter(attentionAdapter);
		attentionGrid.setSelector(new ColorDrawable(0));
		// A long press on an attention avatar opens the add-or-cancel special-attention menu for
		// that user. The GroupUser is read from a tag on the avatar view; a missing tag or user
		// still consumes the press.
		attentionGrid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
					                               View view, int position, long id) {
						View con = view
								.findViewById(ViewIds.group_element_avatar_img);
						GroupUser tag = (GroupUser) con
								.getTag(-835572091);
						if (tag == null) {
							Log.w(TAG, "group user is null");
							return true;
						}
						User selectUser = tag.getUser();
						if (selectUser == null) {
							Log.w(TAG, "group user is null");
							return true;
						}
						ArrayList<AKeyMenuOperation> operationList = new ArrayList<AKeyMenuOperation>();

						AkeyChatUtils.doAddOrCancelSpecialAttentionOperation(operationList, selectUser, GroupInfoActivity.this, currentGroup);
						return true;
					}
				});
		memberAdapter.longClickListener = new MemberActionHelper(getIBaseActivity(), currentGroup);
		// The avatar tag decides the action: a GroupUser opens the current user's own profile or
		// the member's info screen, and the String invite entry opens the member picker with
		// request code 20.
		memberAdapter.clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Object gu = v.findViewById(
						ViewIds.group_element_avatar_img).getTag(
						-835572091);
				if (gu instanceof GroupUser) {
					User selectUser = ((GroupUser) gu).getUser();
					if (selectUser == null) {
						Log.w(TAG, "null user");
						return;
					}

					// When members may not view each other's info, only owners and managers get
					// past this point.
					if (currentGroup.isForbiddenCheckMemInfo()) {
						if (!currentGroup.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
							Log.w(TAG, "is not owner or manager and forbidden check member info");
							return;
						}
					}

					User userme = UserManager.getInstance().getUserMe();
					if (userme != null && userme.getJID().equals(selectUser.getJID())) {
						startActivity(new Intent(context, ProfileActivity.class));
					} else {
						intent.putExtra("aim_user", selectUser.getJID());
						intent.putExtra("group_mode", 1);
						intent.putExtra("group_name_key", currentGroup.getSimpleName());
						intent.setClass(GroupInfoActivity.this, NewUserInfoActivity.class);
						startActivity(intent);
					}
				} else if (gu instanceof String) {
					if (AppConfigManager.getInstance().isOffServerModel()) {
						AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
						return;
					}
					intent.setClass(context, UserListActivity.class);
					intent.putExtra(
							"purpose",
							"add_group_member");
					intent.putExtra("aim_group",
							currentGroup.getSimpleName());
					intent.putExtra(
							"radioMode", false);
					startActivityForResult(intent,
							20);
				}

			}
		};
		// Only owners and managers can change the avatar; the chooser's pick or capture result
		// comes back to onActivityResult.
		avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ownerOrManager) {
					return;
				}

				AkeyChatUtils.showDialogChooseImage(getIBaseActivity());

			}
		});
		nickText.setOnClickListener(v -> onModifyNameClick(v));
		descriptionText.setOnClickListener(v -> onModifyDescriptionClick(v));
		akeyIdText.setOnClickListener(v -> onAkeyIdClick(v));
		capacityText = (TextView) findViewById(ViewIds.group_cap_tv);
		capacityText.setSelected(true);
		findViewById(ViewIds.group_cap_layout).setOnClickListener(v -> onCloudDriverClick(v));
		// Burn support missing at app level hides the forbid-burn row; ForbidBurnSupportEvent can
		// show it again.
		if (!AppConfigManager.getInstance().isSupportBurnFeature()) {
			forbiddenBurnLayout.setVisibility(View.GONE);
		}
		// Plain members get the group's prohibit flag applied through the ProhibitFlag handler;
		// owners and managers are left with all rows visible.
		if (!ownerOrManager) {
			EventBusUtils.sendEvent(new ProhibitFlag(currentGroup.isProhibitedGroupInfo()));
		}
		signLayout = findViewById(ViewIds.sign_group_layout);
		signStatusText = (TextView) findViewById(ViewIds.group_sign_status);
		setSignStatus(currentGroup.isOpenOfSign());
		signLayout.setOnClickListener(v -> onSignClick(v));
		// The sign-in row is owner only; refreshGroupSettings applies the same rule again on every
		// repaint.
		if (isOwner) {
			signLayout.setVisibility(View.VISIBLE);
		} else {
			signLayout.setVisibility(View.GONE);
		}

		speakLayout = findViewById(ViewIds.set_group_speak_layout);
		speakSizeLayout = findViewById(ViewIds.set_group_speak_size_layout);
		speakLinesLayout = findViewById(ViewIds.set_group_speak_lines_layout);
		speakText = (TextView) findViewById(ViewIds.group_speak_txt);
		speakLayout.setOnClickListener(v -> onSpeakFrequencyClick(v));

		findViewById(ViewIds.group_file).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Group files can only be browsed in security mode; otherwise a toast explains the
				// restriction.
				if (!AKeyManager.isSecurity()) {
					getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.no_sec_mode_forbidden_check_attach));
					return;
				}
				AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "group_ak_cloud_check", currentGroup.getName(), 0, false);
			}
		});
		View complainText = findViewById(ViewIds.complain);
		if (AppConfigManager.getInstance().needHideComplain()) {
			complainText.setVisibility(View.GONE);

		}
		complainText.setOnClickListener(v -> onComplaintClick(v));
		visibleDayText = (TextView) findViewById(ViewIds.visible_day);
		visibleDayText.setOnClickListener(v -> onVisibleDayClick(v));
		groupChatVisibleLayout = findViewById(ViewIds.group_chat_visible);
		managerVisibleDayText = (TextView) findViewById(ViewIds.manager_visible_day);
		managerChatVisibleLayout = findViewById(ViewIds.manager_group_chat_visible);
		managerChatVisibleLayout.setOnClickListener(v -> onStorageDayClick(v));
		mucMemberSwitch = (AKSwitchBtn) findViewById(ViewIds.switch_btn_muc_member);
		mucMemberSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMucChanged(buttonView, isChecked));
		mucMemberLayout = findViewById(ViewIds.ll_muc_member);
		// Must run after visibleDayText, groupChatVisibleLayout and managerVisibleDayText are
		// assigned above, since it writes to all three.
		refreshStorageDays();
		wrongReceiptText = (TextView) findViewById(ViewIds.txt_wrong_for_receipt);
		receiptStatusText = (TextView) findViewById(ViewIds.txt_receipt_status);
	}

	/**
	 * Needs owner or manager rights plus a role that allows setting storage days; a null role
	 * counts as not allowed, and a denied tap does nothing.
	 */
	private void onStorageDayClick(View view) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}

		if (ownerOrManager) {
			Role role = RoleManager.getInstance().getUserMeRole();
			boolean isAllowSetGroupStorageDay = role != null && role.isAllow_app_set_storage_day();
			if (isAllowSetGroupStorageDay) {
				Intent intent = new Intent(this, SetGroupStorageDayActivity.class);
				intent.putExtra("group_info_storage_day_type", currentGroup.getSimpleName());
				startActivity(intent);
			}
		}
	}

	/**
	 * Owners and managers only; the MucChangedEvent handler and refreshGroupSettings keep the
	 * switch disabled for plain members.
	 */
	private void onMucChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}

		if (!ownerOrManager) {
			return;
		}
		updateGroupSetting("allow_group_muc", mucMemberSwitch.isChecked() + "");
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_27, String.valueOf(isChecked), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3, 4 and 5 belong to the avatar flow, and a cancelled step resets
		// AKApplication.isKeyReady.
		if (resultCode != RESULT_OK) {
			if (requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE || requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE || requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE) {
				AKApplication.isKeyReady = false;
			}
			return;
		}
		// Request 6 returns the edited group name; an unchanged name sends nothing.
		if (requestCode == 6) {
			String name = data.getStringExtra("group_name");
			if (!currentGroup.getNickName().equals(name)) {
				updateGroupSetting("subject", name);
			}

		} else if (requestCode == 7) {
			String description = data.getStringExtra("group_description");

			if (currentGroup.getNews() == null
					|| !currentGroup.getNews().equals(description)) {
				updateGroupSetting("news", description);

			}

		} else if (requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE) {
			// A picked image is converted to a FileProvider uri when its file path can be
			// resolved; otherwise the original uri goes to the crop step.
			if (data != null) {
				Uri uri_temp = data.getData();

				if (uri_temp == null) {
					Log.e(TAG, "uri is null");
					return;
				}
				String pickPicPath = FileUtil.getPath(this, uri_temp);

				if (!TextUtils.isEmpty(pickPicPath)) {

					uri_temp = AkeyChatUtils.getUriByFileProvider(this, new File(pickPicPath));
				}
				cropAvatar(uri_temp);
			}

		} else if (requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE) {
			// The camera writes to the app's temp picture path, which is wrapped in a FileProvider
			// uri for cropping.
			tempPicFile = new File(AppConfigManager.getInstance().getTempPic());
			Uri u = AkeyChatUtils.getUriByFileProvider(this, tempPicFile);
			cropAvatar(u);

		} else if (requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE) {
			AKApplication.isKeyReady = false;
			// The avatar is saved and uploaded only while the connection is effective; otherwise a
			// failure toast is shown and the crop result is dropped.
			if (XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
				if (data != null) {
					Uri uri_temp = null;

					String filePath = null;
					boolean isCrop = data
							.getBooleanExtra("FLAG", false);
					// The "FLAG" extra marks a crop result that returns its file path in "data".
					// Otherwise, above Android P the shared crop path and the returned uri are
					// used (falling back to a file uri of that path), and older versions read the
					// group avatar path directly.
					if (isCrop) {
						filePath = data.getStringExtra("data");
						Log.i(TAG, "avatarUrl path:" + filePath);
					} else {

						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
							filePath = FileUtil.getImagePickCropAndroidR();
							uri_temp = data.getData();
							if (null == uri_temp)
								uri_temp = Uri.fromFile(new File(FileUtil.getImagePickCropAndroidR()));
						} else
							filePath = BitmapHelper.generateGroupAvatarAbsolutePath(currentGroup.getSimpleName());
					}
					saveAvatar(filePath, uri_temp, isCrop);

				}

			} else {
				Toast.makeText(
						context,
						LocalizedStringUtil.getString(context, StringIds.update_avatar_fail),
						Toast.LENGTH_SHORT).show();

			}
		} else if (requestCode == 20) {
			int size = data.getStringArrayListExtra("aim_user_list").size();
		} else if (requestCode == 25) {
			// The alias change is posted as a KeyedPair so onEventAsync can run the blocking
			// server call off the main thread; the dialog shown here is closed there.
			final String alias = data.getStringExtra("group_alias");
			if (currentGroup != null) {
				getIBaseActivity().showPGDialog(null, LocalizedStringUtil
						.getString(context, StringIds.setting_group_alias));
				EventBus.getDefault().post(new KeyedPair(currentGroup.getSimpleName(), alias));
			}
		}

	}

	/**
	 * The model is updated first because PushSwitchTask reads the new status from currentGroup; on
	 * failure the task flips both the switch and the model back.
	 */
	private void onPushChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreCheckEvents) {
			return;
		}
		currentGroup.setPushStatus(isChecked);
		new PushSwitchTask().execute();
		AkeyChatUtils.logNormalAppAction(true, currentGroup.getSimpleName(), AppAction.APP_ACTION_10, String.valueOf(isChecked), 0);
	}

	private void dismissProgress() {
		getIBaseActivity().dismissPGDialog();
	}

	/**
	 * Emits exactly one used/total pair and completes; it runs on the io scheduler chosen in
	 * queryMiyunCapacity.
	 */
	private void queryCapacity(ObservableEmitter<Map.Entry<Long, Long>> e) throws Exception {
		e.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId));
		e.onComplete();
	}

	/**
	 * Runs inside RunOperationTask. An exception leaves the result null, and handleExitGroupResult
	 * receives the group together with that result either way.
	 */
	private void quitGroup() {
		Group g = currentGroup;
		String gp = g.getName();
		String ret = null;
		try {
			ret = GroupManager.getInstance().quitFromExistGroup(gp);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		GroupManager.getInstance().handleExitGroupResult(g, ret);
	}

	private void confirmExitGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();

		new RunOperationTask(this::quitGroup, StringIds.quiting_group, true, getIBaseActivity())
				.execute("quitgroup");
	}

	private static void cancelExitGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();
	}

	private void destroyGroup(Boolean checked) {
		AkeyChatUtils.destroyGroup(currentGroup.getName(),checked);
	}

	/**
	 * The checkbox state is read after dismissing and passed on to destroyGroup; the box starts
	 * unchecked in showDissolveDialog and is labelled with the notify-members text.
	 */
	private void confirmDissolveGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();
		Boolean checked = dialog.getChecked();

		new RunOperationTask(()-> this.destroyGroup(checked), StringIds.desing_group, true, getIBaseActivity())
				.execute("desgroup");
	}

	private static void cancelDissolveGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Offline mode and a lost connection both stop here; the owner then gets the dissolve dialog
	 * and everyone else the exit dialog.
	 */
	private void onExitClick(View v) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}
		if (!AkeyChatUtils.checkIsConnected()) {
			return;
		}

		if (isOwner) {
			showDissolveDialog();

		} else {
			showExitDialog();
		}
	}

	/**
	 * The create-group right is checked again at tap time, since the role may have changed after
	 * the button was shown.
	 */
	private void onCopyGroupClick(View v) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}
		if (!allowCreateGroup()) {
			return;
		}

		final AKeyDialog dialog = new AKeyDialog(getIBaseActivity().getContext());
		dialog.setTitle(LocalizedStringUtil.getString(getIBaseActivity().getContext(), StringIds.copy_group));
		dialog.setMessage(LocalizedStringUtil.getString(getIBaseActivity().getContext(), StringIds.copy_group_dialog_messag));
		dialog.setCanceledOnTouchOutside(false)
				.setPositiveButton(LocalizedStringUtil.getString(getIBaseActivity().getContext(), StringIds.ok), v1 -> confirmCopyGroup(dialog, v1))
				.setNegativeButton(LocalizedStringUtil.getString(getIBaseActivity().getContext(), StringIds.cancel), v1 -> cancelCopyGroup(dialog, v1));
		dialog.show();
	}

	private static void cancelCopyGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();

	}

	/**
	 * Connection is checked only after confirmation, so a dropped link shows the
	 * server-unavailable toast instead of starting the copy.
	 */
	private void confirmCopyGroup(AKeyDialog dialog, View v) {
		dialog.dismiss();
		if (!AkeyChatUtils.checkIsConnected()) {
			AkeyChatUtils.showToast(StringIds.message_server_unavailable);
			Log.w(TAG, "The client is disconnected, can not send packet");
			return;
		}
		AkeyChatUtils.handleCopyGroupClick(currentGroup, getIBaseActivity());
	}

	/**
	 * Offline mode and a lost connection are rejected before the clear-all flow starts for this
	 * group.
	 */
	private void onDestroyAllClick(View view) {
		if (AppConfigManager.getInstance().isOffServerModel()) {
			AkeyChatUtils.showServerOffDialog(this);
			return;
		}
		if (!AkeyChatUtils.checkIsConnected()) {
			AkeyChatUtils.showToast(StringIds.message_server_unavailable);
			Log.w(TAG, "The client is disconnected, can not send packet");
			return;
		}

		AkeyChatUtils.destroyGroupAllMsgs(getIBaseActivity(), currentGroup);
	}

	protected void showExitDialog() {
		AKeyDialog dialog = new AKeyDialog(this);
		dialog.setTip(LocalizedStringUtil.getString(context, StringIds.group_exit));
		dialog.setCanceledOnTouchOutside(false)
				.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.yes), v -> confirmExitGroup(dialog, v))
				.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.no), v -> cancelExitGroup(dialog, v));
		dialog.show();
	}

	/**
	 * Tapping outside cancels this dialog, unlike the exit dialog, which needs an explicit answer.
	 */
	protected void showDissolveDialog() {
		AKeyDialog dialog = new AKeyDialog(this);
		dialog.setTip(LocalizedStringUtil.getString(context, StringIds.dissolution_group,
				currentGroup.getNickName()));
		dialog.setCheck(false);
		dialog.setJournal(LocalizedStringUtil.getString(context, StringIds.notify_group_members));

		dialog.setPositiveButton(
				LocalizedStringUtil.getString(context, StringIds.know), v -> confirmDissolveGroup(dialog, v))
				.setNegativeButton(
						LocalizedStringUtil.getString(context, StringIds.cancel), v -> cancelDissolveGroup(dialog, v));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Builds the short preview: the owner first, then sorted managers, then the current user for a
	 * plain member, then attention members, then other members not on the attention list, stopping
	 * at count. Owners and managers get count 7 plus the invite entry; plain members get 8.
	 * Example for a manager: owner, 3 managers, 2 attention members and 1 other member make 7,
	 * then "invite_member" makes 8 items.
	 */
	private void refreshMemberList(
			ConcurrentMap<String, GroupUser> memberMap) {
		String username = AppConfigManager.getInstance().getUsername();
		boolean ownerOrManager = currentGroup.isOwnerOrManager(username);
		displayedMembers.clear();
		int memberNumber = 0;
		GroupUser owner = currentGroup.getMemberByName(currentGroup.getOwner());
		if (owner != null) {
			displayedMembers.add(owner);
			memberNumber++;
		}
		// one slot is kept for the invite entry when it is shown
		int count = 8;
		if (ownerOrManager) {
			count = 7;
		}
		Map<String, GroupUser> manageMap = currentGroup.getmGroupManagerMap();
		if (manageMap != null && manageMap.size() > 0) {
			ArrayList<GroupUser> managers = new ArrayList<GroupUser>();
			Set<String> set = manageMap.keySet();

			for (String str : set) {
				// Managers are taken in the map's key order up to the limit and only then sorted,
				// so the sort orders the chosen managers but does not pick which ones appear.
				if (memberNumber >= count) {
					break;
				}
				// 添加管理员时不再加入群主
				if (currentGroup.isOwner(str)) {
					break;
				}
				managers.add(manageMap.get(str));
				memberNumber++;
			}
			Collections.sort(managers, new ContactComparator());
			displayedMembers.addAll(managers);
		}

		// 普通群成可可看到自己
		if (!ownerOrManager) {
			GroupUser gu = currentGroup.getMemberByName(AppConfigManager
					.getInstance().getUsername());
			if (gu != null) {
				displayedMembers.add(gu);
				memberNumber++;
			}
		}
		JSONArray members = currentGroup.getmAttentionList();

		if (members != null && members.size() > 0) {
			// The contains check prevents showing a member twice, for example an owner or manager
			// who is also on the attention list; unknown ids are skipped.
			for (int l = 0; l < members.size() && memberNumber < count; l++) {
				GroupUser gut = currentGroup.getMemberByName(members.getString(l));
				if (!displayedMembers.contains(gut)) {
					if (gut != null) {
						displayedMembers.add(gut);
						memberNumber++;
					}
				}
			}

		}
		for (String k : memberMap.keySet()) {
			final GroupUser user = memberMap.get(k);
			if (displayedMembers.contains(user)) {
				continue;
			}
			if (memberNumber >= count) {
				break;
			}
			// Members on the attention list are skipped in this pass, whether or not the attention
			// pass above had room for them.
			boolean attend = currentGroup.isMemberInAttentionList(user
					.getUser().getName());
			if (!attend) {
				displayedMembers.add(user);
				memberNumber++;
			}

		}

		// The String entry is always appended last, which the plain-member branch of
		// refreshGroupSettings relies on when it removes it.
		if (ownerOrManager) {
			displayedMembers.add("invite_member");
		}

	}

	/**
	 * refreshGroupInfo runs first so the preview list is rebuilt before the role flags are
	 * recomputed and the switches repainted. Every switch here is set with the no-event setter, so
	 * repainting sends nothing to the server.
	 */
	protected void refreshGroupSettings() {
		refreshGroupInfo();
		isOwner = currentGroup.isOwner(AppConfigManager.getInstance().getUsername());
		ownerOrManager = currentGroup.isOwnerOrManager(AppConfigManager.getInstance()
				.getUsername());
		GlideImageManager.getInstance().displayGroupAvatar(currentGroup, avatarImage);

		if (currentGroup.isOnlyOwnerVoice()) {
			onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.isScreenShotPunish()) {
			screenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			screenshotPunishSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.getAllowSearchByAkeyId()) {
			akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.isPubilcGroup()) {
			publicGroupSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			publicGroupSwitch.setCheckedImmediatelyNoEvent(false);
		}

		if (currentGroup.isAllowJoinDirect()) {
			joinDirectSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			joinDirectSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.isForbiddenCheckMemInfo()) {
			forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(false);
		}
		burnSwitch.setCheckedImmediatelyNoEvent(currentGroup.isForbiddenBurn());
		cardSwitch.setCheckedImmediatelyNoEvent(currentGroup.isAllowSendCard());
		groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(currentGroup.isProhibitedGroupInfo());
		nicknameProhibitSwitch.setCheckedImmediatelyNoEvent(currentGroup.isProhibitedNickname());
		membersVoteSwitch.setCheckedImmediatelyNoEvent(currentGroup.getAllowMembersVote());
		if (currentGroup.isMemberHide()) {
			memberHideSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			memberHideSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.isLeaveGroupRemind()) {
			leaveRemindSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			leaveRemindSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (currentGroup.isAllowGalneZa()) {
			galneZaSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			galneZaSwitch.setCheckedImmediatelyNoEvent(false);
		}
		if (!currentGroup.isForbiddenBlackBoard()) {
			blackBoardSwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			blackBoardSwitch.setCheckedImmediatelyNoEvent(false);
		}
		pushSwitch.setCheckedImmediatelyNoEvent(currentGroup.getPushStatus());
		// Owners and managers get editable switches; screenshot punishment, owner transfer and
		// sign-in stay owner only.
		if (ownerOrManager) {
			nickText.setTextColor(getResources().getColor(ColorRes2.darkgray));
			descriptionText.setTextColor(getResources().getColor(ColorRes2.darkgray));
			onlyOwnerVoiceSwitch.setEnabled(true);
			if (currentGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
				screenshotPunishSwitch.setEnabled(true);
				transferOwnerLayout.setVisibility(View.VISIBLE);
				signLayout.setVisibility(View.VISIBLE);
				// For the owner, full screenshot punishment forces read punishment on and locks
				// it, the same rule that updateGroupSetting applies after a successful change.
				if (screenshotPunishSwitch.isChecked()) {
					readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
					readScreenshotPunishSwitch.setEnabled(false);
				} else {
					readScreenshotPunishSwitch.setEnabled(true);
				}
			} else {
				screenshotPunishSwitch.setEnabled(false);
				readScreenshotPunishSwitch.setEnabled(false);
				transferOwnerLayout.setVisibility(View.GONE);
				signLayout.setVisibility(View.GONE);
			}
			akeyIdSearchSwitch.setEnabled(true);

			publicGroupSwitch.setEnabled(true);

			joinDirectSwitch.setEnabled(true);

			forbiddenCheckMemInfoSwitch.setEnabled(true);

			groupInfoProhibitedSwitch.setEnabled(true);
			nicknameProhibitSwitch.setEnabled(true);
			membersVoteSwitch.setEnabled(true);
			burnSwitch.setEnabled(true);
			cardSwitch.setEnabled(true);
			memberHideSwitch.setEnabled(true);
			leaveRemindSwitch.setEnabled(true);
			galneZaSwitch.setEnabled(true);
			blackBoardSwitch.setEnabled(true);
			setMucVisible(true);
			mucMemberSwitch.setEnabled(true);

		} else {

			// A plain member sees the call row only when the group has calls enabled, with the
			// switch disabled, and sees the group id as read-only text.
			if (currentGroup != null) {
				setMucVisible(currentGroup.isGroupMuc());
			}
			mucMemberSwitch.setEnabled(false);
			akeyIdText.setText(currentGroup.getAkeyId());
			transferOwnerLayout.setVisibility(View.GONE);
			onlyOwnerVoiceSwitch.setEnabled(false);
			screenshotPunishSwitch.setEnabled(false);
			readScreenshotPunishSwitch.setEnabled(false);
			akeyIdSearchSwitch.setEnabled(false);
			publicGroupSwitch.setEnabled(false);
			blackBoardSwitch.setEnabled(false);
			joinDirectSwitch.setEnabled(false);
			forbiddenCheckMemInfoSwitch.setEnabled(false);
			groupInfoProhibitedSwitch.setEnabled(false);
			nicknameProhibitSwitch.setEnabled(false);
			membersVoteSwitch.setEnabled(false);
			burnSwitch.setEnabled(false);
			cardSwitch.setEnabled(false);
			memberHideSwitch.setEnabled(false);
			leaveRemindSwitch.setEnabled(false);
			galneZaSwitch.setEnabled(false);

			// Drops a trailing invite entry so a plain member never sees it. An empty list is
			// skipped.
			Object o = displayedMembers.isEmpty() ? null : displayedMembers.get(displayedMembers.size() - 1);
			if (o instanceof String) {
				displayedMembers.remove(o);
				memberAdapter.notifyDataSetChanged();
			}
			signLayout.setVisibility(View.GONE);

		}
		// App-level or configuration bans hide the call row even when the role branches above
		// showed it.
		if (!AppConfigManager.getInstance().isCanMucAudio() || !AKCAppConfiguration.instance.canGroupMuc()) {
			setMucVisible(false);
		}
		nickText.setText(currentGroup.getNickName());

		descriptionText.setText(currentGroup.getNews());
		if (currentGroup.getOwner() != null) {
			GroupUser owner = currentGroup.getMemberByName(currentGroup.getOwner());
			// The owner row uses the display name that respects the group's nickname prohibition,
			// and stays empty until member data is complete.
			if (currentGroup != null && currentGroup.isComplete() && owner != null) {
				ownerText.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(owner, currentGroup));
			} else {
				ownerText.setText("");
			}

		}
		if (currentGroup != null) {
			Log.d(TAG, "audio banned status 3 :" + currentGroup.isOnlyOwnerVoice() + " " + currentGroup.isOnlyAudio());
			// The switch follows isOnlyOwnerVoice alone; isOnlyAudio only appears in the log line.
			if (currentGroup.isOnlyOwnerVoice()) {
				if (currentGroup.isOnlyAudio()) {
					onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
				} else {
					onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
				}
			} else {
				if (currentGroup.isOnlyAudio()) {
					onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
				} else {
					onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
				}
			}
		}

		// Copy and clear-all visibility use the same owner, role and flavor checks as init, so a
		// transferred ownership updates them.
		if (currentGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
			copyGroupBtn.setVisibility(allowCreateGroup() ? View.VISIBLE
					: View.GONE);
		} else {
			copyGroupBtn.setVisibility(View.GONE);
		}

		if (currentGroup.isOwner(AppConfigManager.getInstance().getUsername())
				&& !FlavorConfigKt.needHideRemote()) {
			destroyAllMsgsBtn.setVisibility(View.VISIBLE);
		} else {
			destroyAllMsgsBtn.setVisibility(View.GONE);
		}
		if (isOwner) {
			exitBtn.setText(LocalizedStringUtil.getString(context, StringIds.dissolution_group_btn));
		} else {
			exitBtn.setText(LocalizedStringUtil.getString(context, StringIds.exit_group_btn));

		}

		refreshMemberVisibility();
		// The speak rows and the manager storage-day row are shown only to owners and managers.
		if (ownerOrManager) {
			speakLayout.setVisibility(View.VISIBLE);
			speakSizeLayout.setVisibility(View.VISIBLE);
			speakLinesLayout.setVisibility(View.VISIBLE);
			managerChatVisibleLayout.setVisibility(View.VISIBLE);
		} else {
			speakLayout.setVisibility(View.GONE);
			speakSizeLayout.setVisibility(View.GONE);
			speakLinesLayout.setVisibility(View.GONE);
			managerChatVisibleLayout.setVisibility(View.GONE);
		}
		mucMemberSwitch.setCheckedImmediatelyNoEvent(currentGroup.isGroupMuc());
	}

	/**
	 * Sends the push on/off setting for the current group as a PushStatusIQ and waits for the
	 * server's reply on the background thread. doInBackground returns "success", "failed" when
	 * disconnected or rejected, and null when no reply arrives or sending throws.
	 */
	public class PushSwitchTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			XMPPConnectionManager.ConnectionHolder holder = XMPPConnectionManager.ConnectionState;
			if (!holder.getInstance().isEffective()) {
				return "failed";
			}
			XMPPConnection connection = holder.getInstance().getConnection();
			String groupId = currentGroup.getName();
			// The status sent is read from currentGroup, which onPushChanged has already set to
			// the new value.
			String status = "close";
			if (currentGroup.getPushStatus()) {
				status = "open";
			} else {
				status = "close";
			}
			try {
				PushStatusIQ pi = new PushStatusIQ(groupId, status);

				// The collector is created before sending so a reply with the matching stanza id
				// cannot arrive unobserved; it waits up to Smack's default reply timeout.
				StanzaCollector c = connection.createStanzaCollector(new StanzaIdFilter(pi.getStanzaId()));

				connection.sendStanza(pi);
				PushStatusIQ result = (PushStatusIQ) c.nextResult(SmackConfiguration.getDefaultReplyTimeout());
				// Cancelling removes the collector from the connection once the wait is over.
				c.cancel();

				if (result == null) {
					Log.i(TAG, "server_unavaiable");
					return null;
				}

				if (result.isSuccess()) {
					return "success";
				} else {
					return "failed";
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "exception");
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "success" flips the switch to the opposite of the model and
			// copies that back to the model. Example: push turned on sets the model true; a null
			// result sets the switch to false and the model to false.
			if ("success".equals(result)) {
				Log.i(TAG, "result is success");
			} else {
				Log.i(TAG, "result is " + result);
				pushSwitch
						.setCheckedImmediatelyNoEvent(!currentGroup.getPushStatus());
				currentGroup.setPushStatus(pushSwitch.isChecked());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
	 * the foreground.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// An unstable call that reaches callstate_destroy closes the screen; other call states
			// fall through to the repaint like the remaining actions.
			if (action.equals(AppConstants.unstableChatCallStateAction)) {
				UnStableCallInfo callInfo = (UnStableCallInfo) intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
				if (callInfo == null) {
					return;
				}

				if ("callstate_destroy".equals(callInfo.getState())) {
					finish();
					return;
				}
			}

			// Switch listeners are muted for the whole repaint so server-driven values are not
			// sent back; the flag is cleared once the repaint finishes.
			ignoreCheckEvents = true;
			if (action.equals(AppConstants.refreshGroupInfoAction)) {
				// A refresh broadcast reloads the group object from the manager by the same extra
				// used in init, and finishes the screen when the group no longer exists.
				currentGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
				if (currentGroup == null) {
					finish();
					return;
				}
				ownerOrManager = currentGroup.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
			}
			applyTitleTheme();
			refreshGroupSettings();

			refreshNicknameDrawables();
			ignoreCheckEvents = false;

		}
	};
}
