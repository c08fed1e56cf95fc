/*
 * Lets the user change either their own akey id (type 0) or a group's (type 1, with the group key
 * taken from the intent), checking the format locally before asking for confirmation. For the
 * user's own id, the confirmed value goes to SetAkeyIdTask, and success returns it as the activity
 * result. For a group, a ContentPair is sent through EventBusUtils. onEventAsync updates the group
 * on the server off the main thread and posts an AkeyIdModifyEvent, which onEventMainThread
 * handles. EventBus registration spans init to onDestroy, while the broadcast receiver spans
 * onResume to onStop.
 */
package ak.im.ui.activity;

import ak.im.module.AKTextLengthInputFilter;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.SetAkeyIdTask;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import app.handler.OperationCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ak.im.event.AkeyIdModifyEvent;
import ak.im.event.ContentPair;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyAsimIdActivity extends SwipeBackActivity {
    private TextView titleBackButton = null;
    private EditText idEdit = null;
    private View confirmButton = null;
    /**
     * Kept as a field because onConfirmClick stores it before the alert and onConfirmPositive
     * reads it after the user accepts.
     */
    private String newId = null;
    /**
     * The user's own JID for type 0 and the group key for type 1; it stays null for any other
     * type.
     */
    private String targetId = null;
    private TextView hintView;
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                onIdChanged();
            }
        }
    };
    /**
     * Read from the "set_akey_id_type_key" extra, defaulting to 0, which means the user's own id.
     */
    private int idType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.modify_asimid_layout);
        doNotRefreshTitle=true;
        init();
    }

    @Override
    protected void onDestroy() {
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        // Registered before any ContentPair can be sent, so this activity receives its own group
        // update events.
        EventBus.getDefault().register(this);
        Intent intent=getIntent();
        if(intent!=null){
            idType=intent.getIntExtra("set_akey_id_type_key", 0);
        }
        hintView=(TextView)findViewById(ViewIds.asimid_hint);
        AKCAppConfiguration cfg=AKCAppConfiguration.instance;
        int min=cfg.akeyidMin();
        int max=cfg.akeyidMax();
        // Any idType other than 0 or 1 leaves targetId null and skips the type-specific setup
        // below.
        if(idType==0){
            //这是对自己设置chatid的情景
            targetId= UserManager.getInstance().getUserMe().getJID();
            hintView.setText(LocalizedStringUtil.getString(context, StringIds.modify_asim_id_hint,min+"-"+max));
        }else if(idType==1){
            targetId= intent.getStringExtra("set_akey_id_group_key");
        }
        titleBackButton = (TextView) findViewById(ViewIds.title_back_me_btn);
        idEdit = (EditText) findViewById(ViewIds.modify_asim_id_txt);
        TextView hintText=(TextView)findViewById(ViewIds.tv_et_hint);
        switch (idType){
            case 0:
                titleBackButton.setText(LocalizedStringUtil.getString(context, StringIds.asimid));
                User user = UserManager.getInstance().getUserMe();
                if (user != null && !TextUtils.isEmpty(user.getAkeyId())){
                    idEdit.setText(user.getAkeyId());
                    idEdit.setSelection(user.getAkeyId().length());     //set edit cursor to the last position
                }
                // Own ids are capped at the configured maximum; group ids are capped at 20
                // characters further down.
                idEdit.setFilters(new InputFilter[]{new AKTextLengthInputFilter(max,LocalizedStringUtil.getString(context,StringIds.code_login_11,max))});
                hintText.setText(LocalizedStringUtil.getString(context, StringIds.asimid_modify_hint));
                hintView.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleBackButton.setText(LocalizedStringUtil.getString(context, StringIds.group_akey_id));
                idEdit.setHint(LocalizedStringUtil.getString(context, StringIds.modify_group_akey_id_hint));
                idEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                idEdit.setFilters(new InputFilter[]{new AKTextLengthInputFilter(20,LocalizedStringUtil.getString(context,StringIds.code_login_11,20))});
                hintText.setText(LocalizedStringUtil.getString(context, StringIds.group_id_modify_hint));
                break;
        }


        confirmButton = findViewById(ViewIds.modify_asim_cfm_btn);

        findViewById(ViewIds.back).setOnClickListener(v -> onBackClick(v));

        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        // Posting defers the focus request until the view is attached, so the id field does not
        // hold initial focus.
        confirmButton.post(() -> requestConfirmFocus());
    }

    private void onBackClick(View v){
        // Both the back button and the system back key report RESULT_CANCELED with an empty
        // intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * 检查akeyid格式
     * @param id 待检查的id
     * @return 格式是否合法
     */
    private boolean checkIdFormat(String id){
        AKCAppConfiguration cfg=AKCAppConfiguration.instance;
        int min=cfg.akeyidMin();
        int max=cfg.akeyidMax();
        // Resets the hint to the own-id range text on every call, whatever the type.
        hintView.setText(LocalizedStringUtil.getString(context, StringIds.modify_asim_id_hint,min+"-"+max));
        String f_txt=null;
        String hint = null;
        if(idType==1){
            min=4;max=20;
            // Group ids need 4 to 20 letters and digits with at least one of each. For example,
            // "ab12" passes, while "abcd" and "ab_1" fail.
            f_txt="^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{"+min+","+max+"}$";
            hint=LocalizedStringUtil.getString(context,StringIds.modify_group_akey_id_hint);
        }else {
            // Own ids start with a letter followed by min-1 to max-1 letters, digits, '.', '_' or
            // '@', giving min to max characters in total. With min 6 and max 20, "a.b_c1" passes
            // and "1abcde" fails.
            f_txt="^[a-zA-Z][A-Za-z0-9._@]{"+(min-1)+","+(max-1)+"}$";
            hint=LocalizedStringUtil.getString(context, StringIds.modify_asim_id_hint,min+"-"+max);
        }

        if(id.matches(f_txt)){
            // On success the hint turns grey; on failure it turns red and a toast shows the format
            // rule.
            hintView.setTextColor(getResources().getColor(ColorRes2.gray_99));
            return true;
        }else {
            getIBaseActivity().showToast(hint);
            hintView.setTextColor(getResources().getColor(ColorRes2.red));
            return false;
        }
    }

    private void requestIdChange(final String id) {
        // On success, the new id is returned under "modify_asim_id" with RESULT_OK. On failure, a
        // toast appears only when the code is non-zero.
        SetAkeyIdTask task = new SetAkeyIdTask(targetId,id, context, new OperationCallback() {
            @Override
            public void success() {
                Intent intent = new Intent();
                intent.putExtra("modify_asim_id",id);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void fail(int code, String error) {
                if(code!=0){
                    Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    private void onConfirmPositive(View v){
        getIBaseActivity().dismissAlertDialog();
        if(idType==1){
            // The progress dialog stays up until onEventMainThread either finishes the activity or
            // dismisses it on failure.
            getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context,StringIds.setting_group_akey_id));
            EventBusUtils.sendEvent(new ContentPair(targetId,newId));
            return;
        }
        requestIdChange(newId);
    }

    private void onConfirmClick(View v){
        View currentFocus=getCurrentFocus();
        getIBaseActivity().closeInput(currentFocus);
        String idName,setIdTipStr;
        if (idType==1) {
            idName=LocalizedStringUtil.getString(context, StringIds.group_akey_id);
            setIdTipStr = LocalizedStringUtil.getString(context, StringIds.set_group_akey_id);
        }  else {
            idName=LocalizedStringUtil.getString(context, StringIds.asimid);
            setIdTipStr = LocalizedStringUtil.getString(context, StringIds.set_asimId_tips);
        }

        // Stops when AkeyChatUtils.isEmpty reports the field as empty.
        if (AkeyChatUtils.isEmpty(idEdit, idName)) {
            return;
        }

        newId = idEdit.getText().toString();

        User user = UserManager.getInstance().getUserMe();

        // An id equal to the current user's akey id closes the screen without sending any request.
        if (newId.equals(user.getAkeyId())) {
            finish();
            return;
        }
        if(!checkIdFormat(newId))return;
        // Nothing is sent until the user accepts this alert.
        getIBaseActivity().showAlertDialog(setIdTipStr,(view)->onConfirmPositive(view));
    }

    private void requestConfirmFocus(){
        confirmButton.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter akStatusFilter = new IntentFilter();
        akStatusFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registered on every resume and unregistered in onStop, so the receiver is active only
        // while the activity is visible.
        AkeyChatUtils.registerNewReceiver(this, accountReceiver, akStatusFilter);
        onIdChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(accountReceiver);
    }

    private void onIdChanged() {
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ContentPair pair) {
        Group group = GroupManager.getInstance().getGroupBySimpleName(pair.first);
        String result=GroupManager.getInstance().updateGroupInfoToServer(group,new String[]{"akeyid"},new String[]{pair.second});
        EventBus.getDefault().post(new AkeyIdModifyEvent(result,pair.second,pair.first));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdModifyEvent event) {
        String result=event.result;
        // Only the exact string "success" closes the screen. Otherwise the progress dialog is
        // dismissed, and the result is shown as a toast only when it is longer than four
        // characters; a null or shorter result is dropped silently.
        if("success".equals(result)){
            finish();
        }else{
            getIBaseActivity().dismissPGDialog();
            if(result!=null&&result.length()>4){
                getIBaseActivity().showToast(event.result);
            }
        }
    }

}
