/*
 * Shows one bot's profile and sends its button actions to a BotPresenter, with this activity
 * serving as the presenter's BotView. onCreate binds the views. init then wires the listeners,
 * builds the presenter from the bot name in the launching intent and asks it to load the bot, and
 * the bot arrives back through inflateBotView. The follow button's tag carries the shown AKBot
 * from inflateBotView to the click handler. A broadcast receiver and the event bus are registered
 * in init and released in onDestroy; they keep the title colors in step with the security state
 * and close the screen once bots are no longer supported.
 */
package ak.im.ui.activity;

import ak.im.module.AKBot;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKSwitchBtn;

import android.app.Activity;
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

import ak.im.event.EmptyFlowMarker;
import ak.im.event.NamePair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ak.im.presenter.BotPresenter;
import ak.im.presenter2.BotPresenterImpl;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.adapter.BotView;

public class BotInfoActivity extends SwipeBackActivity implements BotView {
    ImageView avatarView;
    TextView nameView;
    TextView idView;
    TextView introduceView;
    TextView orgView;
    Button followButton;
    ImageView moreButton;
    AKSwitchBtn stickSwitch;
    View stickLayout;
    TextView backView;
    private TextView iconView;
    /**
     * Created in init and used by every click handler and event callback, so none of them may run
     * before init.
     */
    private BotPresenter botPresenter;
    private String TAG="BotInfoActivity";


    // Re-applies the title colors when the security state changes
    private BroadcastReceiver titleThemeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleTheme();
        }
    };


    private void init(){
        // The organisation row starts hidden, and inflateBotView also hides the organisation text.
        findViewById(ViewIds.ll_bot_org).setVisibility(View.GONE);
        stickSwitch.setOnCheckedChangeListener(this::onStickBotChanged);
        avatarView.setOnClickListener(this::onAvatarClick);
        followButton.setOnClickListener(this::onFollowButtonClick);
        moreButton.setOnClickListener(this::onMoreClick);
        findViewById(ViewIds.iv_bot_qr_code).setOnClickListener(this::onQrCodeClick);
        backView.setOnClickListener(this::onBackClick);
        // The bot name is read from an intent extra under this key, and the presenter is built
        // around that name.
        String botName=getIntent().getStringExtra("40AD75F28615AD86");
        botPresenter=new BotPresenterImpl(this,botName,getIBaseActivity());
        // The presenter gets this activity as its view, so the loaded bot is expected back through
        // the BotView methods below, such as inflateBotView.
        botPresenter.inflateBotInfo();
        moreButton.setImageResource(DrawableRes2.ic_other_op);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // The receiver is unregistered in onDestroy, so it lives for the whole activity.
        AkeyChatUtils.registerNewReceiver(this,titleThemeReceiver,intentFilter);
        // The receiver only reacts to later status broadcasts, so the current state is applied
        // once here.
        applyTitleTheme();

        // Paired with the unregister in onDestroy; both event handlers at the bottom depend on it.
        EventBusUtils.register(this);
    }

    private void onStickBotChanged(CompoundButton buttonView, boolean isChecked){
        botPresenter.stickBotSwitch(stickSwitch.isChecked());
    }

    private void onAvatarClick(View v){
        botPresenter.checkBotAvatar();
    }

    /**
     * Builds the more-actions popup. Clear and unfollow are shown only for a followed bot, and
     * recommend is disabled for a non-public bot.
     */
    private void popupWindow() {
        View contentView = getLayoutInflater().inflate(LayoutRes2.popup_channel_info, null);
        Button recommendButton = (Button) contentView.findViewById(ViewIds.btn_recommend);
        Button clearButton = (Button) contentView.findViewById(ViewIds.btn_clear);
        Button unfollowButton = (Button) contentView.findViewById(ViewIds.btn_unfollow);
        Button cancelButton = (Button) contentView.findViewById(ViewIds.btn_cancel);
        unfollowButton.setOnClickListener(this::onUnfollowClick);
        clearButton.setOnClickListener(this::onClearHistoryClick);
        contentView.setOnClickListener(this::onPopupBackgroundClick);
        recommendButton.setOnClickListener(this::onRecommendClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        if (!BotManager.getSingleton().isFollowBot(botPresenter.getBotName())) {
            contentView.findViewById(ViewIds.btn_clear).setVisibility(View.GONE);
            contentView.findViewById(ViewIds.btn_unfollow).setVisibility(View.GONE);
        } else {
            contentView.findViewById(ViewIds.btn_unfollow).setVisibility(View.VISIBLE);
            contentView.findViewById(ViewIds.btn_clear).setVisibility(View.VISIBLE);
        }
        AKBot bot = botPresenter.getBot();
        if(bot != null && !bot.isPublic){
            contentView.findViewById(ViewIds.btn_recommend).setEnabled(false);
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(false);
        }else{
            contentView.findViewById(ViewIds.btn_recommend).setEnabled(true);
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(true);
        }
        // This check sets the unfollow button's enabled state again after the isPublic check, so
        // after both it depends on isDefault alone. For example, a followed private non-default
        // bot ends with unfollow enabled, and onUnfollowClick then shows the prohibit_unfollow
        // toast instead of unfollowing.
        if(bot!=null && bot.isDefault){
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(false);
        }else{
            contentView.findViewById(ViewIds.btn_unfollow).setEnabled(true);
        }

        getIBaseActivity().showFullWindowDialog(contentView);
    }

    /**
     * The tag is set only by inflateBotView, so a click before the bot is shown finds null and
     * does nothing. If the bot is not followed the click follows it; if it is followed the click
     * opens its chat and closes this screen.
     */
    private void onFollowButtonClick(View v ){
        AKBot bot = (AKBot) v.getTag();
        if (bot == null) {
            return;
        }
        if (!BotManager.getSingleton().isFollowBot(bot.name)) {
            botPresenter.followBot();
        } else {
            AkeyChatUtils.startBotChatActivity(BotInfoActivity.this, bot.name,null,null);
            finish();
        }
    }
    private void onMoreClick(View v){
        popupWindow();
    }
    private void onQrCodeClick(View v){
        AKBot bot = botPresenter.getBot();
        // A QR code is offered only for a bot that is loaded and public.
        if(bot==null || !bot.isPublic){
            return;
        }
        AkeyChatUtils.startQRCodeActivity(this, "botinfo", botPresenter.getBotName(),null);
    }

    private void onBackClick(View v){
        finish();
    }
    private void onCancelClick(View v){
        getIBaseActivity().dismissFullWindowDialog();
    }
    private void onUnfollowClick(View v){
        // The popup is closed first, so it also goes away when the unfollow is refused.
        getIBaseActivity().dismissFullWindowDialog();
        AKBot akBot = botPresenter.getBot();
        // A null bot is not blocked here and goes straight to the presenter.
        if(akBot != null && (!akBot.isPublic || akBot.isDefault)){
            getIBaseActivity().showToast(StringIds.prohibit_unfollow);
            return;
        }
        botPresenter.unfollowBot();

    }
    private void onClearHistoryClick(View v){
        getIBaseActivity().dismissFullWindowDialog();
        botPresenter.clearHistory();

    }
    private void onPopupBackgroundClick(View view){
        getIBaseActivity().dismissFullWindowDialog();
    }

    private void onRecommendClick(View view){
        getIBaseActivity().dismissFullWindowDialog();
        AKBot akBot = botPresenter.getBot();
        // Only a loaded non-public bot is refused; a null bot passes through to recommendToFriend.
        if(akBot != null && !akBot.isPublic){
            getIBaseActivity().showToast(StringIds.prohibit_forward);
            return;
        }
        botPresenter.recommendToFriend();

    }

    /**
     * Chooses the secure or non-secure title palette from AKeyManager.isSecurity. It runs once in
     * init and again on each status broadcast.
     */
    private void applyTitleTheme() {
        if (AKeyManager.isSecurity()) {
            findViewById(ViewIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            findViewById(ViewIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Users picked to receive the bot card
        if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            AkeyChatUtils.handleSelectUsers(getIBaseActivity(), data,botPresenter.getCardMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android needs window features requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_bot_info);
        backView=findViewById(ViewIds.tv_title_back);
        orgView=findViewById(ViewIds.tv_bot_org_content);
        introduceView=findViewById(ViewIds.tv_bot_introduce_content);
        idView=findViewById(ViewIds.tv_bot_id);
        iconView=findViewById(ViewIds.bot_icon);
        nameView=findViewById(ViewIds.tv_bot_name);
        moreButton=findViewById(ViewIds.iv_other_op);
        stickLayout=findViewById(ViewIds.rl_stick);
        stickSwitch=findViewById(ViewIds.tb_stick_bot);
        avatarView=findViewById(ViewIds.circleImageView);
        followButton=findViewById(ViewIds.btn_x);
        // Must come after every view field is bound, because init and the code it reaches use
        // these fields.
        init();

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in init.
        unregisterReceiver(titleThemeReceiver);
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public void inflateBotView(AKBot botInfo) {

        // On a null bot the views keep their layout defaults.
        if(botInfo==null){
            Log.w(TAG,"bot info is null");
            return;
        }
        // A custom bot falls back to a different placeholder image than other bots while its
        // avatar loads.
        GlideImageManager.getInstance().displayBot(botInfo.avatarKey,avatarView,
                botInfo.isCustom?DrawableRes2.ai_bot_head:DrawableRes2.ic_default_bot);
        nameView.setText(botInfo.nick);
        String botID = botInfo.botID;
        // A null id is turned into an empty string so that the isEmpty check below hides the id
        // row. For example, botID "x" shows the localized bot_id label followed by ":x".
        if(botID == null){
            botID = "";
        }
        if(!TextUtils.isEmpty(botInfo.nick)){
            // The title text is replaced by the nickname only when the nickname is non-empty.
            backView.setText(botInfo.nick);
        }
        if(TextUtils.isEmpty(botID)){
            idView.setVisibility(View.GONE);
        }else {
            idView.setText(LocalizedStringUtil.getString(context, StringIds.bot_id) + ":" + botID);
        }
        orgView.setVisibility(View.GONE);
        introduceView.setText(botInfo.description);
        moreButton.setVisibility(View.VISIBLE);
        // A followed bot shows the enter text and the stick row. The switch is on when stickTime
        // is above 0, so a stickTime of 0 shows it off.
        if(BotManager.getSingleton().isFollowBot(botInfo.name)){
            followButton.setText(LocalizedStringUtil.getString(getContext(), StringIds.enter_bot));
            stickLayout.setVisibility(View.VISIBLE);
            stickSwitch.setCheckedImmediatelyNoEvent(botInfo.stickTime > 0L);

        }else {
            followButton.setText(LocalizedStringUtil.getString(getContext(),StringIds.follow_bot));
            stickLayout.setVisibility(View.GONE);
        }
        // Read back by onFollowButtonClick.
        followButton.setTag(botInfo);
    }

    @Override
    public void showToast(String content) {
        getIBaseActivity().showToast(content);
    }

    @Override
    public void showToast(int resID) {
        getIBaseActivity().showToast(resID);
    }

    @Override
    public void showPGDialog(String dialogContent, String tips, boolean backgroundAdjustable) {
        getIBaseActivity().showPGDialog(dialogContent, tips, backgroundAdjustable);
    }

    @Override
    public void showPGDialog(String dialogContent, String tips) {
        getIBaseActivity().showPGDialog(dialogContent, tips);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void checkBotAvatar(String avatarURL) {
        AkeyChatUtils.startImageActivityOpenHttp(this,avatarURL);
    }

    @Override
	public void enterBotChat(String botName) {
		AkeyChatUtils.startBotChatActivity(this, botName,null,null);
	}

    @Override
    public void refreshReceivePushSwitch(boolean receivePush) {
    }

    @Override
    public void refreshStickBotSwitch(boolean stickBot) {

    }

    /**
     * Hides the organisation layout, the QR code and the more button.
     */
    @Override
    public void aiBotUi() {
        findViewById(ViewIds.ll_org_layout).setVisibility(View.GONE);
        findViewById(ViewIds.iv_bot_qr_code).setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker emptyFlowMarker){
        // The event carries nothing that is read; it only triggers a recheck of whether bots are
        // still supported.
        if(!AppConfigManager.isSupportBot()){
            Log.w(TAG,"not support bot any more so finish activity");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamePair namePair){
        botPresenter.handleAKBotEvent(namePair);
    }
}
