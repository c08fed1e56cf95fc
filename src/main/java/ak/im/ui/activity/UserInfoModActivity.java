/*
 * Hosts several single-purpose edit forms on one screen and returns the edited value to the caller
 * through setResult. The integer extra "mod_type" decides which layout applyModType makes visible:
 * 8 edits a contact remark, 6 a group name, 7 a group description, 25 a group alias, 26 to 30 a
 * free-form contact field, and any other value the user's own nickname, gender and signature. Each
 * confirm button runs local length and banned-word checks, then checkOnServer, whose callback
 * finishes with RESULT_OK and the value in an extra. Tapping the title cancels the edit, and a
 * receiver registered between onResume and onPause redraws the header colours.
 */
package ak.im.ui.activity;

import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

/**
 * Relies on the SwipeBackActivity base for context, for getIBaseActivity, which shows the toasts
 * and dialogs, and for bindAutoDispose, which the server checks receive.
 */
public class UserInfoModActivity extends SwipeBackActivity {
    /**
     * Chosen editor; it stays 0 until applyModType reads "mod_type". startForResult also uses it
     * as the request code, so the caller's onActivityResult can tell the editors apart.
     */
    private int modType = 0;
    private LinearLayout nickLayout = null;
    private LinearLayout groupNickLayout = null;
    private LinearLayout groupDescLayout = null;
    private LinearLayout remarkLayout = null;
    private LinearLayout customLayout = null;
    private EditText customInput = null;
    private TextView customHint = null;
    private TextView nickLengthView;
    private TextView signLengthView;
    private TextView groupNameLengthView = null;
    private TextView remarkLengthView = null;
    private Button customConfirmButton = null;
    private LinearLayout modInfoLayout = null;
    private EditText modInfoInput = null;
    private TextView titleView = null;
    private EditText nicknameInput = null;
    private EditText signatureInput = null;
    private EditText groupNicknameInput = null;
    private EditText groupDescInput = null;
    private EditText remarkInput = null;
    private RadioGroup genderGroup = null;
    private RadioButton maleButton = null;
    private RadioButton femaleButton = null;
    /**
     * Gender as the Sex enum's string form, written only by onGenderChecked; empty means no radio
     * button has been checked, which onNicknameConfirm treats as a missing choice.
     */
    private String gender = "";
    /**
     * Name of the group, contact or own account being edited, which checkOnServer resolves to an
     * object; startForResult does not set it, so it is null on that path.
     */
    String fromName;
    /**
     * Stops on the first failure: the emptiness check from AkeyChatUtils.isEmpty, then length over
     * 128, then a banned word per AKCAppConfiguration. Each failure has already shown its own
     * message, so callers only test the boolean.
     */
    private boolean checkGroupNickname() {
        if (AkeyChatUtils.isEmpty(groupNicknameInput, LocalizedStringUtil.getString(context, StringIds.group_nick))) {
            return false;
        }
        // Length is taken untrimmed, so surrounding spaces count toward the 128 limit.
        String nickname = groupNicknameInput.getText().toString();
        if (nickname.length() > 128) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_nick_invalid,
                    128));
            return false;
        } else if (AKCAppConfiguration.instance.isNickBan(nickname)) {
            // The dialog's ensure button only dismisses it; the text stays in the field for
            // editing.
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.lng_nickname_contain_sensitive),
                    LocalizedStringUtil.getString(context, StringIds.ensure), this::dismissGroupNickDialog, true);
            return false;
        }
        return true;
    }

    /**
     * The 100-character rule applies to every custom type, and only type 26 adds an e-mail check.
     * An over-long value still falls through to that check, so a 101-character non-address shows
     * two toasts, length then e-mail, and returns false.
     */
    private boolean checkCustomValue() {
        boolean isLengthLegal = true;
        int length = customInput.getText().toString().length();
        if (length > 100) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.toast_et_limit, titleView.getText().toString(),
                    (100)));
            isLengthLegal = false;
        }
        if (modType == 26) {
            String email = customInput.getText().toString().trim();
            // an "osscenter:" prefix sets a test OSS center host instead of an e-mail
            if (email.indexOf("osscenter:") == 0) {
                // Ten is the prefix length, so "osscenter:" followed by a host stores just the
                // host; the method then returns false, so no result is sent and the screen stays
                // open.
                String host = email.substring(10);
                AppConfigManager.getInstance().setOssCenterHost(host);
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.set_test_oss_center_success));
                return false;
            }
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            boolean isValid = emailPattern.matcher(email).matches();
            // An empty value skips the pattern check, so clearing the field is accepted and
            // returns the empty string; a non-empty value must match Patterns.EMAIL_ADDRESS.
            if (TextUtils.isEmpty(email) ? false : !isValid) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.toast_et_email));
                return false;
            }
            return isLengthLegal;
        }
        return isLengthLegal;
    }

    /**
     * Validates both fields of the profile form: the nickname must be non-empty and at most 128
     * characters untrimmed, the signature at most 200 after trimming, and the nickname must not be
     * banned. The order only decides which message appears first.
     */
    private boolean checkNickname() {
        if (AkeyChatUtils.isEmpty(nicknameInput, LocalizedStringUtil.getString(context, StringIds.nickname))) {
            return false;
        }
        if (nicknameInput.getText().toString().length() > 128) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.nickname_invalid, 128));
            return false;
        }
        if (signatureInput.getText().toString().trim().length() > 200) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.signature_invalid, 200));
            return false;
        }
        if (AKCAppConfiguration.instance.isNickBan(nicknameInput.getText().toString())) {
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.lng_nickname_contain_sensitive),
                    LocalizedStringUtil.getString(context, StringIds.ensure), this::dismissNicknameDialog, true);
            return false;
        }
        return true;
    }

    /**
     * An empty remark passes; only the 128-character cap is checked locally, and the rest is left
     * to the server check.
     */
    private boolean checkRemark() {
        if (remarkInput.getText().toString().length() > 128) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.remarknickname_invalid,
                    128));
            return false;
        }
        return true;
    }

    /**
     * Finds the subject of the edit by trying fromName as a group simple name, then as a contact,
     * then as the current user's own name; if none match, null is passed on.
     * AkeyChatUtils.checkNickName receives paramArray together with the field key passed in as
     * signature, and every caller's callback treats a true argument as a rejection.
     */
    private void checkOnServer(JSONArray paramArray, String signature, Function1<Boolean, String> callback) {
        Object simpleObj = GroupManager.getInstance().getGroupBySimpleName(fromName);
        if (simpleObj == null) {
            simpleObj = UserManager.getInstance().getUserIncontacters(fromName);
            if (simpleObj == null) {
                User user = UserManager.getInstance().getUserMe();
                // equals is called on the user's name, so this branch needs getUserMe to return a
                // user whose name is set.
                if (user.getName().equals(fromName)) {
                    simpleObj = user;
                }
            }
        }
        AkeyChatUtils.checkNickName(bindAutoDispose(), bindAutoDispose(), paramArray, signature, simpleObj, false, callback);
    }

    /**
     * Acts only for type 25: local failures return false, and a passing alias starts a server
     * check whose callback, onGroupAliasChecked, decides whether the screen closes. The true
     * returned afterwards only means the check was started; for other types nothing is checked and
     * true comes back.
     */
    private boolean checkAlias() {
        String alias = modInfoInput.getText().toString();
        if (modType == 25) {
            if (alias.length() > 128) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_alias_limit_hint, 128));
                return false;
            }
            if (AKCAppConfiguration.instance.isNickBan(alias)) {
                getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.lng_nickname_contain_sensitive),
                        LocalizedStringUtil.getString(context, StringIds.ensure), this::dismissAliasDialog, true);
                return false;
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(alias);
            checkOnServer(jsonArray, "mx_groupMemberNickname", (hasError) -> onGroupAliasChecked(alias, hasError));
        }
        return true;
    }

    /**
     * Picks the title and hint label for types 26 to 30 and hands them, with the caller's
     * "extra_default_content", to setupCustomInput; types 28 to 30 share the number hint. Only
     * applyModType calls it, after isCustomModType, so the default branch is not reached from
     * there; if it were, title and hint would stay empty.
     */
    private void initCustomContent() {
        String extra = getIntent().getStringExtra("extra_default_content");
        String title = "";
        String customHint = "";
        switch (modType) {
            case 26:
                title = LocalizedStringUtil.getString(context, StringIds.title_email);
                customHint = LocalizedStringUtil.getString(context, StringIds.title_email);
                break;
            case 27:
                title = LocalizedStringUtil.getString(context, StringIds.title_wechat_nick);
                customHint = LocalizedStringUtil.getString(context, StringIds.hint_nick);
                break;
            case 28:
                title = LocalizedStringUtil.getString(context, StringIds.title_bds);
                customHint = LocalizedStringUtil.getString(context, StringIds.hint_number);
                break;
            case 29:
                title = LocalizedStringUtil.getString(context, StringIds.title_thuraya);
                customHint = LocalizedStringUtil.getString(context, StringIds.hint_number);
                break;
            case 30:
                title = LocalizedStringUtil.getString(context, StringIds.title_whatsapp);
                customHint = LocalizedStringUtil.getString(context, StringIds.hint_number);
                break;
            default:
                Log.e("UserInfoModActivity", "the mode type is not exits!");
                break;

        }
        setupCustomInput(extra, title, customHint);
    }

    /**
     * Reads the extras, fills the matching form and shows only its layout; each branch also points
     * the title's click at its own cancel handler. It runs at the end of init, after the filters,
     * watchers and gender listener are attached, so text set here passes through those filters and
     * watchers, and genderGroup.check fires onGenderChecked.
     */
    private void applyModType() {
        fromName = getIntent().getStringExtra("from_name");
        modType = getIntent().getIntExtra("mod_type", 0);
        if (modType == 8) {
            String remark_nickname = getIntent().getStringExtra("nicknameremark");
            remarkInput.setText(remark_nickname);
            CharSequence text = remarkInput.getText();
            // A null extra shows 0/128; a 12-character remark shows 12/128.
            remarkLengthView.setText(String.format("%d/%d", text == null ? 0 : text.length(), 128));
            if (text != null) {
                remarkInput.setSelection(text.length());
            }
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.remark));
            titleView.setOnClickListener(this::onRemarkCancel);
            showOnlyLayout(remarkLayout);
        } else if (modType == 6) {
            String group_name = getIntent().getStringExtra("group_name");
            groupNicknameInput.setText(group_name);
            // A null group name shows 0/128 before any text is set.
            groupNameLengthView.setText(String.format("%d/%d", group_name == null ? 0 : group_name.length(), 128));
            CharSequence text = groupNicknameInput.getText();
            if (text != null) {
                groupNicknameInput.setSelection(text.length());
            }
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.group_nick));
            titleView.setOnClickListener(this::onGroupNameCancel);
            showOnlyLayout(groupNickLayout);
        } else if (modType == 7) {
            String group_descrip = getIntent().getStringExtra("group_description");
            groupDescInput.setText(group_descrip);
            // Caps the visible height at 15 lines; the 2000-character limit comes from the filter
            // added in init.
            groupDescInput.setMaxLines(15);
            if (group_descrip != null) {
                groupDescInput.setSelection(groupDescInput.getText().length());
            }
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.group_description));
            titleView.setOnClickListener(this::onGroupDescCancel);
            showOnlyLayout(groupDescLayout);
        } else if (modType == 25) {
            String alias = getIntent().getStringExtra("group_alias");
            modInfoInput.setHint(LocalizedStringUtil.getString(context, StringIds.input_group_alias_hint, 128));
            // Replaces any filters on this field with the alias filter, which holds the text to
            // 128 characters.
            modInfoInput.setFilters(new InputFilter[]{
                    (source, start, end, dest, dstart, dend) ->
                            filterGroupAlias(
                                    source,
                                    start,
                                    end,
                                    dest,
                                    dstart,
                                    dend
                            )

            });
            if (alias != null) {
                modInfoInput.setText(alias);
                CharSequence text = modInfoInput.getText();
                if (text != null) {
                    modInfoInput.setSelection(text.length());
                }
            }
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.set_group_nickname));
            titleView.setOnClickListener(this::onAliasCancel);
            showOnlyLayout(modInfoLayout);
        } else if (isCustomModType()) {
            initCustomContent();
            showOnlyLayout(customLayout);
        } else {
            String nickname = getIntent().getStringExtra("nickname");
            String gender = getIntent().getStringExtra("gender");
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.my_info_title_nick));
            titleView.setOnClickListener(this::onNicknameCancel);
            nicknameInput.setText(nickname);
            CharSequence etNickNameText = nicknameInput.getText();
            if (etNickNameText != null) {
                nicknameInput.setSelection(etNickNameText.length());
            }
            // Empty or "Female" selects female, "Male" selects male, and any other value checks
            // nothing. An extra of "Unknown", for example, leaves both buttons unchecked and
            // gender empty, so onNicknameConfirm later asks for a choice.
            if (TextUtils.isEmpty(gender) || gender.equals("Female")) {
                genderGroup.check(femaleButton.getId());
            } else if (gender.equals("Male")) {
                genderGroup.check(maleButton.getId());
            }
            String remark = getIntent().getStringExtra("remark");
            signatureInput.setText(remark);
            CharSequence etSigText = signatureInput.getText();
            if (etSigText != null) {
                // Places the cursor at the end of the signature, capped at index 300.
                int ts = Math.min(300, etSigText.length());
                signatureInput.setSelection(ts, ts);
            }
            showOnlyLayout(nickLayout);
        }
    }

    // types 26 to 30 edit a single free-form contact field
    private boolean isCustomModType() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(26);
        typeList.add(27);
        typeList.add(28);
        typeList.add(29);
        typeList.add(30);
        // Autoboxing makes contains compare integer values, so modType 27 matches and 25 does not.
        return typeList.contains(modType);
    }

    /**
     * These three handlers share one body and only close the banned-word alert; each is passed as
     * the ensure-button action by its own check method.
     */
    private void dismissGroupNickDialog(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void dismissNicknameDialog(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void dismissAliasDialog(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Called from the server check: a rejected alias keeps the screen open with a toast, an
     * accepted one goes back trimmed under "group_alias". The empty string return only satisfies
     * the Function1 type.
     */
    private String onGroupAliasChecked(String alias, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_gnickname));
        } else {
            Intent intent = new Intent();
            intent.putExtra("group_alias", alias.trim());
            setResult(RESULT_OK, intent);
            finish();
        }
        return "";
    }

    /**
     * When the incoming text plus the field's whole current length exceeds 128, shows a toast and
     * inserts whatever StringUtils2.getInputContent returns for the current text, the source and
     * 128. With 120 characters present, pasting 10 gives 130 and triggers it; the count includes
     * any selection being replaced. Empty sources, such as deletions, pass unchanged.
     */
    private CharSequence filterGroupNickname(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!TextUtils.isEmpty(source)) {
            int length = groupNicknameInput.getText().toString().length();
            if (source.length() + length > 128) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11, 128));
                source = StringUtils2.getInputContent(groupNicknameInput.getText().toString(), source.toString(), 128);
            }
        }
        return source;
    }

    /**
     * Other ids leave gender as it was.
     */
    private void onGenderChecked(RadioGroup radioGroup, int checkedId) {
        if (checkedId == maleButton.getId()) {
            gender = Akeychat.Sex.Male.toString();
        } else if (checkedId == femaleButton.getId()) {
            gender = Akeychat.Sex.Female.toString();
        }
    }

    /**
     * Second step of the profile save: once the nickname passes, the signature is checked on its
     * own under "mx_userSignature", and only that callback returns the result. A rejected nickname
     * ends the chain with a toast.
     */
    private String onNicknameChecked(String nickname, String signature, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_name));
        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(signature);
            checkOnServer(jsonArray, "mx_userSignature", (hasError1) -> onProfileChecked(signature, nickname, hasError1));
        }
        return "";
    }

    /**
     * A missing gender stops the save with a tip dialog before any validation. The nickname is
     * sent trimmed, while the signature is sent as typed.
     */
    private void onNicknameConfirm(View view) {
        if (TextUtils.isEmpty(gender)) {
            // Built fresh on each tap; its button dismisses this same instance through
            // dismissTipDialog.
            AKeyDialog alertDialog = new AKeyDialog(this);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know) ,(v)-> dismissTipDialog(alertDialog,v));
            alertDialog.setTip(LocalizedStringUtil.getString(context, StringIds.pls_choose_gander));
            alertDialog.show();
        } else if (checkNickname()) {
            String sign = signatureInput.getText().toString();
            String nickname = nicknameInput.getText().toString().trim();
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(nickname);
            checkOnServer(jsonArray, "mx_userNickname", (hasError) -> onNicknameChecked(nickname, sign, hasError));
        }
    }

    /**
     * Only the alias form shows this button, so checkAlias sees type 25 here; its return value is
     * ignored because the server callback closes the screen.
     */
    private void onModInfoConfirm(View view) {
        checkAlias();
    }

    /**
     * Returns the remark as entered, untrimmed, under "nicknameremark".
     */
    private String onRemarkChecked(String remark, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_remark));
        } else {
            Intent intent = new Intent();
            intent.putExtra("nicknameremark", remark);
            setResult(RESULT_OK, intent);
            finish();
        }
        return "";
    }

    /**
     * Unlike the group-name and custom forms, this one does not first test the XMPP connection.
     */
    private void onRemarkConfirm(View view) {
        boolean isValid = checkRemark();
        if (isValid) {
            String str = remarkInput.getText().toString();
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(str);
            checkOnServer(jsonArray, "mx_contactRemark", (hasError) -> onRemarkChecked(str, hasError));
        }
    }

    /**
     * The group name goes back untrimmed under "group_name".
     */
    private String onGroupNameChecked(String nickname, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_gname));
        } else {
            Intent intent = new Intent();
            intent.putExtra("group_name", nickname);
            setResult(RESULT_OK, intent);
            finish();
        }
        return "";
    }

    /**
     * Requires an effective XMPP connection before any validation; otherwise only a toast is shown
     * and the form stays as it is.
     */
    private void onGroupNickConfirm(View view) {
        if (XMPPConnectionManager.Companion.getInstance().isEffective()) {
            boolean isValid = checkGroupNickname();
            if (isValid) {
                String nick = groupNicknameInput.getText().toString();
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(nick);
                checkOnServer(jsonArray, "mx_groupNickname", (hasError) -> onGroupNameChecked(nick, hasError));
            }
        } else {
            getIBaseActivity().showToast(StringIds.message_server_unavailable);
        }
    }

    /**
     * On acceptance the description is returned under "group_description" and the screen closes;
     * on rejection the text is kept for editing.
     */
    private String onAnnouncementChecked(String announcement, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_announcement));
        } else {
            Intent intent = new Intent();
            intent.putExtra("group_description", announcement);
            setResult(RESULT_OK, intent);
            finish();
        }
        return "";
    }

    /**
     * Empty descriptions are allowed. Above 2000 characters the toast is the message followed by
     * the current length, for example the message then 2050.
     */
    private void onAnnouncementConfirm(View view) {
        String announcement = groupDescInput.getText().toString();
        if (announcement.length() > 2000) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_desc_too_long) + announcement.length());
            return;
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(announcement);
        checkOnServer(jsonArray, "mx_groupAnnouncement", (hasError) -> onAnnouncementChecked(announcement, hasError));
    }

    /**
     * Static so it holds no reference to the activity; the dialog to close is passed in.
     */
    private static void dismissTipDialog(AKeyDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * The gander parameter carries the signature from onNicknameChecked and is returned under
     * "remark"; the "gender" extra comes from the gender field. The nickname arrives already
     * trimmed.
     */
    private String onProfileChecked(String gander, String nickname, Boolean hasError) {
        if (hasError) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_string_sign));
        } else {
            Intent intent = new Intent();
            intent.putExtra("nickname", nickname);
            intent.putExtra("gender", gender);
            intent.putExtra("remark", gander);
            setResult(RESULT_OK, intent);
            finish();
        }
        return "";
    }

    /**
     * Cancels with an empty intent, so the caller gets no remark back.
     */
    private void onRemarkCancel(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Cancels but still returns the field's current text, which has passed no checks, under
     * "group_name".
     */
    private void onGroupNameCancel(View view) {
        Intent intent = new Intent();
        intent.putExtra("group_name", groupNicknameInput.getText().toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Like onGroupNameCancel, returns the unchecked current description with RESULT_CANCELED.
     */
    private void onGroupDescCancel(View view) {
        Intent intent = new Intent();
        intent.putExtra("group_description", groupDescInput.getText().toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Same rule as filterGroupNickname, measured against the alias field: over 128 combined
     * characters gives a toast and a shortened insertion.
     */
    private CharSequence filterGroupAlias(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!TextUtils.isEmpty(source)) {
            int length = modInfoInput.getText().toString().length();
            if (source.length() + length > 128) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11, 128));
                source = StringUtils2.getInputContent(modInfoInput.getText().toString(), source.toString(), 128);
            }
        }
        return source;
    }

    private void onAliasCancel(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Returns the trimmed nickname and current gender with RESULT_CANCELED; the signature is not
     * included.
     */
    private void onNicknameCancel(View view) {
        Intent intent = new Intent();
        intent.putExtra("nickname", nicknameInput.getText().toString().trim());
        intent.putExtra("gender", gender);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Cancels the custom form with an empty intent.
     */
    private void onCustomCancel(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Needs an effective connection; the trimmed value goes back under the same key that carried
     * the default in.
     */
    private void onCustomConfirm(View view) {
        if (XMPPConnectionManager.Companion.getInstance().isEffective()) {
            boolean isValid = checkCustomValue();
            if (isValid) {
                Intent intent = new Intent();
                intent.putExtra("extra_default_content", customInput.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            getIBaseActivity().showToast(StringIds.message_server_unavailable);
        }
    }

    /**
     * Sets only "mod_type" and the default content, which is all the custom forms 26 to 30 read;
     * the request code equals modType.
     */
    public static void startForResult(Activity activity, final int modType, final String defaultContent) {
        Intent intent = new Intent(activity, UserInfoModActivity.class);
        intent.putExtra("mod_type", modType);
        intent.putExtra("extra_default_content", defaultContent);
        activity.startActivityForResult(intent, modType);
    }

    /**
     * Secure mode is detected by the exact string "running_switch_on" from AKeyManager; any other
     * value, null included, selects the unsecured colours, since equals is called on the literal.
     */
    private void updateTheme() {
        View mainHead = findViewById(ViewIds.main_head);
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Hides all six forms before showing the given one, so exactly one is visible whatever was
     * shown before.
     */
    private void showOnlyLayout(ViewGroup layout) {
        ArrayList<LinearLayout> layoutList = new ArrayList<>(Arrays.asList(
                nickLayout, groupNickLayout, groupDescLayout,
                remarkLayout, modInfoLayout, customLayout));
        Iterator<LinearLayout> iter = layoutList.iterator();
        while (iter.hasNext()) {
            iter.next().setVisibility(View.GONE);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Type 26 gets an e-mail hint that states the 100-character limit, the others a generic one. A
     * null or empty default leaves the field blank. The custom form's confirm and cancel handlers
     * are wired here rather than in init.
     */
    private void setupCustomInput(String content, String title, String hint) {
        customInput.setHint(modType == 26 ?
                LocalizedStringUtil.getString(context, StringIds.please_input_email, 100) : LocalizedStringUtil.getString(context, StringIds.et_hint_input));
        titleView.setText(title);
        customHint.setText(hint);
        if (!TextUtils.isEmpty(content)) {
            customInput.setText(content);
            customInput.setSelection(content.length(), content.length());
        }
        titleView.setOnClickListener(this::onCustomCancel);
        customConfirmButton.setOnClickListener(this::onCustomConfirm);
    }

    /**
     * Looks up every view, attaches the length filters and counters, wires the confirm buttons and
     * then calls applyModType. Everything must exist before that call, since it fills fields and
     * checks a gender button.
     */
    protected void init() {
        titleView = (TextView) findViewById(ViewIds.tv_title_back);

        nickLayout = (LinearLayout) findViewById(ViewIds.mod_nick_layout);
        groupNickLayout = (LinearLayout) findViewById(ViewIds.mod_group_nick_layout);
        groupDescLayout = (LinearLayout) findViewById(ViewIds.mod_group_descrp_layout);
        remarkLayout = (LinearLayout) findViewById(ViewIds.mod_nicknameremark_layout);
        modInfoLayout = (LinearLayout) findViewById(ViewIds.mod_info_layout);
        customLayout = (LinearLayout) findViewById(ViewIds.ll_custom_new);

        Button nickConfirmButton = (Button) findViewById(ViewIds.nickname_cfm_btn);
        Button groupNickConfirmButton = (Button) findViewById(ViewIds.group_nickname_cfm_btn);
        Button groupDescConfirmButton = (Button) findViewById(ViewIds.group_descrip_cfm_btn);
        Button remarkConfirmButton = (Button) findViewById(ViewIds.nicknameremark_cfm_btn);
        Button modInfoConfirmButton = (Button) findViewById(ViewIds.mod_cfm_btn);

        nicknameInput = (EditText) findViewById(ViewIds.nickname_input);
        nickLengthView = (TextView) findViewById(ViewIds.nick_length);
        signLengthView = (TextView) findViewById(ViewIds.sign_length);
        signatureInput = (EditText) findViewById(ViewIds.et_signature);
        groupNicknameInput = (EditText) findViewById(ViewIds.group_nickname_input);
        groupNameLengthView = (TextView) findViewById(ViewIds.group_name_length_limit);
        groupDescInput = (EditText) findViewById(ViewIds.group_descrip_input);
        remarkInput = (EditText) findViewById(ViewIds.nicknameremark_input);
        remarkLengthView = (TextView) findViewById(ViewIds.remark_length_limit);
        modInfoInput = (EditText) findViewById(ViewIds.mod_info_input);
        genderGroup = (RadioGroup) findViewById(ViewIds.gender_radio_grp);
        maleButton = (RadioButton) findViewById(ViewIds.gender_radio_male);
        femaleButton = (RadioButton) findViewById(ViewIds.gender_radio_female);
        customHint = (TextView) findViewById(ViewIds.tv_custom_hint);
        customInput = (EditText) findViewById(ViewIds.et_custom);

        // Strips leading and trailing spaces as the user types, then refreshes the counter. The
        // setText inside afterTextChanged runs this watcher again; that second pass finds no edge
        // spaces and only updates the counter.
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = nicknameInput.getText().toString();
                if (!TextUtils.isEmpty(inputText)) {
                    if (inputText.startsWith(" ") || inputText.endsWith(" ")) {
                        inputText = inputText.trim();
                        nicknameInput.setText(inputText);
                        // setText moves the cursor, so it is put back at the end.
                        nicknameInput.setSelection(nicknameInput.getText().length());
                    }
                }
                nickLengthView.setText(nicknameInput.getText().length() + "/128");
            }
        });

        // Caps the description at 2000 characters: with 1995 present and 10 pasted, size is 5 and
        // only the first 5 pasted characters are kept; with 2000 already present the insertion
        // becomes empty.
        groupDescInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    int length = groupDescInput.getText().toString().length();
                    if (source.length() + length > 2000) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11,
                                2000));
                        int size = 2000 - groupDescInput.getText().toString().length();
                        if (size > 0) {
                            source = source.toString().substring(0, 2000 - groupDescInput.getText().toString().length());
                        } else {
                            source = "";
                        }
                    }
                }
                return source;
            }
        }});

        groupNicknameInput.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) ->
                        filterGroupNickname(
                                source,
                                start,
                                end,
                                dest,
                                dstart,
                                dend
                        )
        });

        // Keeps the group-name counter in step with every edit, including the text set by
        // applyModType.
        groupNicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                groupNameLengthView.setText(String.format("%d/%d", groupNicknameInput.getText().length(),
                        128));
            }
        });
        // Same 128-character rule as filterGroupNickname, applied to the remark field.
        remarkInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    int length = remarkInput.getText().toString().length();
                    if (source.length() + length > 128) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11, 128));
                        source = StringUtils2.getInputContent(remarkInput.getText().toString(), source.toString(), 128);
                    }
                }
                return source;
            }
        }});
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                remarkLengthView.setText(String.format("%d/%d", remarkInput.getText().length(),
                        128));
            }
        });
        nicknameInput.setHint(LocalizedStringUtil.getString(context, StringIds.boxtalk_input_name, 128));
        // Uses the trimmed length: once it reaches 128, every insertion is dropped with a toast;
        // below that, an insertion that would pass 128 is shortened by
        // StringUtils2.getInputContent without a toast. For example, 126 trimmed characters plus a
        // 5-character paste gives 131 and is shortened.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    int length = nicknameInput.getText().toString().trim().length();
                    if (length >= 128) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11,
                                128));
                        return "";
                    } else if (source.length() + length > 128) {
                        source = StringUtils2.getInputContent(nicknameInput.getText().toString(), source.toString(), 128);
                    }
                }
                return source;
            }
        }});
        signatureInput.setHint(LocalizedStringUtil.getString(context, StringIds.please_input_signature));
        // 200-character limit with the same toast-and-shorten handling as the group-name filter.
        signatureInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    int length = signatureInput.getText().toString().length();
                    if (source.length() + length > 200) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_11, 200));
                        source = StringUtils2.getInputContent(signatureInput.getText().toString(), source.toString(), 200);
                    }
                }
                return source;
            }
        }});
        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                signLengthView.setText(signatureInput.getText().length() + "/200");
            }
        });
        customConfirmButton = (Button) findViewById(ViewIds.btn_custom_confirm);
        // Registered before applyModType so that its initial genderGroup.check also fills the
        // gender field.
        genderGroup.setOnCheckedChangeListener(this::onGenderChecked);
        remarkConfirmButton.setOnClickListener(v -> onRemarkConfirm(v));
        groupNickConfirmButton.setOnClickListener(v -> onGroupNickConfirm(v));
        groupDescConfirmButton.setOnClickListener(v -> onAnnouncementConfirm(v));
        nickConfirmButton.setOnClickListener(v -> onNicknameConfirm(v));
        modInfoConfirmButton.setOnClickListener(v -> onModInfoConfirm(v));
        applyModType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and init needs the layout in place
        // so its findViewById calls find the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.user_info_modify);
        this.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIBaseActivity().closeInput();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is live only while the screen
        // is in the foreground.
        this.unregisterReceiver(themeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, themeReceiver, filter);
        // Called directly because status broadcasts sent while paused were not received.
        updateTheme();
    }

    /**
     * Initialised with the instance, so it exists before the first onResume registers it.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTheme();
            }
        }
    };

}
