/*
 * Single text-input screen whose behaviour depends on the "purpose" extra. With
 * "input_enterprise_ip", confirm saves the typed server address to the "enterprise_config"
 * preferences and posts an EnterpriseTarget event. With "input_remark", confirm returns the remark
 * to the caller through setResult under "input_content_key". Leaving through the title back view
 * or the system back key returns RESULT_CANCELED. A soft-keyboard listener shrinks the input to 5
 * lines while the keyboard is open and allows 10 while it is closed.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.OrganizationManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.event.EnterpriseTarget;

import ak.im.listener2.SoftKeyboardListener;

public class InputContentActivity extends SwipeBackActivity{
    /**
     * Stays null when there is no intent or no "purpose" extra; in that case no title or hint is
     * set and the confirm button does nothing.
     */
    private String purpose;
    private TextView titleBackView = null;
    private EditText inputEditText = null;
    private Button confirmButton = null;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.input_content_layout);
        init();
    }

    protected void init(){
        Intent intent = getIntent();
        if (intent != null)
            purpose = intent.getStringExtra("purpose");
        // Private preferences file where the enterprise branch stores the address under
        // "enterpriser_info_key".
        preferences = getSharedPreferences("enterprise_config", Context.MODE_PRIVATE);
        titleBackView = findViewById(ViewIds.tv_title_back);
        inputEditText = findViewById(ViewIds.input_txt);
        confirmButton = findViewById(ViewIds.input_cfm_btn);
        // Sets RESULT_CANCELED and hides the keyboard before finishing, the same as the system
        // back key.
        titleBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent toIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, toIntent);
                getIBaseActivity().closeInput();
                finish();
            }
        });
        if ("input_enterprise_ip".equals(purpose)){
            titleBackView.setText(LocalizedStringUtil.getString(context, StringIds.set_enterprise_ip));
            inputEditText.setHint(LocalizedStringUtil.getString(context, StringIds.input_enterprise_ip_hint));
            //用户可以修改已经设定过的服务器地址，这里首先加载已经设定过的服务器地址。
            String alreadySetIp = OrganizationManager.getLocalEnterpriseIPAddress();
            // Fills in an address that was already saved and puts the cursor at its end, so the
            // user can edit it.
            if (!TextUtils.isEmpty(alreadySetIp)){
                inputEditText.setText(alreadySetIp);
                inputEditText.setSelection(alreadySetIp.length());
            }
        } else if ("input_remark".equals(purpose)){
            titleBackView.setText(LocalizedStringUtil.getString(context, StringIds.apply_info_query));
            // The remark comes in under the same key that the confirm handler uses to send it
            // back.
            String remark = getIntent().getStringExtra("input_content_key");
            if (!TextUtils.isEmpty(remark)) {
                inputEditText.setText(remark);
                inputEditText.setSelection(remark.length());
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The address is saved as typed, with no format check, and can be empty. commit()
                // writes it synchronously before the EnterpriseTarget event is posted. No
                // setResult is called, so a caller waiting for a result gets RESULT_CANCELED and
                // reads the address from the event or the preferences.
                if("input_enterprise_ip".equals(purpose)){
                    String ip = inputEditText.getText().toString();
                    preferences.edit().putString("enterpriser_info_key", ip).commit();
                    //向外层发布服务器地址变更通知。
                    EventBusUtils.sendEvent(new EnterpriseTarget(ip));
                    finish();
                }else if ("input_remark".equals(purpose)){
                    String remark = inputEditText.getText().toString();
                    // Remarks are limited to 100 characters. A 120-character remark shows the
                    // overflow toast with 120 filled in and keeps the screen open. Exactly 100
                    // characters is accepted, and an empty remark skips the check and is returned
                    // as an empty string.
                    if (!TextUtils.isEmpty(remark)){
                        int remarkLen = remark.length();
                        if (remarkLen > 100){
                            getIBaseActivity().showToast(
                                    String.format(
                                            LocalizedStringUtil.getString(context,
                                                    StringIds.apply_info_remark_overflow_hint),
                                                remarkLen));
                            return;
                        }
                    }
                    Intent toIntent = new Intent();
                    toIntent.putExtra("input_content_key", remark);
                    setResult(Activity.RESULT_OK, toIntent);
                    getIBaseActivity().closeInput();
                    finish();
                }
            }
        });
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener()
        {
            @Override
            public void softKeyboardClose()
            {
                // With the keyboard hidden, the input may grow to 10 lines; while it is open the
                // limit drops to 5, so the field still fits on screen.
                inputEditText.setMaxLines(10);
            }

            @Override
            public void softKeyboardOpen()
            {
                inputEditText.setMaxLines(5);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        Intent toIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, toIntent);
        super.onBackPressed();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, whichever way the user leaves.
        getIBaseActivity().closeInput();
    }
}
