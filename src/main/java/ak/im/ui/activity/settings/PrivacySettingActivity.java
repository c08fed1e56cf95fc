/*
 * Privacy settings screen that binds a set of toggle switches, an app-lock mode menu and a
 * block-list fragment to values held in AppConfigManager, UserManager and AppLockHolder. onCreate
 * registers for EventBus and then runs init and initAppLockViews, which load current values into
 * the switches before any change listener is attached. Each toggle then takes one of three paths:
 * a SetPropertiesThread whose callback restores the switch when the push does not succeed, an
 * UpdateUserTask that flips the user field and switch back on failure, or a
 * SetSearchPhoneOrAsimIdTask. Main-thread EventBus subscribers re-sync switches when state changes
 * elsewhere, and a broadcast receiver registered in onResume and removed in onPause recolors the
 * title bar.
 */
package ak.im.ui.activity.settings;

import ak.im.event.AsimIdChangedEvent;
import ak.im.event.BlockSyncDoneEvent;
import event.OptionStateEvent;
import ak.im.event.OptionalText;
import event.RoleChangedEvent;
import event.LockModeChangeFailedEvent;
import event.SearchPhoneSwitchChangedEvent;
import event.ShowPhoneSwitchChangedEvent;
import ak.im.event.ToastEvent;
import ak.im.module.AppAction;
import ak.im.module.BlockData;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.SetSearchPhoneOrAsimIdTask;
import ak.im.ui.activity.SwipeBackActivity;
import im.ui.view.MenuDialog;
import im.ui.view.LockModeAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragment.BlockMemberListFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 隐私设置界面
 *
 */
public class PrivacySettingActivity extends SwipeBackActivity {

    /**
     * Single-method callback that SetPropertiesThread runs on the UI thread after a property push
     * does not return "success"; the receipt handlers use it to put their switch back.
     */
    public interface ActionCallback {
        void doSomething();
    }
    private AKeyDialog dialog = null;
    /**
     * Non-null only while the block list is shown: set when the block button is tapped and cleared
     * in closeFragment, so the BlockSyncDoneEvent handler can tell whether there is a list to
     * refresh.
     */
    BlockMemberListFragment blockListFragment = null;

    private View fragmentContainer;
    private TextView titleBackView;

    private AKSwitchBtn readReceiptSwitch;
    private AKSwitchBtn destroyReceiptSwitch;
    private AKSwitchBtn showReceiptsSwitch;
    private AKSwitchBtn showPhoneSwitch;

    private AKSwitchBtn searchAsimIdSwitch;
    private AKSwitchBtn searchPhoneSwitch;
    private AKSwitchBtn screenShotSwitch;

    TextView appLockModeText;
    private TextView akeyIdStatusText;
    private TextView searchAsimIdText;

    private TextView showPhoneText;
    private TextView receiptsText;
    private TextView searchPhoneText;

    private SharedPreferences prefs;
    /**
     * Re-read from UserManager each time updateReadReceiptSwitch or onShowPhoneToggled runs,
     * rather than kept from init.
     */
    private User userMe;

    private LinearLayout showPhoneLayout;

    private void closeActivity(View v) {
        finish();
    }

    /**
     * Runs on the UI thread after the read-receipt push fails. It sets the switch through
     * setCheckedImmediatelyNoEvent to the inverse of what AppConfigManager now reports. It then
     * writes that switch state back through AppLockHolder under the same key the toggle used.
     */
    private void restoreReadReceiptState() {
        readReceiptSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
        AppLockHolder.Companion.getInstance().setPrivacySwitch(readReceiptSwitch.isChecked(), "sendRecvReadReceipts");
    }

    private void onReadReceiptToggled(CompoundButton btn, boolean checked) {
        // The new state is applied locally first. The background thread then sends the
        // sendRecvReadReceipts property and only calls back when the result is not "success".
        AppLockHolder.Companion.getInstance().setPrivacySwitch(checked, "sendRecvReadReceipts");
        ActionCallback callback = () -> {
                restoreReadReceiptState();
        };
        new SetPropertiesThread(callback, "sendRecvReadReceipts").start();
    }

    /**
     * Same restore pattern as read receipts, for the destroy-receipt switch and the
     * sendDestroyReceipts key.
     */
    private void restoreDestroyReceiptState() {
        destroyReceiptSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyDestroySwitch());
        AppLockHolder.Companion.getInstance().setPrivacySwitch(destroyReceiptSwitch.isChecked(), "sendDestroyReceipts");
    }

    /**
     * Local update under sendDestroyReceipts comes first, then the server push;
     * restoreDestroyReceiptState runs only when the push does not report success.
     */
    private void onDestroyReceiptToggled(CompoundButton btn, boolean checked) {
        AppLockHolder.Companion.getInstance().setPrivacySwitch(checked, "sendDestroyReceipts");
        ActionCallback callback = () -> {
            restoreDestroyReceiptState();
        };
        new SetPropertiesThread(callback, "sendDestroyReceipts").start();
    }

    /**
     * Same restore pattern, for the receipts label switch under the showReceiptsLabel key.
     */
    private void restoreShowReceiptsState() {
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyShowSwitch());
        AppLockHolder.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
    }

    /**
     * Follows the same order as the other receipt toggles: local AppLockHolder update, then a
     * background push that restores the switch only on failure.
     */
    private void onShowReceiptsToggled(CompoundButton btn, boolean checked) {
        AppLockHolder.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
        ActionCallback callback = () -> {
            restoreShowReceiptsState();
        };
        new SetPropertiesThread(callback, "showReceiptsLabel").start();
    }

    private void onAppLockClicked(View v) {
        showLockMenu();
    }

    /**
     * Makes the container visible and replaces whatever it held with a new
     * BlockMemberListFragment. Each tap creates a fresh fragment and overwrites the stored
     * reference.
     */
    private void onBlockListClicked(View v) {
        fragmentContainer.setVisibility(View.VISIBLE);
        blockListFragment = new BlockMemberListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragment_container, blockListFragment)
                .commit();
    }

    /**
     * Maps the tapped item to a lock mode. TYPE_ONE gives 0 and TYPE_TWO gives 1, while TYPE_FOUR
     * (the cancel entry) only closes the menu. Anything else, including the TYPE_THREE close
     * entry, keeps the default 3, which getLockModeText shows as the closed label. The dialog
     * parameter is the menu being shown, not the field of the same name.
     */
    private void onLockMenuItemClicked(List list, MenuDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        int type = ((LockModeAdapter.LockModeItem) list.get(position)).mode;
        int newMode = 3;
        if (type == LockModeAdapter.LockModeItem.TYPE_ONE) { //调整为abk
            newMode = 0;
        } else if (type == LockModeAdapter.LockModeItem.TYPE_TWO) { //调整为图形锁屏
            newMode = 1;
        } else if (type == LockModeAdapter.LockModeItem.TYPE_FOUR) {
            dialog.dismiss();
            return;
        }
        applyLockMode(newMode);
        dialog.dismiss();
    }

    /**
     * Asks AKeyManager to switch to the new mode. Only when pattern lock (mode 1) cannot be
     * started does it open the pattern setup screen.
     */
    private void applyLockMode(int newMode) {
        boolean isStart = AKeyManager.getInstance().startModifiedLock(newMode, this);
        Log.i("PrivacySettingActivity","isStart " +isStart);
        if(newMode == 1 && !isStart) { //如果启动图形锁屏不成功，进入图形锁屏设置界面
            AKeyManager.startSetPatternActivity(this);
        }
    }

    /**
     * Picks the title bar and back button colors from AKeyManager.isSecurity(): the sec_ resources
     * when true, the unsec_ ones otherwise. Runs on every resume and on every key status
     * broadcast.
     */
    private void updateTitleBarColor() {
        View titleBar = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            titleBar.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Fills the status text and the search-by-id text with the same open or closed label. When
     * isAkeyIdSwitch() is null, the boolean getSearchAsimId() decides. Otherwise the string must
     * equal "true" exactly, so "false", "TRUE" or any other value shows the closed label.
     */
    private void updateAkeyIdStatus() {
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        String str = null;
        if(appConfigManager.isAkeyIdSwitch()==null){
            akeyIdStatusText.setText(appConfigManager.getSearchAsimId() ? LocalizedStringUtil.getString(context, StringIds.server_open) : LocalizedStringUtil.getString(context, StringIds.server_close));
            str = appConfigManager.getSearchAsimId() ? LocalizedStringUtil.getString(context, StringIds.server_open) : LocalizedStringUtil.getString(context, StringIds.server_close);
        }else{
            str = appConfigManager.isAkeyIdSwitch().equals("true") ? LocalizedStringUtil.getString(context, StringIds.server_open) : LocalizedStringUtil.getString(context, StringIds.server_close);
        }
        if(appConfigManager.isAkeyIdSwitch()!=null){
            akeyIdStatusText.setText( appConfigManager.isAkeyIdSwitch().equals("true")?LocalizedStringUtil.getString(context, StringIds.server_open): LocalizedStringUtil.getString(context, StringIds.server_close) );
        }
        searchAsimIdText.setText(str);
    }

    /**
     * The user's role decides whether the read-receipt switch is editable. If the role allows
     * closing receipts, the switch shows the stored value and is enabled; otherwise it is forced
     * on and disabled. If no role is found, the switch keeps its current state and enabled flag.
     * The label color then follows that flag: dark gray when editable, grey when not.
     */
    private void updateReadReceiptSwitch() {
        userMe = UserManager.getInstance().getUserMe();
        Role role=RoleManager.getInstance().getRoleById(userMe.getUser_role_id());
        if(role!=null){
            Log.d("PrivacySettingActivity", "switch is "+ role.isAllow_close_receipt());
            if(role.isAllow_close_receipt()) {
                readReceiptSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
                readReceiptSwitch.setEnabled(true);
            }else{
                readReceiptSwitch.setCheckedImmediatelyNoEvent(true);
                readReceiptSwitch.setEnabled(false);
            }
        }else{
            Log.d("PrivacySettingActivity", "role is null ,id is "+userMe.getUser_role_id());
        }

        if(readReceiptSwitch.isEnabled()){
             receiptsText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        }else{
            receiptsText.setTextColor(getResources().getColor(ColorRes2.grey));
        }
    }

    /**
     * Builds the menu with three entries in this order: pattern, close, cancel. The same list
     * feeds the adapter and the click listener, so a tapped position is looked up in exactly what
     * is displayed.
     */
    private void showLockMenu() {
        final MenuDialog dialog = new MenuDialog(this);
        final List<LockModeAdapter.LockModeItem> list = new ArrayList<>();
        String pattern = LocalizedStringUtil.getString(context, StringIds.app_lock_pattern);
        String close = LocalizedStringUtil.getString(context, StringIds.app_lock_close);
        String cancel = LocalizedStringUtil.getString(context, StringIds.cancel);
        list.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_TWO, pattern));
        list.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_THREE, close));
        list.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_FOUR, cancel));
        dialog.setAdapter(new LockModeAdapter(list, this));
        dialog.setOnItemClickListener((parent, view, position, id) ->
                onLockMenuItemClicked(list, dialog, parent, view, position, id));
        dialog.show();
    }

    /**
     * The phone search switch is editable only when both the system flag and the user-level
     * permission are true; it then shows the user's stored value. Otherwise it is disabled and
     * mirrors the system flag. For example, searchUser true with allowSearch false gives a
     * checked, disabled switch, and searchUser false gives an unchecked one.
     */
    private void updatePhoneSearchSwitch() {
        boolean searchUser = AppConfigManager.getInstance().isSearchUserByPhoneSystem();
        boolean allowSearch = AppConfigManager.getInstance().isAllowSearchUserByPhoneDefined();
        Log.d("PrivacySettingActivity", "searchUser:" + searchUser + "   allowSearch:" + allowSearch);

        if(searchUser && allowSearch){
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchPhoneNum());
            searchPhoneSwitch.setEnabled(true);
        }else{
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(searchUser);
            searchPhoneSwitch.setEnabled(false);
        }

        if(searchPhoneSwitch.isEnabled()){
            searchPhoneText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        }else{
            searchPhoneText.setTextColor(getResources().getColor(ColorRes2.grey));
        }

    }

    /**
     * Each view is looked up before the update helper that reads it runs. The status texts come
     * before updateAkeyIdStatus, receiptsText before updateReadReceiptSwitch, and both phone texts
     * before updateShowPhoneSwitch and updatePhoneSearchSwitch. Every change listener is attached
     * only after its switch has its initial state, so loading values cannot reach a toggle
     * handler.
     */
    private void init() {
        TextView titleTextView = (TextView) findViewById(ViewIds.title_by_oem);
        titleTextView.setText(AppConfigManager.isAsim() ? StringIds.add_asim_me : StringIds.add_count_me);

        prefs = getSharedPreferences("asim_im_settings_pref", Context.MODE_PRIVATE);

        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);

        titleBackView.setOnClickListener(v -> closeActivity(v));

        searchAsimIdText = (TextView) findViewById(ViewIds.search_asim_btn_me_box);

        akeyIdStatusText = (TextView) findViewById(ViewIds.content);
        updateAkeyIdStatus();
        readReceiptSwitch = (AKSwitchBtn) findViewById(ViewIds.common_msg_recepits_toggle_btn);
        receiptsText = (TextView)findViewById(ViewIds.txtMsg);
        updateReadReceiptSwitch();
        readReceiptSwitch.setOnCheckedChangeListener((btn, checked) ->
                onReadReceiptToggled(btn, checked));

        destroyReceiptSwitch = (AKSwitchBtn) findViewById(ViewIds.read_burn_msg_recepits_toggle_btn);
        destroyReceiptSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyDestroySwitch());
        destroyReceiptSwitch.setOnCheckedChangeListener((btn, checked) ->
                onDestroyReceiptToggled(btn, checked));

        showReceiptsSwitch = (AKSwitchBtn) findViewById(ViewIds.show_recepits_toggle_btn);
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyShowSwitch());
        showReceiptsSwitch.setOnCheckedChangeListener((btn, checked) ->
                onShowReceiptsToggled(btn, checked));

        showPhoneLayout = (LinearLayout) findViewById(ViewIds.show_phone_switch_layout);
         showPhoneSwitch= (AKSwitchBtn) findViewById(ViewIds.show_phone_switch_btn);
         showPhoneText=(TextView)findViewById(ViewIds.show_phone_switch_txt);
         searchPhoneText=(TextView)findViewById(ViewIds.search_user_phone_txt);
        updateShowPhoneSwitch();
        showPhoneSwitch.setOnCheckedChangeListener((btn, checked) ->
                onShowPhoneToggled(btn, checked));

        searchAsimIdSwitch = (AKSwitchBtn) findViewById(ViewIds.search_asim_btn_me);
        searchAsimIdSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchAsimId());
        searchAsimIdSwitch.setOnCheckedChangeListener((btn, checked) ->
                onSearchAsimIdToggled(btn, checked));

        searchPhoneSwitch = (AKSwitchBtn) findViewById(ViewIds.search_phone_btn_me);
        updatePhoneSearchSwitch();

        searchPhoneSwitch.setOnCheckedChangeListener((btn, checked) ->
                onSearchPhoneToggled(btn, checked));

        screenShotSwitch = (AKSwitchBtn) findViewById(ViewIds.signalchat_screenshot_toggle_btn);
        // Unlike most switches here, the screenshot switch reads its initial value from the
        // current user rather than from AppConfigManager.
        screenShotSwitch.setCheckedImmediatelyNoEvent(UserManager.getInstance().getUserMe().isScreenShotPunish());
        screenShotSwitch.setOnCheckedChangeListener((btn, checked) ->
                onScreenShotToggled(btn, checked));

        View msgReceiptsView = findViewById(ViewIds.msgReceipts);
        msgReceiptsView.setVisibility(View.VISIBLE);
        View llScreenPunish = findViewById(ViewIds.llScreenPunish);
        // The screenshot row is shown only when isOldServer returns true for
        // AppConstants.zeroCounters; otherwise GONE removes it from the layout.
        if(AppConfigManager.getInstance().isOldServer(AppConstants.zeroCounters)){
            llScreenPunish.setVisibility(View.VISIBLE);
        }else{
            llScreenPunish.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the stored lock mode to its label: 0 gives the abk label, 1 the pattern label, and any
     * other value (such as the 3 set by the close entry) the closed label.
     */
    private String getLockModeText() {
        int lockMode = AppConfigManager.getInstance().getLockMode();
        if(lockMode == 0)
            return LocalizedStringUtil.getString(context, StringIds.app_lock_abk);
        else if(lockMode == 1)
            return LocalizedStringUtil.getString(context, StringIds.app_lock_pattern);
        else
            return LocalizedStringUtil.getString(context, StringIds.app_lock_close);
    }

    /**
     * appLockModeText is assigned only here and is not given text until onResume, which always
     * runs after onCreate has finished both init steps.
     */
    private void initAppLockViews() {
        View v = findViewById(ViewIds.app_lock_line);
        v.setOnClickListener(v1 -> onAppLockClicked(v1));
        appLockModeText = (TextView)findViewById(ViewIds.app_lock_mode_now_text);
        fragmentContainer = findViewById(ViewIds.fragment_container);
        View blockBtn = findViewById(ViewIds.btn_block);
        blockBtn.setVisibility(View.VISIBLE);
        blockBtn.setOnClickListener(v12 -> onBlockListClicked(v12));
    }

    /**
     * Same rule as the phone search switch. It is editable, showing the user's own
     * isShowPhoneNumber value, only when the system flag and the user permission are both true.
     * Otherwise it is disabled and mirrors the system flag.
     */
    private void updateShowPhoneSwitch() {
        boolean showNumber = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
        boolean allowShow = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
        Log.d("PrivacySettingActivity", "showNumber:" + showNumber + "   allowShow:" + allowShow);
        if(showNumber && allowShow){
            showPhoneSwitch.setCheckedImmediatelyNoEvent(UserManager.getInstance().getUserMe().isShowPhoneNumber());
            showPhoneSwitch.setEnabled(true);
        }else{
            showPhoneSwitch.setCheckedImmediatelyNoEvent(showNumber);
            showPhoneSwitch.setEnabled(false);
        }

        if(showPhoneSwitch.isEnabled()){
            showPhoneText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        }else{
            showPhoneText.setTextColor(getResources().getColor(ColorRes2.grey));
        }
    }
    /**
     * In off-server mode it shows the server-off dialog and returns before the user or server is
     * touched. Otherwise the user's show-phone field is stored as the string "true" or "false".
     * The update task (option 1) and the action log run only when the user permission is granted.
     */
    private void onShowPhoneToggled(CompoundButton btn, boolean checked) {
        if(AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        userMe = UserManager.getInstance().getUserMe();
        if(showPhoneSwitch.isChecked()){
            userMe.setShowPhoneNumber("true");
        }else{
            userMe.setShowPhoneNumber("false");
        }
        if(AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
            new UpdateUserTask(userMe,1).execute("update.info");
            AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_40,showPhoneSwitch.isChecked()+"",0);
        }
    }

    /**
     * Sends "on" or "off" for the user's JID with the boolean argument false; the phone search
     * handler passes true to the same task.
     */
    private void onSearchAsimIdToggled(CompoundButton btn, boolean checked) {
        String sw = searchAsimIdSwitch.isChecked() ? "on" :"off";
        SetSearchPhoneOrAsimIdTask task = new SetSearchPhoneOrAsimIdTask(
                UserManager.getInstance().getUserMe().getJID(), sw, false,context);
        task.setCurrBtn(searchAsimIdSwitch);
        task.execute();
    }

    /**
     * Uses the same task with the boolean argument true. Unlike the id handler, it also logs
     * APP_ACTION_41 with the checked value right after starting the task, before the task
     * finishes.
     */
    private void onSearchPhoneToggled(CompoundButton btn, boolean checked) {
        String sw = searchPhoneSwitch.isChecked() ? "on" : "off";
        SetSearchPhoneOrAsimIdTask task = new SetSearchPhoneOrAsimIdTask(
                UserManager.getInstance().getUserMe().getJID(), sw, true,context);
        task.setCurrBtn(searchPhoneSwitch);
        task.execute();
        AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_41,checked+"",0);
    }

    /**
     * Pushes one changed user field to the server off the UI thread. Option 1 sends the show-phone
     * change with code 16 and option 2 the screenshot change with code 19. Any other option leaves
     * the response null and counts as failure.
     */
    public class UpdateUserTask extends AsyncTask<String, Void, Boolean> {
        private User user;
        private int option;//1,2

        public UpdateUserTask(User u,int op){
            user = u;
            option=op;
        }

        @Override
        protected Boolean doInBackground(String... key) {
            Thread.currentThread().setName("update-user-me");
            Akeychat.UserPublicSetResponse response = null;
            if(1==option)
             response=UserManager.getInstance().updateUserPublicInfo(user, 16, null);
            else if(2==option){
                response=UserManager.getInstance().updateUserPublicInfo(user, 19, null);
           }
            // A null response means failure. The local user object keeps the toggled value until
            // onPostExecute flips it back.
            if(response == null) {
                Log.w("PrivacySettingActivity", "set failed return");
                return false;
            }
            //更新个人信息
            UserManager.getInstance().setUserMe(user);
            // Only reached on success, after the user has been stored as the current user in
            // UserManager.
            Log.i("PrivacySettingActivity", "user me :" + user.toString());

            try {
                // Posts OptionalText with the first argument, so execute needs at least one; both
                // callers pass "update.info". An exception from posting still returns true because
                // the user was already saved.
                EventBus.getDefault().post(new OptionalText(key[0]));
            } catch (Exception e) {
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure it shows a toast and inverts the changed field back, setting the matching
            // switch through setCheckedImmediatelyNoEvent. For example, turning show-phone on
            // stores "true"; if the call fails, this sets it to "false" and unchecks the switch.
            if(!result){
                getIBaseActivity().showToast(StringIds.add_new_user_failure);
                if(1==option){
                    boolean temp = user.isShowPhoneNumber();
                    user.setShowPhoneNumber(!temp+"");
                    showPhoneSwitch.setCheckedImmediatelyNoEvent(!temp);
                }else if(2==option){
                    boolean temp = user.isScreenShotPunish();
                    user.setScreenShotPunish(!temp);
                    screenShotSwitch.setCheckedImmediatelyNoEvent(!temp);
                }
            }else {
                // Success needs no UI change because the switch already shows the new value.
                Log.w("PrivacySettingActivity","other br,type:" + option);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Background thread that sends one named property through setMyPropertiesToServer. A result of
     * "success" ends the thread silently. Any other outcome shows an error toast when there is
     * text, then runs the callback on the UI thread.
     */
    public class SetPropertiesThread extends Thread {
        private ActionCallback callback;
        private String propertyName;
        public SetPropertiesThread(ActionCallback callback,String propertyName) {
            this.callback = callback;
            this.propertyName = propertyName;
        }

        @Override
        public void run() {
            super.run();
            String result = null;
            if(propertyName!=null){
                result =  UserManager.getInstance().setMyPropertiesToServer(propertyName);
                if("success".equals(result)) return ;
            }
            // A non-empty result other than "success" is treated as an error. If it parses as
            // JSON, its description field is toasted when present; otherwise the raw text is
            // toasted. A null or empty result gives no toast but still runs the callback, and so
            // does a null propertyName.
            if(!TextUtils.isEmpty(result)){
                JSONObject jo = null;
                try{
                    jo = JSON.parseObject(result);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(jo == null ){
                    EventBusUtils.sendEvent(new ToastEvent(result));
                }else{
                    String error = jo.getString("description");
                    if(!TextUtils.isEmpty(error)) EventBusUtils.sendEvent(new ToastEvent(error));
                }
            }
            // The callback changes switch views, so it is posted to the UI thread instead of being
            // run on this worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.doSomething();
                }
            });
        }
    }

    /**
     * Removes the given fragment and clears blockListFragment so block sync events stop refreshing
     * it. It also hides the container that onBlockListClicked made visible.
     */
    public void closeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        blockListFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.privacy_settings);

        // Subscriptions stay active until onDestroy, so the handlers below can also run while the
        // screen is paused.
        EventBusUtils.register(this);//注册EventBus

        // init runs before initAppLockViews; together they assign every view that the event
        // handlers and onResume touch.
        init();
        initAppLockViews();
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Pairs with the registration in onCreate, so a destroyed activity stops receiving events.
        EventBusUtils.unregister(this);//反注册EventBus
        super.onDestroy();
    }

    /**
     * Recolors the title bar when the key status update broadcast arrives. It is registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleBarColor();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LockModeChangeFailedEvent frush) {
        getIBaseActivity().showToast( LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
        appLockModeText.setText(getLockModeText());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is live only while the screen
        // is in the foreground.
        unregisterReceiver(unlockReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, unlockReceiver, filter);
        // Refreshing here on every resume is also what first fills the lock label, since init does
        // not set it.
        updateTitleBarColor();
        appLockModeText.setText(getLockModeText());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowPhoneSwitchChangedEvent event){
        updateShowPhoneSwitch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AsimIdChangedEvent event){
        updateAkeyIdStatus();
    }

    /**
     * Re-runs the role check, so the read-receipt switch may become locked on or editable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleChangedEvent frush){
        Log.d("PrivacySettingActivity", "role is changed,update the UI");
        updateReadReceiptSwitch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchPhoneSwitchChangedEvent event){
        //更新通过手机号码搜索asim id的开关
        updatePhoneSearchSwitch();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlockSyncDoneEvent event) {
        Log.i("PrivacySettingActivity", "BlockUsersChangedEvent");
        if(blockListFragment != null) {
            BlockData blockData = blockListFragment.getBlockData();
            if(blockData != null) {
                BlockData newData = UserManager.getInstance().getBlockData();
                Log.i("PrivacySettingActivity", "blockListFragment blockData version :" + blockData.getSmallVersion()+",data is "+newData.getSmallVersion());
                if(newData.getSmallVersion() > blockData.getSmallVersion()) {
                    blockListFragment.refreshData();
                }
            } else {
                Log.i("PrivacySettingActivity", "blockListFragment blockData is null");
            }
        } else {
            Log.i("PrivacySettingActivity", "blockListFragment is null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionStateEvent optionStateEvent) {
        switch (optionStateEvent.getmOption()) {
            case 1:
                //显示消息回执的按钮
                readReceiptSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 2:
                //读后删除消息回执的开关
                destroyReceiptSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 3:
                //显示手机号码给好友的开关

                showPhoneSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 4:
                //显示消息收发方式
                showReceiptsSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 5:
                //通过asim id搜索自己的开关
                searchAsimIdSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 6:
                //通过手机号码搜索自己的开关
                searchPhoneSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            case 7:
                //asim signalChat截屏的开关
                screenShotSwitch.setCheckedImmediatelyNoEvent(optionStateEvent.ismOptionState());
                break;
            default:
                break;
        }
    }

    /**
     * Sets the screenshot flag from the switch and sends it with option 2. The action log runs at
     * once with the new value, before the task reports success or failure.
     */
    private void onScreenShotToggled(CompoundButton btn, boolean checked) {
        User user = UserManager.getInstance().getUserMe();
        if(screenShotSwitch.isChecked()){
            user.setScreenShotPunish(true);
        }else{
            user.setScreenShotPunish(false);
        }

       new UpdateUserTask(user,2).execute("update.info");
        AkeyChatUtils.logNormalAppAction(false,"", AppAction.APP_ACTION_42,user.isScreenShotPunish()+"",0);

    }
}
