/*
 * Shows one channel's details and lets the user follow, open, pin, recommend, clear or unfollow
 * it; the channel is named by a string extra in the starting intent. init finds the views and
 * builds a ChannelPresenterImpl, which loads the channel and reports back through the ChannelView
 * methods here, chiefly inflateChannelView, to fill the screen. Most click handlers first read the
 * presenter's current channel to decide whether an action is allowed, then hand the work to the
 * presenter. A broadcast receiver recolors the title bar when the key status changes, and EventBus
 * events either go to the presenter or close the screen once channels are no longer supported.
 */
package ak.im.ui.activity;

import ak.im.adapter.ChannelView;
import ak.im.event.EmptyFlowMarker;
import ak.im.event.KeyValuePair;
import ak.im.module.AKChannel;
import ak.im.presenter.ChannelPresenter;
import ak.im.presenter2.ChannelPresenterImpl;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKSwitchBtn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelInfoActivity extends SwipeBackActivity implements ChannelView{

    ImageView avatarView;
    TextView nameText;
    TextView idText;
    TextView introText;
    TextView orgText;
    TextView checkHistoryText;
    Button actionButton;
    ImageView moreButton;
    AKSwitchBtn stickSwitch;
    View stickLayout;
    TextView backText;

    /**
     * Created in init; every click handler and event method calls it, so none of them may run
     * before init has finished.
     */
    private ChannelPresenter presenter;

    /**
     * Tag for this class's log lines.
     */
    private String logTag = "ChannelInfoActivity";

    private void onCancelClicked(View v){
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * The popup is closed before the check. Because && binds tighter than ||, unfollowing is
     * allowed when the channel is unknown, or when it is public and not default. A public default
     * channel, for example, gets the prohibit_unfollow toast instead.
     */
    private void onUnfollowClicked(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        AKChannel channel = presenter.getChannelInfo();
        if(channel==null||channel.isPublic&&!channel.isDefault) {
            presenter.unfollowChannel();
        }else {
            getIBaseActivity().showToast(StringIds.prohibit_unfollow);
        }
    }

    private void onClearHistoryClicked(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        presenter.clearHistory();
    }

    /**
     * Picks the security or non-security title palette from AKeyManager.isSecurity(). It runs once
     * from init and again from the receiver on each key status broadcast.
     */
    @SuppressWarnings("deprecation")
    private void refreshTitleColor(){
        if (AKeyManager.isSecurity()) {
            findViewById(ViewIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backText.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            findViewById(ViewIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backText.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }

    }

    /**
     * Every view is looked up before the presenter is built. inflateChannelInfo may call back into
     * inflateChannelView, which writes to these fields, and refreshTitleColor needs backText and
     * moreButton. The receiver and EventBus registrations made here are undone in onDestroy.
     */
    private void init(){
        backText = findViewById(ViewIds.tv_title_back);
        orgText = findViewById(ViewIds.tv_channel_org_content);
        introText = findViewById(ViewIds.tv_channel_introduce_content);
        idText = findViewById(ViewIds.tv_channel_id);
        nameText = findViewById(ViewIds.tv_channel_name);
        checkHistoryText = findViewById(ViewIds.tv_check_history);
        checkHistoryText.setOnClickListener(this::onCheckHistoryClicked);
        moreButton = findViewById(ViewIds.iv_other_op);
        stickLayout = findViewById(ViewIds.rl_stick);
        stickSwitch = findViewById(ViewIds.tb_stick_channel);
        stickSwitch.setOnCheckedChangeListener(this::onStickChanged);
        avatarView = findViewById(ViewIds.circleImageView);
        avatarView.setOnClickListener(this::onAvatarClicked);
        actionButton=findViewById(ViewIds.btn_x);
        actionButton.setOnClickListener(this::onFollowClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        findViewById(ViewIds.iv_channel_qr_code).setOnClickListener(this::onQrCodeClicked);
        backText.setOnClickListener(this::onBackClicked);
        findViewById(ViewIds.ll_channel_org).setOnClickListener(this::onOrgClicked);
        // The same extra is passed on unchanged by onOrgClicked, so both screens resolve the same
        // channel.
        String channelName = getIntent().getStringExtra("12CFF710F2357181");
        presenter = new ChannelPresenterImpl(this,channelName,getIBaseActivity());
        presenter.inflateChannelInfo();
        moreButton.setImageResource(DrawableRes2.ic_other_op);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,receiver,filter);
        refreshTitleColor();
        EventBusUtils.register(this);
    }
    private void onCheckHistoryClicked(View v){
        AkeyChatUtils.startArticleListActivity(this,presenter.getChannelName());
    }
    /**
     * Ignores the isChecked argument and reads the switch's current state before passing it to the
     * presenter.
     */
    private void onStickChanged(CompoundButton buttonView, boolean isChecked){
        presenter.stickChannelSwitch(stickSwitch.isChecked());
    }
    private void onAvatarClicked(View v){
        presenter.checkChannelAvatar();
    }
    /**
     * The tag is only set by inflateChannelView, so a null tag means no channel has been shown yet
     * and the tap is ignored. An unfollowed channel is followed through the presenter. A followed
     * one opens its chat, and this screen finishes.
     */
    private void onFollowClicked(View v){
        AKChannel channel = (AKChannel) v.getTag();
        if(channel==null)return;
        if(!ChannelManager.getSingleton().isFollowChannel(channel.name)){
            presenter.followChannel();
        }else {
            AkeyChatUtils.startChannelChatActivity(this,channel.name,null,null);
            finish();
        }
    }
    /**
     * The popup is rebuilt on every tap so it reflects the current follow state: clear and
     * unfollow are shown only for a followed channel. The default check runs last and alone
     * decides whether unfollow is enabled. A private, non-default channel therefore ends with
     * recommend disabled and unfollow enabled, and onUnfollowClicked then refuses that unfollow
     * with a toast.
     */
    private void popupWindow(){
        View contentView = getLayoutInflater().inflate(LayoutRes2.popup_channel_info,null);
        Button recommendButton = contentView.findViewById(ViewIds.btn_recommend);
        Button clearButton = contentView.findViewById(ViewIds.btn_clear);
        Button unfollowButton = contentView.findViewById(ViewIds.btn_unfollow);
        unfollowButton.setOnClickListener(this::onUnfollowClicked);
        clearButton.setOnClickListener(this::onClearHistoryClicked);
        // A tap on the popup's root, outside its buttons, just closes it.
        contentView.setOnClickListener(this::onPopupDismissClicked);
        recommendButton.setOnClickListener(this::onRecommendClicked);
        Button cancelButton = contentView.findViewById(ViewIds.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        if(!ChannelManager.getSingleton().isFollowChannel(presenter.getChannelName())) {
            contentView.findViewById(ViewIds.btn_clear).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.btn_unfollow).setVisibility(View.GONE);
        }else {
            contentView.findViewById(ViewIds.btn_unfollow).setVisibility(View.VISIBLE);
            contentView.findViewById(ViewIds.btn_clear).setVisibility(View.VISIBLE);
        }
        AKChannel channel = presenter.getChannelInfo();
        if(channel!=null&&!channel.isPublic){
            contentView.findViewById(ViewIds.btn_recommend).setEnabled(false);
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(false);
        }else {
            contentView.findViewById(ViewIds.btn_recommend).setEnabled(true);
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(true);
        }
        if(channel!=null&&channel.isDefault){
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(false);
        }else {
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(true);
        }
        getIBaseActivity().showFullWindowDialog(contentView);
    }
    private void onMoreClicked(View v){
        popupWindow();
    }
    /**
     * Opens the QR code screen only for a known public channel; otherwise the tap does nothing.
     */
    private void onQrCodeClicked(View v){
        AKChannel channel = presenter.getChannelInfo();
        if(channel!=null&&channel.isPublic)
            AkeyChatUtils.startQRCodeActivity(this,"channelinfo",presenter.getChannelName(),null);
    }
    private void onBackClicked(View v){
        finish();
    }
    private void onOrgClicked(View v){
        Intent intent = new Intent(this,ChannelOrgIntroActivity.class);
        intent.putExtra("12CFF710F2357181",getIntent().getStringExtra("12CFF710F2357181"));
        startActivity(intent);
    }
    private void onPopupDismissClicked(View v){
        getIBaseActivity().dismissFullWindowDialog();
    }
    /**
     * Closes the popup first. A private channel gets the prohibit_forward toast. A public channel,
     * or a channel that is not yet loaded, is recommended through the presenter.
     */
    private void onRecommendClicked(View v){
        getIBaseActivity().dismissFullWindowDialog();
        AKChannel channel = presenter.getChannelInfo();
        if(channel!=null&&!channel.isPublic)
            getIBaseActivity().showToast(StringIds.prohibit_forward);
        else
            presenter.recommendToFriend();
    }
    /**
     * Only a successful result with request code 20 is handled. The selected users are passed
     * along with the presenter's card message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 20) {
            AkeyChatUtils.handleSelectUsers(getIBaseActivity(), data, presenter.getCardMessage());
        }
    }

    /**
     * requestWindowFeature is called before the content view is set, as Android requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_channel_info);
        init();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        EventBusUtils.unregister(this);
        super.onDestroy();
    }
    @Override
    public void enterChannelChat(String channelName) {
        AkeyChatUtils.startChannelChatActivity(this, channelName, null, null);
    }

    /**
     * Hands out the base activity's context rather than this activity itself.
     */
    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }


    @Override
    public void showPGDialog(String title, String content) {
        getIBaseActivity().showPGDialog(title, content);
    }

    @Override
    public void showPGDialog(String title, String content, boolean finish) {
        getIBaseActivity().showPGDialog(title,content,finish);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showToast(String text) {
        getIBaseActivity().showToast(text);
    }

    @Override
    public void showToast(int resId) {
        getIBaseActivity().showToast(resId);
    }

    @Override
    public void checkChannelAvatar(String picUrl) {
        AkeyChatUtils.startImageActivityOpenHttp(this,picUrl);
    }

    /**
     * A null channel only logs a warning, so the previous content and button tag stay as they
     * were. A null channelID shows as an empty value after the label. The nick replaces the back
     * text only when it is non-empty. Follow state picks the button label and whether the pin row
     * is visible; for example, stickTime 0 leaves the switch off and any positive value turns it
     * on. The tag is set last, so onFollowClicked always sees the most recently shown channel.
     */
    @Override
    public void inflateChannelView(AKChannel akChannel) {
        if(akChannel==null) {
           Log.w(logTag, "channel info is null");
            return;
        }
        GlideImageManager.getInstance().displayChannel(akChannel.avatarKey,avatarView);
        nameText.setText(akChannel.nick);
        String channelID = akChannel.channelID;
        if(channelID==null)channelID="";
        if(!TextUtils.isEmpty(akChannel.nick))backText.setText(akChannel.nick);
        idText.setText(LocalizedStringUtil.getString(context, StringIds.channel_id)+": "+ channelID);
        orgText.setText(akChannel.org);
        introText.setText(akChannel.description);
        checkHistoryText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        if(ChannelManager.getSingleton().isFollowChannel(akChannel.name)) {
            actionButton.setText(LocalizedStringUtil.getString(getContext(), StringIds.enter_channel));
            stickLayout.setVisibility(View.VISIBLE);
            stickSwitch.setCheckedImmediatelyNoEvent(akChannel.stickTime > 0);
        } else {
            actionButton.setText(LocalizedStringUtil.getString(getContext(), StringIds.follow_channel));
            stickLayout.setVisibility(View.GONE);
        }
        actionButton.setTag(akChannel);
    }

    /**
     * Key-value events are delivered on the main thread and handled by the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeyValuePair kv){
        presenter.handleAKChannelEvent(kv);
    }
    /**
     * On each marker event the screen re-reads the config and closes itself if channel support has
     * been switched off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker kv){
        if(!AppConfigManager.isSupportChannel()) {
            Log.w(logTag, "not support channel any more so finish activity");
            finish();
        }
    }

    @Override
    public void refreshReceivePushSwitch(boolean checked) {

    }

    @Override
    public void refreshStickChannelSwitch(boolean checked) {

    }
    /**
     * Initialized when the object is constructed, so it already exists when init registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleColor();
        }
    };
}
