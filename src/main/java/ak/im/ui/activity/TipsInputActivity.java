/*
 * Collects a short remark for an add-friend or join-group request and hands it back to the calling
 * activity as a result. The caller supplies the "aim_user" and "ver_type" extras. On confirm,
 * submitTips checks the friend limit, then the remark length, then the block list, and only if all
 * pass returns "ver_tips_key" and "aim_user" with RESULT_OK. The title view and the back key both
 * return RESULT_CANCELED. While resumed, a receiver for the key status broadcast switches the
 * header between secure and non-secure colors; it is registered in onResume and unregistered in
 * onPause.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ak.im.event.FriendLimitTidyUpEvent;
import ak.im.event.ToastEvent;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * 向对方发送添加好友/加入群聊申请时可填写一些相关内容
 */
public class TipsInputActivity extends SlideBaseActivity {
    /**
     * Serves both as the cancel control and as part of the header that updateTitleColor restyles,
     * so it must be set before onResume runs.
     */
    private TextView titleView = null;
    private Button confirmButton = null;
    private EditText remarkEditText = null;
    /**
     * The target jid from the intent; it is passed back unchanged in the OK result so the caller
     * knows who the remark is for.
     */
    private String aimUser = null;
    private String verType;
    /**
     * True for friend requests; init clears it for "join_group_ver", so group requests skip the
     * contact limit dialog.
     */
    boolean checkFriendLimit = true;

    /**
     * Counts the remark's characters: 21 characters shows a toast and returns false, while 20
     * characters or an empty remark pass.
     */
    private boolean isRemarkValid(){
        if(remarkEditText.getText().toString().length() > 20){
            getIBaseActivity().showToast(LocalizedStringUtil.getString(this, StringIds.request_remark_message_invalid));
            return false;
        }
        return true;
    }

    /**
     * Confirming the limit dialog leaves this screen for the main activity and posts FriendLimitTidyUpEvent.
     * No result is set here.
     */
    private void onFriendLimitConfirm(View v) {
        getIBaseActivity().dismissAlertDialog();
        AkeyChatUtils.switchToMainActivity(TipsInputActivity.this);
        EventBusUtils.sendEvent(new FriendLimitTidyUpEvent());
    }

    private void onFriendLimitCancel(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Every failed check returns before setResult, so the screen stays open and the caller
     * receives nothing yet.
     */
    private void submitTips(View v) {
        // When the current contact count is outside the configured maximum, the user gets a dialog
        // showing the limit instead of submitting; confirm goes to tidy-up and cancel only closes
        // the dialog.
        if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())
                && checkFriendLimit) {
            getIBaseActivity().showAlertDialog(
                    LocalizedStringUtil.getString(this, StringIds.friend_num_hint, AppConfigManager.getInstance().getLimitNumForFriend()),
                    LocalizedStringUtil.getString(TipsInputActivity.this, StringIds.do_delete),
                    LocalizedStringUtil.getString(TipsInputActivity.this, StringIds.cancel),
                    this::onFriendLimitConfirm,
                    this::onFriendLimitCancel);
            return;
        }

        if(!isRemarkValid())
            return;

        // The block list is checked against the name that StringUtils2.getUserNameByJid takes from
        // aimUser, not against the full jid.
        if (UserManager.getInstance().getBlockData().getData()
                .contains(StringUtils2.getUserNameByJid(aimUser))) {
            Log.i("TipsInputActivity", "add failed,is block:" + aimUser);
            // The toast goes out as an event on the event bus, and the activity stays open.
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(this, StringIds.lng_account_block_alert_1)));
            return;
        }
        getIBaseActivity().closeInput();
        Intent resultTips = new Intent();
        // The caller reads the remark and the target back under these two keys.
        resultTips.putExtra("ver_tips_key", remarkEditText.getText().toString());
        resultTips.putExtra("aim_user", aimUser);
        setResult(RESULT_OK, resultTips);
        this.finish();
    }

    /**
     * Reacts only to the key status action; any other action is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            String action = receiverIntent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleColor();
            }
        }
    };


    private void updateTitleColor(){
        View view = findViewById(ViewIds.main_head);
        // Comparing against the literal means a null mode falls into the non-secure branch.
        if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            view.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.sec_title_selector);

        }else {
            view.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.unsec_title_selector);


        }

    }



    /**
     * Looks up views, so it has to run after setContentView in onCreate.
     */
    protected void init() {
        aimUser = getIntent().getStringExtra("aim_user");
        verType = getIntent().getStringExtra("ver_type");
        Log.i("TipsInputActivity", " key,jid:" + aimUser+",type:"+verType);
        titleView = (TextView) findViewById(ViewIds.tv_title_back);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back key: an empty intent returned with RESULT_CANCELED.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                TipsInputActivity.this.finish();
            }
        });
        confirmButton = (Button) findViewById(ViewIds.add_user_cfm_btn);
        remarkEditText = (EditText) findViewById(ViewIds.add_user_tips_txt);

        // A group join request gets its own title text and skips the friend limit check.
        if ("join_group_ver".equals(verType)) {
            titleView.setText(LocalizedStringUtil.getString(this, StringIds.request_join));
            checkFriendLimit = false;
        }

        confirmButton.setOnClickListener(this::submitTips);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.ver_tips_input_layout);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in the foreground.
        unregisterReceiver(receiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        //注册一个auKey插拔状态更新广播
        IntentFilter auKeyFilter = new IntentFilter();
        auKeyFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Broadcasts sent while paused are missed, so the header color is refreshed right after
        // registering.
        AkeyChatUtils.registerNewReceiver(this, receiver,auKeyFilter);
        updateTitleColor();


    }
}
