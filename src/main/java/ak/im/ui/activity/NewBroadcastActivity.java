package ak.im.ui.activity;

import app.ui.adapter.LanguageAdapter;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.LanItemClick;
import ak.im.module.LanItemData;
import ak.im.module.Role;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.module.TokenException;
import ak.im.module.TranslateConfigData;
import ak.im.modules.dlp.DLPManger;
import ak.im.modules.dlp.DLPSendPopup;
import ak.im.modules.dlp.FileSender;
import ak.im.modules.dlp.DLPSendView;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EmoticonManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import im.ui.view.AutoNewLineLayout;
import im.ui.view.ChatUtilGridView;
import im.ui.view.FaceRelativeLayout;
import im.ui.view.RecyclerViewItemDecoration;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.presenter.impl.IRecordAudioViewPresenterImpl;
import app.smack.SendMsgTranslateIQ;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.doc.DensityUtils;

import event.RoleRefreshEvent;
import ak.im.event.AddEmoticonEvent;
import ak.im.event.UserHolder;
import ak.im.event.ToastEvent;
import ak.im.event.StringSetHolder;
import event.InputBarRefreshEvent;
import ak.im.event.UrlWithText;
import event.MyRoleChangedEvent;
import ak.im.event.TranslateInfoResult;
import event.EmoticonRefreshEvent;
import event.BurnFeatureEvent;
import ak.im.event.SignedMessageError;
import ak.im.event.AllowStatus;
import event.ShowUtilDialogEvent;
import event.EmoticonAddResultEvent;

import ak.im.adapter.NoShotPreviewView;
import ak.im.adapter.AudioRecordView;
import ak.im.adapter.AudioRecordHost;
import ak.im.adapter.AudioSender;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ak.im.presenter.VoiceRecordController;
import ak.im.presenter.BroadcastPresenter;

import ak.im.presenter2.BroadcastPresenterImpl;

import observer.ResultObserver;

import app.approval.RecordPopupController;

/**
 * <h1>广播(群发消息)界面</h1><br>
 * 主要用于向多个联系人广播消息的界面
 */
public class NewBroadcastActivity extends SwipeBackActivity implements NoShotPreviewView, AudioRecordHost, AudioSender {
    /**
     * Key for the broadcast session. It is used to look up the translation config and to match the
     * set carried by StringSetHolder events.
     */
    public static String MASS_MESSAGE_WITH = "mass_message";
    /**
     * The ITEM_ values are indexes into the parallel flags and views arrays in showUtilDialog,
     * ordered call, file, card, vote, review, sign, recall, no-shot, read. They are also the keys
     * onToolItem switches on, so ITEM_DESTROY (6) picks the recall button and ITEM_NOSHOT (7) the
     * no-shot button.
     */
    public static int ITEM_CALL = 0;
    public static int ITEM_FILE = 1;
    public static int ITEM_CARD = 2;
    public static int ITEM_VOTE = 3;
    public static int ITEM_REVIEW = 4;
    public static int ITEM_SIGN = 5;
    public static int ITEM_DESTROY = 6;
    public static int ITEM_NOSHOT = 7;
    private TextView broadcastHintView;
    private TextView targetsContentView;
    protected EditText contentEditText = null;
    protected View sendButton = null;
    protected FaceRelativeLayout inputLayout;
    protected BroadcastPresenter broadcastSender;
    protected VoiceRecordController recordPresenter;
    private AKeyDialog reviewDialog;
    private ImageView destroyBtn;
    private ImageView noShotBtn;
    private TextView titleBackView;
    /**
     * Number of send successes still awaited before the screen closes. It starts at 1, so a text,
     * audio or card broadcast closes the screen on its first success. A gallery pick resets it to
     * the number of picked images plus videos.
     */
    private int pendingSendCount = 1;
    /**
     * Set in init when any target name view is an ImageView. checkReviewOnlyFiles shows its prompt
     * only while this is true.
     */
    private boolean hasImageTarget = false;
    private View mainHeadView;
    private ChatUtilGridView addOperationGrid;
    /**
     * aichat extra declarations
     */
    int translateState = 0;//0,初始状态
    private View sendTextView;
    /**
     * Id of the newest translation request. handleTranslateResponse drops any response whose
     * random id differs, so only the latest request can fill translateEdit.
     */
    String translateRandomId = "";
    /**
     * Log parameters for each running request, keyed by random id. Each entry is removed when its
     * request ends, whether it succeeded or failed.
     */
    HashMap<String, HashMap<String, String>> translateRequests = new HashMap<>();//key是randomID

    private View transformBarView;
    /**
     * May be null when no config exists for the broadcast session. isTranslateEnabled checks for
     * that before any translation code reads it.
     */
    private TranslateConfigData translateConfig;
    private TextView toLanText;
    private AKSwitchBtn transformSwitch;
    ImageView aiTransformIcon;
    /**
     * Target language code. refreshTranslateLanguage resolves it and falls back to "en-US" when
     * nothing else gives one.
     */
    private String translateToLan;
    private View aiTransformLayout;
    private EditText translateEdit;
    private View translateWaitingView;
    /**
     * DLP added declarations
     */
    FileSender pendingImageSend;
    /**
     * Deferred file or video send. Like pendingImageSend, the latest value assigned is the one a
     * later dialog click runs.
     */
    FileSender pendingFileSend;
    /**
     * Temporary JPEG the camera writes into. onActivityResult reads it back for request code 12.
     */
    protected File cameraFile = null;
    /**
     * Set when the user confirms the first-use translation alert, so the replayed switch change
     * skips the alert. onTransformSwitchChanged clears it again once the change goes ahead.
     */
    private boolean translateAlertConfirmed = false;

    /**
     * Registered in onStart and removed in onStop for the key status update action. The input bar
     * mode therefore refreshes only while the screen is started, and onResume covers changes made
     * in between.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshInputBarMode();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Android requires requestWindowFeature before setContentView, so this call comes
            // first. Any exception thrown here or in init is only printed, and the activity stays
            // open in whatever state it reached.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_new_broadcast_layout);
            // Pairs with the unregister in onDestroy. Every @Subscribe method below depends on
            // this registration.
            EventBusUtils.register(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // The extra must be present. A null list makes the size call a few lines below throw, and
        // onCreate only prints the exception.
        ArrayList<String> sendTargets = getIntent().getStringArrayListExtra("aim_user_list");
        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);
        findViewById(ViewIds.iv_only_read).setVisibility(View.GONE);

        broadcastHintView = (TextView) findViewById(ViewIds.tv_broadcast_hint);
        sendTargets.size();
        targetsContentView = (TextView) findViewById(ViewIds.tv_broadcast_targets_content);
        sendButton = findViewById(ViewIds.chat_normal_sendbtn);
        sendButton.setOnClickListener(this::onSendClick);

        AutoNewLineLayout autoView = findViewById(ViewIds.autoView);
        String broadcastTargetName = AkeyChatUtils.getBroadcastTargetName(sendTargets);
        ArrayList<View> nameViewList = AkeyChatUtils.getBroadcastTargetNameList(sendTargets, this);
        // Adds each target's name view to the wrapping layout. The first ImageView found marks the
        // broadcast as having an image target, and later ones change nothing.
        for (int i = 0; i < nameViewList.size(); i++) {
            View v = nameViewList.get(i);
            if (v instanceof ImageView && !hasImageTarget) {
                hasImageTarget = true;
            }
            autoView.addView(v);
        }
        targetsContentView.setText(broadcastTargetName);
        mainHeadView = findViewById(ViewIds.main_head);
        titleBackView.setOnClickListener(this::onBackClick);
        inputLayout = (FaceRelativeLayout) findViewById(ViewIds.chat_input_layout);
        addOperationGrid = findViewById(ViewIds.ll_add_operation);
        // The grid is prepared with the file-send flag from config and red packets turned off. The
        // only extra operation added here is sending a card, which ShowUtilDialogEvent later maps
        // to ITEM_CARD.
        addOperationGrid.prepare(getIBaseActivity(), null, null, AppConfigManager.getInstance().isSupportFileSend());
        addOperationGrid.setChatAllowRedPacket(false);
        ArrayList<Integer> groupOPList = new ArrayList<>();
        groupOPList.add(ChatUtilGridView.SEND_CARD_KEY);
        addOperationGrid.addSomeOP(groupOPList);
        contentEditText = (EditText)findViewById(ViewIds.chat_content);

        // The filter returns the source unchanged, so typed text is never altered. It serves only
        // as an edit hook that resets translation state through filterInputText.
        contentEditText.setFilters(new InputFilter[] {this::filterInputText});

        inputLayout.setActivityContext(this);
        inputLayout.handleSecondLineToolIcon("ak_broadcast");

        findViewById(ViewIds.image_sml_btn).setOnClickListener(this::onImageClick);
        findViewById(ViewIds.photo_sml_btn).setOnClickListener(this::onPhotoClick);
        findViewById(ViewIds.video_sml_btn).setOnClickListener(this::onVideoClick);
        // The file tool is hidden when config forbids sending files. An AllowStatus event can show
        // it again later.
        fileToolView = findViewById(ViewIds.iv_tool_file);
        if (!AppConfigManager.getInstance().isSupportFileSend()){
            fileToolView.setVisibility(View.GONE);
        }
        // getRecordAudioView creates the record popup on first use here. onRecordTouch decides
        // whether the press reaches the recorder.
        getRecordAudioView().recordImage().setOnTouchListener((v, event) -> onRecordTouch(v, event));
        fileToolView.setOnClickListener(this::onFileClick);
        destroyBtn = (ImageView) findViewById(ViewIds.destroy_btn);
        noShotBtn = (ImageView) findViewById(ViewIds.iv_noshot);

        // Burn and no-shot buttons follow the burn-feature config at start. A BurnFeatureEvent can
        // change their visibility later, and showUtilDialog reads that visibility.
        if (AppConfigManager.getInstance().isSupportBurnFeature()) {
            destroyBtn.setVisibility(View.VISIBLE);
            noShotBtn.setVisibility(View.VISIBLE);
        } else {
            destroyBtn.setVisibility(View.GONE);
            noShotBtn.setVisibility(View.GONE);
        }

        setupBurnButtons(destroyBtn, noShotBtn);
        // The presenter reads the target list from the intent again and owns all sending, along
        // with the current burn mode.
        broadcastSender = new BroadcastPresenterImpl(this, getIBaseActivity(), getIntent().getStringArrayListExtra("aim_user_list"));
        // onPause, onResume, onTouchEvent and the voice path all rely on this presenter, so it has
        // to exist before those run.
        recordPresenter = new IRecordAudioViewPresenterImpl(this);
        //刷新语音按钮显示
        refreshVoiceButton();
        // Only targets that are existing groups with a session are sent to the server check.
        checkGroupFrequency(sendTargets);
        //aiTranslate
        initTransformViews();

    }

    private void onImageClick(View v) {
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(),null);
    }

    private void onPhotoClick(View v) {
        takePicture();
    }

    private void onVideoClick(View v) {
        AkeyChatUtils.startVideoRecord(getIBaseActivity());
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        // Returning true consumes the touch so recording does not start. When permission cannot be
        // asked, or is being asked now, the press is swallowed. With permission, a press while the
        // voice input is closed opens it, as a grant does; once it shows, swipe-back is disabled
        // for the recording and turned on again on ACTION_UP in onTouchEvent.
        if (!AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
            if (!AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                    LocalizedStringUtil.getString(context, StringIds.boxtalk_request_audio, AKApplication.getAppName()),
                    Manifest.permission.RECORD_AUDIO, true)) {
                return true;
            }
            getIBaseActivity().requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(this::onRecordPermissionResult);
            return true;
        } else if (!inputLayout.isVoiceViewVisible()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) toggleVoiceInput();
            return true;
        } else {
            setSwipeBackEnable(false);
            return false;
        }
    }

    /**
     * A denial is stored in MMKV under the permission name as false and a toast is shown. A grant
     * opens the voice input, as a tap would once permission is held.
     */
    private void onRecordPermissionResult(Boolean granted) throws Exception {
        if (!granted) {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.permission_denied_in_media_record2));
        } else {
            toggleVoiceInput();
        }
    }

    /**
     * Closes the keyboard and the face and add-more panels first, so the voice panel never shows
     * alongside them. It then toggles the voice view based on its current visibility.
     */
    private void toggleVoiceInput() {
        getIBaseActivity().closeInput();
        inputLayout.hideFaceView();
        inputLayout.hideAddMoreView();
        if (inputLayout.isVoiceViewVisible()) {
            inputLayout.hideVoiceView();
        } else {
            inputLayout.displayVoiceView();
        }
    }

    private void onFileClick(View v) {
        AkeyChatUtils.handleFileSendAction(getIBaseActivity(),null);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Any edit while send translation is on resets translateState to 0, so a changed text must be
     * translated again before it can be sent. The check reads the box before this edit is applied,
     * and the send button gets its translate look back only when the box already held text.
     */
    private CharSequence filterInputText(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destStart, int destEnd) {
        if (isTranslateEnabled() && translateConfig.getOpenSent()) {
            translateState = 0;
            if (!TextUtils.isEmpty(contentEditText.getText())) {
                sendTextView.setBackgroundResource(DrawableRes2.bonchat_translate_selector);
                sendTextView.setEnabled(true);
            }
        }
        return source;
    }

    /**
     * The order matters: the sensitive-word check runs on the typed text first, then the
     * translation gate, then the swap to the translated text.
     */
    private void onSendClick(View view){
        String content = contentEditText.getText().toString();
        if (AppConfigManager.getInstance().checkSensitive(content)){
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.lng_sensitive_text_fobid_send_info));
            return;
        }
        String translateOriginText = "";

        // A false result means a translation was just started or is still running, or the text is
        // over the length limit. In every one of these cases nothing is sent on this tap.
        if (!handleTranslateSend(content)) {
            Log.i("NewBroadcastActivity", "toTranslateSendMsg");
            return;
        }

        // Reached with translateState 2 after a translation. The text in translateEdit is sent and
        // the typed text goes along as the origin. For example, type "hola" and tap: it is
        // translated; tap again: the translation is broadcast with "hola" as translateOriginText.
        if (isTranslateEnabled() && translateConfig != null && translateConfig.getOpenSent()
                && !TextUtils.isEmpty(getTranslateInputText())) {

            translateOriginText = content;
            content = getTranslateInputText();
        }
        // Runs after the swap, so the translated text is the one checked.
        String finalContent = AkeyChatUtils.checkTextBeforeSend(content);
        broadcastSender.broadcastText(finalContent, translateOriginText);
    }

    /**
     * Same camera launch as takePicture, reached after a permission prompt. A denial is stored in
     * MMKV under the camera permission name as false.
     */
    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            // Flag set before leaving for the camera. onActivityResult sets it back to false when
            // request 12 or a file pick ends without RESULT_OK.
            AKApplication.isKeyReady = true;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // A new temporary path is made for each capture and handed to the camera as a
            // FileProvider URI, so the camera writes the photo into cameraFile.
            cameraFile = new File(FileUtil.genTempFilePath(".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AkeyChatUtils.getUriByFileProvider(this, cameraFile));
            startActivityForResult(intent, 12);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    @SuppressLint("CheckResult")
    public void takePicture() {
        //询问许可弹窗
        boolean canAskCameraPermission = AkeyChatUtils
                .handlePermissionDenied(getIBaseActivity(),
                        LocalizedStringUtil.getString(context, StringIds.boxtalk_request_camera, AKApplication.getAppName()),
                        Manifest.permission.CAMERA, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
            AKApplication.isKeyReady = true;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraFile = new File(FileUtil.genTempFilePath(".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AkeyChatUtils.getUriByFileProvider(this, cameraFile));
            startActivityForResult(intent, 12);
        } else if (canAskCameraPermission) {
            getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA)
                    .subscribe(this::onCameraPermissionResult);
        }
    }

    /**
     * 刷新发送输入框模式
     */
    private void refreshInputBarMode() {
        // In off-server mode the header colors are left unchanged. Otherwise the security state
        // picks the header colors and one of two mode values, and each branch passes its mode to
        // refreshInputBar.
        int secMode;
        if (AppConfigManager.getInstance().isOffServerModel()) {
            secMode = 131072;
        } else {
            boolean isStart = AKeyManager.isSecurity();
            if (isStart) {
                mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
                titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
                secMode = 0;
            } else {
                mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
                titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
                secMode = 256;
            }
        }
        inputLayout.refreshInputBar(secMode, false, false);
    }

    /**
     * Collects the session ids of targets that are existing groups with a session. With none
     * found, no request is made. The query runs on the io thread; its result is ignored and
     * failures are only logged.
     */
    private void checkGroupFrequency(List<String> toGroups) {
        //need check from server
        ArrayList<String> groupIDs = new ArrayList<>();
        for (String to : toGroups) {
            if (GroupManager.getInstance().isGroupExist(to)) {
                AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(to);
                if (sessionBean != null) {
                    groupIDs.add(sessionBean.getSessionId());
                }
            }
        }
        if (groupIDs.size() > 0) {
            Observable.just(groupIDs)
                    .map(NewBroadcastActivity::queryGroupFrequency2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<Object>() {

                        @Override
                        public void onError(Throwable e) {
                            Log.d("NewBroadcastActivity", "check groups frequency failed," + e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object status) {

                        }
                    });
        }
    }

    /**
     * Returns the ids so that map has a non-null value to emit, because RxJava 2 rejects a null
     * from map.
     */
    private static Object queryGroupFrequency2(ArrayList ids) throws Exception {
        AppConfigManager.getInstance().queryGroupFrequency(ids);
        return ids;
    }

    /**
     * 发送文件之前检查
     */
    private void sendFilesWithCheck(@Nullable final List<String> filePathList,
                                    boolean isSendAsPicture, FileSender fileSender) {
        if (!isDlpSupported()) {
            fileSender.sendFile();
            return;
        }
        if (filePathList == null) {
            Log.e("NewBroadcastActivity", "filePathList is null ");
            return;
        }
        //添加DLP文件检查
        DLPSendView pop = DLPSendPopup.newInstance(NewBroadcastActivity.this, targetsContentView.getText().toString(),
                filePathList, false, null);

        pop.setSendDirectlyListener(v -> sendDirectly(filePathList, fileSender, pop));
        pop.setConfirmSendListener(() -> confirmSend(fileSender, pop));
    }

    private boolean isDlpSupported() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    /**
     * File, image and video helpers used as FileSender bodies, so a send can be held back until a
     * dialog decides.
     */
    private void sendFile(String filePath) {
        broadcastSender.broadcastFile(filePath);
    }

    private void sendImages(ArrayList images) {
        broadcastSender.handleImage(images, null, false);
    }

    private void sendImagesAsPicture(ArrayList images) {
        broadcastSender.handleImage(images, null, true);
    }

    /**
     * The two video helpers differ only in the last value passed to broadcastVideo. Gallery picks
     * use the first one and recorded videos the second.
     */
    private void sendVideosInOrder(ArrayList videos, ArrayList thumbs) {
        broadcastSender.broadcastVideo(videos, thumbs, -1);
    }

    private void sendVideosKeepMode(ArrayList videos, ArrayList thumbs) {
        broadcastSender.broadcastVideo(videos, thumbs, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (!AKeyManager.isSecurity()) {
            getIBaseActivity().showToast(StringIds.no_sec_mode_forbidden_send_msg);
            finish();
            return;
        }

        // A cancelled camera shot or file pick resets isKeyReady. Other cancelled requests return
        // without any change.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 12 || requestCode == AkeyChatUtils.REQUEST_PICK_FILE) {
                AKApplication.isKeyReady = false;
            }
            return;
        }

        // Closes the face, voice and add-more panels before any result is handled.
        inputLayout.hideFaceView();
        inputLayout.hideVoiceView();
        inputLayout.hideAddMoreView();
        if (requestCode == 12) {
            // Request 12 is the camera launched by takePicture. When checkMediaFile returns false
            // for the photo, the image chooser is opened with it.
            if (!getIBaseActivity().checkMediaFile(cameraFile)) {
                AkeyChatUtils.startImageChooseActivity(cameraFile,getIBaseActivity(), null);
            }
        } else if (requestCode == AkeyChatUtils.REQUEST_PICK_FILE) {
            if (intent == null) {
                return;
            }
            if (!AppConfigManager.getInstance().isSupportFileSend()) {
                Log.w("NewBroadcastActivity", "forbidden send file");
                getIBaseActivity().showToast(StringIds.forbidden_send_file);
                return;
            }
            Uri uri = intent.getData();
            Log.i("NewBroadcastActivity", "send file from local: " + intent.toString());
            File tmp = null;
            // From Android Q the content is copied into the app's external files directory under
            // its display name. For example, "a.pdf" becomes baseDir/a.pdf. The copy happens only
            // when the canonical target lies under the canonical baseDir. Any exception is
            // printed, and the path then falls back to FileUtil.getPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
                    File baseDir = getExternalFilesDir(null);
                    String displayName = new File(String.valueOf(documentFile.getName())).getName();
                    File target = new File(baseDir.getAbsolutePath() + "/" + displayName);
                    if (target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                        tmp = target;
                        Log.i("NewBroadcastActivity", documentFile.getName() + "***" + documentFile.getType() + "send file from local:***" + tmp.getAbsolutePath());
                        FileUtil.copyFile(getContentResolver().openInputStream(uri), tmp.getAbsolutePath());
                        Log.i("NewBroadcastActivity", tmp.exists() + "send file from local: " + intent.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Prefers the copied file when it exists. Otherwise it resolves a path from the URI.
            String singlePath = tmp != null && tmp.exists() ? tmp.getAbsolutePath() : FileUtil.getPath(AppContextHolder.get(), uri);
            Log.i("NewBroadcastActivity", "send file from local: " + singlePath);

            if (!FileUtil.checkPathValid(singlePath)) {

                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.media_file_does_not));
            } else {
                // The sensitive check runs on the path string, and a match stops the send with a
                // toast.
                if (AppConfigManager.getInstance().checkSensitive(singlePath)){
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.lng_sensitive_file_fobid_send_info));
                    return;
                }
                // In a read-only session a file that cannot be reviewed is refused: an info dialog
                // is shown and nothing is sent.
                if (!TextUtils.isEmpty(singlePath) && AppConfigManager.getInstance().isOnlyReadSession() && !FileUtil.judgeCanReviewByFileName(singlePath, false)) {
                    AKeyDialog sendReviewDialog = new AKeyDialog(this);
                    sendReviewDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                    sendReviewDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.send_dialog_hint_content1));
                    sendReviewDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), v -> sendReviewDialog.dismiss());
                    sendReviewDialog.show();
                    return;
                }
                final List<String> files = new ArrayList<>();
                files.add(singlePath);
                // Assigned before checkReviewOnlyFiles runs, so both the immediate send and the
                // dialog's later send run this file.
                pendingFileSend = () -> sendFile(singlePath);
                // True means no prompt was needed and the file goes straight on to the DLP check.
                // False means a review dialog is showing, and its send button performs the same
                // check later.
                if (checkReviewOnlyFiles(files, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFilesWithCheck(files, false, pendingFileSend);
                        reviewDialog.dismiss();
                    }
                })) {
                    sendFilesWithCheck(files, false, pendingFileSend);
                }
            }
        } else if (requestCode == AkeyChatUtils.REQUEST_RECORD_VIDEO) {
            // Result of the video recorder. It is sent with its thumbnail through the keep-mode
            // helper after the same review and DLP checks.
            String path = intent.getStringExtra("video_path_key");
            String thumb = intent.getStringExtra("video_thumb_key");
            Log.i("NewBroadcastActivity", "capture micro video from local: " + path + ", thumb: " + thumb);
            final List<String> files = new ArrayList<>();
            files.add(path);
            final ArrayList<String> paths = new ArrayList<>();
            final ArrayList<String> thumbs = new ArrayList<>();
            paths.add(path);
            thumbs.add(thumb);
            pendingFileSend = () -> sendVideosKeepMode(paths, thumbs);
            if (checkReviewOnlyFiles(files, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFilesWithCheck(files, false, pendingFileSend);
                    reviewDialog.dismiss();
                }
            })) {
                sendFilesWithCheck(files, false, pendingFileSend);

            }
        } else if (requestCode == AkeyChatUtils.REQUEST_SELECT_IMAGE) {
            // A non-empty emoticon path means this pick was started for adding an emoticon, not
            // for sending. The upload runs on the io thread with a progress dialog that is
            // dismissed on success and on error.
            String emotionPath = intent.getStringExtra("add_emoticon");

            if (!TextUtils.isEmpty(emotionPath)) {
                getIBaseActivity().showPGDialog("");
                Log.i("NewBroadcastActivity", "emotion path is " + emotionPath);
                Observable.just(emotionPath)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        //上传表情到服务端
                        .map(NewBroadcastActivity::uploadEmoticon)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(bindAutoDispose())
                        .subscribe(new ResultObserver<String>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.d("NewBroadcastActivity", "add emoticon failed: " + e.getMessage());
                                getIBaseActivity().dismissPGDialog();
                            }

                            @Override
                            public void onNext(String status) {
                                getIBaseActivity().dismissPGDialog();
                            }
                        });
            } else {
                final ArrayList<String> images = intent
                        .getStringArrayListExtra("imageUrl");
                final ArrayList<String> videos = intent
                        .getStringArrayListExtra("videoUrl");
                // Counts every picked item so the screen closes only after the last one. For
                // example, 2 images and 1 video give 3, and the third success calls finish.
                pendingSendCount = (images == null ? 0 : images.size()) + (videos == null ? 0 : videos.size());
                // Images and videos each get their own review prompt and DLP check, so one pick
                // can raise two of each.
                if (images != null && images.size() > 0) {
                    pendingImageSend = () -> sendImages(images);
                    if (checkReviewOnlyFiles(images, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFilesWithCheck(images, false, pendingImageSend);
                            reviewDialog.dismiss();
                        }
                    })) {
                        sendFilesWithCheck(images, false, pendingImageSend);
                    }
                }
                if (videos != null && videos.size() > 0) {
                    final ArrayList thumbs = intent
                            .getStringArrayListExtra("videoThumbUrl");
                    pendingFileSend = () -> sendVideosInOrder(videos, thumbs);
                    if (checkReviewOnlyFiles(videos, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFilesWithCheck(videos, false, pendingFileSend);
                            reviewDialog.dismiss();
                        }
                    })) {
                        sendFilesWithCheck(videos, false, pendingFileSend);
                    }
                }
            }
        } else if (requestCode == 45) {
            // Request 45 comes back from NoShotPreviewActivity, which intentToNoShotPreview
            // starts. The one image is sent with its no-shot effect and text length, and one
            // success closes the screen.
            ChatMessage chatMessage = intent.getParcelableExtra("no_shot_type_key");
            ArrayList<String> selectedItems = new ArrayList<>(1);
            selectedItems.add(chatMessage.getAttachment().getOriginUri());
            pendingSendCount = selectedItems.size();
            broadcastSender.broadcastImage(selectedItems, chatMessage.getAttachment().getNoshotEffect(), chatMessage.getAttachment().getOriginTextLen(), false);
        } else if (requestCode == 26) {
            // Request 26 comes back from the recent chat list that onToolItem opens for ITEM_CARD.
            // The chosen contact is sent as a card.
            final String userJid = intent.getStringExtra("ucg-n");
            final String selectedName = intent.getStringExtra("select_a_chat");
            broadcastSender.broadcastCard(userJid, selectedName);
        }
    }

    /**
     * Returns the path so the Rx map has a value to emit once the upload call has finished.
     */
    private static String uploadEmoticon(String emotionPath) throws Exception {
        EmoticonManager.Companion.getInstance().upLoadToServer(emotionPath);
        return emotionPath;
    }

    /**
     * Picks the first path that cannot be reviewed, or the first path when all can, so an empty
     * list throws. The prompt shows only when there is an image target and the chosen file exists
     * and cannot be reviewed. Names over 15 characters are cut to 12 plus ".." plus the extension:
     * "quarterly_report_final.xlsx" becomes "quarterly_re...xlsx". It returns false when the
     * dialog is shown and true otherwise.
     */
    private boolean checkReviewOnlyFiles(List<String> filePathds, View.OnClickListener sendListener) {
        String fileName = null;
        for (String filepath : filePathds) {
            if (FileUtil.judgeCanReviewByFileName(filepath, false)) {
                continue;
            } else {
                fileName = filepath;
                break;
            }
        }
        if (TextUtils.isEmpty(fileName)) fileName = filePathds.get(0);

        if (hasImageTarget && !FileUtil.judgeCanReviewByFileName(fileName, false)) {
            File file = new File(fileName);
            if (file.exists()) {
                reviewDialog = new AKeyDialog(this);
                String temp = file.getName();

                if (temp != null) {
                    if (temp.length() > 15) {
                        String suffix = "";
                        if (temp.contains(".")) {
                            suffix = temp.substring(temp.lastIndexOf('.'));
                        }
                        temp = temp.substring(0, 12).concat("..").concat(suffix);
                    }
                    reviewDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.only_read_send_five));
                    reviewDialog.setMessage(temp + LocalizedStringUtil.getString(context, StringIds.only_read_send_four));
                    reviewDialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.do_not_send), v -> reviewDialog.dismiss());
                    reviewDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.send), sendListener);
                    reviewDialog.show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears DLP info for every path before sending, then closes the popup.
     */
    private static void sendDirectly(List<String> filePaths, FileSender fileSender, DLPSendView pop) {
        Log.i("NewBroadcastActivity", "set DLPInfo in default");
        DLPManger.setNullDLPInfo(filePaths);
        fileSender.sendFile();
        pop.dismiss();
    }

    /**
     * Returns Unit because the popup takes this as a Kotlin function.
     */
    private static Unit confirmSend(FileSender fileSender, DLPSendView pop) {
        fileSender.sendFile();
        pop.dismiss();
        return Unit.INSTANCE;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the record presenter handle pause, for example for a recording in progress.
        recordPresenter.handleActivityOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordPresenter.handleActivityOnResume();
        // The key-status receiver is off while the screen is stopped, so the input bar is
        // refreshed again on every resume.
        refreshInputBarMode();
    }

    @Override
    public int getCancelBound() {
        // Gives the recording popup, a box over the screen's list in its RelativeLayout, a bottom
        // margin of the input row's height. Layout errors are only printed, and the return value
        // is always 0.
        try {
            final View popup = findViewById(ViewIds.rcChat_popup);
            RelativeLayout.LayoutParams locp = (RelativeLayout.LayoutParams) popup.getLayoutParams();
            locp.bottomMargin = findViewById(ViewIds.rl_input).getHeight();
            popup.setLayoutParams(locp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registered on every start, and unregistered in onStop.
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * Exposes the presenter's current burn mode string.
     */
    public String getDestroy() {
        return broadcastSender.getCurrentBurnMode();
    }

    @Override
    public void intentToNoShotPreview(ChatMessage msg) {
        // The message is placed in MessageManager's temporary store and only its unique id is
        // passed. The preview reports back with request code 45.
        Intent intent = new Intent(context, NoShotPreviewActivity.class);
        MessageManager.addOneMsgIntoTmp(msg);

        intent.putExtra("message.im.key", msg.getUniqueId());
        startActivityForResult(intent, 45);
    }

    @Override
    public synchronized void refreshUIAfterSendSuccess() {
        Log.d("NewBroadcastActivity", "sendTimes is " + pendingSendCount);
        if (pendingSendCount == 1) finish();
        if (pendingSendCount > 1) --pendingSendCount;
    }


    /**
     * File tool button. It is hidden in init when file sending is off and toggled by AllowStatus
     * events.
     */
    View fileToolView;
    /**
     * The alert is needed while the synced version for "session_translate" is 0 or less and the
     * user has not confirmed yet. Confirming sets translateAlertConfirmed and replays clickAction.
     * The return value tells the caller whether to hold back its own change.
     */
    private boolean showTranslateAlertIfNeeded(View.OnClickListener clickAction) {
        boolean needAlert = UserManager.getInstance().getSyncInfoVersionCode("session_translate") <= 0L && !translateAlertConfirmed;
        if (needAlert) {
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(this, StringIds.lng_setting_aitranslate_usealert_title),
                    LocalizedStringUtil.getString(this, StringIds.lng_setting_aitranslate_usealert_subtitle),
                    LocalizedStringUtil.getString(this, StringIds.lng_setting_aitranslate_usealert_confirm),
                    LocalizedStringUtil.getString(this, StringIds.lng_setting_aitranslate_usealert_cancel),
                    ColorRes2.main_green, ColorRes2.bonchat_text_black,
                    v -> {
                        getIBaseActivity().dismissAlertDialog();
                        translateAlertConfirmed = true;
                        clickAction.onClick(v);
                    }, v -> {
                        getIBaseActivity().dismissAlertDialog();
                    });
        }
        return needAlert;
    }

    private void onTransformClick(View v) {
        showTransformDialog();
    }

    private void onToLanClick(View v) {
        showLanDialog();
    }

    /**
     * "pn" is the part of the config's with value before the first '@', or the whole value when
     * there is none. The other two parameters are fixed.
     */
    private void putTranslateParams(HashMap<String, String> params) {
        String with = translateConfig.getWith();
        params.put("pn", with.split("@")[0]);
        params.put("pt", "2");
        params.put("c", "1");
    }
    /**
     * Runs on the io thread. It records the log parameters under randomId, then sends the IQ and
     * blocks until the response arrives. The request carries the activity's current
     * translateRandomId and target language.
     */
    private static Akeychat.TranslateInfoIQResponse sendTranslateRequest(NewBroadcastActivity activity, HashMap<String, String> params, String randomId, String translateText) throws Exception {
        activity.putTranslateParams(params);
        activity.translateRequests.put(randomId, params);
        return ((SendMsgTranslateIQ)XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new SendMsgTranslateIQ(activity.translateConfig, translateText, activity.translateRandomId, activity.translateToLan))).getMResponse();
    }

    /**
     * Clears any old translation and gives the request a fresh id, so a late reply to an earlier
     * request is dropped. On error the state goes back to 0 and the button becomes plain send
     * again. A reply with no payload is only logged; after that only a TranslateInfoResult event
     * or a new edit changes translateState.
     */
    private void requestTranslate(String sendText) {
        translateEdit.setText("");
        String randomId = "translate-" + StringUtils2.genMessageUniqueId();
        HashMap<String, String> params = new HashMap<>();
        translateRandomId = randomId;
        Observable.just(sendText).map(translateText -> sendTranslateRequest(NewBroadcastActivity.this, params, randomId, translateText)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose()).subscribe(new ResultObserver<Akeychat.TranslateInfoIQResponse>(){
            @Override
            public void onError(Throwable e) {
                translateState = 0;
                params.put("res","-1");
                params.put("res",e.getMessage());

                AkeyChatUtils.logForTranslate(params);
                translateRequests.remove(randomId);
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.add_new_user_failure)));
                translateWaitingView.setVisibility(View.GONE);
                sendTextView.setBackgroundResource(DrawableRes2.bonchat_sent_selector);
                sendTextView.setEnabled(true);
            }

            @Override
            public void onNext(Akeychat.TranslateInfoIQResponse response) {
                String errorMsg = LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.lng_aitranslate_state_fail_4);

                if (response == null) {
                    translateState = 0;
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(errorMsg));
                    translateWaitingView.setVisibility(View.GONE);
                    sendTextView.setBackgroundResource(DrawableRes2.bonchat_translate_selector);
                    sendTextView.setEnabled(true);
                    params.put("id",randomId);
                    params.put("res","-1");
                    params.put("res","res is null");
                    AkeyChatUtils.logForTranslate(params);
                    translateRequests.remove(randomId);
                } else if (response.getResult().getReturnCode() != 0) {
                    String description = response.getResult().getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        errorMsg = description;
                    }
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(errorMsg));
                    translateWaitingView.setVisibility(View.GONE);
                    sendTextView.setBackgroundResource(DrawableRes2.bonchat_translate_selector);
                    sendTextView.setEnabled(true);
                    translateState = 0;
                    params.put("id",randomId);
                    params.put("res",response.getResult().getReturnCode()+"");
                    params.put("res",errorMsg);
                    AkeyChatUtils.logForTranslate(params);
                    translateRequests.remove(randomId);
                } else if (!response.hasTransInfoRespsonse()) {
                    Log.e("NewBroadcastActivity", "TranslateSentLanIQ TransInfoRespsonse is null");
                } else {
                    Akeychat.TranslateInfoResponse translateInfoRespsonse = response.getTransInfoRespsonse();
                    handleTranslateResponse(translateInfoRespsonse);
                }
            }
        });

    }


    /**
     * Ignores responses for any request but the latest. A TranTes number of 1 fills and shows
     * translateEdit with the cursor at the end and sets state 2. Any other value shows a toast and
     * sets state 0. Either way the log entry is dropped and the waiting view and button are reset.
     */
    private void handleTranslateResponse(Akeychat.TranslateInfoResponse res) {
        if (!translateRandomId.equals(res.getRandomId())) {
            Log.e("NewBroadcastActivity", "translaterRandomIdForSend is not equal response:" + res.getRandomId()+",current is "+translateRandomId);
            return;
        }
        HashMap<String, String> params = translateRequests.get(translateRandomId);

        if (res.getTranRes().getNumber() == 1) {
            //设置翻译结果
            translateEdit.setText(res.getTranslation());
            sendTextView.setBackgroundResource(DrawableRes2.bonchat_sent_selector);
            translateEdit.setVisibility(View.VISIBLE);
            translateEdit.setSelection(translateEdit.getText().length());
            translateState = 2;
            if (params != null) {
                params.put("res", "0");
                AkeyChatUtils.logForTranslate(params);
            }
        } else {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(this, StringIds.lng_aitranslate_state_fail_4)));
            sendTextView.setBackgroundResource(DrawableRes2.bonchat_translate_selector);
            translateState = 0;
            if (params != null) {
                params.put("res", "" + res.getTranRes().getNumber());
                AkeyChatUtils.logForTranslate(params);
            }
        }
        translateRequests.remove(translateRandomId);
        translateWaitingView.setVisibility(View.GONE);
        sendTextView.setEnabled(true);
        Log.i("NewBroadcastActivity", "TranslateSentLanIQ result:" + res);
    }

    /**
     * Asks the session manager to turn send translation off, with a progress dialog. The result
     * "success" is silent; any other status is shown as a toast.
     */
    private void onStopTransformClick(View v) {
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(this, StringIds.waiting));
        SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 1, Boolean.FALSE).as(bindAutoDispose()).subscribe(new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.add_new_user_failure)));

            }

            @Override
            public void onNext(String status) {
                getIBaseActivity().dismissPGDialog();
                if (!"success".equals(status)) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(status));
                }
            }
        });
    }

    /**
     * The config for the broadcast session is looked up here with 7, while StringSetHolder events
     * reload it with the MassSend chat type number.
     */
    private void initTransformViews() {
        sendTextView = findViewById(ViewIds.bonchat_sent);
        translateConfig = SessionManager.getInstance().getTranslateConfigByWith(MASS_MESSAGE_WITH, 7);
        aiTransformIcon = findViewById(ViewIds.iv_ai_transform);
        aiTransformLayout = findViewById(ViewIds.iv_ai_transform_layout);
        aiTransformIcon.setOnClickListener(this::onTransformClick);
        Log.i("NewBroadcastActivity", "sendTextView :" + sendTextView.isEnabled());
        toLanText = findViewById(ViewIds.to_lan_txt);
        toLanText.setOnClickListener(this::onToLanClick);
        findViewById(ViewIds.stop_ai_transform_btn).setOnClickListener(this::onStopTransformClick);
        translateEdit = findViewById(ViewIds.translate_content_edit);
        translateWaitingView = findViewById(ViewIds.transform_waiting_txt);

        refreshTranslateUi();
    }
    /**
     * 刷新翻译相关布局
     */
    private void refreshTranslateUi() {
        // Any exception in the refresh is logged and the views stay as they were. The dialog
        // switch, when one exists, is synced without firing its listener, so it sends no new
        // config change.
        try {
            if (!isTranslateEnabled()) {
                aiTransformLayout.setVisibility(View.GONE);
                if (transformBarView != null) {
                    transformBarView.setVisibility(View.GONE);
                }
                aiTransformIcon.setVisibility(View.GONE);
                sendTextView.setBackgroundResource(DrawableRes2.bonchat_sent_selector);
            } else {
                //判断是否展开
                aiTransformLayout.setVisibility(translateConfig.getOpenSent() ? View.VISIBLE : View.GONE);
                aiTransformIcon.setVisibility(View.VISIBLE);
                aiTransformIcon.setImageResource(translateConfig.getOpenSent() ? DrawableRes2.translate_sv : DrawableRes2.translate_no_sv);
                sendTextView.setBackgroundResource(translateConfig.getOpenSent() ? DrawableRes2.bonchat_translate_selector : DrawableRes2.bonchat_sent_selector);
                refreshTranslateLanguage();
                Log.i("NewBroadcastActivity", "sendTextView :" + sendTextView.isEnabled());

                if (transformSwitch != null) {
                    transformSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenSent());
                }
            }
        } catch (Exception e) {
            Log.e("NewBroadcastActivity", "refreshAiTransformUi error is " + e.getMessage());
        }
    }

    /**
     * Language order: an explicitly set target, else the source language, else the config's
     * target, else "en-US". The label shows the localized name of the result.
     */
    private void refreshTranslateLanguage() {
        if (translateConfig.getHadSetLan()) {
            translateToLan = translateConfig.getTranslateToLan();
        } else {
            if (!TextUtils.isEmpty(translateConfig.getSourceLan())) {
                translateToLan = translateConfig.getSourceLan();
            } else {
                translateToLan = translateConfig.getTranslateToLan();
            }
        }
        if (TextUtils.isEmpty(translateToLan)) {
            translateToLan = "en-US";
        }
        if (toLanText != null) {
            toLanText.setText(AKTools.getTranslateLanCurrentName(this, translateToLan));
        }
    }

    /**
     * Every key except ITEM_FILE needs a live connection. The card key opens the recent chat list
     * with request code 26. The destroy and no-shot keys reuse the matching button's click
     * handler, so their toggle logic lives in one place.
     */
    protected void onToolItem(int key, View view) {
        if (ITEM_FILE != key && !AkeyChatUtils.checkIsConnected()) {
            return;
        }
        IBaseActivity iBaseActivity = getIBaseActivity();
        if (iBaseActivity == null) {
            Log.w("NewBroadcastActivity", "you should let this view can find a activity which it attached");
            return;
        }
        Activity activity = iBaseActivity.getActivity();
        if (ITEM_CARD == key) {
            Intent intent = new Intent();
            intent.setClass(iBaseActivity.getContext(), RecentChatListActivity.class);
            intent.putExtra("purpose", "select_a_target_send_card");
            activity.startActivityForResult(intent, 26);
        } else if (ITEM_FILE == key) {
            AkeyChatUtils.handleFileSendAction(iBaseActivity,null);
        } else if (ITEM_DESTROY == key) {
            destroyBtn.performClick();
        } else if (ITEM_NOSHOT == key) {
            noShotBtn.performClick();
        }
    }

    private void onTransformDialogDismiss(DialogInterface dialog) {
        refreshTranslateUi();
    }

    protected String getTranslateInputText() {
        return translateEdit.getText().toString();
    }

    protected ChatUtilGridView getAddOperationGrid() {
        return addOperationGrid;
    }

    private static void dismissChooseDialog(Dialog chooseDialog, View v) {
        chooseDialog.dismiss();
    }

    private void onLanDialogDismiss(DialogInterface dialog) {
        refreshTranslateUi();
    }

    private static void dismissBottomDialog(Dialog u1, View v) {
        u1.dismiss();
    }

    /**
     * Runs the tool action first, then closes the bottom dialog it came from.
     */
    private void onToolItemClick(Integer i, Dialog u1, View v) {
        onToolItem(i, v);
        u1.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * When the first-use alert shows, the switch is flipped back without an event so the config
     * stays unchanged. Confirming the alert calls toggleSwitch, which flips it with an event and
     * comes back here, this time past the alert. A failed or non-success server reply flips the
     * switch back.
     */
    private void onTransformSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        boolean needAlert = showTranslateAlertIfNeeded(view -> toggleSwitch(view));
        if (needAlert) {
            transformSwitch.setCheckedImmediatelyNoEvent(!transformSwitch.isChecked());
        } else {
            translateAlertConfirmed = false;
            getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(this, StringIds.waiting));
            SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig,1, Boolean.valueOf(isChecked),translateToLan).as(bindAutoDispose()).subscribe(new ResultObserver<String>() {
                @Override
                public void onError(Throwable e) {
                    getIBaseActivity().dismissPGDialog();
                    transformSwitch.setCheckedImmediatelyNoEvent(!isChecked);
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.add_new_user_failure)));

                }

                @Override
                public void onNext(String status) {
                    getIBaseActivity().dismissPGDialog();
                    if (!"success".equals(status)) {
                        transformSwitch.setCheckedImmediatelyNoEvent(!isChecked);
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(status));
                    }
                }
            });
        }
    }

    /**
     * Uses the variant that fires the change listener, unlike the NoEvent calls elsewhere, so the
     * replay reaches onTransformSwitchChanged.
     */
    private void toggleSwitch(View v) {
        transformSwitch.setCheckedImmediately(!transformSwitch.isChecked());
    }

    /**
     * Translation needs both account support and a config for this session. Every translation path
     * checks this first.
     */
    protected boolean isTranslateEnabled() {
        return UserManager.getInstance().isSupportAiTranslate() && translateConfig != null;
    }

    /**
     * Shows the voice button only when the user's role allows voice messages. A failed role lookup
     * is swallowed and the button keeps its current visibility.
     */
    protected void refreshVoiceButton() {
        try {
            boolean voiceAllowed = RoleManager.getInstance().getUserMeRole().isAllow_send_voice_message();
            Log.debug("NewBroadcastActivity", "MyRoleChangedEvent:" + voiceAllowed);
            findViewById(ViewIds.chat_voice_btn).setVisibility(voiceAllowed ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Each handler receives both buttons, so switching one mode can reset the other's icon.
     */
    protected void setupBurnButtons(ImageView destroyView, ImageView noShotView) {
        destroyView.setOnClickListener(v -> onDestroyBtnClick(destroyView, noShotView, v));
        noShotView.setOnClickListener(v -> onNoShotBtnClick(noShotView, destroyView, v));
    }

    /**
     * Burn-after-read goes to never-burn. Never-burn or anti-shot goes to burn-after-read and
     * clears the no-shot icon. Any other mode string does nothing.
     */
    private void onDestroyBtnClick(ImageView destroyView, ImageView noShotView, View v) {
        String burnMode = broadcastSender.getCurrentBurnMode();
        if ("burn_after_read".equals(burnMode)) {
            broadcastSender.handleBurnSwitch("never_burn");
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.mode_of_chat_normal));
            destroyView.setImageResource(DrawableRes2.never_burn_mode);
        } else if ("never_burn".equals(burnMode) || "antiShot".equals(burnMode)) {
            broadcastSender.handleBurnSwitch("burn_after_read");
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.mode_of_burn_message));
            destroyView.setImageResource(DrawableRes2.need_burn_mode);
            noShotView.setImageResource(DrawableRes2.ic_noshot_unselect);
        }
    }

    /**
     * Anti-shot goes back to never-burn. Burn-after-read or never-burn goes to anti-shot, and the
     * destroy icon is reset to never-burn.
     */
    private void onNoShotBtnClick(ImageView noShotView, ImageView destroyView, View v) {
        String burnMode = broadcastSender.getCurrentBurnMode();
        if ("antiShot".equals(burnMode)) {
            broadcastSender.handleBurnSwitch("never_burn");
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.mode_of_chat_normal));
            noShotView.setImageResource(DrawableRes2.ic_noshot_unselect);
        } else if ("burn_after_read".equals(burnMode) || "never_burn".equals(burnMode)) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.mode_of_no_shot));
            broadcastSender.handleBurnSwitch("antiShot");
            destroyView.setImageResource(DrawableRes2.never_burn_mode);
            noShotView.setImageResource(DrawableRes2.need_burn_noshot);
        }
    }

    /**
     * 开启发送翻译时先翻译，翻译中(状态1)不允许发送
     */
    protected boolean handleTranslateSend(String content) {
        if (!isTranslateEnabled()) {
            return true;
        }
        Log.i("NewBroadcastActivity", "toTranslateSendMsg " + translateState);
        if (translateConfig.getOpenSent()) {
            if (translateState == 0) {
                int limit = AKCAppConfiguration.INSTANCE.getTranslateContentLengthLimit();
                if (content.length() >= limit) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(this, StringIds.lng_aitranslate_send_message_over_limit,
                            Integer.valueOf(limit))));
                    return false;
                }
                translateState = 1;
                sendTextView.setBackgroundResource(DrawableRes2.bonchat_sent_selector);
                sendTextView.setEnabled(false);
                translateWaitingView.setVisibility(View.VISIBLE);
                requestTranslate(content);
                return false;
            }
            if (translateState == 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputLayout.isVoiceViewVisible()) {
            //acquire audio focus to let other audio apps to stop play when the app is recording
            AkeyChatUtils.muteAudioFocus(this, true);
            if (event.getAction() == MotionEvent.ACTION_DOWN && recordPresenter.recordFlag() == 1) {
                getCancelBound();
                recordPresenter.handleRecordDownEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                recordPresenter.handleRecordUpEvent(event);
                setSwipeBackEnable(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!recordPresenter.handleTouchEvent(event))
                    return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The receive-translation section is hidden because only sending applies here. The switch gets
     * its start state without an event before the listener is attached, so opening the dialog
     * sends no change. Closing the dialog refreshes the translation UI.
     */
    protected void showTransformDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(LayoutRes2.chat_transform_bottom_dialog, null);
        dialogView.findViewById(ViewIds.translate_rcv_set_layout).setVisibility(View.GONE);
        transformSwitch = dialogView.findViewById(ViewIds.transform_sent_btn);
        dialogView.findViewById(ViewIds.outBtn).setOnClickListener(v -> dismissDialog(dialog, v));
        transformSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenSent());
        transformSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTransformSwitchChanged(buttonView, isChecked));
        dialog.setOnDismissListener(this::onTransformDialogDismiss);
        dialog.setContentView(dialogView);
        dialog.show();
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setBackgroundDrawableResource(ColorRes2.transparent_absolute);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Visible destroy and no-shot buttons append their keys to the caller's list. Each key marks
     * its slot in the nine-entry flags array and gets a click listener, and unmarked slots are
     * hidden. A key outside 0 to 8 throws, and the exception is only logged.
     */
    protected void showUtilDialog(ArrayList<Integer> keyList) {
        try {
        final Dialog dialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(LayoutRes2.chat_util_bottom_dialog, null);

        View callBtn = dialogView.findViewById(ViewIds.call_btn);
        View fileBtn = dialogView.findViewById(ViewIds.file_btn);
        View cardBtn = dialogView.findViewById(ViewIds.card_btn);
        View voteBtn = dialogView.findViewById(ViewIds.vote_btn);
        View reviewBtn = dialogView.findViewById(ViewIds.review_btn);
        View signBtn = dialogView.findViewById(ViewIds.sign_btn);
        View recallBtn = dialogView.findViewById(ViewIds.recall_btn);
        View noshotBtn = dialogView.findViewById(ViewIds.noshot_btn);
        View readBtn = dialogView.findViewById(ViewIds.read_btn);
        if (destroyBtn.getVisibility() == View.VISIBLE) {
            keyList.add(ITEM_DESTROY);
        }
        if (noShotBtn.getVisibility() == View.VISIBLE) {
            keyList.add(ITEM_NOSHOT);
        }
        String chatMode = broadcastSender.getCurrentBurnMode();
        ImageView recallIV = (ImageView) dialogView.findViewById(ViewIds.recall_icon);
        ImageView noshotIV = (ImageView) dialogView.findViewById(ViewIds.shot_icon);

        // Icons show the current burn mode. In never-burn mode the no-shot icon keeps its layout
        // default.
        if ("burn_after_read".equals(chatMode)) {
            recallIV.setImageResource(DrawableRes2.need_burn_mode);
            noshotIV.setImageResource(DrawableRes2.ic_noshot_unselect);
        } else if ("never_burn".equals(chatMode) || "antiShot".equals(chatMode)) {
            recallIV.setImageResource(DrawableRes2.never_burn_mode);
            if ("antiShot".equals(chatMode)) {
                noshotIV.setImageResource(DrawableRes2.ic_noshot_message);
            }
        }
        boolean[] flags = new boolean[]{false, false, false, false, false, false, false, false, false};
        View[] views = new View[]{callBtn, fileBtn, cardBtn, voteBtn, reviewBtn, signBtn, recallBtn, noshotBtn, readBtn};
        for (Integer i : keyList) {
            flags[i] = true;
            views[i].setOnClickListener(v -> onToolItemClick(i, dialog, v));
        }
        for (int i = 0; i < flags.length; i++) {
            views[i].setVisibility(flags[i] ? View.VISIBLE : View.GONE);

        }
        dialogView.findViewById(ViewIds.outBtn).setOnClickListener(v -> dismissBottomDialog(dialog, v));
        dialog.setContentView(dialogView);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(ColorRes2.transparent_absolute);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    } catch (Exception e) {
        AkeyChatUtils.logException(e);
    }
}

    /**
     * Lists every supported language and marks the current target. The item id is the tag's hash
     * code. Picking one asks for a config change with that tag. On success the dialog closes, and
     * its dismiss listener refreshes the language label.
     */
    protected void showLanDialog() {
        final Dialog chooseDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(LayoutRes2.chat_choose_transform_to_bottom_dialog, null);
        RecyclerView lanList = dialogView.findViewById(ViewIds.lan_list);
        ArrayList<LanItemData> lans = new ArrayList<>();
        List<SupportTranslateLanInfo> list = AppConfigManager.getInstance().getSupportTranslateLanList();
        for (int i = 0; i < list.size(); i++) {
            SupportTranslateLanInfo translateLanInfo = list.get(i);
            String tag = translateLanInfo.getKey();
            String nativeName = translateLanInfo.getNativeName();
            lans.add(new LanItemData(tag.hashCode(), AKTools.getTranslateLanCurrentName(NewBroadcastActivity.this, tag), nativeName, tag.equals(translateToLan), tag));
        }
        LanguageAdapter languageAdapter = new LanguageAdapter(new LanItemClick() {
            @NonNull
            @Override
            public Context getContext() {
                return NewBroadcastActivity.this;
            }

            @Override
            public void onItemClick(int position) {
                LanItemData data = lans.get(position);
                getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.waiting));
                SessionManager.getInstance().changeSessionTranslateConfig(NewBroadcastActivity.this, translateConfig, 3, data.getTag()).as(bindAutoDispose()).subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(NewBroadcastActivity.this, StringIds.add_new_user_failure)));

                    }

                    @Override
                    public void onNext(String status) {
                        getIBaseActivity().dismissPGDialog();
                        if ("success".equals(status)) {
                            chooseDialog.dismiss();
                        } else EventBusUtils.sendEvent(ToastEvent.newToastEvent(status));
                    }
                });
            }
        }, lans);

        lanList.setAdapter(languageAdapter);
        lanList.setLayoutManager(new LinearLayoutManager(this));
        lanList.addItemDecoration(new RecyclerViewItemDecoration(this, ColorRes2.white_ee, DensityUtils.dipToPx(this, 1.0F)));

        dialogView.findViewById(ViewIds.outBtn).setOnClickListener(v -> dismissChooseDialog(chooseDialog, v));
        chooseDialog.setOnDismissListener(this::onLanDialogDismiss);
        chooseDialog.setContentView(dialogView);
        chooseDialog.show();
        Window dialogWindow = chooseDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(ColorRes2.transparent_absolute);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TranslateInfoResult trans) {
        handleTranslateResponse(trans.getRes());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringSetHolder set) {
        Set<String> with = set.getWith();
        if (with.contains(MASS_MESSAGE_WITH) || with.contains("all")) {
            translateConfig = SessionManager.getInstance().getTranslateConfigByWith(MASS_MESSAGE_WITH, Akeychat.ChatType.MassSend.getNumber());

            refreshTranslateUi();
        } else {
            Log.i("NewBroadcastActivity", "other session with");
        }
    }




    @Override
    public void sendAudioMessage(@NotNull String recordAudioFile, int second) {
        broadcastSender.broadcastAudio(recordAudioFile, second);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlWithText event) {
        final ArrayList<String> selectedItems = new ArrayList<>();
        selectedItems.add(event.getUrl());
        pendingImageSend = () -> sendImagesAsPicture(selectedItems);
        final View.OnClickListener sendAsOrigin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFilesWithCheck(selectedItems, false, pendingImageSend);
                reviewDialog.dismiss();
            }
        };
        sendFilesWithCheck(selectedItems, false, pendingImageSend);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowStatus s) {
        if (fileToolView!=null) {
            if (s.getAllow()) {
                fileToolView.setVisibility(View.VISIBLE);
            } else fileToolView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignedMessageError err) {

        Log.d("jdoe", "batch sign is " + err.getSign());
        if (err.getE() instanceof TokenException) {
            TokenException tokenException = (TokenException) err.getE();
            try {
                if (tokenException.mResult.getReturnCode() == 200000) {
                    getIBaseActivity().showToast(tokenException.mResult.getDescription());

                } else {
                    Log.i("NewBroadcastActivity", "TokenException des is " + tokenException.mResult.getDescription());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        broadcastSender.remindFirstMsgFinished(err.getSign());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleRefreshEvent event) {
        Role myRole = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        if (myRole != null) {
            if (!myRole.isAllow_group_send()) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BurnFeatureEvent flag) {
        if (destroyBtn == null || noShotBtn == null) return;
        if (flag.getSupport()) {
            destroyBtn.setVisibility(View.VISIBLE);
            noShotBtn.setVisibility(View.VISIBLE);
        } else {
            destroyBtn.setVisibility(View.GONE);
            noShotBtn.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InputBarRefreshEvent event) {
        // Same refresh as the key-status broadcast, triggered through EventBus instead.
        refreshInputBarMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddEmoticonEvent event) {
        // Starts the image picker in emoticon mode, so the result comes back with "add_emoticon"
        // set.
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), "add_emoticon");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowUtilDialogEvent s) {
        SparseArray<ChatUtilGridView.OpItem> list = getAddOperationGrid().getDate();
        ArrayList<Integer> flags = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int k = list.get(list.keyAt(i)).key;
            if (k == ChatUtilGridView.VOICE_CALL_KEY) {
                flags.add(ITEM_CALL);
            } else if (k == ChatUtilGridView.SEND_FILE_KEY) {
                flags.add(ITEM_FILE);
            } else if (k == ChatUtilGridView.SEND_CARD_KEY) {
                flags.add(ITEM_CARD);
            } else if (k == ChatUtilGridView.GROUP_VOTE_KEY) {
                flags.add(ITEM_VOTE);
            } else if (k == ChatUtilGridView.GROUP_REVIEW_KEY) {
                flags.add(ITEM_REVIEW);
            } else if (k == ChatUtilGridView.SIGN_KEY) {
                flags.add(ITEM_SIGN);
            }
        }
        showUtilDialog(flags);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmoticonAddResultEvent event) {
        if (event.getB())
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_success));
        else {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmoticonRefreshEvent event) {
        inputLayout.refreshEmoticon();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyRoleChangedEvent event) {
        Log.debug("NewBroadcastActivity", "onEventMainThread MyRoleChangedEvent");
        refreshVoiceButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserHolder event) {
        refreshVoiceButton();
    }

    @Override
    @NotNull
    public AudioRecordView getRecordAudioView() {
        // Created on first use. init calls this before any touch can reach the record button, and
        // the same instance is returned afterwards.
        if (recordAudioView == null) recordAudioView = new RecordPopupController(getIBaseActivity());
        return recordAudioView;
    }

    @NotNull
    @Override
    public AudioSender getAudioSend() {
        // Returns the activity itself, so finished recordings reach sendAudioMessage.
        return this;
    }

    /**
     * Holds the record popup after getRecordAudioView first creates it, and starts as null.
     */
    AudioRecordView recordAudioView;
}
