/*
 * Builds the user's own side-menu screen: onCreateView inflates the layout, caches its views in
 * fields, wires click handlers that open other activities, and then fills the screen from the
 * signed-in user through refreshMyInfoView. The user field is the shared state. refreshMyInfoView
 * loads it, and the id text, invite-code entry, role-based broadcast entry and QR actions all read
 * it. onResume refreshes feedback visibility and user info again, and onRoleChangedEvent
 * re-applies the role-dependent entries. The version hint follows the update LiveData, and active
 * is true from view creation until onDestroy.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.NewManageOnlineDeviceActivity;
import event.MissingUserMeEvent;
import ak.im.flavor.FlavorConfigKt;
import ak.im.module.EnterpriseInfo;
import ak.im.module.OnlineSession;
import ak.im.module.Role;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.settings.SettingsActivity;
import im.ui.view.OnlineDeviceAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ValueConverter;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.asim.protobuf.Akeychat;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CheckResult")
public class MineFragment extends BaseFragment {

	private View headView = null;
	private LinearLayout deviceLayout = null;
	TextView versionText;
	private ImageView avatarImage = null;
	private ImageView sexIcon = null;
	private TextView nickNameText = null;
	private TextView asimIdText = null;
	private TextView shareAkchatText = null;
	private TextView buyBoxtalkText;
	private View checkPositionView;
	private View operatorLine;
	private View caView;
	private View vipSatelliteView;
	private LinearLayout shareAkchatLayout;
	private LinearLayout enterpriseLayout = null;
	private ListView onlineDeviceList = null;
	/**
	 * Backing list handed to deviceAdapter in onCreateView; onlineDeviceList itself is hidden
	 * there.
	 */
	private List<OnlineSession> onlineSessions = new ArrayList<>();
	private OnlineDeviceAdapter deviceAdapter;
	/**
	 * Stays null until refreshMyInfoView finds the user in memory or local storage; several click
	 * handlers read it directly.
	 */
	private User user = null;
	/**
	 * Set in onCreate by casting the host activity to ActivityCallback.
	 */
	private IBaseActivity activityHost;
	private TextView manageOnlineDeviceText = null;
	private TextView reqBoxText, reqPaopaoText;
	private View broadcastMessageView;
	private View feedbackPaopaoText;
	private View backgroundView;
	private ImageView dlpIcon;
	private View feedbackLayout;
	private View startManagerView;
	private void openProfile(View v) {
		startActivity(new Intent(context,ProfileActivity.class));
	}

	private void openDeviceManager(View v) {
		startActivity(new Intent(context, NewManageOnlineDeviceActivity.class));
	}

	private void openBroadcastMessage(View v) {
		Intent intent = new Intent(getContext(), BroadcastMessageActivity.class);
		startActivity(intent);
	}
	private void openCertManage(View v) {
		Intent intent=new Intent(getContext(), CertManageActivity.class);
		startActivity(intent);
	}
	private void openInviteCode(View v) {
		Intent intent=new Intent();
		intent.setClass(context,InviteCodeActivity.class);
		startActivity(intent);
	}
	/**
	 * For the boxtalk flavor the QR payload comes from the configured discovery id and info is not
	 * read; otherwise it is the enterprise's discoverServerIP.
	 */
	private void showServerQrCode(EnterpriseInfo info,View view){
		String serverid;
		if(FlavorConfigKt.isFlavor("boxtalk")){
			serverid= AppConfigManager.getInstance().getDiscoveryId();
		}else{
			serverid=info.discoverServerIP;
		}
		AkeyChatUtils.startQRCodeActivity(getActivity(), "server", serverid, null);
	}
	/**
	 * Does nothing while user is null. A null or empty id shows the localized "not set" text; any
	 * other id is shown as is.
	 */
	private void updateAsimIdText() {
		if (user != null){
			String asimId = user.getAkeyId();
			if (TextUtils.isEmpty(asimId)) {
				asimIdText.setText(LocalizedStringUtil.getString(context, StringIds.asimid_not_set));
			} else if (asimId.length() > 0) {
				asimIdText.setText(asimId);
			}
		}
	}
	private void hideCa() {
		caView.setVisibility(View.GONE);
	}

	private TextView enterpriseNameText = null;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View rootView = inflater.inflate(LayoutRes2.new_slide_menu, container, false);
	 	View llStartSettings = rootView.findViewById(ViewIds.ll_start_settings);
		operatorLine=rootView.findViewById(ViewIds.line_operator);
		llStartSettings.setOnClickListener(this::openSettings);
		versionText=rootView.findViewById(ViewIds.tv_mine_asim_version);
		// versionText is assigned on the line before because updateVersionHint writes to it.
		// Observing with this fragment as owner ties updates to its lifecycle.
		UpdateManager.Companion.getInstance().getUpdateBeanLiveData().observe(this, this::updateVersionHint);
		dlpIcon=rootView.findViewById(ViewIds.iv_user_dlp);
		enterpriseLayout = rootView.findViewById(ViewIds.my_enterprise_layout);
		enterpriseNameText = rootView.findViewById(ViewIds.my_enterprise_name_txt);
		TextView buyEnterpriseText=rootView.findViewById(ViewIds.tv_buy_enterprise);
		TextView tvFeedback=rootView.findViewById(ViewIds.tv_feedback);
		// refreshMyInfoView, called later in this method, sets this layout GONE again.
		enterpriseLayout.setVisibility(View.VISIBLE);
		ImageView ivModify=rootView.findViewById(ViewIds.iv_modify);
		ivModify.setOnClickListener(this::openProfileEdit);
		headView = rootView.findViewById(ViewIds.ll_head);
		headView.setOnClickListener(this::openProfile);
		deviceLayout = rootView.findViewById(ViewIds.user_device_layout);
		deviceLayout.setOnClickListener(this::openDeviceManager);
		avatarImage = rootView.findViewById(ViewIds.user_avatar_img);
		sexIcon = rootView.findViewById(ViewIds.sex_icon);
		ImageView qrCodeView = rootView.findViewById(ViewIds.qr_code);
		nickNameText = rootView.findViewById(ViewIds.tv_my_nick);
		shareAkchatText = rootView.findViewById(ViewIds.tv_share_akchat);
		shareAkchatText.setText(LocalizedStringUtil.getString(context,StringIds.share_invite_code));
		asimIdText = rootView.findViewById(ViewIds.tv_asimid);
		LinearLayout asimIdLayout = rootView.findViewById(ViewIds.user_asimid_layout);
		shareAkchatLayout = rootView.findViewById(ViewIds.ll_share_akchat);
		vipSatelliteView=rootView.findViewById(ViewIds.tvVipSatellite);
		checkPositionView=rootView.findViewById(ViewIds.tvCheckMyPosition);
		backgroundView=rootView.findViewById(ViewIds.rl_bg);
		caView=rootView.findViewById(ViewIds.tv_ca);
		buyBoxtalkText=rootView.findViewById(ViewIds.buy_boxtalk);
		// The box master, matched by user name against the configured master name, gets the
		// invite-code screen. Anyone else gets a VIEW intent to base +
		// "/app/mallBoxPurchase?boxid=<enterpriseId>&from=1". Any exception, such as a null user,
		// a null server or no activity for the URL, is caught and logged.
		buyBoxtalkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{


					if(user.getName().equals(AppConfigManager.getInstance().getBoxMasterName())){//当前登陆用户为盒管
						Intent intent = new Intent(getActivity(),BoxInviteCodeActivity.class);
						startActivity(intent);
						return;}
					String url= AppConfigManager.getInstance().getM5MBase()+"/app/mallBoxPurchase"+
							"?boxid="
							+AppConfigManager.getInstance().getServer().getEnterpriseId()
							+"&from=1";
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}catch (Exception e)
				{
					e.printStackTrace();
					Log.i("MineFragment", "buyBox error is " + e.getMessage());
				}
			}
		});
		broadcastMessageView = rootView.findViewById(ViewIds.tv_broadcast_message);
		broadcastMessageView.setOnClickListener(this::openBroadcastMessage);
		// Hides the certificate entry before its click listener is attached, so it starts hidden.
		hideCa();
		caView.setOnClickListener(this::openCertManage);
		onlineDeviceList = rootView.findViewById(ViewIds.lv_online_device);
		onlineDeviceList.setVisibility(View.GONE);
		// updateDeviceEntry only ever shows this layout for non-boxtalk flavors, so this hiding
		// persists.
		if(FlavorConfigKt.isFlavor("boxtalk")){//boxTalk 隐藏设备管理
			deviceLayout.setVisibility(View.GONE);

		}
		deviceAdapter = new OnlineDeviceAdapter(context, onlineSessions);
		// Long-press is turned off. The click listener acts only when the id is still empty.
		asimIdText.setLongClickable(false);
		asimIdText.setOnClickListener(akIdClickListener);
		qrCodeView.setOnClickListener(this::showUserQrCode);
		startManagerView=rootView.findViewById(ViewIds.start_manager_boxtalk);
		startManagerView.setOnClickListener(this::openBoxTalkManage);
		reqBoxText=rootView.findViewById(ViewIds.req_box);
		reqPaopaoText=rootView.findViewById(ViewIds.req_paopao_txt);
		feedbackLayout=rootView.findViewById(ViewIds.contact_feedback_layout);
		feedbackPaopaoText=rootView.findViewById(ViewIds.feedback_paopao_txt);
		feedbackLayout.setOnClickListener(MineFragment::openFeedback);
		// Order matters: refreshMyInfoView sets user, and refreshShareInvitationCode does nothing
		// while user is null.
		showReqFromOtherBox();
		refreshMyInfoView();
		active = true;
		refreshShareInvitationCode();
		if(!isShareEnabled()){
			shareAkchatLayout.setVisibility(View.GONE);
		}
		View shareAsimLayout = rootView.findViewById(ViewIds.ll_share_asim);
		shareAsimLayout.setVisibility(View.GONE);
		shareAsimLayout.setOnClickListener(MineFragment::onShareAsimClick);
		TextView serverIdView=rootView.findViewById(ViewIds.server_id_view);
		// Without a configured server the line is hidden; otherwise it reads the localized label,
		// a space, then the enterprise id.
		if(AppConfigManager.getInstance().getServer()==null)serverIdView.setVisibility(View.GONE);
		else
			serverIdView.setText(LocalizedStringUtil.getString(context, StringIds.login_server_id)+" "+AppConfigManager.getInstance().getServer().getEnterpriseId());
		return rootView;
	}
	private static void onShareAsimClick(View view) {
	}

	private void openProfileEdit(View v) {
		Intent intent = new Intent();
		intent.setClass(context, ProfileActivity.class);
		startActivity(intent);
	}

	private void openSettings(View v) {
		Intent intent = new Intent();
		intent.setClass(context, SettingsActivity.class);
		startActivity(intent);
	}

	//隐藏新版本提示
	public void hideVersion(){
		// Returns early if called before onCreateView has assigned versionText.
		if (null==versionText) return;
		versionText.setVisibility(View.GONE);
	}
	/**
	 * Hides the hint when there is no bean, when getUpgrade() is 0, or when the config says the
	 * popup should be hidden. Otherwise it shows the formatted target version with a red dot on
	 * the left, 8 dp converted to pixels as padding.
	 */
	private void updateVersionHint(UpdateBean bean){
		if (bean == null || bean.getUpgrade() == 0
				|| AppConfigManager.getInstance().needHideUpdatePop(bean)) {
			versionText.setVisibility(View.GONE);
		} else {
			versionText.setVisibility(View.VISIBLE);
			versionText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_new_version),
					UpdateManager.Companion.getInstance().getBigVersion(bean.getTargetVersion())));
			Drawable redDot= getResources().getDrawable(DrawableRes2.shape_update_dot);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum
			// size is used.
			redDot.setBounds(0, 0, redDot.getMinimumWidth(), redDot.getMinimumHeight());  //必须设置图片大小，否则不显示
			versionText.setCompoundDrawablePadding(ValueConverter.dip2px((float) 8));
			versionText.setCompoundDrawables(redDot, null, null, null);
		}
	}
	/**
	 * Read through isExist; true after onCreateView completes its setup and false after onDestroy.
	 */
	private boolean active = false;

	public boolean isExist() {
		return active;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement ActivityCallback, or this cast throws
		// ClassCastException.
		this.activityHost = ((ActivityCallback) getActivity()).getIBaseActivity();
	}
	private void showUserQrCode(View v) {
		// Opens the QR screen only when user and its id are both present, passing the name and id.
		if (user != null && user.getAkeyId() != null)
			AkeyChatUtils.startQRCodeActivity(getActivity(), "userinfo", user.getName(),
					user.getAkeyId());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
	}
	private void openBoxTalkManage(View v){
		Intent intent=new Intent(getActivity(),BoxTalkManageActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Static, so it uses the application's top activity instead of this fragment. The result of
	 * loadFeedBackUser is dereferenced without a null check.
	 */
	private static void openFeedback(View v){

		User user=UserManager.getInstance().loadFeedBackUser();
		AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), user.getName(),"",null);
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshFeedbackUi();
		// the own info may have changed while another screen was up (profile, account id)
		refreshMyInfoView();
	}
	/**
	 * Expects user to have been set by an earlier refreshMyInfoView; it reloads the role by the
	 * user's role id.
	 */
	@SuppressWarnings("unused")
	public void onRoleChangedEvent() {
		Role role= RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
		updateGroupSendView(role);
		updateDeviceEntry();
		refreshShareInvitationCode();
	}
	/**
	 * The operator line follows the feedback entry's visibility. The badge is hidden whenever the
	 * entry is shown.
	 */
	public void refreshFeedbackUi(){
		Log.debug("MineFragment","supportFeedback "+AppConfigManager.getInstance().supportNormalFeedback());
		if(AppConfigManager.getInstance().supportNormalFeedback()){
			feedbackLayout.setVisibility(View.VISIBLE);
			operatorLine.setVisibility(View.VISIBLE);
			feedbackPaopaoText.setVisibility(View.GONE);
		}
	    else {feedbackLayout.setVisibility(View.GONE);
			operatorLine.setVisibility(View.GONE);
		}

	}
	/**
	 * Resets the satellite and position entries to GONE, then resolves the user from memory. If
	 * that fails it falls back to local storage by the configured username. If both are null, it
	 * posts MissingUserMeEvent and returns, leaving every other view unchanged.
	 */
	public void refreshMyInfoView() {
		vipSatelliteView.setVisibility(View.GONE);
		checkPositionView.setVisibility(View.GONE);
		user = UserManager.getInstance().getUserMe();
		if (null == user) {
			Log.w("MineFragment", "getUserMe is null so need not update my info.");

			user = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
			if (null == user) {
				Log.w("MineFragment", " dbUser is null so need not update my info.");
				MissingUserMeEvent missingUserMeEvent =new MissingUserMeEvent();
				EventBusUtils.sendEvent(missingUserMeEvent);
				return;
			}
		}
		Log.i("MineFragment", "check my binding id:" + user.getBindingID());
		updateAsimIdText();
		// A null nickname hides the text; any non-null value, including empty, is shown.
		if (user.getNickName() == null) {
			nickNameText.setVisibility(View.GONE);
		} else {
			String myNickName = user.getNickName();
			if (nickNameText != null) {
				nickNameText.setText(myNickName);
			} else {
				Log.w("MineFragment", "my nick name txt is null ,so pls check your code");
			}
		}
		// Female gives the female icon and background and Male the male ones. Any other non-null
		// value uses the male background and hides the icon. A null gender changes nothing.
		if (user.getGender() != null) {
			int drawable = DrawableRes2.ic_male_white;
			if (user.getGender().equals(Akeychat.Sex.Female.toString())) {
				drawable = DrawableRes2.ic_female_white;
				setBackgroundRes(DrawableRes2.bg_menu_female);
			} else if (user.getGender().equals(Akeychat.Sex.Male.toString())) {
				setBackgroundRes(DrawableRes2.bg_menu_male);
			} else {
				setBackgroundRes(DrawableRes2.bg_menu_male);
				sexIcon.setVisibility(View.GONE);
			}
			sexIcon.setImageResource(drawable);
		}
		EnterpriseInfo ei = OrganizationManager.getInstance().getCurrentEnterpriseInfo();
		// Name and QR click are only applied for a non-empty enterprise name; otherwise the
		// previous text stays.
		if (ei != null && !StringUtils2.isEmptyString(ei.enterpriseName)) {
			enterpriseNameText.setText(ei.enterpriseName);
			enterpriseNameText.setOnClickListener(v -> showServerQrCode(ei,v));
		}
		Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
		refreshShareInvitationCode();

		updateGroupSendView(role);
		enterpriseLayout.setVisibility(View.GONE);
		GlideImageManager.getInstance().displayUserAvatar(user, avatarImage);
		updateDlpIcon(isDlpSupported());
		Log.d("MineDebug", user.getName() + "master is " + AppConfigManager.getInstance().getBoxMasterName());
		// The manage entry is shown only when the user's name equals the configured box master
		// name.
		if(!user.getName().equals(AppConfigManager.getInstance().getBoxMasterName())){//除了盒管以外的人都不能看到管理
			startManagerView.setVisibility(View.GONE);
		}
		else startManagerView.setVisibility(View.VISIBLE);
		updateDeviceEntry();

	}
	/**
	 * Reads the static request counters on AppConfigManager. A count of 3, for example, shows
	 * badge text "3". The server id is shown only if a last request is stored.
	 */
	public  void showReqFromOtherBox(){
		if (AppConfigManager.lastConnectReqCount > 0) {
			reqBoxText.setVisibility(View.VISIBLE);
			reqPaopaoText.setVisibility(View.VISIBLE);
			if (AppConfigManager.lastConnectRequest != null)
				reqBoxText.setText(AppConfigManager.lastConnectRequest.getNotice().getServerId());
			Log.i("MineFragment", "last_connect_req_count " + AppConfigManager.lastConnectReqCount);
			reqPaopaoText.setText("" + AppConfigManager.lastConnectReqCount);
		} else {
			reqBoxText.setVisibility(View.GONE);
			reqPaopaoText.setVisibility(View.GONE);
		}
	}
	private boolean isShareEnabled() {
		return true;
	}

	// enables the invite code entry according to the role's share permission
	private void refreshShareInvitationCode() {
		if (isShareEnabled() && user != null) {
			Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
			if (role != null) {
				if (role.isShare_invitation_code()) {
					shareAkchatText.setEnabled(true);
					shareAkchatText.setTextColor(getResources().getColor(ColorRes2.slide_menu_light_txt_color));
				} else {
					shareAkchatText.setEnabled(false);
					shareAkchatText.setTextColor(getResources().getColor(ColorRes2.grey));
				}
			} else {
				shareAkchatText.setTextColor(getResources().getColor(ColorRes2.slide_menu_light_txt_color));
				shareAkchatText.setEnabled(true);
			}
			shareAkchatText.setOnClickListener(this::openInviteCode);
		}
	}

	/**
	 * A null role leaves the broadcast entry's visibility as it was.
	 */
	private void updateGroupSendView(Role role) {
		if(role!=null){
			if(role.isAllow_group_send()){
				broadcastMessageView.setVisibility(View.VISIBLE);
			}else {
				broadcastMessageView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * On a non-master device the entry is hidden and any open device activity is finished. On a
	 * master device it is shown only for non-boxtalk flavors; boxtalk keeps the GONE set in
	 * onCreateView.
	 */
	private void updateDeviceEntry()
	{
		if (!AppConfigManager.getInstance().isMasterDevice()){
			deviceLayout.setVisibility(View.GONE);
			AKApplication.finishDeviceActivity();
		}else if (!FlavorConfigKt.isFlavor("boxtalk")) {
			deviceLayout.setVisibility(View.VISIBLE);
		}
	}
	private void setBackgroundRes(@DrawableRes int drawableId) {
		backgroundView.setBackgroundResource(drawableId);
	}
	/**
	 * Receives the result of isDlpSupported; it only acts once the icon view exists.
	 */
	private void updateDlpIcon(boolean isCrowd) {
		if (dlpIcon != null)
			DLPManger.setUserDLPIcon(dlpIcon, isCrowd);
	}
	private boolean isDlpSupported() {
		return AppConfigManager.getInstance().isSupportDLP();
	}

	/**
	 * The method reference binds this instance when the field is initialized.
	 */
	View.OnClickListener akIdClickListener= this::onAkIdClick;

	/**
	 * Re-reads the user from UserManager instead of the field. The edit screen opens, with request
	 * code 52 and the user's JID, only when the id is null or empty.
	 */
	private void onAkIdClick(View v) {
		String ak_id = null;
		User userMe=UserManager.getInstance().getUserMe();
		if (userMe != null)
			ak_id = userMe.getAkeyId();
		else Log.e("MineFragment","click my AK id but me is null");
		if(userMe != null && (ak_id==null|| ak_id.length() <= 0)){
			Intent intent = new Intent(context, ModifyAsimIdActivity.class);
			intent.putExtra("user_jid",userMe.getJID());
			startActivityForResult(intent, 52);
		}
	}
}
