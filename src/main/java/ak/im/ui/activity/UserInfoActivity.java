/*
 * Displays the profile of one user, identified by the "aim_user" intent extra, and offers the
 * actions that fit the relationship: chat, voice or video call, secure call, adding a stranger, or
 * editing a remark name. init reads the extra and sets accountMode to 0 for a contact, 1 for a
 * stranger and 2 for the logged-in user. It then loads mUser from UserManager, wires every view,
 * and calls refreshUserInfo, which fills the fields and picks the visible blocks from accountMode.
 * Later changes arrive through EventBus subscribers, two broadcast receivers and the
 * security-change listener, and each re-runs the matching refresh method on the UI thread. The
 * bound core service is kept in mCoreService and passed to the secure-call path when that button
 * is clicked.
 */
package ak.im.ui.activity;

import ak.bluetooth.ble.AsimCoreService;

import app.ui.adapter.LabelAdapter;
import app.ui.adapter.OrgDepAdapter;

import ak.im.module.Notice;
import ak.im.module.Role;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.service.AKCoreService;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.CallPermissionHelper;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.FastClickChecker;
import app.smack.UserBasicIQ;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import event.RoleChangedEvent;
import ak.im.event.UserFlagState;
import ak.im.event.ToastEvent;
import ak.im.event.TipsDialogParams;
import ak.im.event.ActivityHolder;
import ak.im.event.StringBox;
import ak.im.event.VoiceCallSupportChangedEvent;
import event.NewFriendsChangedEvent;
import ak.im.event.UserRef;
import event.PhoneVisibilityEvent;

import ak.im.adapter.BaseActivityProvider;

import io.reactivex.Observable;

import ak.im.R;
import app.res.AppConstants;
import app.res.AppContextHolder;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import observer.ResultObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

import ak.im.presenter.UserInfoPresenter;

import ak.im.presenter2.UserInfoPresenterImpl;

import ak.im.flavor.FlavorConfigKt;

/**
 * Also acts as the BaseActivityProvider for UserInfoPresenterImpl, which onCreate builds with this
 * instance; it exposes the base-activity helper, the current user and the activity itself.
 */
public class UserInfoActivity extends SwipeBackActivity implements BaseActivityProvider {
    private ImageView mAvatarImage;
    private TextView mNicknameText;
    private TextView mRemarkNicknameText;
    private LinearLayout mRemarkLayout;
    private LinearLayout mAddressLayout; // 地址
    private LinearLayout mServerLayout; // 服务器
    private LinearLayout mBoxLayout; // 盒子
    private TextView mBoxIdText;
    private TextView mSignatureText;
    private TextView mRegionText;
    private RelativeLayout mPhoneLayout; // 电话号码
    private TextView mCellphoneText;
    private LinearLayout mAsimIdLayout;
    private TextView mAsimIdText;
    private LinearLayout mFriendOperLayout;
    private ImageView mSexIcon;
    private ImageView mModIcon;
    private TextView mServerIdText;
    private Button mAddUserButton;
    private Button mChatButton;
    private Button mVideoCallButton;
    private Button mUnstableButton; // 安全通话按钮
    private Button mUnstableGrayButton; // 安全通话置灰按钮
    private Button mVoipButton;
    private Role mRole;
    private TextView mOrgText;
    private TextView mEmailText;
    private RecyclerView mOrgDepartmentList; // 部门 RecyclerView
    private LinearLayout mLabelLayout; // 标签部分
    private RecyclerView mLabelList; // 标签 RecyclerView
    private LinearLayout mLabelContainer;
    private LinearLayout mOrgLayout;

    private TextView mIdentificationText; // 角色 标识文本
    private ImageView mIdentificationIcon;

    OrgDepAdapter mGroupAdapter;
    LabelAdapter mLabelAdapter;

    private View mFooterView, mHeadLayout;
    private RelativeLayout mEmailLayout;
    private TextView mTitleText;
    private ImageView mOtherOptionIcon;
    private View mMoreButton;
    private ImageView mAuthIcon;
    private TextView mAccountStatusText;
    /**
     * One observer is shared by the secure-call button and its grayed variant. init disposes the
     * previous observer before creating a new one, because onNewIntent runs init again.
     */
    private ResultObserver mSecurityObserver;
    /**
     * 0 means contact, 1 means stranger and 2 means the logged-in user. It is set in init and read
     * by the refresh methods to decide which blocks and buttons are shown.
     */
    private int accountMode = 0;
    // 操作属性
    private User mUser = null;
    /**
     * Taken from the "aim_user" extra. It is compared against broadcast extras and passed to the
     * chat, call, role and remark paths.
     */
    private String mJid = null;
    private Notice mNotice = null;
    /**
     * Created in onCreate before init runs. Used to resolve a stranger's role in the background
     * and to start a role-based chat from the add button.
     */
    private UserInfoPresenter mRoleChatHelper;
    /**
     * Optional "group_name_key" extra, passed along to the stranger-role lookup in onEventAsync.
     */
    private String mGroupName = null;
    // service
    protected AsimCoreService mCoreService = null;
    protected boolean mServiceBound = false;//用来标识service是否绑定
    /**
     * Converts the binder to the AsimCoreService interface once the bindService call in init
     * connects. Until then mCoreService is null, and the secure-call path receives whatever value
     * it holds at click time.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect asimcoreservice  OK");
            mCoreService = AsimCoreService.Stub.asInterface(service);
            mServiceBound = true;
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName name) {
            //在意外断开的情况下，将接口设置为null
            mCoreService = null;
        }
    };

    /**
     * Set only after init has bound the service and registered mFinishReceiver. onDestroy checks
     * it so it does not unbind or unregister when init returned early on an empty jid, an operator
     * jid or a missing user.
     */
    private boolean bindingStarted = false;
    private static final String TAG = "UserInfoActivity";
    /**
     * Message code that the handler accepts. reloadUser sends it so that refreshUserInfo runs from
     * the handler's looper.
     */
    private final int mInitialState = 1;
    /**
     * True only while the handler is inside refreshUserInfo.
     */
    boolean mRefreshing = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mInitialState == msg.what) {
                mRefreshing = true;
                refreshUserInfo();
                mRefreshing = false;
            }
        }
    };

    /**
     * Shows the cancelled-account label when the status string equals the CANCELEDUSER enum name.
     * For a stranger (mode 1) it also hides the add button that refreshUserInfo makes visible, so
     * callers run this after refreshUserInfo. Requires mUser to be set.
     */
    private void refreshAccountStatus() {
        if (Akeychat.UserStatusType.CANCELEDUSER.name().equals(mUser.getAccountStatus())) {
            mAccountStatusText.setVisibility(View.VISIBLE);
            if (accountMode == 1) {
                //陌生人不可加为好友
                mAddUserButton.setVisibility(View.GONE);
            }
        } else {
            mAccountStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks UserManager to add mJid as a contact under the current display name with the given
     * reason, which may be null. Any exception is caught and shown as the failure toast instead of
     * propagating to onActivityResult.
     */
    private void addSubscriber(String resaon, boolean isAddToInternalWhiteList) {
        try {
            Log.i(TAG, "adduser tips:" + resaon);
            UserManager.getInstance().createSubscriber(mJid, mUser.getDisplayName(), resaon);
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.add_new_user));
        } catch (Exception e) {
            e.printStackTrace();
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.add_new_user_failure));
        }
    }

    /**
     * Registered in init for the roster-deleted action and kept until onDestroy, so deleting this
     * contact closes the screen even while it is paused. The extra is dereferenced directly, so
     * the broadcast has to carry "aim_user".
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if (AppConstants.rosterDeletedAction.equals(action) && data.getStringExtra("aim_user").equals(mJid)) {
                //如果删除的朋友是当前这个，就直接关闭当前activity
                finish();
            }
        }
    };

    // 更新用户信息
    private BroadcastReceiver mUserUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Registered in onResume and unregistered in onPause, so these updates only apply
            // while the screen is in the foreground.
            String action = data.getAction();
            if (AppConstants.rosterPresenceChangedAction.equals(action)) {
                String jid = data.getStringExtra("aim_user");
                Log.d(TAG, "modify user key,jid:" + jid);
                User userNew = UserManager.getInstance().getUserIncontacters(jid);
                if (userNew != null && mUser != null) {
                    // When the changed user has the same name, the fresh copy replaces mUser.
                    // Otherwise mUser is kept, but the views, binding icon, avatar and phone are
                    // still redrawn from it.
                    if (userNew.getName().equals(mUser.getName())) {
                        mUser = userNew;
                        Log.i(TAG, "update user info: " + mUser.getName());
                    } else
                        Log.i(TAG, "update other user info: " + userNew.getName());
                    refreshUserInfo();
                    updateBindingAndSecurity();
                    loadAvatar(mUser);
                    refreshPhone();
                } else
                    Log.w(TAG, "receive some broadcast action,user is null,so return");

            } else if (AppConstants.unstableChatCallStateAction.equals(action)) {     // 安全通话信息更新
                // A missing call-info parcel is ignored. Only the destroyed state acts, by closing
                // this screen.
                UnStableCallInfo callInfo = data.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (callInfo == null)
                    return;
                if (callInfo.getState().equals("callstate_destroy")) {    // 如果已经是销毁
                    finish();
                }
            }
        }
    };

    /**
     * Hides or shows the top-right option icon together with the more button that opens
     * MoreUserInfoActivity.
     */
    private void setActionsVisibility(int visibility) {
        mOtherOptionIcon.setVisibility(visibility);
        mMoreButton.setVisibility(visibility);
    }

    /**
     * Copies the text view's current text to the clipboard when the container is clicked.
     * throttleFirst(200 ms) drops quick repeats: taps at 0, 150 and 250 ms copy at 0 and 250 only.
     */
    private void bindCopyOnClick(View clickView, TextView textView) {
        RxView.clicks(clickView).throttleFirst(200, TimeUnit.MILLISECONDS).
                subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", textView.getText()));
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.copy_to_clipboard));
                    }
                });
    }

    /**
     * The label list is shown only for a non-empty array. A null or empty array shows the "unset"
     * text instead and leaves the adapter untouched.
     */
    private void refreshLabels() {
        if (mUser == null) {
            Log.e(TAG, "user label is not set mUser == null");
            return;
        }
        TextView setLabelView = findViewById(R.id.tv_labels_unset);
        if (mUser.getLabelArray() == null) {
            mLabelList.setVisibility(View.GONE);
            setLabelView.setVisibility(View.VISIBLE);
            Log.w(TAG, "mUser.getLabelArray() == null ");
            return;
        }
        if (mUser.getLabelArray().isEmpty()) {
            mLabelList.setVisibility(View.GONE);
            setLabelView.setVisibility(View.VISIBLE);
            return;
        }
        mLabelList.setVisibility(View.VISIBLE);
        setLabelView.setVisibility(View.GONE);
        mLabelAdapter.addData(mUser.getLabelArray());
    }

    /**
     * FlexboxLayoutManager with WRAP lets labels wrap onto new rows when a row is full. This must
     * run before the assistant check in init, which hides mLabelLayout, and before refreshLabels
     * uses the adapter.
     */
    private void initLabelList() {
        mLabelLayout = findViewById(R.id.ll_label_layout);
        mLabelList = findViewById(R.id.rv_labels);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexWrap(FlexWrap.WRAP);
        mLabelList.setLayoutManager(manager);
        mLabelAdapter = new LabelAdapter(this, false);
        mLabelList.setAdapter(mLabelAdapter);
    }

    /**
     * Runs first in init, before the jid check, because mTitleText is needed right afterwards to
     * set the title. Sets the inherited doNotRefreshTitle flag; both back views simply finish.
     */
    private void bindTitleClicks() {
        doNotRefreshTitle = true;
        findViewById(R.id.iv_back_translucent).setOnClickListener(v -> {
            onBackClick(v);
        });
        mTitleText = findViewById(R.id.tv_title_main_translucent);
        mTitleText.setOnClickListener(v -> {
            onTitleClick(v);
        });
        mOtherOptionIcon = findViewById(R.id.iv_other_opt_translucent);
        mMoreButton = findViewById(R.id.more_btn);
        mMoreButton.setOnClickListener(v -> {
            onMoreClick(v);
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackButtonClick(v);
        });
    }

    /**
     * Video calling and the normal secure-call button are offered only when both VoIpManager
     * checks pass.
     */
    private boolean isVoipVideoSupported() {
        return VoIpManager.getInstance().isSupportVideoMcu() &&
                VoIpManager.getInstance().isThreeTeeVideoServer();
    }

    /**
     * Opens the call/SMS/copy popup only when the system setting shows numbers to friends. When
     * users may hide their number, the popup also requires that this user chose to show it. These
     * are the same checks refreshPhone applies to users other than self.
     */
    private void showPhonePopupIfAllowed(View view) {
        if (!AppConfigManager.getInstance().isShowNumberToFriendBySystem()) {
            return;
        }
        if (AppConfigManager.getInstance().isAllowShowNumberToFriendByUser() && !mUser.isShowPhoneNumber()) {
            return;
        }
        popupWindow();
    }

    private void onChatClick(View view) {
        openChat(mJid);
    }

    /**
     * Wired only when isVoipVideoSupported was true during init.
     */
    private void onVideoCallClick(View view) {
        AkeyChatUtils.prepareAVCall(this, mUser.getName(), true, true);
    }

    private void onDismissDialogClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * A name with a part after "#" is a box account. For "u#b1" the dialog shows "b1" and no call
     * starts. The assistant or self opens WebViewActivity instead. Any other user must pass the
     * double-click guard and then the backend permission check.
     */
    private void onVoipClick(View view) {
        if (mUser == null) {
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (mUser.getName().contains("#") &&

                mUser.getName().split("#").length > 1) {
            String boxNumber = mUser.getName().split("#")[1];
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, R.string.box_content_21, boxNumber), LocalizedStringUtil.getString(context, R.string.submit), this::onDismissDialogClick, true);
        } else {
            if (AkeyChatUtils.isAKeyAssistant(mJid) || UserManager.getInstance().isUserMebyJID(mJid)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("purpose", "0a9605c6e4f5d5b4");
                startActivity(intent);
            } else {
                if (!FastClickChecker.isFastDoubleClick()) {
                    checkPermissionThenCall(view);
                }
            }
        }
    }


    /**
     * Blocking server query, run on the io scheduler from onAddFriendClick. Names containing the
     * splicer use the multi-result lookup and others use the single lookup. A null map or list
     * counts as 0, which the caller reports as a logged-out account. Exceptions reach the
     * observer's onError.
     */
    private static Integer countStrangerResults(String forwordname) throws Exception {
        Integer result;
        if (StringUtils2.isContainsSplicer((forwordname))) {
            HashMap<String, User> userBasicIQ = UserManager.getInstance().getStrangerFromServer((forwordname));
            result = (userBasicIQ != null && userBasicIQ.size() > 0)
                    ? userBasicIQ.size() : 0;
        } else {
            UserBasicIQ userBasicIQ = UserManager.getInstance().getAStrangerFromServer((forwordname));
            if (userBasicIQ != null && userBasicIQ.getmQueryedUsers() != null) {
                Log.d(TAG, "the user size is :" + userBasicIQ.getmQueryedUsers().size());
                result = userBasicIQ.getmQueryedUsers().size();
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Off-server mode blocks the request unless the screen was opened from a scan ("is_scan_add"
     * true).
     */
    private void onAddFriendClick(View view) {
        if (!getIntent().getBooleanExtra("is_scan_add", false)) {
            if (AppConfigManager.getInstance().isOffServerModel()) {
                AkeyChatUtils.showServerOffDialog(this);
                return;
            }
        }
        // The check fails only when the user is both a contact and the logged-in user; in every
        // other case the server lookup runs.
        if (!UserManager.getInstance().isMyFriend(mUser.getJID()) || !UserManager.getInstance().isUserMebyJID(mUser.getJID())) {
            // The lookup runs on Schedulers.io, and the result is observed on the main thread
            // because onNext shows toasts and starts activities.
            Observable.just(StringUtils2.getUserNameByJid(mJid)).map(name -> countStrangerResults(name))
                    .subscribeOn(Schedulers.io())//上面的
                    .observeOn(AndroidSchedulers.mainThread())//下面的
                    .subscribe(new ResultObserver<Integer>() {
                        @Override
                        public void onError(Throwable e) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.net_err_op_failed));
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Integer size) {
                            // A positive count means the account exists on the server. A blocked
                            // name only posts a toast. Otherwise the presenter starts a role-based
                            // chat, and if the user is already a contact the chat screen is opened
                            // as well.
                            if (size > 0) {
                                Log.d(TAG, "the stranger is exits");

                                if (UserManager.getInstance().getBlockData().getData().contains(mUser.getName())) {
                                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, R.string.lng_account_block_alert_1)));
                                    return;
                                }
                                //如果陌生人服务器上存在，就直接创建对话
                                mRoleChatHelper.chatByRole(mRole, getIBaseActivity());
                                if (UserManager.getInstance().isMyFriend(mUser.getJID())) {
                                    openChat(mUser.getJID());
                                }
                            } else {
                                Log.d(TAG, "the stranger is empty");
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.the_account_was_logout));
                            }
                        }
                    });


        }

    }

    /**
     * Opens ImageActivity with the resolved original-avatar URL and forwards group_name_key when
     * present. An empty URL shows the no-avatar toast instead.
     */
    private void onAvatarClick(View view) {
        Intent intent = new Intent();
        String url = GlideImageManager.getInstance().getRealUrl(mUser.getHeadImgOrignal());
        if (mUser != null) {
            intent.putExtra("image_uri", url);
            String groupName = getIntent().getStringExtra("group_name_key");
            if (groupName != null) intent.putExtra("group_name_key", groupName);
            if (mJid != null && mUser != null && !TextUtils.isEmpty(url)) {
                intent.setClass(context, ImageActivity.class);
                startActivity(intent);
            } else {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.not_set_avatar));
            }
        }
    }

    /**
     * Request code 8 and mod_type 8 pair with the case 8 branch of onActivityResult, which reads
     * "nicknameremark" back. The editor is pre-filled with the current remark, or "" when there is
     * none.
     */
    private void onEditRemarkClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, UserInfoModActivity.class);
        if (mUser != null) {
            intent.putExtra("from_name", mUser.getName());
        }
        intent.putExtra("mod_type", 8);
        intent.putExtra("nicknameremark", mUser.getRemarkNickName() == null ? "" : mUser.getRemarkNickName());
        startActivityForResult(intent, 8);
    }

    /**
     * reload user from user manager
     */
    private void reloadUser() {
        // Jids containing "customerservice" keep the current mUser. In both cases the handler
        // message then triggers refreshUserInfo on the main looper.
        if (mJid == null || (mJid != null && !mJid.contains("customerservice")))
            mUser = UserManager.getInstance().getUserByName(StringUtils2
                    .getUserNameByJid(mJid), true);
        mHandler.sendEmptyMessage(mInitialState);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTitleClick(View view) {
        finish();
    }

    /**
     * Passes mJid under "aim_user", the same key this screen reads.
     */
    private void onMoreClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("aim_user", mJid);
        intent.setClass(this, MoreUserInfoActivity.class);
        startActivity(intent);
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * Callback for checkBackendPermission. When allowed is true, the dialog stored in the view's
     * tag under R.id.tv_approval_key is dismissed. CallPermissionHelper(…, 1).makeCall runs in
     * both cases. Returns null as the Kotlin Unit result.
     */
    private Unit makeCallAfterCheck(View view, Boolean allowed) {
        if (allowed) {
            AKeyDialog dialog = (AKeyDialog) view.getTag(R.id.tv_approval_key);
            dialog.dismiss();
        }
        new CallPermissionHelper(getIBaseActivity(), mUser, 1).makeCall();
        return null;
    }

    /**
     * Each popup action first dismisses the full-window dialog that popupWindow opened.
     */
    private void callPhone(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.startCallPhone(getIBaseActivity(), mUser.getPhone());
    }

    /**
     * Copies the displayed text, not the raw number. This can include the contact name that
     * refreshPhone appends, as in "138… (Ann)".
     */
    private void copyPhone(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", mCellphoneText.getText()));
        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, R.string.copy_to_clipboard));
    }

    private void sendSms(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.startSendSMS(this, mUser.getPhone(), null);
    }

    /**
     * The lambda receives the permission result as a Boolean and must return Unit to satisfy the
     * Kotlin callback type.
     */
    private void checkPermissionThenCall(View clickView) {
        AkeyChatUtils.checkBackendPermission(this, clickView, allowed -> makeCallAfterCheck(clickView, allowed));
    }

    private void loadAvatar(User user) {
        GlideImageManager.getInstance().displayUserAvatar(user, mAvatarImage);
    }

    /**
     * Runs from onCreate and again from onNewIntent, so it re-reads the extras, reloads the user
     * and rewires the views each time.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        //用戶ID
        mJid = getIntent().getStringExtra("aim_user");

        bindTitleClicks();

        Log.d(TAG, "modify user key,jid:" + mJid);
        // Empty jids and jids starting with "operator" are not shown. Finishing here leaves
        // bindingStarted false, so onDestroy skips the unbind and unregister.
        if (TextUtils.isEmpty(mJid) || mJid.startsWith("operator")) {
            finish();
            return;
        }
        // Self is checked first, so the own account is mode 2 even if its name is also in the
        // contact map.
        String name = UserManager.getInstance().getUserNameByJid(mJid);
        if (AppConfigManager.getInstance().getUsername().equals(name)) {
            accountMode = 2;
        } else {
            if (UserManager.getInstance().contactersContainsKey(name)) {
                accountMode = 0;
            } else {
                accountMode = 1;
            }
        }
        mGroupName = getIntent().getStringExtra("group_name_key");//需要显示对应的群组的信息
        if (accountMode == 0) {
            // The assistant's contact entry is stored under the key "customerservice", not under
            // its jid.
            if (AkeyChatUtils.isAKeyAssistant(mJid)) {
                mUser = UserManager.getInstance().getUserIncontacters("customerservice");
            } else {
                mUser = UserManager.getInstance().getUserIncontacters(mJid);
            }
            mTitleText.setText(LocalizedStringUtil.getString(context, R.string.friend_profile));
        } else if (accountMode == 1) {
            // Stranger lookup key: the whole name when it contains the splicer, otherwise the part
            // of the jid before "@". For example, "u@host" gives "u".
            if (StringUtils2.isContainsSplicer((name))) {
                mUser = UserManager.getInstance().getOneStrangerByName((name), true);
            } else {
                mUser = UserManager.getInstance().getOneStrangerByName(mJid.split("@")[0], true);
            }
            // Posting StringBox triggers onEventAsync, which fetches the stranger's role in the
            // background. Callers can turn this off with query_his_info=false.
            if (getIntent().getBooleanExtra("query_his_info", true)) {
                EventBus.getDefault().post(new StringBox(mJid));
            }
            mTitleText.setText(LocalizedStringUtil.getString(context, R.string.users_info));
        } else if (accountMode == 2) {
            mTitleText.setText(LocalizedStringUtil.getString(context, R.string.users_info));
            mUser = UserManager.getInstance().getUserMe();
            if (mUser == null) {
                Log.d(TAG, "me mode, user is null .");
            }
        } else {
            Log.i(TAG, "other situation");
            mUser = UserManager.getInstance().getUserInfoByJid(mJid);
        }
        // If no user was found in any mode the screen closes, because the steps below dereference
        // mUser. bindingStarted stays false here.
        if (mUser == null) {
            Log.w(TAG, "null user finish activity");
            finish();
            return;
        }
        Log.d(TAG, "user:" + mUser.toString() + ", mode: " + accountMode+",role is "+mUser.getUser_role_id());

        mAvatarImage = (ImageView) findViewById(R.id.user_avatar_img);
        mRemarkNicknameText = (TextView) findViewById(R.id.nickname_remark_txt);
        mHeadLayout = findViewById(R.id.fl_head);
        mIdentificationIcon = findViewById(R.id.identification_img);
        mIdentificationText = findViewById(R.id.identification_txt);
        if(mUser!=null){
	        // The role is looked up by the user's role id. For strangers, onEventAsync may replace
	        // it later with the presenter's result.
	        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser.getUser_role_id());
        }
        refreshRoleIdentification();

        mNicknameText = (TextView) findViewById(R.id.user_nickname_txt);
        mNicknameText.setTextIsSelectable(true);
        mSexIcon = (ImageView) findViewById(R.id.sex_icon);
        mModIcon = (ImageView) findViewById(R.id.mod_icon);
        mSignatureText = (TextView) findViewById(R.id.tv_signature);
        mServerIdText = findViewById(R.id.serverId);
        mServerLayout = findViewById(R.id.server_layout);

        mBoxLayout = findViewById(R.id.box_layout);
        mBoxIdText = findViewById(R.id.box_id);

        mRegionText = (TextView) findViewById(R.id.user_location_txt);
        mCellphoneText = (TextView) findViewById(R.id.user_cellphone_txt);
        mAuthIcon = findViewById(R.id.iv_auth);
        mRemarkLayout = findViewById(R.id.ll_remark);
        mAddressLayout = findViewById(R.id.ll_address);
        mAddressLayout.setVisibility(View.GONE);
        mPhoneLayout = findViewById(R.id.ll_phone);
        mOrgLayout = findViewById(R.id.ll_user_org);
        mLabelContainer = findViewById(R.id.ll_label_layout);
        mAsimIdLayout = findViewById(R.id.layout_asimid);
        mEmailLayout = findViewById(R.id.ll_email_address);
        mUnstableGrayButton = findViewById(R.id.btn_unstable_gray);
        mAccountStatusText = findViewById(R.id.account_status);
        mCellphoneText.setOnClickListener(v -> showPhonePopupIfAllowed(v));
        mAsimIdText = (TextView) findViewById(R.id.tv_asimid);
        mFriendOperLayout = findViewById(R.id.friend_oper_layout);
        mAddUserButton = (Button) findViewById(R.id.adduser_btn);
        mChatButton = (Button) findViewById(R.id.btn_chat);
        mVideoCallButton = (Button) findViewById(R.id.btn_video_call);
        mFooterView = findViewById(R.id.ll_view);
        mUnstableButton = (Button) findViewById(R.id.btn_unstable);
        mVoipButton = (Button) findViewById(R.id.btn_voip);
        updateVoipVisibility();
        mOrgText = findViewById(R.id.user_org_txt);
        mEmailText = findViewById(R.id.user_email_address);
        mOrgDepartmentList = findViewById(R.id.rv_user_org_dep);
        //团队标签
        initLabelList();

        // Nickname, id and phone text are selectable only for contacts. This overrides the earlier
        // setTextIsSelectable(true).
        mNicknameText.setTextIsSelectable(accountMode == 0);
        mAsimIdText.setTextIsSelectable(accountMode == 0);
        mCellphoneText.setTextIsSelectable(accountMode == 0);

        // For the assistant or self, the option actions, organisation block and labels are hidden.
        if (AkeyChatUtils.isAKeyAssistant(mJid)
                || UserManager.getInstance().isUserMebyJID(mJid)) {
            Log.i(TAG, "is CustomerService jid!");
            setActionsVisibility(View.GONE);//不显示操作按钮
            mOrgLayout.setVisibility(View.GONE);
            mLabelLayout.setVisibility(View.GONE);
        }

        mChatButton.setOnClickListener(v -> onChatClick(v));
		// Without server video support, the video and normal secure-call buttons are hidden and
		// the grayed secure-call button is shown instead, except for the assistant.
		if(isVoipVideoSupported())
        mVideoCallButton.setOnClickListener(v -> onVideoCallClick(v));
        else {
            mVideoCallButton.setVisibility(View.GONE);
            mUnstableButton.setVisibility(View.GONE);
            //不是助手时，显示置灰安全通话按钮
            if (!AkeyChatUtils.isAKeyAssistant(mUser.getName()))
                mUnstableGrayButton.setVisibility(View.VISIBLE);
        }

        if(mSecurityObserver!=null){
            mSecurityObserver.dispose();
        }
        // The observer reads mUser at click time, so it follows any replacement made later by the
        // update receiver.
        mSecurityObserver = new ResultObserver() {
            private void dismissDialog(View view) {
                getIBaseActivity().dismissAlertDialog();
            }

            @Override
            public void onNext(Object o) {
                if (mUser == null) {
                    return;
                }
                User user = mUser;
                // A box user (name containing the splicer) whose box is offline gets an alert
                // showing the server id instead of a call. Every other user starts the secure chat
                // with mCoreService.
                if ( user != null && StringUtils2.isContainsSplicer((user.getName()))
                        && !AppConfigManager.getInstance().isOnlineBoxByJid(user.getJID())) {
                    getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(
                            getIBaseActivity().getContext(), R.string.box_content_63,
                            AppConfigManager.getInstance().getServerIdByJid(user.getJID())),
                            LocalizedStringUtil.getString(getIBaseActivity().getContext(), R.string.know),
                            v -> dismissDialog(v), true);
                } else {
                    UnstableChatManager.getIntance().
                            createUnstableChat(mUser, UserInfoActivity.this, mCoreService);
                }
            }

        };
        // The 500 ms throttle keeps a double tap from starting two secure calls. Both buttons feed
        // the same observer.
        RxView.clicks(mUnstableButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(mSecurityObserver);
        RxView.clicks(mUnstableGrayButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(mSecurityObserver);

        mVoipButton.setOnClickListener(v -> onVoipClick(v));

        // Strangers and self get no chat button or footer.
        if (accountMode == 1 || accountMode == 2) {
            mChatButton.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
        }
        mAddUserButton.setOnClickListener(v -> onAddFriendClick(v));
        mAvatarImage.setOnClickListener(v -> onAvatarClick(v));
        mRemarkLayout.setOnClickListener(v -> onEditRemarkClick(v));
        if (mUser == null) {
            mHandler.post(() -> reloadUser());
        } else {
            refreshUserInfo();
        }

        //初始化服务
        Intent intent = new Intent();
        intent.setClass(context, AKCoreService.class);
        intent.setPackage(getPackageName());
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        // Registered here rather than in onResume so contact deletion is noticed while the screen
        // is paused; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.rosterDeletedAction);
        AkeyChatUtils.registerNewReceiver(this, mFinishReceiver, filter);
        bindingStarted = true;

        // Runs after refreshUserInfo so the stranger add button can be hidden again for a
        // cancelled account.
        refreshAccountStatus();
        // Flavor switch that overrides every earlier visibility decision for both secure-call
        // buttons.
        if (FlavorConfigKt.CantShowUnstable()) {
            mUnstableButton.setVisibility(View.GONE);
            mUnstableGrayButton.setVisibility(View.GONE);
        }
        // 隐藏
        TextView serverIdtext = findViewById(R.id.server_id);
        // Shows the login server's enterprise id after a localized label, or hides the text when
        // no server is configured.
        if (AppConfigManager.getInstance().getServer() != null)
            serverIdtext.setText(LocalizedStringUtil.getString(context, R.string.login_server_id) + " " + AppConfigManager.getInstance().getServer().getEnterpriseId());
        else
            serverIdtext.setVisibility(View.GONE);
    }

    /**
     * 更新安全通话和普通通话按钮的状态
     */
    private void updateSecurityButtons() {
        // Called from onResume and the security listener, so it runs after init's choices and can
        // show or hide the same buttons again.
        if (AKeyManager.isSecurity()) // 当前是安全模式
        {
            if (!AkeyChatUtils.isAKeyAssistant(mJid)) { // 助手不需要显示安全通话按钮
               if(isVoipVideoSupported()) {
                   mUnstableButton.setVisibility(View.VISIBLE);
                   mUnstableGrayButton.setVisibility(View.GONE);
               }else{
                   mUnstableButton.setVisibility(View.GONE);
                   mUnstableGrayButton.setVisibility(View.VISIBLE);
               }
            } else {
                mVideoCallButton.setVisibility(View.GONE);
            }
            // In secure mode the voip button follows the global setting. Outside secure mode, only
            // the assistant keeps the voip button.
            updateVoipVisibility();
        } else {
            mUnstableButton.setVisibility(View.GONE);
            mVideoCallButton.setVisibility(View.GONE);
            mUnstableGrayButton.setVisibility(View.GONE);
            if (!AkeyChatUtils.isAKeyAssistant(mJid)) {
                mVoipButton.setVisibility(View.GONE);
            } else {
                mVoipButton.setVisibility(View.VISIBLE);
            }
        }
        if (FlavorConfigKt.CantShowUnstable()) {// 如果不显示安全通话，重新对安全通话和安全通话置灰按钮的可见性进行修改
            mUnstableButton.setVisibility(View.GONE);
            mUnstableGrayButton.setVisibility(View.GONE);
        }
    }

    private void updateBindingAndSecurity() {
        // Evaluated as (user is self) OR (contact map has mJid). On that branch mModIcon is shown
        // only for a non-empty binding id; on the other branch it is hidden.
        if (mUser != null &&
                AppConfigManager.getInstance().getUsername().equals(mUser.getName()) || UserManager.getInstance().contactersContainsKey(mJid)) {//当前的人是我，或者是说jid当前是我的好友
            if (mUser != null && mUser.getBindingID() != null && mUser.getBindingID().length() > 0) {
                mModIcon.setVisibility(View.VISIBLE);
            }
        } else {
            mModIcon.setVisibility(View.GONE);
        }
        updateSecurityButtons();
    }

    /**
     * Example: the phone is formatted for the country found from it, and " (Ann)" is appended when
     * a contact name exists. Self always sees it. Others see it only if the system shows numbers
     * and either the user shows theirs or users may not hide it. Otherwise the not-set text is
     * shown.
     */
    private void refreshPhone() {
        String onlyPhone = "";
        if (mUser != null) {
            String phone = mUser.getPhone();
            onlyPhone = AkeyChatUtils.newShowPhone(phone, AppConfigManager.getInstance().getCountryBeanByPhone(phone));
            if (mUser.getContactName() != null) {
                onlyPhone = onlyPhone + " (" + mUser.getContactName() + ")";
            }
        }

        if (accountMode == 2) {
            mCellphoneText.setText(onlyPhone);//总是显示手机号
        } else if (mUser != null && AppConfigManager.getInstance().isShowNumberToFriendBySystem()) {
            if (mUser.isShowPhoneNumber() || !AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
                mCellphoneText.setText(onlyPhone);
            } else {
                mCellphoneText.setText(LocalizedStringUtil.getString(context, R.string.item_info_not_set));
            }
        } else {
            mCellphoneText.setText(LocalizedStringUtil.getString(context, R.string.item_info_not_set));
        }
    }

    /**
     * The arrow hints that a remark can be set and disappears once one exists. The row itself
     * stays clickable for contacts.
     */
    private void refreshRemarkNickname() {
        if (mUser != null) {
            ImageView arrow = findViewById(R.id.iv_remark_arrow);
            if (!StringUtils2.isEmptyString(mUser.getRemarkNickName())) {
                mRemarkNicknameText.setText(mUser.getRemarkNickName());
                mRemarkNicknameText.setTextColor(ContextCompat.getColor(this, R.color.black_33));
                arrow.setVisibility(View.GONE);
            } else {
                mRemarkNicknameText.setText(LocalizedStringUtil.getString(this, R.string.unset_nickname_remark));
                mRemarkNicknameText.setTextColor(ContextCompat.getColor(this, R.color.gray_99));
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from init, updateSecurityButtons and the VoiceCallSupportChangedEvent handler, so the
     * global voip setting is re-applied each time.
     */
    private void updateVoipVisibility() {
        mVoipButton.setVisibility(AppConfigManager.getInstance().isGlobalSupportVoip() ? View.VISIBLE : View.GONE);
    }

    /**
     * Both identification views hide when there is no role or the role has identification turned
     * off. Otherwise the icon and the head-shot name are shown, using "" when the name is empty.
     */
    private void refreshRoleIdentification() {
        if (mRole == null) {
            mIdentificationIcon.setVisibility(View.GONE);
            mIdentificationText.setVisibility(View.GONE);
        } else {
            if (!RoleManager.getInstance().isOpenIdentification(mRole)) {
                mIdentificationIcon.setVisibility(View.GONE);
                mIdentificationText.setVisibility(View.GONE);
            } else {
                mIdentificationText.setVisibility(View.VISIBLE);
                mIdentificationIcon.setVisibility(View.VISIBLE);
                GlideImageManager.getInstance().displayUserIdentification(mRole, mIdentificationIcon);
                mIdentificationText.setText(TextUtils.isEmpty(mRole.getHead_shot_name()) ? "" : mRole.getHead_shot_name());
            }
        }
    }

    /**
     * Tapping the layout outside the buttons, or the cancel button, dismisses the dialog. Each
     * action dismisses it before acting.
     */
    private void popupWindow() {
        View layout = getLayoutInflater().inflate(R.layout.popup_user_info, null);
        // 打电话
        Button call = (Button) layout.findViewById(R.id.btn_call);
        // 发短信
        Button sendSMS = (Button) layout.findViewById(R.id.btn_send_sms);
        // 复制
        Button copy = (Button) layout.findViewById(R.id.btn_copy);

        call.setOnClickListener(v -> callPhone(v));
        copy.setOnClickListener(v -> copyPhone(v));
        layout.setOnClickListener(view -> getIBaseActivity().dismissFullWindowDialog());
        sendSMS.setOnClickListener(v -> sendSms(v));

        Button buttonCancel = (Button) layout.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(view -> getIBaseActivity().dismissFullWindowDialog());
        getIBaseActivity().showFullWindowDialog(layout);

    }

    /**
     * Only contacts get a chat screen; any other jid is only logged.
     */
    protected void openChat(String jid) {
        if (UserManager.getInstance().contactersContainsKey(jid)) {
            AkeyChatUtils.startChatActivity(this, jid, null, "single",null);// 跳转到聊天窗口
        } else Log.w(TAG, "create chat with unknow name " + jid);
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    /**
     * Read by the presenter. It can return null until init has loaded the user.
     */
    @Override
    public User getmUser() {
        return mUser;
    }

    /**
     * Requires mUser to be set. Both gender drawables get bounds from their minimum size so they
     * can be shown directly in the sex icon.
     */
    protected void refreshUserInfo() {
        Drawable maleDrawable = getResources().getDrawable(R.drawable.ic_male_white);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        Drawable femaleDrawable = getResources().getDrawable(R.drawable.ic_female_white);
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());


        // A null or "default_sex" gender keeps the icon's space with INVISIBLE, while an
        // unrecognised value removes it with GONE. The mod icon image is only updated in the
        // gendered branch, and only when a resource id is non-zero.
        if (mUser.getGender() == null || "default_sex".equals(mUser.getGender())) {
            mSexIcon.setVisibility(View.INVISIBLE);
        } else {
            Log.i(TAG, "user gender is :" + mUser.getGender());
            int resId = getIBaseActivity().getUserAKeyImage(mUser);
            if (resId != 0) {
                Drawable iconAKey = context.getResources().getDrawable(resId);
                mModIcon.setImageDrawable(iconAKey);
            }
            if (mUser.getGender().equals(Akeychat.Sex.Female.toString()))
                mSexIcon.setImageDrawable(femaleDrawable);
            else if (mUser.getGender().equals(Akeychat.Sex.Male.toString())) {
                mSexIcon.setImageDrawable(maleDrawable);
            } else
                mSexIcon.setVisibility(View.GONE);
        }

        if (mUser != null) {
            if (!StringUtils2.isEmptyString(mUser.getNickName())) {
                mNicknameText.setText(mUser.getNickName());
                mNicknameText.setSelected(true);
            } else
                mNicknameText.setText("");

            if (StringUtils2.isEmptyString(mUser.getRemark())) {
                mSignatureText.setText("");
            } else {
                mSignatureText.setText(mUser.getRemark());
            }

            // Box accounts such as "u#b1" show the server id and the box part "b1". Tapping either
            // row copies its text.
            if (mUser.getName().contains("#") &&
                    mUser.getName().split("#").length > 1) {
                mServerIdText.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(mUser));
                mServerLayout.setVisibility(View.VISIBLE);
                bindCopyOnClick(mServerLayout, mServerIdText);
                mBoxLayout.setVisibility(View.VISIBLE);
                mBoxIdText.setText(mUser.getName().split("#")[1]);
                bindCopyOnClick(mBoxLayout, mBoxIdText);
            } else {
                mServerLayout.setVisibility(View.GONE);
                mBoxLayout.setVisibility(View.GONE);
            }

            if (StringUtils2.isEmptyString(mUser.getRegion())) {
                mRegionText.setText(LocalizedStringUtil.getString(this, R.string.item_info_not_set));
            } else {
                mRegionText.setText(mUser.getRegion());
            }
            if (StringUtils2.isEmptyString(OrgDepartmentManger.getDetailOrgNameWithGroupDuty(mUser))) {
                mOrgText.setText(LocalizedStringUtil.getString(this, R.string.item_info_not_set));
            } else {
                mOrgText.setText(OrgDepartmentManger.getDetailOrgNameWithGroupDuty(mUser));
                mOrgText.setSelected(true);
            }//部门显示
            if (StringUtils2.isEmptyString(mUser.getEmailAddress())) {
                mEmailText.setText(LocalizedStringUtil.getString(this, R.string.item_info_not_set));
            } else {
                mEmailText.setText(mUser.getEmailAddress());
            }
            if (StringUtils2.isEmptyString(mUser.getAkeyId())) {
                mAsimIdText.setText(LocalizedStringUtil.getString(this, R.string.item_info_not_set));
            } else {
                mAsimIdText.setText(mUser.getAkeyId());
            }

            // A new adapter is created on each refresh and filled from getNewGroup. The list is
            // hidden when that collection is empty.
            mGroupAdapter = new OrgDepAdapter(this, false);
            mOrgDepartmentList.setAdapter(mGroupAdapter);
            mGroupAdapter.addData(mUser.getNewGroup());
            if (mUser.getNewGroup().isEmpty()) {
                mOrgDepartmentList.setVisibility(View.GONE);
            } else {
                mOrgDepartmentList.setVisibility(View.VISIBLE);
            }
        }

        refreshPhone();//手机号码显示
        refreshRemarkNickname();
        loadAvatar(mUser);//头像显示
        refreshLabels();//标签用户显示
        // Mode 0 shows friend actions, the remark row and the id row. The assistant branch then
        // removes phone, id, remark, top info and actions, shows the auth icon, and relabels the
        // voip button.
        if (accountMode == 0) {//当前用户是好友关系
            mFriendOperLayout.setVisibility(View.VISIBLE);//好友操作
            mUnstableButton.setVisibility(View.GONE);
            mAddUserButton.setVisibility(View.GONE);

            mRemarkLayout.setVisibility(View.VISIBLE);//备注
            setActionsVisibility(View.VISIBLE);
            mAsimIdText.setVisibility(View.VISIBLE);//用户ID

            if (!AkeyChatUtils.isAKeyAssistant(mJid) && !UserManager.getInstance().isUserMebyJID(mJid)) {//不是客服
                mPhoneLayout.setVisibility(View.VISIBLE);//电话号码
                mRemarkLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.rl_bottom).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            } else {//当前是客服
                mPhoneLayout.setVisibility(View.GONE);
                mUnstableButton.setVisibility(View.GONE);
                mVoipButton.setText(LocalizedStringUtil.getString(context, R.string.wheel_im));
                mAsimIdLayout.setVisibility(View.GONE);
                mRemarkLayout.setVisibility(View.GONE);
                setActionsVisibility(View.GONE);
                (findViewById(R.id.ll_info_top)).setVisibility(View.GONE);
                mAuthIcon.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tv_hint_address)).setText(LocalizedStringUtil.getString(context, R.string.address));
            }
        } else {
            //陌生人视图
            if (accountMode == 1) {
                mLabelLayout.setVisibility(View.GONE);
            }
            // Modes 1 and 2 drop friend actions, the secure-call button, the options and the
            // remark row. Self gets no add button. A stranger gets the add button relabelled as
            // chat, with the phone row hidden and the id row hidden when there is no id.
            mFriendOperLayout.setVisibility(View.GONE);
            mUnstableButton.setVisibility(View.GONE);
            if (mUser != null && AppConfigManager.getInstance().getUsername().equals(mUser.getName())) {
                mAddUserButton.setVisibility(View.GONE);
            } else {
                if (mUser.getAkeyId() == null)
                    mAsimIdLayout.setVisibility(View.GONE);

                mPhoneLayout.setVisibility(View.GONE);

                if (mUser == null || mUser.getGender() == null || "default_sex".equals(mUser.getGender())) {
                    mSexIcon.setVisibility(View.INVISIBLE);
                } else {
                    // In this branch, any gender other than Female shows the male icon.
                    if (mUser.getGender().equals(Akeychat.Sex.Female.toString()))
                        mSexIcon.setImageDrawable(femaleDrawable);
                    else mSexIcon.setImageDrawable(maleDrawable);
                }
                mAddUserButton.setVisibility(View.VISIBLE);
                mAddUserButton.setText(LocalizedStringUtil.getString(context, R.string.chat_btn));
            }
            setActionsVisibility(View.GONE);
            mRemarkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK results are handled; any other request code falls through the switch
        // without effect.
        if (resultCode == RESULT_OK) {
            String reason;
            switch (requestCode) {
                case 50:
                case 51:
                    // Codes 50 and 51 carry a verification reason; an empty reason is turned into
                    // null before sending. After the request, NewFriendsChangedEvent is posted and
                    // the screen closes.
                    reason = data.getStringExtra("ver_tips_key");
                    if (requestCode == 51) {
                        Log.i(TAG, "presence tips :" + reason);
                    }
                    if (reason != null && reason.length() == 0) {
                        reason = null;
                    }
                    addSubscriber(reason, requestCode == 50);
                    EventBus.getDefault().post(new NewFriendsChangedEvent());
                    finish();
                    break;
                case 8:
                    // A null or empty result becomes "". The server update runs only when this
                    // differs from the stored remark, so "" against a null stored remark still
                    // triggers it.
                    String newNickname = data.getStringExtra("nicknameremark");
                    if (StringUtils2.empty(newNickname)) newNickname = "";
                    if (!newNickname.equals(mUser.getRemarkNickName())) {
                        final String remark = newNickname;
                        // On success the remark is stored locally, a refresh broadcast goes out
                        // and UserFlagState is posted. This screen handles that event by
                        // refreshing itself.
                        new ak.im.task.AddNickNameTask(context, mUser.getJID(), remark) {
                            @Override
                            protected void onPostExecute(Boolean s) {
                                if (s) {// 修改成功
                                    mUser.setRemarkNickName(remark);
                                    UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(mUser);
                                    AppContextHolder.sendRefreshUserInfo(mUser, "REQCODE_MOD_NICKNAMEREMARK");
                                    EventBusUtils.sendEvent(new UserFlagState(true, mUser));
                                }
                            }
                        }.execute();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flags must be set before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        // A restored instance closes at once. mAbnormalStart tells onDestroy that nothing was
        // registered or bound.
        if (savedInstanceState != null) {
            Log.d(TAG,"savedInstanceState!=null");
            mAbnormalStart = true;
            finish();
        }else {
            mRoleChatHelper = new UserInfoPresenterImpl(this);
            mAbnormalStart = false;
            setContentView(R.layout.activity_user_info);
            EventBusUtils.register(this);
            // Posted after registering, so every other UserInfoActivity finishes on this event
            // while this one, matching itself, stays open.
            EventBusUtils.sendEvent(new ActivityHolder(this));
            init();
            // Registered after init so the views that updateBindingAndSecurity touches already
            // exist.
            getIBaseActivity().registerSecurityChangedListener(this::updateBindingAndSecurity);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup mirrors setup: EventBus registration exists only for a normal start, and the
        // observer, service and finish receiver exist only once init reached its end.
        if (!mAbnormalStart)
            EventBus.getDefault().unregister(this);
        if (!mAbnormalStart && bindingStarted) {
            mSecurityObserver.dispose();
            unbindService(mServiceConnection);
            unregisterReceiver(mFinishReceiver);
        }

        super.onDestroy();
    }

    /**
     * Runs on an EventBus background thread. The view updates are sent to the UI thread through
     * runOnUiThread, while mRole is fetched on this thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(StringBox event) {
        // The presenter's result may be null, which refreshRoleIdentification shows by hiding both
        // identification views.
        mRole = mRoleChatHelper.getStrangerResult(event.text, mUser, mGroupName);
        runOnUiThread(() -> {
            refreshAccountStatus();
            refreshRoleIdentification();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlagState event) {
        // Only events for the same user name refresh the view; the event's user does not replace
        // mUser.
        if (mUser != null && event.user.getName().equals(mUser.getName())) {
            refreshUserInfo();
            refreshAccountStatus();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent before init makes init read the new extras instead of the original
        // ones.
        setIntent(intent);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(mUserUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.rosterPresenceChangedAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);

        AkeyChatUtils.registerNewReceiver(this, mUserUpdateReceiver, filter);
        // Re-applies the binding icon and call buttons on return, since security mode or contact
        // status may have changed in the meantime.
        updateBindingAndSecurity();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneVisibilityEvent event) {

        refreshPhone();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleChangedEvent event) {
        // Re-reads the role from the user's role id and redraws the identification views.
        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser.getUser_role_id());
        refreshRoleIdentification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityHolder event) {
        // Only the most recently created UserInfoActivity stays open.
        if (event.getActivity() != this) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserRef event) {
        User user = event.user;
        // A UserRef for the user shown here closes the screen.
        if (user != null && mUser != null && user.getName().equals(mUser.getName())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TipsDialogParams event) {
        // Closes any alert and progress dialog, then shows the event's tip, or the
        // forbidden-add-friend text when the tip is empty.
        getIBaseActivity().dismissAlertDialog();
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(TextUtils.isEmpty(event.getTips()) ?
                LocalizedStringUtil.getString(context, R.string.forbidden_add_friend)
                : event.getTips());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceCallSupportChangedEvent event) {
        updateVoipVisibility();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
