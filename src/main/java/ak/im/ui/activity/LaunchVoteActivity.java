/*
 * Lets a user compose and publish a vote in a group: a subject, options, a vote type, who can see
 * it, and attachments. init finds the views, attaches listeners, resolves the group from the
 * "aim_group" extra and creates the attachment uploader. Choices made on other screens come back
 * through onActivityResult under request codes 32, 55 and the file-pick code. submitVote checks
 * permissions, text and uploads in a fixed order, sends the vote on an io thread while saving
 * attachment paths, then reports on the main thread and opens VoteInfoActivity. subjectEmpty, kept
 * current by a text-change subscription, decides whether leaving asks for confirmation.
 */
package ak.im.ui.activity;

import ak.event.SpeakException;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.TransmissionBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import im.ui.view.VoteOptionView;
import im.ui.view.VoteTypeAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.adapter.RecyclerHolderView;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import com.jakewharton.rxbinding2.widget.RxTextView;

import ak.im.presenter.UploadPresenter;

import ak.im.presenter2.AttachUploadPresenterImpl;

import observer.ResultObserver;

/**
 * Implements RecyclerHolderView so the attachment uploader can be given this screen's recycler for
 * its adapter through inflateRecyclerView and recyclerView.
 */
public class LaunchVoteActivity extends SwipeBackActivity implements RecyclerHolderView {
    private TextView voteTypeView;
    private EditText subjectEdit;
    private TextView attachmentPickView;
    private TextView shareToView;
    private RecyclerView uploadAttachRecycler;
    private VoteOptionView optionsView;
    private TextView titleBackView;
    private Group group;
    private TextView launchButton;
    private View mainHead;
    private UploadPresenter attachUploader;
    /**
     * Starts at 1 and is replaced by the result from VoteTypeSetActivity; submitVote also uses it
     * as the minimum number of options the vote must have.
     */
    private int voteType = 1;
    /**
     * Values 1, 2 and 3 map to only myself, owner and managers, and everyone, both in
     * updateShareToText and in the visibility sent by submitVote.
     */
    private int shareToType = 1;
    /**
     * True while the trimmed subject is blank; back navigation closes without a prompt only in
     * that state.
     */
    private boolean subjectEmpty = true;

    /**
     * Runs its checks in order and stops at the first one that fails, showing a hint dialog or
     * toast; the request is sent only after every check has passed.
     */
    private void submitVote() {
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context,
                    StringIds.vote_not_allow_tips));
            return;
        }

        // Because && binds tighter than ||, this reads as (not owner or manager and only the owner
        // may speak) or the user is banned, so a banned owner or manager is still blocked here.
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && group.isOnlyOwnerVoice() || group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
            if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.you_had_ban));
            } else {
                getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.group_banned_select_mode));
            }
            return;
        }

        String subject = getSubjectText();
        if (TextUtils.isEmpty(subject)) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                    StringIds.vote_sub_empty_hint));
            return;
        }

        // Length is taken from the trimmed text, so "a" (length 1) is rejected and the toast shows
        // 1; anything from 2 to 1000 characters passes.
        if (subject.length() < 2 || subject.length() > 1000) {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,
                    StringIds.vote_sub_size_limit_hint), subject.length()));
            return;
        }

        if (AppConfigManager.getInstance().checkSensitive(subject)) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                    StringIds.lng_sensitive_topic_fobid_send_info));
            return;
        }

        // Options are checked in list order with a 1-based position for messages; for options "A",
        // "" and "B", the toast reports option 2 as empty.
        List<String> currentOptions = optionsView.getCurrentOptions();
        Map<String, String> repeatMap = new HashMap<>();
        int opPos = 1;
        for (String opContent : currentOptions) {
            if (TextUtils.isEmpty(opContent)) {
                getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,
                        StringIds.vote_option_empty_hint), opPos));
                return;
            }
            // Duplicates are found by exact string match on the map keys, so "Yes" and "yes" both
            // pass; only the first repeat triggers the toast.
            if (repeatMap.containsKey(opContent)) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                        StringIds.vote_option_repeat_hint));
                return;
            }
            if (opContent.length() > 100) {
                getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,
                        StringIds.vote_len_overflow_hint), opPos, opContent.length()));
                return;
            }
            repeatMap.put(opContent, opContent);
            opPos++;
        }

        // A vote cannot be sent while an upload is running or if any upload failed; only the first
        // failed attachment's name is shown.
        if (attachUploader.isUploading())
        {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                    StringIds.attachment_is_uploading_pls_wait));
            return;
        }
        List<TransmissionBean> fails = attachUploader.getUploadFailedAttachs();
        if (fails != null && fails.size() > 0)
        {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,
                            StringIds.attachment_upload_failed_x),
                    fails.get(0).name));
            return;
        }
        // With vote type 3 and only 2 options the count is less than the type, so the user is told
        // the options changed instead of sending.
        if (currentOptions.size() < voteType) {
            // fewer options than the selected vote type needs
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                    StringIds.vote_op_changed));
            return;
        }
        // ONESELF is the default, so shareToType 1 or any value other than 2 or 3 sends
        // only-myself visibility.
        Akeychat.VisiblePersonnel visublePersonnel = Akeychat.VisiblePersonnel.ONESELF;
        if (3 == shareToType){
            visublePersonnel = Akeychat.VisiblePersonnel.ALL;
        } else if (2 == shareToType){
            visublePersonnel = Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR;
        }
        // The progress dialog shown here is dismissed on every outcome: in onError and on both
        // paths of onNext.
        showPublishingDialog();
        LaunchVoteActivity activity = this;
        // The map step is placed before observeOn, so saveVoteAttachments runs on the io thread
        // together with the request; only the observer callbacks run on the main thread.
        GroupManager.getInstance().createMucVote(group.getSimpleName(), subject,
                currentOptions, voteType,attachUploader.getUploadedAttachs(), visublePersonnel)
                .map(mucVoteCreateResponse -> activity.saveVoteAttachments(mucVoteCreateResponse))
                .subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucVoteCreateResponse>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
                Log.i("LaunchVoteActivity", "create muc vote excp");
                // Exception types are checked from most specific handling down; anything
                // unrecognised falls back to a generic publish-failed toast.
                if (e instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) e);
                } else if (e instanceof AKStrException) {
                    getIBaseActivity().showToast(((AKStrException) e).des);
                } else if (e instanceof SpeakException) {
                    int spT = ((SpeakException) e).getTime();
                    String speakTimeStr = null;
                    String speakCount;
                    // With speak frequency 0 the message is built from the time carried by the
                    // exception, with its first two characters removed; otherwise frequency 1
                    // fills in "10" and any other value "5".
                    if (group.getSpeakFrenquency() == 0) {
                        speakTimeStr = LocalizedStringUtil.getString(context,
                                StringIds.tips_group_speak_limite, "" + spT).substring(2);
                    } else {
                        speakCount = group.getSpeakFrenquency() == 1 ? "10" : "5";
                        speakTimeStr = LocalizedStringUtil.getString(context,
                                StringIds.tips_group_speak_limite,speakCount);
                    }
                    getIBaseActivity().showToast(speakTimeStr);
                } else {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                            StringIds.vote_publish_failed));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Akeychat.MucVoteCreateResponse response) {
                // A limit return code is treated as a ban: a toast is shown, the dialog is closed
                // and the screen stays open. saveVoteAttachments also skips this case.
                if (AppConstants.isErrorCodeLimit(response.getResult().getReturnCode())){
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.you_had_ban));
                    dismissProgressDialog();
                    return;
                }
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                        StringIds.vote_publish_success));
                dismissProgressDialog();
                Log.i("LaunchVoteActivity", "create muc vote success,id:"
                        +response.getMucVoteId());
                // This screen is finished before the detail screen is started, so going back from
                // the vote details does not return to the compose form.
                finish();
                Intent intent = new Intent(LaunchVoteActivity.this, VoteInfoActivity.class);
                intent.putExtra("vote_id", response.getMucVoteId());
                intent.putExtra("aim_group", group.getSimpleName());
                startActivity(intent);
            }
        });

    }

    /**
     * Any value outside 1 to 3 shows the only-myself text, which matches how submitVote maps
     * unknown values.
     */
    private void updateShareToText(int shareToType) {
        if (shareToType == 1) {
            shareToView.setText(LocalizedStringUtil.getString(this, StringIds.only_myself));
        } else if (shareToType == 2) {
            shareToView.setText(LocalizedStringUtil.getString(this, StringIds.group_owner_manager));
        } else if (shareToType == 3) {
            shareToView.setText(LocalizedStringUtil.getString(this, StringIds.all_public));
        } else {
            shareToView.setText(LocalizedStringUtil.getString(this, StringIds.only_myself));
        }
    }

    /**
     * Does nothing until the group is resolved; the group's security flag picks the header colour
     * and the button backgrounds. It is called on resume and from securityChangeReceiver.
     */
    private void updateTitleTheme() {
        if (group != null && group.isSecurity()) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            launchButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else if (group != null) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            launchButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }


    /**
     * optionCount only affects the description text; the stored type is not checked against it
     * here, since submitVote does that check.
     */
    private void setVoteType(int voteType, int optionCount) {
        this.voteType = voteType;
        // update text
        voteTypeView.setText(VoteTypeAdapter.getDescriptionByVoteType(voteType, optionCount));
    }

    /**
     * Confirm closes the screen without publishing, and cancel only closes the dialog.
     */
    private void showAbandonDialog() {
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setViewWidth(330).setTip(StringIds.whether_to_abandon_the_vote)
                .setNegativeButton(StringIds.cancel, v -> dismissDialog(dialog,v))
                .setPositiveButton(StringIds.confirm, v -> this.confirmAbandon(dialog, v)).show();
    }

    /**
     * Takes the clicked view only to match the listener signature; it is not used.
     */
    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private void confirmAbandon(AKeyDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    private void showPublishingDialog() {
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context,
                StringIds.vote_publishing));
    }


    /**
     * Views must be found before listeners are attached. If the group cannot be resolved, the
     * activity finishes and returns before group and attachUploader are set.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        titleBackView = findViewById(ViewIds.tv_title_back);
        launchButton = findViewById(ViewIds.tv_launch_vote);
        voteTypeView = findViewById(ViewIds.tv_vote_type);
        subjectEdit = findViewById(ViewIds.et_vote_subject);
        attachmentPickView = findViewById(ViewIds.tv_attachment_pick);
        shareToView = findViewById(ViewIds.tv_share_to);
        shareToView.setSelected(true);
        shareToView.setOnClickListener(this::onShareToClick);
        attachmentPickView.setOnClickListener(this::onAttachClick);
        subjectEdit.setOnTouchListener(this::onSubjectTouch);
        // Whitespace-only text counts as empty because of trim, so a subject of spaces lets back
        // close without a prompt.
        RxTextView.textChanges(subjectEdit).throttleFirst(0, TimeUnit.MILLISECONDS).observeOn
                (io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<CharSequence>() {
            @Override
            public void onNext(CharSequence txt) {
                if (txt == null || TextUtils.isEmpty(txt.toString().trim())) {
                    subjectEmpty = true;
                } else {
                    subjectEmpty = false;
                }
            }
        });
        mainHead = findViewById(ViewIds.main_head);
        optionsView = findViewById(ViewIds.vote_options_view);
        uploadAttachRecycler = findViewById(ViewIds.rv_upload_attach);
        titleBackView.setOnClickListener(this::onBackClick);
        launchButton.setOnClickListener(this::onSubmitClick);
        findViewById(ViewIds.vote_type_set).setOnClickListener(this::onVoteTypeClick);

        // The extra is turned into a group name by getSimpleNameByGroupname, and that name is then
        // used to look up the Group object.
        String simpleName = getIntent().getStringExtra("aim_group");
        String userName = GroupManager.getInstance().getSimpleNameByGroupname(simpleName);
        Group group = GroupManager.getInstance().getGroupBySimpleName(userName);
        if (group == null) {
            Log.w("LaunchVoteActivity", "group is null finish activity");
            finish();
            return;
        }
        this.group = group;
        // The initial description uses the current child count of the options view.
        setVoteType(1, optionsView.getChildCount());
        attachUploader = new AttachUploadPresenterImpl(this, getIBaseActivity(),group.getSimpleName(), 1);
    }

    private void dismissProgressDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Trimmed text is used for both the empty check and the length check in submitVote, as well as
     * for the subject that is sent.
     */
    private String getSubjectText() {
        return subjectEdit.getText().toString().trim();
    }

    private void onShareToClick(View v) {
        Intent intent = new Intent(this, VoteReviewShareToActivity.class);
        intent.putExtra("share_to_k", shareToType);
        // The current choice is passed so the picker can show it; the result comes back under
        // request code 32.
        startActivityForResult(intent, 32);
    }

    /**
     * When the subject has more than 5 lines, the parent is told not to steal down and move events
     * so the field can scroll itself, and is released on pointer up. Returning false lets the
     * EditText still handle the touch.
     */
    private boolean onSubjectTouch(View view, MotionEvent motionEvent) {
        if (subjectEdit.getLineCount() > 5) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * The title back arrow follows the same rule as the system back key in onBackPressed.
     */
    private void onBackClick(View view) {
        if (subjectEmpty)
            finish();
        else
            showAbandonDialog();
    }

    private void onSubmitClick(View view) {
        submitVote();
    }

    /**
     * The uploader decides whether more attachments are allowed; when it refuses, the click does
     * nothing.
     */
    private void onAttachClick(View view) {
        if (!attachUploader.isAllowAddAttach()){
            return;
        }
        attachUploader.startPickFile(null);
    }

    private void onVoteTypeClick(View view) {
        Intent intent = new Intent(this, VoteTypeSetActivity.class);
        // The limit sent is the options view's child count minus one; the result returns under
        // request code 55.
        intent.putExtra("max_vote_op", optionsView.getChildCount() - 1);
        intent.putExtra("vote_type", voteType);
        startActivityForResult(intent, 55);
    }

    /**
     * Runs inside the request chain, so throwing here sends the error to onError. For a limit
     * code, or when there are no uploaded attachments, the response passes through unchanged;
     * otherwise the attachments are stored under the vote id as a decimal string.
     */
    private Akeychat.MucVoteCreateResponse saveVoteAttachments(Akeychat.MucVoteCreateResponse response)
            throws Exception {
        if (AppConstants.isErrorCodeLimit(response.getResult().getReturnCode())){
            return response;
        }
        List<TransmissionBean> attas = attachUploader.getUploadedTransmissionBean();
        if (attas == null){
            return response;
        }
        if (attas.size() == 0){
            return response;
        }
        MessageManager.addVoteOrReviewAttachPathList(Long.toString(response.getMucVoteId()), attas);
        return response;
    }

    @Override
    public void inflateRecyclerView(RecyclerView.Adapter adapter) {
        // Attachments are listed vertically using the adapter the uploader supplies.
        uploadAttachRecycler.setLayoutManager(new LinearLayoutManager(this));
        uploadAttachRecycler.setAdapter(adapter);
    }
    @Override
    public RecyclerView recyclerView() {
        return uploadAttachRecycler;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case AkeyChatUtils.REQUEST_PICK_FILE:
                if (data != null) {
                    // Permission to send files is checked when the file comes back, not when the
                    // picker opens, so a picked file can still be refused here.
                    if (!AppConfigManager.getInstance().isSupportFileSend()) {
                        Log.w("LaunchVoteActivity", "forbidden send file");
                        getIBaseActivity().showToast(StringIds.forbidden_send_file);
                        return;
                    }
                    Uri uri = data.getData();
                    Log.i("LaunchVoteActivity", "send file from local: " + data.toString());
                    attachUploader.addOneUploadFileTask(uri);
                }
                break;

            case 32:
                if (data != null) {
                    // Falls back to 1 (only myself) if the extra is missing.
                    shareToType = data.getIntExtra("share_to_k", 1);
                    updateShareToText(shareToType);
                }
                break;
            case 55:
                if (data != null) {
                    // A missing extra gives -1, which is passed to setVoteType as is.
                    int type = data.getIntExtra("vote_type", -1);
                    setVoteType(type, optionsView.getChildCount());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (subjectEmpty)
            super.onBackPressed();
        else
            showAbandonDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature is requested before the content view is set, because Android
            // requires window features to be requested before content is added. Any exception
            // during setup is printed and does not end the activity.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_lauch_vote);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is refreshed on each resume, so changes made while the screen was hidden are
        // shown.
        updateTitleTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the receiver is active only while
        // the screen is visible and each registration has a matching unregister.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, securityChangeReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        this.unregisterReceiver(securityChangeReceiver);
        super.onStop();
    }

    /**
     * Reacts only to the status update action registered in onStart, and reapplies the secure or
     * normal title colours.
     */
    private BroadcastReceiver securityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleTheme();
        }
    };

}
