/*
 * Lets the user enter a department and a duty next to an organization picked on another screen,
 * then either stores them for signup or sends them to the server. The "purpose" extra read in init
 * picks the path: "set_department" prefills from the current user and on confirm calls
 * updateUserPublicInfoWithRX, while "select_department_for_signup" writes three preference keys.
 * Both paths end in sendOrgResult, which posts an OrganizationRef of level TYPE_MEMBER and
 * finishes. Organization picks come back over EventBus as TYPE_DEPARTMENT refs that set orgId and
 * the shown name. The title colours follow AKeyManager.isSecurity() and are redrawn on resume and
 * on each key status broadcast.
 */
package ak.im.ui.activity;

import ak.im.module.AKStrException;
import ak.im.module.IQException;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import ak.im.event.OrganizationRef;

import ak.im.listener2.SoftKeyboardListener;

import observer.ResultObserver;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.view.RxView;
import ak.im.schedule.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrganizationEditActivity extends SwipeBackActivity {
    private Button confirmButton = null;
    private TextView titleBackView = null;
    private TextView orgNameView = null;
    private TextView orgHintView;
    private EditText departmentEdit = null;
    private EditText dutyEdit = null;//职位
    private String orgId;
    private String orgName;
    private String group;
    TextView jctHintView;
    /**
     * Set to 1 by a touch on the department field and to 2 by a touch on the duty field.
     */
    int touchMode = 0;
    private String purpose;
    private SharedPreferences prefs;
    /**
     * Registered in onResume and unregistered in onPause, so the title is only redrawn while the
     * screen is in the foreground.
     */
    private BroadcastReceiver orgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleTheme();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result Intent carries no extras; callers only see RESULT_CANCELED.
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    /**
     * Passes orgId as it stands when called, so any organization picked through onEventMainThread
     * is included; the event level TYPE_MEMBER keeps this activity's own subscriber from acting on
     * it.
     */
    private void sendOrgResult(String orgName, String g, String jct) {
        OrganizationBean org = new OrganizationBean();
        org.mDepartment = orgName;
        org.mId = orgId;
        org.mGroup = g;
        OrganizationRef ref = new OrganizationRef(org, jct);
        ref.level = OrganizationRef.TYPE_MEMBER;
        EventBusUtils.sendEvent(ref);
        finish();
    }

    /**
     * Returns false so the EditText still handles the touch itself, such as placing the cursor and
     * opening the keyboard.
     */
    private boolean onDepartmentTouch(View v, MotionEvent event) {
        touchMode = 1;
        hideJctHint();
        return false;
    }

    private boolean onDutyTouch(View v, MotionEvent event) {
        touchMode = 2;
        hideJctHint();
        return false;
    }

    private void onOrgClick(View v) {
        //选择组织
        Intent selectIntent = new Intent(this, OrganizationSelectActivity.class);
        startActivity(selectIntent);
    }

    private void onBackClick(View bv) {
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * Both fields are trimmed before the checks, so leading and trailing spaces neither count
     * toward the limit nor get saved; a purpose other than the two handled ones does nothing after
     * the checks.
     */
    private void onConfirmClick(Object o) throws Exception {
        String orgNameStr = orgNameView.getText().toString();
        String groupStr = departmentEdit.getText().toString().trim();
        String jctStr = dutyEdit.getText().toString().trim();
        // Texts up to 48 characters pass; a 50-character group shows the toast formatted with 50
        // and returns without saving anything.
        if (!TextUtils.isEmpty(groupStr) && groupStr.length() > 48) {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.org_txt_size_nothing), groupStr.length()));
            return;
        }
        if (!TextUtils.isEmpty(jctStr) && jctStr.length() > 48) {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.duty_txt_size_nothing), jctStr.length()));
            return;
        }
        if ("select_department_for_signup".equals(purpose)) {
            // Each value gets its own edit and apply; the duty is not stored here and only travels
            // in the posted event.
            prefs.edit().putString("simple_data_app_org_key", orgNameStr).apply();
            prefs.edit().putString("simple_data_app_org_id_key", orgId).apply();
            prefs.edit().putString("simple_data_department_key", groupStr).apply();
            sendOrgResult(orgNameStr, groupStr, jctStr);
        } else if ("set_department".equals(purpose)) {
            // With no organization id there is nothing to send, so the screen closes as cancelled.
            if (StringUtils2.isEmptyString(orgId)) {
                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
                return;
            }
            // keys: 20 org id, 21 group, 22 duty
            Map<Integer, Object> info = new HashMap<>();
            // orgId must hold a decimal number here, or parseLong throws before the dialog is
            // shown.
            info.put(20, Long.parseLong(orgId));
            info.put(21, groupStr);
            info.put(22, jctStr);
            getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.updating_org_info));
            UserManager.getInstance().updateUserPublicInfoWithRX(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Akeychat.UserPublicSetResponse>() {
                        // Both error types get their own message; the dialog is dismissed last
                        // whatever the error.
                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            } else if (e instanceof AKStrException) {
                                getIBaseActivity().showToast(((AKStrException) e).des);
                            }
                            Log.w("OrganizationEditActivity", "update org info failed");
                            getIBaseActivity().dismissPGDialog();
                        }

                        @Override
                        public void onComplete() {
                            getIBaseActivity().dismissPGDialog();
                        }

                        @Override
                        public void onNext(Akeychat.UserPublicSetResponse res) {
                            // A null response posts no event, so the screen stays open for another
                            // try.
                            if (res != null) {
                                sendOrgResult(orgNameStr, groupStr, jctStr);
                            }
                        }
                    });
        }
    }

    private void hideJctHint() {
        jctHintView.setVisibility(View.GONE);
    }

    private void updateTitleTheme() {
        View titleLayout = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    protected void init() {
        titleBackView = findViewById(ViewIds.tv_title_back);
        orgNameView = findViewById(ViewIds.select_organization_txt);
        orgHintView = findViewById(ViewIds.tv_select_organization_hint);
        prefs = getSharedPreferences("simple_data", MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");

        }
        // Closing the soft keyboard hides the duty hint, the same as touching or editing either
        // field.
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardOpen() {
                //do nothing
            }

            @Override
            public void softKeyboardClose() {
                jctHintView.setVisibility(View.GONE);
            }
        });
        jctHintView = findViewById(ViewIds.tv_jct_hint);
        departmentEdit = findViewById(ViewIds.department_txt);
        departmentEdit.setOnTouchListener((v, event) -> OrganizationEditActivity.this.onDepartmentTouch(v, event));
        // Any change to the department text, before, during or after, hides the duty hint.
        departmentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideJctHint();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideJctHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideJctHint();
            }
        });
        dutyEdit = findViewById(ViewIds.duty_txt);
        dutyEdit.setOnTouchListener((v, event) -> OrganizationEditActivity.this.onDutyTouch(v, event));
        // Same watcher as the department field, so typing in either field clears the hint.
        dutyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideJctHint();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideJctHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideJctHint();
            }
        });

        // Only in this mode are orgName, group and orgId filled from the current user; in any
        // other mode they keep their initial values.
        if (!TextUtils.isEmpty(purpose) && "set_department".equals(purpose)) {
            User meUser = UserManager.getInstance().getUserMe();
            if (meUser != null) {
                String orgNameStr = meUser.getDetailOrgName();
                String groupStr = meUser.getmGroup();
                // The string concatenation turns the department id into the text form that orgId
                // keeps and that onConfirmClick later parses.
                String orgIdInt = meUser.getmDepartment() + "";
                orgName = orgNameStr;
                group = groupStr;
                orgId = orgIdInt;
                orgNameView.setText(orgNameStr);
                if (!TextUtils.isEmpty(groupStr)) {
                    departmentEdit.setText(groupStr);
                    departmentEdit.setSelection(groupStr.length());
                }
            }
        } else {
            if (!TextUtils.isEmpty(orgName)) {
                orgNameView.setText(orgName);
            }
        }
        // The duty is prefilled from the current user, when one is loaded, whatever the purpose.
        User me = UserManager.getInstance().getUserMe();
        String dutyStr = me != null ? me.getDuty() : null;

        // A null duty, from a missing user or a user without one, leaves the field empty.
        dutyEdit.setText(dutyStr);

        orgNameView.setOnClickListener(this::onOrgClick);
        // group is only filled in the set_department branch above, so this writes the same text
        // again and moves the cursor to its end.
        if (!TextUtils.isEmpty(group)) {
            departmentEdit.setText(group);
            departmentEdit.setSelection(group.length());
        }

        confirmButton = findViewById(ViewIds.input_cfm_btn);
        titleBackView.setOnClickListener(this::onBackClick);
        // throttleFirst keeps the first tap and drops any further taps within 1000 ms, so a double
        // tap sends one update.
        RxView.clicks(confirmButton).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> onConfirmClick(o));
        // Registered here and unregistered in onDestroy, so organization picks are received for
        // the whole life of the screen.
        EventBus.getDefault().register(this);
        if (OrgDepartmentManger.hideOrg()) {
            orgNameView.setVisibility(View.GONE);
            orgHintView.setVisibility(View.GONE);
        } else {
            orgNameView.setVisibility(View.VISIBLE);
            orgHintView.setVisibility(View.VISIBLE);
            // When the server returns an empty list the organization row is hidden; on error it
            // stays visible as set just above.
            OrganizationManager.getInstance().queryOrganizationFromServer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<ArrayList<OrganizationBean>>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(ArrayList<OrganizationBean> list) {
                            if (list != null && list.size() > 0) {
                                orgNameView.setVisibility(View.VISIBLE);
                                orgHintView.setVisibility(View.VISIBLE);
                            } else {
                                orgNameView.setVisibility(View.GONE);
                                orgHintView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.organization_edit_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dismisses the progress dialog in case the screen closes while an update is still in
        // flight.
        getIBaseActivity().dismissPGDialog();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrganizationRef cr) {
        OrganizationBean org = cr.organization;
        if (org == null) {
            Log.w("OrganizationEditActivity", "illegal org bean");
            return;
        }
        // This activity posts TYPE_MEMBER refs itself in sendOrgResult and also receives them, so
        // only TYPE_DEPARTMENT refs from the select screen are applied.
        if (cr.level != OrganizationRef.TYPE_DEPARTMENT) {
            Log.w("OrganizationEditActivity", "not my event");
            return;
        }
        // Only the organization id and name change; the department and duty fields keep what the
        // user typed.
        orgId = org.mId;
        orgNameView.setText(org.getDetailOrgName());

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(orgReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, orgReceiver, filter);
        // Redrawn on every resume because the security state may have changed while the screen was
        // away.
        updateTitleTheme();
    }
}
