/*
 * Runs the account application form: it collects a phone number with an SMS code, a name, gender,
 * ID number, organisation name, password and remark, plus three photos (ID front, ID back,
 * organisation certificate), and hands them to an AccountApplyPresenter. The activity is the
 * presenter's view: the presenter reads field values through the getters here and pushes results
 * back through setters such as setIDFrontImage, updateGetSmsCodeText and refreshViewAfterSuccess.
 * Photo choice goes through one shared popup whose two buttons are rewired for each menu type. The
 * presenter is told which image slot is being filled before the camera or gallery opens, so
 * onActivityResult can route the returned image.
 */
package ak.im.ui.activity;

import ak.im.module.AKTextInputFilter;
import ak.im.module.IDNOInputFilter;
import ak.im.module.PasswordInputFilter;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ScreenUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ak.im.adapter.IdentityVerifyView;

import ak.im.presenter.AccountApplyPresenter;


import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.StyleResources;
import app.res.ViewIds;

import java.io.File;

public class AccountApplyActivity extends SwipeBackActivity implements IdentityVerifyView {
    /**
     * Log tag taken from the runtime-independent simple class name.
     */
    private final String TAG = AccountApplyActivity.class.getSimpleName();
    private TextView countryNameTxt;
    private Button commitBtn = null;
    private EditText phoneEdit = null, verifyCodeEdit = null, nameEdit = null, idNoEdit = null, orgNameEdit = null;
    private TextView getSmsCodeTxt, genderChooseTxt;
    private TextView applyInfoQueryTxt, addIdFrontTxt, addIdBackTxt, addOrgCertifyTxt, checkExampleTxt;
    private EditText passwordEdit;
    private TextView remarkTxt = null;
    private ImageView pwdToggleImage;
    private ImageView idFrontImage, idBackImage, orgCertifyImage;
    private AccountApplyPresenter presenter;
    /**
     * Time of the last SMS request that was actually sent; clicks within two seconds of it are
     * dropped.
     */
    private long lastSmsClickTime;
    private final String GENDER_MALE = "male";
    private final String GENDER_FEMALE = "female";
    /**
     * Stays null until the user picks a gender in the popup, so getGender can return null.
     */
    private String gender = null;
    /**
     * Popup modes for showSelectPopup: 1 is the gender menu, 2 to 4 offer camera or gallery for a
     * slot, and 5 to 7 offer re-pick or view for a slot that already has a file.
     */
    private final short TYPE_GENDER = 1, TYPE_ID_FRONT_PICK = 2, TYPE_ID_BACK_PICK = 3, TYPE_ORG_PICK = 4,
            TYPE_ID_FRONT_VIEW = 5, TYPE_ID_BACK_VIEW = 6, TYPE_ORG_VIEW = 7;

    private void onBackClick(View v) {
        finish();
    }

    private void onGenderChooseClick(View v) {
        showSelectPopup(TYPE_GENDER);
    }

    private void onIdFrontClick(View v) {
        // FileUtil.checkPathValid on the presenter's stored path decides the menu: an accepted
        // path opens the view menu, otherwise the capture/pick menu.
        if (FileUtil.checkPathValid(presenter.getIDFrontFileName())) showSelectPopup(TYPE_ID_FRONT_VIEW);
        else showSelectPopup(TYPE_ID_FRONT_PICK);
    }

    private void onIdBackClick(View v) {
        if (FileUtil.checkPathValid(presenter.getIDBackFileName())) showSelectPopup(TYPE_ID_BACK_VIEW);
        else showSelectPopup(TYPE_ID_BACK_PICK);
    }

    private void onOrgCertifyClick(View v) {
        if (FileUtil.checkPathValid(presenter.getOrgNameFileName())) showSelectPopup(TYPE_ORG_VIEW);
        else showSelectPopup(TYPE_ORG_PICK);
    }

    private void onGenderClick(View v) {
        showSelectPopup(TYPE_GENDER);
    }

    private void onSendSmsClick(View v) {
        // Throttle: if the last accepted click was, say, 1500 ms ago, this returns without
        // sending; at 2000 ms or more it proceeds and resets the timestamp.
        if (System.currentTimeMillis() - lastSmsClickTime < 2000) {
            Log.w(TAG, "sorry,i think you find thing,ignore you");
            return;
        }
        // Focus moves to the code field so the user can type the code as soon as it arrives.
        verifyCodeEdit.requestFocus();
        lastSmsClickTime = System.currentTimeMillis();
        presenter.getSmsVerifyCode(getPhoneNumber());
    }

    private void onTogglePasswordClick(View v) {
        String pwd = getPassword();
        // Only the exact TEXT|PASSWORD combination counts as hidden; any other input type falls to
        // the else branch and becomes hidden.
        if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdToggleImage.setImageResource(DrawableRes2.ic_account_apply_display_pwd);
        } else {
            pwdToggleImage.setImageResource(DrawableRes2.ic_account_apply_hide_pwd);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type moves the caret, so it is put back after the last character;
        // with an empty password there is nothing to select.
        if (!TextUtils.isEmpty(pwd)) {
            passwordEdit.setSelection(pwd.length());
        } else {
            Log.w(TAG, "pwd is null");
        }
    }

    private void onRemarkClick(View v) {
        Intent rIntent = new Intent(AccountApplyActivity.this, InputContentActivity.class);
        rIntent.putExtra("purpose", "input_remark");
        rIntent.putExtra("input_content_key", getRemark());
        // Request code 7 is matched in onActivityResult, which writes the returned text back into
        // the remark view.
        startActivityForResult(rIntent, 7);
    }

    private void onCommitClick(View v) {
        presenter.startCommit();
    }

    private void onCountryClick(View v) {
        AkeyChatUtils.startSelectCountry(this);
    }

    private void onApplyInfoQueryClick(View v) {
        intentToQueryActivity(getPhoneNumber(), getIDNO());
    }

    private void onCheckExampleClick(View v) {
        checkHttpImage("http://cdn.example/png/certify_example.png");
    }

    private void onPopupDismissClick(View v) {
        getIBaseActivity().dismissPopup();
    }

    private void onPickIdFrontClick(View v) {
        getIBaseActivity().dismissPopup();
        // Slot 1 is the ID front; the slot must be set before the gallery opens because
        // onActivityResult relies on it.
        presenter.setCurrentSetImageType((short) 1);
        AkeyChatUtils.pickImage(this);
    }

    private void onCaptureIdBackClick(View v) {
        getIBaseActivity().dismissPopup();
        // Slot 2 is the ID back; the camera writes into the presenter's ID-back file, which
        // onActivityResult later reads via getCurrentSetImageFile.
        AkeyChatUtils.captureImage(this, presenter.getIDBackFile(), getIBaseActivity());
        presenter.setCurrentSetImageType((short) 2);
    }

    private void onPickIdBackClick(View v) {
        getIBaseActivity().dismissPopup();
        presenter.setCurrentSetImageType((short) 2);
        AkeyChatUtils.pickImage(this);
    }

    private void onCaptureOrgClick(View v) {
        getIBaseActivity().dismissPopup();
        // Slot 3 is the organisation certificate.
        presenter.setCurrentSetImageType((short) 3);
        AkeyChatUtils.captureImage(this, presenter.getOrgNameFile(), getIBaseActivity());
    }

    private void onPickOrgClick(View v) {
        getIBaseActivity().dismissPopup();
        presenter.setCurrentSetImageType((short) 3);
        AkeyChatUtils.pickImage(this);
    }

    private void onRepeatChooseClick(int type, View v) {
        getIBaseActivity().dismissPopup();
        // Maps each view-menu type to the matching capture/pick menu for the same slot.
        if (TYPE_ID_FRONT_VIEW == type) {
            showSelectPopup(TYPE_ID_FRONT_PICK);
        } else if (TYPE_ID_BACK_VIEW == type) {
            showSelectPopup(TYPE_ID_BACK_PICK);
        } else if (TYPE_ORG_VIEW == type) {
            showSelectPopup(TYPE_ORG_PICK);
        }
    }

    private void onCheckImageClick(int type, View v) {
        getIBaseActivity().dismissPopup();
        String tFilePath;
        if (TYPE_ID_FRONT_VIEW == type) {
            tFilePath = presenter.getIDFrontFileName();
        } else if (TYPE_ID_BACK_VIEW == type) {
            tFilePath = presenter.getIDBackFileName();
        } else if (TYPE_ORG_VIEW == type) {
            tFilePath = presenter.getOrgNameFileName();
        } else {
            Log.w(TAG, "keep douing");
            return;
        }
        checkLocalImage(tFilePath);
    }

    /**
     * Builds and shows the shared bottom popup; the layout is inflated only on the first call and
     * stored through initPopup, after which the stored window and view are reused and only the
     * button texts and listeners change.
     */
    private void showSelectPopup(int type) {
        PopupWindow tPopWindow = getIBaseActivity().getPopupWindow();
        View popView;
        Button btn1, btn2;
        popView = getIBaseActivity().getPopupView();
        if (tPopWindow == null) {
            popView = getLayoutInflater().inflate(LayoutRes2.account_apply_popup_layout, null);
            // The popup fills the screen below the status bar, e.g. a 2340 px screen with an 80 px
            // status bar gives 2260 px.
            int tPopoupHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(this);
            tPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, tPopoupHeight, true);
            getIBaseActivity().initPopup(popView, tPopWindow);
            tPopWindow.setTouchable(true);
            tPopWindow.setOutsideTouchable(true);

            // An empty background drawable is set together with outside-touchable, so touches
            // outside the popup can dismiss it.
            tPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            Button btCopyLog = popView.findViewById(ViewIds.btn_cancel);
            btCopyLog.setOnClickListener(v -> getIBaseActivity().dismissPopup());
            // Tapping the dimmed area of the popup layout itself also dismisses it.
            popView.setOnClickListener(this::onPopupDismissClick);
        }
        // The soft keyboard is closed first so it does not cover the popup.
        getIBaseActivity().closeInput();

        // The two buttons are looked up and rewired on every call, so listeners from an earlier
        // menu type are replaced.
        btn1 = popView.findViewById(ViewIds.btn_1);
        btn2 = popView.findViewById(ViewIds.btn_2);
        if (type == TYPE_GENDER) {
            btn1.setText(LocalizedStringUtil.getString(context, StringIds.male));
            btn2.setText(LocalizedStringUtil.getString(context, StringIds.female));
            btn1.setOnClickListener(v-> {
                getIBaseActivity().dismissPopup();
                gender = GENDER_MALE;
                ((TextView) findViewById(ViewIds.tv_gander)).setText(LocalizedStringUtil.getString(context, StringIds.male));
                // The prompt text is cleared once a choice shows in the gender view.
                genderChooseTxt.setText("");
            });
            btn2.setOnClickListener(v-> {
                getIBaseActivity().dismissPopup();
                gender = GENDER_FEMALE;
                ((TextView) findViewById(ViewIds.tv_gander)).setText(LocalizedStringUtil.getString(context, StringIds.female));
                genderChooseTxt.setText("");
            });
        } else if (type == TYPE_ID_FRONT_PICK) {
            btn1.setText(LocalizedStringUtil.getString(context, StringIds.shooting));
            btn2.setText(LocalizedStringUtil.getString(context, StringIds.get_picture_from_album));
            btn1.setOnClickListener(v-> {
                getIBaseActivity().dismissPopup();
                // The front-ID camera action is inline here; it sets slot 1 and captures into the
                // presenter's front-ID file.
                presenter.setCurrentSetImageType((short) 1);
                AkeyChatUtils.captureImage(AccountApplyActivity.this, presenter.getIDFrontFile(), getIBaseActivity());
            });
            btn2.setOnClickListener(this::onPickIdFrontClick);
        } else if (type == TYPE_ID_BACK_PICK) {
            btn1.setText(LocalizedStringUtil.getString(context, StringIds.shooting));
            btn2.setText(LocalizedStringUtil.getString(context, StringIds.get_picture_from_album));
            btn1.setOnClickListener(this::onCaptureIdBackClick);
            btn2.setOnClickListener(this::onPickIdBackClick);
        } else if (type == TYPE_ORG_PICK) {
            btn1.setText(LocalizedStringUtil.getString(context, StringIds.shooting));
            btn2.setText(LocalizedStringUtil.getString(context, StringIds.get_picture_from_album));
            btn1.setOnClickListener(this::onCaptureOrgClick);
            btn2.setOnClickListener(this::onPickOrgClick);
        } else {
            btn1.setText(LocalizedStringUtil.getString(context, StringIds.repeat_choose));
            btn2.setText(LocalizedStringUtil.getString(context, StringIds.check_current_img));
            btn1.setOnClickListener(v1 -> onRepeatChooseClick(type, v1));
            btn2.setOnClickListener(v-> onCheckImageClick(type, v));
        }
        tPopWindow.setAnimationStyle(StyleResources.popwindow_anim_style);
        View tv_title = findViewById(ViewIds.tv_title_back);
        // A vertical offset of minus the title height places the popup's top at the title bar's
        // top edge.
        tPopWindow.showAsDropDown(tv_title, 0, -tv_title.getHeight()); // 显示不同位置的Pop view
    }

    public void checkHttpImage(String url) { AkeyChatUtils.startImageActivityOpenHttp(this, url); }

    public void checkLocalImage(String filePath) { AkeyChatUtils.startImageActivityOpenFile(this, filePath); }

    @Override
    public void dismissCommitDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getCountryCode() {
        return AppConfigManager.getInstance().getCountryCode();
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getIDNO() {
        return idNoEdit.getText().toString().trim();
    }

    @Override
    public String getName() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public String getOrgName() {
        return orgNameEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public String getPhoneNumber() {
        // For country code 86 the bare number is sent; otherwise it gets "00" and the code in
        // front, e.g. code "44" and input "7700" give "00447700".
        String countryNumber = getCountryCode();
        if("86".equals(countryNumber)) {
            return phoneEdit.getText().toString().trim();
        } else {
            return "00" + countryNumber + phoneEdit.getText().toString().trim();
        }
    }

    @Override
    public String getRemark() {
        return remarkTxt.getText().toString().trim();
    }

    @Override
    public String getSmsVerifyCode() {
        // When AppConfigManager reports no SMS service, a fixed code is returned instead of the
        // field text.
        if (!AppConfigManager.isSupportSmsService()) return "1024";
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * Binds every view and listener, then creates the presenter last; it runs from onCreate after
     * the layout is set, and the click handlers assume the presenter exists.
     */
    protected void init() {
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> onBackClick(v));
        countryNameTxt = findViewById(ViewIds.country_name_txt);
        phoneEdit = findViewById(ViewIds.account_txt);
        verifyCodeEdit = findViewById(ViewIds.verify_code_edit_text);
        getSmsCodeTxt = findViewById(ViewIds.get_sms_code_txt);

        genderChooseTxt = findViewById(ViewIds.tv_gander_choose);
        genderChooseTxt.setOnClickListener(this::onGenderChooseClick);
        findViewById(ViewIds.tv_gander).setOnClickListener(this::onGenderClick);

        getSmsCodeTxt.setOnClickListener(this::onSendSmsClick);

        nameEdit = findViewById(ViewIds.nickname_edit_txt);
        // Name input passes the Chinese-word filter and is capped at 5 characters.
        nameEdit.setFilters(new InputFilter[]{AKTextInputFilter.Companion.chineseWordFilter(), new InputFilter.LengthFilter(5)});
        idNoEdit = findViewById(ViewIds.et_id_no);
        orgNameEdit = findViewById(ViewIds.et_org_name);
        passwordEdit = findViewById(ViewIds.pwd_txt);
        // Password input passes PasswordInputFilter and is capped at 15 characters; the ID number
        // is capped at 18.
        InputFilter[] pwdFilters ={new PasswordInputFilter(),new InputFilter.LengthFilter(15)};
        passwordEdit.setFilters(pwdFilters);
        pwdToggleImage = findViewById(ViewIds.display_hide_switch);
        pwdToggleImage.setOnClickListener(this::onTogglePasswordClick);
        idNoEdit.setFilters(new InputFilter[]{new IDNOInputFilter(),new InputFilter.LengthFilter(18)});
        remarkTxt = findViewById(ViewIds.et_remark);
        remarkTxt.setOnClickListener(this::onRemarkClick);
        commitBtn = findViewById(ViewIds.btn_commit_apply);
        commitBtn.setOnClickListener(this::onCommitClick);
        countryNameTxt.setOnClickListener(this::onCountryClick);
        applyInfoQueryTxt = findViewById(ViewIds.tv_apply_info_query);
        applyInfoQueryTxt.setOnClickListener(this::onApplyInfoQueryClick);
        addIdFrontTxt = findViewById(ViewIds.tv_add_id_front);
        addIdBackTxt = findViewById(ViewIds.tv_add_id_back);
        addOrgCertifyTxt = findViewById(ViewIds.tv_add_org_certify);
        checkExampleTxt = findViewById(ViewIds.tv_check_example);
        checkExampleTxt.setOnClickListener(this::onCheckExampleClick);
        idFrontImage = findViewById(ViewIds.iv_id_front);
        idBackImage = findViewById(ViewIds.iv_id_back);
        orgCertifyImage = findViewById(ViewIds.iv_org_certify);
        idFrontImage.setOnClickListener(this::onIdFrontClick);
        idBackImage.setOnClickListener(this::onIdBackClick);
        orgCertifyImage.setOnClickListener(this::onOrgCertifyClick);

        presenter = new ak.im.presenter2.AccountApplyPresenter(this);
    }

    @Override
    public void intentToQueryActivity(String phone, String idno) {
        Intent it = new Intent(AccountApplyActivity.this, QueryApplyActivity.class);
        it.putExtra("phone_key", phone);
        it.putExtra("id_key", idno);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for all request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    if (data != null) {
                        String remark = data.getStringExtra("input_content_key");
                        remarkTxt.setText(remark);
                    }
                    break;
                case AkeyChatUtils.REQUEST_CAPTURE_IMAGE:
                    // Camera results carry no usable data here; the image is read from the file of
                    // the slot set before capture, and nothing happens if the presenter has none.
                    File curImgFile = presenter.getCurrentSetImageFile();
                    if (curImgFile != null) {
                        presenter.handleSomethingAfterChooseImage(curImgFile.getAbsolutePath());
                    }
                    break;
                case AkeyChatUtils.REQUEST_PICK_IMAGE:
                    if (data != null) {
                        Uri fPath = data.getData();
                        // Gallery results are passed to the presenter as a content Uri rather than
                        // a file path.
                        presenter.handleSomethingAfterChooseImage(fPath);
                        Log.w(TAG, "we get file path");
                    }
                    break;
                case AkeyChatUtils.REQUEST_SELECT_COUNTRY:
                    // A missing intent aborts the country update, leaving the previous country in
                    // place.
                    if (data == null) {
                        Log.w(TAG, "null data-country-select");
                        return;
                    }
                    String countryName = data.getStringExtra("countryName");
                    String countryNumber = data.getStringExtra("countryNumber");
                    String countryRegion =  data.getStringExtra("countryRegion");
                    presenter.handleSelectCountry(countryName, countryNumber,countryRegion);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before the content view is set, so this precedes
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_account_apply);
        init();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears down the activity.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void refreshViewAfterFailed() {
        dismissCommitDialog();
    }

    @Override
    public void refreshViewAfterSuccess() {
        showCommitDialog();
        showToastView(LocalizedStringUtil.getString(context, StringIds.apply_success));
        finish();
    }

    @Override
    public void setCountryTxt(String countryName) {
        countryNameTxt.setText(countryName);
    }

    @Override
    public void setIDBackImage(Bitmap idBackImg) {
        idBackImage.setImageBitmap(idBackImg);
        addIdBackTxt.setVisibility(View.GONE);
    }

    @Override
    public void setIDFrontImage(Bitmap idFrontImg) {
        idFrontImage.setImageBitmap(idFrontImg);
        addIdFrontTxt.setVisibility(View.GONE);
    }

    @Override
    public void setOrgCertifyImage(Bitmap orgNameImg) {
        orgCertifyImage.setImageBitmap(orgNameImg);
        addOrgCertifyTxt.setVisibility(View.GONE);
    }

    @Override
    public void showCommitDialog() {
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.committing));
    }

    @Override
    public void showToastView(String toastStr) {
        getIBaseActivity().showToast(toastStr);
    }

    @Override
    public void updateGetSmsCodeText(int loopSend) {
        // A positive countdown such as 30 fills the resend text with 30 and disables the button at
        // 0.6 alpha; zero or less restores the normal label, full alpha and clicks.
        if (loopSend > 0) {
            getSmsCodeTxt.setText(String.format(LocalizedStringUtil.getString(context, StringIds.x_s_resend), loopSend));
            getSmsCodeTxt.setEnabled(false);
            getSmsCodeTxt.setAlpha(0.6f);
        } else {
            getSmsCodeTxt.setText(LocalizedStringUtil.getString(context, StringIds.get_verify_code));
            getSmsCodeTxt.setEnabled(true);
            getSmsCodeTxt.setAlpha(1f);
        }
    }

    @Override
    public void disableSMSCodeView() {

    }

    @Override
    public void enableSMSCodeView() {

    }
}
