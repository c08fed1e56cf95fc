/*
 * Runs a temporary one-to-one chat screen whose messages come from UnstableChatManager and are
 * deleted when the user confirms leaving or an UnstableChatDestroyEvent arrives. It builds its
 * header, input panel and message adapter in init, binds AKCoreService in onCreate, and reloads
 * the list through refreshMessagePool on resume and on every MessageCarrier event. A countdown
 * timer can be chosen from a wheel dialog or pushed in by a broadcast; both paths end in
 * applyTimerSetting, which hands the seconds to UnstableChatManager. Audio playback shares
 * mediaPlayer, audioManager, wakeLock and the proximityAudioActive flag, and resetAudioState and
 * resetReceiverVolume put them back after playback and on exit.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.task.DownloadAudioTask;
import im.ui.view.ChatUtilGridView;
import im.ui.view.FaceRelativeLayout;
import im.ui.view.MessageListAdapter;
import im.ui.view.PullDownList;
import im.ui.view.WheelDialog;
import ak.im.ui.wheelview.WheelView;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.KeyguardHelper;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.SoundMeter;
import ak.im.utils.StringUtils2;
import ak.im.utils.WakeLock;
import ak.presenter.impl.IRecordAudioViewPresenterImpl;
import ak.view.AKeyDialog;

import ak.bluetooth.ble.AsimCoreService;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.StyleResources;
import app.res.ViewIds;

import ak.im.doc.CommonStrings;

import ak.im.event.AllowStatus;
import ak.im.event.MessageCarrier;
import ak.im.event.TextPayload;
import event.UnstableChatDestroyEvent;

import ak.im.listener2.MessageTouchListener;

import wheel.PrivacySettingView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDiskIOException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

public class NewUnStableChatActivity extends AChatActivity {
    private static final String TAG = "NewUnStableChatActivity";

    /**
     * Starts as the 15-second label in init; onTimeSelected replaces it with the picked label, cut
     * to its first space-separated word for timed choices.
     */
    private String selectedTimeLabel = null;

    /**
     * Seconds last handed to UnstableChatManager.setTimer_set; applyTimerSetting falls back to 15
     * when parsing fails, and onDestroy zeroes it.
     */
    private int timerSeconds = 0;

    /**
     * Position in timeOptions; the default 4 is the fifth label added in init, the 15-second one,
     * which matches the 15-second title shown when no time was set yet.
     */
    private int selectedTimeIndex = 4;
    /**
     * Eight wheel labels filled in init in ascending order (1, 2, 5, 10, 15, 30 and 60 seconds),
     * with the off label last at index 7.
     */
    private ArrayList<String> timeOptions;
    /**
     * Reassigned each time showTimeWheel builds a dialog; onTimeSelected and onWheelScrolled read
     * the wheel from this field.
     */
    private WheelView wheelView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only handles broadcasts while
     * the activity exists.
     */
    private TimerSetReceiver timerReceiver;

    /**
     * When a MessageCarrier arrives whose message id equals pendingDialogId, this dialog is
     * dismissed and both fields are set back to null.
     */
    private AKeyDialog pendingDialog = null;
    private String pendingDialogId = null;

    /**
     * Set only inside onTimeSelected and reset to false before that method ends, so each selection
     * starts with false and a date parse failure leaves the local choice in effect.
     */
    private boolean useRemoteTime = false;
    private TextView unreadCountText;
    private ImageView onlineImage;

    /**
     * Created in init and destroyed in onDestroy; playAudioFile arms its screen-off listener for
     * the clip length and stopPlayAudio and onPlaybackCompleted clear it.
     */
    protected WakeLock wakeLock;
    /**
     * Hidden in init when file sending is off in the config; an AllowStatus event can later show
     * or hide it again.
     */
    View fileButton;

    private InputMethodManager inputMethodManager;
    /**
     * Created and unlocked in init, locked again in onStop.
     */
    private KeyguardHelper keyguardLock;

    /**
     * destroyUnstableChat calls the service only when this is non-null and serviceBound is true;
     * onTimeSelected checks only for non-null.
     */
    protected AsimCoreService chatService = null;
    protected boolean serviceBound = false;
    /**
     * Bound in onCreate with BIND_AUTO_CREATE and unbound in onDestroy.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Standard AIDL step: wraps the raw binder in the AsimCoreService proxy so its remote
            // methods can be called.
            chatService = AsimCoreService.Stub.asInterface(service);
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the proxy is cleared here; serviceBound keeps its value.
            chatService = null;
        }
    };


    /**
     * 进入该模式时的android的系统音量，退出时需要恢复。
     */
    private int originalVolume = -1;

    /**
     * Reads the music stream's current volume and writes the same value back with flags 0, so no
     * volume UI is shown.
     */
    private void resetMusicVolume() {
        if (audioManager == null) {
            Log.w(TAG, "audio manager is null");
            return;
        }
        int mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
    }

    /**
     * Ends the chat for both sides: marks it over, deletes every stored message, schedules the
     * activity to close, then tells the service with the user's JID, the peer JID and the active
     * chat id. finish() does not stop this method, so the remote call still runs; a
     * RemoteException is only printed.
     */
    private void destroyUnstableChat() {
        UnstableChatManager.getIntance().setIsOver(true);
        UnstableChatManager.getIntance().deleteAllUnstableMessage();
        finish();
        if (chatService != null&&serviceBound) {
            try {
                chatService.unstablechat_destroy(UserManager.getInstance().getUserMe().getJID(), chatUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns audio to normal after playback: normal mode, both playback flags false, audio focus
     * muting turned off and no highlighted audio item in the adapter; any exception is printed so
     * callers keep going.
     */
    private void resetAudioState() {
        try {
            audioStreamMode = AudioManager.MODE_NORMAL;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            resetMusicVolume();
            proximityAudioActive = false;
            audioPlaying = false;
            AkeyChatUtils.muteAudioFocus(context, false);
            chatAdapter.setmClickAudioMessageId(CommonStrings.getEmptyString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseClick(View view) {
        showExitDialog();
    }

    private void onOnlineIconClick(View view) {
        toggleSecurityMode();
    }

    private void onImageSelectClick(View view) {
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), null);
    }

    private void onPhotoClick(View view) {
        takePicture();
    }

    private void onVideoClick(View view) {
        AkeyChatUtils.startVideoRecord(getIBaseActivity());
    }

    private void onFileClick(View view) {
        // Passes the part of the peer address before the first "@", for example "alice@host"
        // becomes "alice"; an address without "@" is passed whole.
        AkeyChatUtils.handleFileSendAction(getIBaseActivity(),getWith().split("@")[0]);
    }

    /**
     * Returning false leaves the touch unconsumed, so the EditText still does its own touch
     * handling after the keyboard is shown.
     */
    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "touch message input edit text");
            inputMethodManager.showSoftInput(this.inputEditText,
                    InputMethodManager.SHOW_IMPLICIT);
            scrollToBottom();
            // 点击编辑框时，隐藏表情、更多和语音面板
            faceLayout.hideFaceView();
            faceLayout.hideAddMoreView();
            faceLayout.hideVoiceView();
        }
        return false;
    }

    private void onSendClick(View view) {
        // The text goes through checkTextBeforeSend first, and nothing is sent when the checked
        // result is empty.
        String message = AkeyChatUtils.checkTextBeforeSend(inputEditText.getText().toString());
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            // Text that fails the sensitive-word check is refused with a toast and left in the
            // input box.
            if (AppConfigManager.getInstance().checkSensitive(message)) {
                getIBaseActivity().showToast(StringIds.lng_sensitive_text_fobid_send_info);
                return;
            }
            // Sends the text in chunks of at most contentSizeLimit characters; each pass either
            // sends the whole rest and stops, or sends a head and keeps the tail in message for
            // the next pass.
            boolean isWhile = true;
            while (isWhile) {
                if (message.length() <= AppConfigManager.getInstance().contentSizeLimit()) {
                    sendTextMessage(message, defaultDestroyType);
                    isWhile = false;
                } else {
                    // num is what StringUtils2.string2Asii returns for the four characters just
                    // before the limit, and it moves the cut point. For example, with a limit of
                    // 500 and num 1 the chunk is characters 0 to 496 and the next pass starts at
                    // index 497.
                    int num = StringUtils2.string2Asii(message.substring(AppConfigManager.getInstance().contentSizeLimit() - 4, AppConfigManager.getInstance().contentSizeLimit()));
                    if (num == 4) {
                        // With num 4, the code of the last character before the limit decides the
                        // cut: for either of the two listed values the chunk ends one character
                        // early, so that character begins the next chunk instead of being split
                        // off.
                        String subString = StringUtils2.string2Unicode(message.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, AppConfigManager.getInstance().contentSizeLimit()));
                        if ("d83d".equals(subString) || "d83c".equals(subString)) {
                            sendTextMessage(message.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1), defaultDestroyType);
                            message = message.substring(AppConfigManager.getInstance().contentSizeLimit() - 1);
                        } else {
                            sendTextMessage(message.substring(0, AppConfigManager.getInstance().contentSizeLimit()), defaultDestroyType);
                            message = message.substring(AppConfigManager.getInstance().contentSizeLimit());
                        }
                    } else {
                        sendTextMessage(message.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 4 + num), defaultDestroyType);
                        message = message.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + num);
                    }
                }
            }
            // Reached only after every chunk was sent without an exception.
            inputEditText.setText("");
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
            showToast(LocalizedStringUtil.getString(context,
                    StringIds.db_exception_msg_cant_display));
        } catch (Exception e1) {
            showToast(LocalizedStringUtil.getString(context,
                    StringIds.send_message_failure));
            e1.printStackTrace();
            // message holds only the text not yet sent, so after a failure part-way through, the
            // chunks already sent stay sent and just the remainder goes back into the input.
            inputEditText.setText(message);
        }
    }

    /**
     * Posts the peer JID on the event bus; the TextPayload subscriber in this class updates the
     * unread badge when that JID matches.
     */
    @Override
    protected void updateUnreadState() {
        if (chatUser != null) {
            EventBusUtils.sendEvent(new TextPayload(chatUser.getJID()));
        }
    }

    @Override
    protected void refreshMessagePool(boolean isFirst) {
        // After the base refresh, the list is rebuilt and notifications cleared before the header
        // is restyled, and the onPostRefresh hook runs last.
        super.refreshMessagePool(isFirst);
        refreshUnstableState();
        refreshSecurityView();
        onPostRefresh();
    }

    /**
     * Rebuilds the whole message list from the pool.
     */
    @Override
    protected void refreshAllMessages() {
        // Uses isFirst false, the same path onResume takes after the first refresh.
        refreshMessagePool(false);
    }

    @Override
    protected void refreshUnstableState() {
        refreshChatMessageList();
        clearReadNotifications();
    }

    /**
     * Empty hook, called at the end of refreshMessagePool after the list and header are up to
     * date.
     */
    protected void onPostRefresh() {

    }

    @Override
    protected void refreshSecurityView() {
        RelativeLayout head_relative = (RelativeLayout) findViewById(ViewIds.newunstable_main_head);
        ImageView divideView = (ImageView) findViewById(ViewIds.head_body_divide);
        // The header always hides the destroy button and always shows the timer area, whatever the
        // security state.
        findViewById(ViewIds.destroy_btn).setVisibility(View.GONE);
        findViewById(ViewIds.timer_set_layout).setVisibility(View.VISIBLE);
        // The header and divider colours follow AKeyManager.isSecurity(), and the security icon is
        // set again to match.
        if (AKeyManager.isSecurity()) {
            head_relative.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            divideView.setBackgroundResource(ColorRes2.grayblack);
        } else {
            head_relative.setBackgroundColor(getResources().getColor(ColorRes2.white));
            divideView.setBackgroundResource(ColorRes2.linegray);
        }
        setSecurityIcon(onlineImage);
    }

    protected void refreshChatMessageList() {
        Log.i(TAG, "refreshChatMessageList start on " + DateUtils.getCurDateStr());
        List<ChatMessage> messageList = loadSortedUnstableMessages();
        // A null list ends the method before chatItems is cleared, so the items already shown stay
        // and the adapter is not notified.
        if (messageList == null) {
            return;
        }
        // Clearing in place keeps the same list object that init passed to the adapter; a new list
        // is created only when chatItems is null.
        if (chatItems != null) chatItems.clear();
        else {
            chatItems = new ArrayList<>();
        }
        // Timestamps must be numeric strings, or parseLong throws. The inner loop adds following
        // messages while they fall on the same day as the current one; both loops add each message
        // once and in order. Example with days A, A, B: m0 added, m1 added by the inner loop, B
        // breaks it, then the outer loop adds m2.
        for (int i = 0; i < messageList.size(); i++) {
            ChatMessage chatMsg = messageList.get(i);
            Long firstTime = Long.parseLong(chatMsg.getTimestamp());
            ChatMessageItem rightItem = toChatItem(chatMsg);
            chatItems.add(rightItem);
            while ((i + 1) < messageList.size()) {
                ChatMessage nextMsg = messageList.get(i + 1);
                Long nextTime = Long.parseLong(nextMsg.getTimestamp());
                if (DateUtils.isTheSameDay(firstTime, nextTime)) {
                    ChatMessageItem nextItem = toChatItem(nextMsg);
                    chatItems.add(nextItem);
                    i++;
                } else {
                    break;
                }
            }
        }
        // A single notifyDataSetChanged after the whole list is rebuilt.
        chatAdapter.notifyDataSetChanged();
        Log.i(TAG, "adapter size:" + chatAdapter.getItemCount() + ",chat itmes hash code:" + chatItems.hashCode());
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }


    /**
     * 获取未读消息数
     *
     * @return 未读消息数
     */
    public int getUnreadCount() {
        return UnstableChatManager.getIntance().getUnreadCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result first hides the face, voice and add-more panels.
        if (resultCode == Activity.RESULT_OK) {
            faceLayout.hideFaceView();
            faceLayout.hideVoiceView();
            faceLayout.hideAddMoreView();
            switch (requestCode) {
                // Request code 12 is the camera capture started in takePicture and
                // onCameraPermissionResult, which writes its output to tempFile.
                case 12:
                    // The chooser is opened with tempFile only when checkMediaFile returns false
                    // for it.
                    if (!getIBaseActivity().checkMediaFile(tempFile)) {
                        AkeyChatUtils.startImageChooseActivity(tempFile, getIBaseActivity(), null);
                    }
                    break;
                case AkeyChatUtils.REQUEST_SELECT_IMAGE:
                    ArrayList<String> imageUrl = data.getStringArrayListExtra("imageUrl");
                    ArrayList<String> videoUrl = data.getStringArrayListExtra("videoUrl");
                    for (String url : imageUrl) {
                        pendingImageUri = Uri.parse(url.replaceAll("%3A", "/"));
                        Log.i(TAG, "send image from local: " + pendingImageUri.toString());
                        // Images that fail checkFileSize are skipped and pendingImageUri keeps the
                        // last such URI; after a send attempt it is set back to null.
                        if (checkFileSize(pendingImageUri)) {
                            try {
                                sendImageUri(pendingImageUri);
                            } catch (Exception e) {
                                Log.i(TAG, "send image encounter exception");
                                e.printStackTrace();
                            }
                            pendingImageUri = null;
                        }
                    }
                    if (videoUrl != null && videoUrl.size() > 0) {
                        // Thumbnails are matched to videos by index, so the videoThumbUrl list
                        // must be at least as long as videoUrl.
                        ArrayList<String> thumbUrl = data.getStringArrayListExtra("videoThumbUrl");
                        for (int i = 0; i < videoUrl.size(); i++) {
                            String videoPath = videoUrl.get(i);
                            String videoThumbPath = thumbUrl.get(i);
                            Log.d(TAG, "capture micro video from local: " + videoPath
                                    + ", thumb: " + videoThumbPath);
                            try {
                                // Picked videos pass -1 as the last argument, while recorded
                                // videos below pass 0.
                                sendVideoMessage(videoPath, videoThumbPath, defaultDestroyType, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "send video error is " + e.getMessage());
                            }
                        }
                    }
                    break;
                case AkeyChatUtils.REQUEST_RECORD_VIDEO: {
                    String videoPath = data.getStringExtra("video_path_key");
                    String videoThumbPath = data.getStringExtra("video_thumb_key");
                    Log.d(TAG, "capture micro video from local: " + videoPath + ", thumb: " + videoThumbPath);
                    try {
                        sendVideoMessage(videoPath, videoThumbPath, defaultDestroyType, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case AkeyChatUtils.REQUEST_PICK_FILE: {
                    if (data == null) break;
                    // When file sending is disabled in the config, the method returns after a
                    // toast and the picked file is not read.
                    if(!AppConfigManager.getInstance().isSupportFileSend()){
                        Log.w(TAG,"forbidden send file");
                        getIBaseActivity().showToast(StringIds.forbidden_send_file);
                        return;
                    }
                    Uri uri = data.getData();
                    File file = null;
                    // On Android 10 and later the picked content is copied into the app-specific
                    // external files directory under a name of getRightTime(), an underscore and
                    // the document's display name; any failure is printed and the code falls
                    // through to the path lookup below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            DocumentFile documentFile = DocumentFile.fromSingleUri(this, data.getData());
                            file = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + DateUtils.getRightTime() + "_" + documentFile.getName());

                            Log.i(TAG, documentFile.getName() + "***" + documentFile.getType() + "send file from local:***" + file.getAbsolutePath());

                            FileUtil.copyFile(getContentResolver().openInputStream(data.getData()), file.getAbsolutePath());
                            Log.i(TAG, file.exists() + "send file from local: " + data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The copied file is used when it exists; otherwise FileUtil.getPath resolves
                    // a path from the picked URI.
                    String fileUrl = file != null && file.exists() ? file.getAbsolutePath() : FileUtil.getPath(AppContextHolder.get(), data.getData());

                    Log.i(TAG, "send file from local: " + fileUrl);

                    if (!new File(fileUrl).exists()) {
                        getIBaseActivity().showToast(StringIds.media_file_does_not);
                        return;
                    }
                    // The URI is rebuilt as a file URI for the resolved path before sending.
                    uri = Uri.fromFile(new File(fileUrl));
                    try {
                        if (!checkFileSize(fileUrl)) {
                            Log.i(TAG, "send  file failed");
                            return;
                        }

                        // BitmapHelper.isImage decides the boolean passed to sendFileMessage, so
                        // image files and other files take different send paths.
                        if (BitmapHelper.isImage(fileUrl)) {
                            sendFileMessage(uri, true);
                        } else {
                            sendFileMessage(uri, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else if (requestCode == 12 || requestCode == AkeyChatUtils.REQUEST_PICK_FILE) {
            AKApplication.isKeyReady = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on insecure screens; it is added unless the
        // app is a debug build or the configuration marks the current server as secure.
        if (!AKApplication.isAppDebug() && !AKCAppConfiguration.instance.isSecure(AppConfigManager.getInstance().getServerId())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutRes2.activity_unstable);
        // init finds views in the layout, so it must run after setContentView; startmCheckTime
        // then gets the mediaPlayer of this activity.
        init();
        securityIconView.setVisibility(View.VISIBLE);
        UnstableChatManager.getIntance().startmCheckTime(mediaPlayer);
        //定时器广播接收
        IntentFilter timerFilter = new IntentFilter();
        timerFilter.addAction(AppConstants.unstableChatTimerSetAction);
        timerReceiver = new TimerSetReceiver();
        AkeyChatUtils.registerNewReceiver(this, timerReceiver, timerFilter);
        // An explicit class and package make the bind reach AKCoreService; BIND_AUTO_CREATE starts
        // the service if it is not already running.
        Intent intentService = new Intent();
        intentService.setClass(context, AKCoreService.class);
        intentService.setPackage(getPackageName());
        bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        // Tears down in a set order: service, recorder, timer receiver, audio mode, keyboard,
        // notifications, call volume and wake lock, with the base class last.
        timerSeconds = 0;
        unbindService(serviceConnection);
        recordController.destroy();
        unregisterReceiver(timerReceiver);
        audioStreamMode = AudioManager.MODE_NORMAL;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (inputMethodManager != null) {
            Log.d(TAG, "hide soft input in mim is not null");
            inputMethodManager.hideSoftInputFromWindow(inputEditText
                    .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        NoticeManager.getInstance().clearSecuritySessionNotify();
        Log.i(TAG, "new unstable chat activity is destroy");
        resetReceiverVolume();
        wakeLock.destroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageCarrier carrier) {
        // The dialog is dismissed only for the matching message id, but every MessageCarrier event
        // triggers a full list refresh.
        if (pendingDialog != null && carrier.message.getId().equals(pendingDialogId)) {
            pendingDialog.dismiss();
            pendingDialog = null;
            pendingDialogId = null;
        }
        refreshMessagePool(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation only when no face, add-more or voice panel is open;
        // returning true consumes the key so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !faceLayout.isFaceViewVisible() && !faceLayout.isAddMoreViewVisible()
                && !faceLayout.isVoiceViewVisible()) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops recording, proximity sensing and any playback, and clears the
        // app's current chat user that onResume sets.
        recordController.handleActivityOnPause();
        audioStreamMode = AudioManager.MODE_NORMAL;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sensorManager.unregisterListener(this);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (proximityAudioActive) {
            proximityAudioActive = false;
        }
        recordController.stopRecord(false, false);
        AKApplication.setsCurrentChatUser(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes when there is no chat user or the peer is no longer in the contact
        // list, before any refresh or sensor registration.
        if (chatUser == null || !UserManager.getInstance().contactersContainsKey(chatUser.getJID())) {
            Log.w(TAG, "user is null or not friend:" + chatUser);
            finish();
            return;
        }
        updateUnreadState();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        AKApplication.setsCurrentChatUser(chatUser.getJID());
        // Only the first refresh after allowRefresh is set passes isFirst true; the flag is then
        // cleared so later resumes pass false.
        if (allowRefresh) {
            refreshMessagePool(true);
            allowRefresh = false;
        } else {
            refreshMessagePool(false);
        }
        recordController.handleActivityOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NoticeManager.getInstance().clearSecuritySessionNotify();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the list's first visible position into the base field unreadCount, as the
        // burn-click listeners in init also do.
        unreadCount = messageList.getFirstVisiblePosition();
        if (inputMethodManager != null) {
            Log.d(TAG, "hide soft input in mimm is not null");
            inputMethodManager.hideSoftInputFromWindow(inputEditText
                    .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Locks again the keyguard that init unlocked.
        if (keyguardLock != null) {
            keyguardLock.lock();
        }
        NoticeManager.getInstance().dispatchSecuritySessionCallNotify(getWith());
    }

    @Override
    public void showPGDialog(String msg, String title) {
        getIBaseActivity().showPGDialog(msg, title);
    }

    @Override
    public void showToast(String message) {
        getIBaseActivity().showToast(message);
    }

    @Override
    protected void stopPlayAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Stops playback first, then clears the screen-off timer and restores normal audio state
        // through resetAudioState.
        wakeLock.clearScreenOffListener();
        resetAudioState();
    }

    @SuppressLint("CheckResult")
    public void takePicture() {
        // handlePermissionDenied is called on every tap, and its result says whether a runtime
        // request may still be made when the camera permission is not yet granted.
        boolean remainRequestPermission = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), LocalizedStringUtil.getString(context, StringIds.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
            // isKeyReady is set before the camera opens; onActivityResult resets it when the
            // capture does not return RESULT_OK.
            AKApplication.isKeyReady = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(FileUtil.genTempFilePath(".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AkeyChatUtils.getUriByFileProvider(this, tempFile));
            startActivityForResult(intent, 12);

        } else if (remainRequestPermission) {
            // When a request is allowed, the camera opens only after the RxPermissions callback
            // reports a grant.
            getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA).subscribe(isGranted -> onCameraPermissionResult(isGranted));
        }
    }

    /**
     * Same launch as in takePicture, run after the permission request; a denial does nothing.
     */
    private void onCameraPermissionResult(Boolean isGranted) throws Exception {
        if (isGranted) {
            AKApplication.isKeyReady = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(FileUtil.genTempFilePath(".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AkeyChatUtils.getUriByFileProvider(this, tempFile));
            startActivityForResult(intent, 12);
        }
    }

    @Override
    public void showPGDialog(String message, String messageId, boolean showProgressBar) {
        getIBaseActivity().showPGDialog(message, messageId, showProgressBar);
    }

    @Override
    public void showToast(int msgResId) {
        getIBaseActivity().showToast(msgResId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextPayload payload) {
        if (chatUser != null) {
            String jid = chatUser.getJID();
            // Only payloads naming this chat's JID change the badge: a count above zero is shown
            // through the number string, and zero hides the badge.
            if (!StringUtils2.isEmptyString(jid) && jid.equals(payload.text)) {
                int count = getUnreadCount();
                if (count > 0) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    unreadCountText.setText(LocalizedStringUtil.getString(context, StringIds.number, Integer.valueOf(count)));
                } else {
                    unreadCountText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnstableChatDestroyEvent destroyEvent) {
        destroyUnstableChat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowStatus allowStatus) {
        if (fileButton != null) {
            // The file tool button follows the allow flag of each event; if init did not set the
            // button, the event is ignored.
            if (allowStatus.getAllow()) {
                fileButton.setVisibility(View.VISIBLE);
            } else {
                fileButton.setVisibility(View.GONE);
            }
        }
    }

    // 设置定时器类
    class TimerSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            intent.getAction();
            // Marks the chat over at once; applyTimerSetting at the end clears that again unless
            // the received time is "0".
            UnstableChatManager.getIntance().setIsOver(true);
            String StringTime = UnstableChatManager.getIntance().getmRecvSetTime();
            // "0" from the manager means the timer is off and is shown with the off label; any
            // other value loses a trailing "s" or the other escaped suffix character and then all
            // spaces, so "30 s" becomes "30 " and then "30".
            if ("0".equals(UnstableChatManager.getIntance().getmRecvSetTime())) {
                StringTime = LocalizedStringUtil.getString(getContext(), StringIds.settime_unstablechat_off);
            } else {
                if (StringTime.endsWith("s")
                        || StringTime.endsWith("\u79d2")) {
                    StringTime = StringTime.substring(0, StringTime.length() - 1);
                }
                StringTime = StringTime.replaceAll(" ", "");
            }
            Context activityContext = NewUnStableChatActivity.this.context;
            for (int i = 0; i < timeOptions.size(); i++) {
                // A label matches when it equals the cleaned value or the value plus " s", for
                // example "30" matches a "30 s" label; the first match sets the selected index and
                // the manager's selection.
                if (timeOptions.get(i).equals(StringTime) || timeOptions.get(i).equals(StringTime + " s")) {
                    selectedTimeIndex = i;
                    UnstableChatManager.getIntance().setCurrent_select(i);
                    if (UnstableChatManager.getIntance().getmRecvSetTime().equals("0")) {
                        getIBaseActivity().showToast(StringIds.settime_unstablechat_off_t);
                        titleView.setText(LocalizedStringUtil.getString(activityContext, StringIds.time_select_time_set_x, LocalizedStringUtil.getString(activityContext, StringIds.settime_unstablechat_off)));
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        String format = timeOptions.get(selectedTimeIndex);
                        titleView.setText(LocalizedStringUtil.getString(activityContext, StringIds.time_select_time_set_x, format));
                        // The subtitle always shows the cleaned number followed by "s".
                        subtitleView.setText(StringTime + "s");
                        subtitleView.setVisibility(View.VISIBLE);
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(activityContext, StringIds.settime_unstablechat) + timeOptions.get(selectedTimeIndex));
                    }
                    break;
                }
            }
            // Applied even when no label matched, so the timer follows the received value while
            // the title and wheel selection stay unchanged; the raw manager value is passed and
            // applyTimerSetting strips the suffix itself.
            applyTimerSetting(UnstableChatManager.getIntance().getmRecvSetTime());
        }
    }

    /**
     * 重置听筒音量
     */
    private void resetReceiverVolume() {
        if (audioManager == null) {
            Log.w(TAG, "audio manager is null");
            return;
        }
        // Puts the voice call stream back to the volume captured in init, again with flags 0.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, originalVolume, 0);
        Log.d(TAG, "resetReceiverVolume  mCurrentVolume: " + originalVolume);
    }

    private void showExitDialog() {
        // Confirming dismisses the alert and destroys the chat; cancelling only dismisses it.
        getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context,
                StringIds.des_unstablechat_confim), view -> onExitConfirmed(view),
                view -> onExitCancelled(view));
    }

    /**
     * Returns false, so touches on the voice record view are not consumed here.
     */
    private static boolean onVoiceRecordTouch(View view, MotionEvent event){
        return false;
    }

    private static boolean onRecordImageTouch(View view, MotionEvent event){
        return false;
    }

    private void toggleVoiceView() {
        // The keyboard, face panel and add-more panel always close; only the voice panel toggles,
        // and opening it also broadcasts positioningMsgListViewAction.
        getIBaseActivity().closeInput();
        faceLayout.hideFaceView();
        faceLayout.hideAddMoreView();
        if (faceLayout.isVoiceViewVisible()) {
            faceLayout.hideVoiceView();
        } else {
            faceLayout.displayVoiceView();
            context.sendBroadcast(new Intent(AppConstants.positioningMsgListViewAction));
        }
    }


    @SuppressLint({"SimpleDateFormat", "HandlerLeak"})
    private void applyTimerSetting(String StringTime) {
        // Clears the over flag first, so only a "0" value leaves the chat marked over.
        UnstableChatManager.getIntance().setIsOver(false);
        Log.i(TAG, "receive StringTime :" + StringTime);
        if ("0".equals(StringTime)) {
            UnstableChatManager.getIntance().setIsOver(true);
        } else {

            // Strips one trailing "s", "S" or the escaped suffix character, then trims: "15 s"
            // becomes "15 " and then 15. Text that still does not parse, such as "abc", gives 15.
            if (StringTime.endsWith("s") || StringTime.endsWith("S") || StringTime.endsWith("\u79d2")) {
                StringTime = StringTime.substring(0, StringTime.length() - 1);
            }
            try {
                timerSeconds = Integer.parseInt(StringTime.trim());
            } catch (NumberFormatException e) {
                timerSeconds = 15;
            }
            Log.i(TAG, "recv StringTime :" + timerSeconds);
            // Stores the new seconds, then restarts the manager's time check with this activity's
            // mediaPlayer.
            UnstableChatManager.getIntance().setTimer_set(timerSeconds);
            UnstableChatManager.getIntance().startmCheckTime(mediaPlayer);
        }
    }

    /**
     * 定时器设置弹框
     */
    private void showTimeWheel(View view) {
        // A new dialog and wheel are built on every tap; the wheel starts at the manager's current
        // selection, shows five rows and wraps around.
        final WheelDialog dialog = new WheelDialog(getContext(),
                StyleResources.bolaa_dialog);
        wheelView = dialog.getWheelView();
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(new SecondsWheelAdapter(getContext(),
                timeOptions));
        wheelView.setCurrentItem(UnstableChatManager.getIntance().getCurrent_select());
        wheelView.setCyclic(true);
        wheelView.setWheelBackground(DrawableRes2.wheel_bg);
        wheelView.setWheelForeground(DrawableRes2.wheel_val_holo);
        dialog.setOnNegativeListener(v -> dismissDialog(dialog, v));
        dialog.setOnPositiveListener(v -> onTimeSelected(dialog, v));
        // Clicking a row makes it the current item, the same as scrolling to it.
        wheelView.addClickingListener((wheel, index) -> onWheelScrolled(wheel, index));
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay();
        // The dialog is sized to 60% of the display height and 75% of its width and centred.
        lp.height = (int) (d.getHeight() * 0.6);
        lp.width = (int) (d.getWidth() * 0.75);
        window.setAttributes(lp);
        dialog.show();
    }

    private void onTimeSelected(WheelDialog dialog, View view) {
        // The selection is read from the wheel field set by showTimeWheel and saved to the manager
        // before anything is sent.
        selectedTimeIndex = wheelView.getCurrentItem();
        UnstableChatManager.getIntance().setCurrent_select(selectedTimeIndex);
        selectedTimeLabel = timeOptions.get(selectedTimeIndex);
        String unStableOff = LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_off);
        String timeText;
        String StringTime;
        // The off label maps to "0" and hides the subtitle; any other label keeps its first
        // space-separated word, so "30 s" becomes "30".
        if (selectedTimeLabel.equals(unStableOff)) {
            timeText = LocalizedStringUtil.getString(context, StringIds.time_select_time_set_x, unStableOff);
            subtitleView.setVisibility(View.GONE);
            StringTime = "0";
        } else {
            StringTime = selectedTimeLabel.split(" ")[0];
            selectedTimeLabel = StringTime;
            timeText = LocalizedStringUtil.getString(context,
                    StringIds.time_select_time_set_x, StringTime);
            subtitleView.setText(StringTime + "s");
            subtitleView.setVisibility(View.VISIBLE);
        }
        // The chosen value is stored as the send time, then the service is told to push the config
        // for this chat.
        UnstableChatManager.getIntance().setmSendSetTime(StringTime);
        if (chatService != null) {
            try {
                chatService.unstablechat_config(UserManager.getInstance().getUserMe().getJID(),
                        chatUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // When both config timestamps exist they are parsed with "yyyy-MM-dd HH:mm:ss SSS ZZZ"; a
        // send time strictly after the receive time keeps the local choice, and an equal or
        // earlier one defers to the remote setting.
        if (UnstableChatManager.getIntance().getmRecvConfigTime() != null && UnstableChatManager.getIntance().getmSendConfigTime() != null) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS ZZZ");
            Date recv;
            try {
                recv = format.parse(UnstableChatManager.getIntance().getmRecvConfigTime());
                Date send = format.parse(UnstableChatManager.getIntance().getmSendConfigTime());
                if (send.getTime() - recv.getTime() > 0) {
                    Log.i(TAG, "\u5bf9\u65b9\uff1a" + UnstableChatManager.getIntance().getmRecvConfigTime()
                            + " \u5df1\u65b9\uff1a" + UnstableChatManager.getIntance().getmSendConfigTime() + " \u5df2\u5df1\u65b9\u4e3a\u51c6");
                    useRemoteTime = false;
                } else {
                    Log.i(TAG, "\u5bf9\u65b9\uff1a" + UnstableChatManager.getIntance().getmRecvConfigTime() + " \u5df1\u65b9\uff1a"
                            + UnstableChatManager.getIntance().getmSendConfigTime() + " \u5df2\u5bf9\u65b9\u4e3a\u51c6");
                    useRemoteTime = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Timed choices get the set-flag suffix added to the title; the off choice shows the plain
        // text.
        if (StringTime.equals("0")) {
            titleView.setText(timeText);
        } else {
            titleView.setText(timeText + " " + LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_setflag));
        }
        // The timer is applied locally only when the local choice wins; when the remote one wins,
        // nothing is applied and the flag goes back to false for the next selection.
        if (!useRemoteTime) {
            applyTimerSetting(StringTime);
        } else {
            useRemoteTime = false;
        }
        dialog.dismiss();
    }

    private void onWheelScrolled(WheelView wheel, int currentIndex) {
        wheelView.setCurrentItem(currentIndex);
    }

    /**
     * Wheel adapter over the timeOptions labels; each row uses the secondsitem layout, with its
     * text placed in the seconds_item view.
     */
    private class SecondsWheelAdapter extends PrivacySettingView {
        ArrayList<String> items;

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        protected SecondsWheelAdapter(Context context, ArrayList<String> items) {
            super(context, LayoutRes2.secondsitem, 0);
            this.items = items;
            setItemTextResource(ViewIds.seconds_item);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // doNotRefreshTitle is set before any view setup.
        doNotRefreshTitle = true;
        wakeLock = new WakeLock(this);
        // The keyguard is unlocked in both branches; the helper is created only the first time.
        if (keyguardLock == null) {
            keyguardLock = KeyguardHelper.getKeyguardManager(this);
            keyguardLock.unlock();
        } else {
            keyguardLock.unlock();
        }

        // 音频
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The voice call volume is captured here so resetReceiverVolume can put it back after
        // playback and in onDestroy.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        //头部控件
        onlineImage = findViewById(ViewIds.aukey_online_img);
        // INVISIBLE rather than GONE keeps the icon's space in the header when plain mode is
        // unsupported.
        if (!AppConfigManager.getInstance().isSupportPlainMode()) {
            onlineImage.setVisibility(View.INVISIBLE);
        }
        unreadCountText = (TextView) findViewById(ViewIds.message_paopao_txt4unstable);
        setSecurityIcon(onlineImage);
        onlineImage.setOnClickListener(v -> onOnlineIconClick(v));
        securityIconView = (ImageView) findViewById(ViewIds.timer_set);
        rootLayout = (RelativeLayout) findViewById(ViewIds.timer_set_layout);
        titleView = (TextView) findViewById(ViewIds.timer_show_text);
        subtitleView = (TextView) findViewById(ViewIds.timer_set_text);
        findViewById(ViewIds.iv_only_read).setVisibility(View.GONE);
        // The header title follows the manager's current time: null shows the 15-second label, "0"
        // shows off and hides the subtitle, and any other value is shown with the set-flag text.
        if (UnstableChatManager.getIntance().getmCurrSetTime() == null) {
            titleView.setText(LocalizedStringUtil.getString(context, StringIds.time_select_time_set_x, LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_15seconds)));
        } else {
            if ("0".equals(UnstableChatManager.getIntance().getmCurrSetTime())) {
                titleView.setText(LocalizedStringUtil.getString(context, StringIds.time_select_time_set_x, LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_off)));
                subtitleView.setVisibility(View.GONE);
            } else {
                //当前的设置时间
                String countText = LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_setflag);
                titleView.setText(LocalizedStringUtil.getString(context, StringIds.time_select_time_set_x, UnstableChatManager.getIntance().getmCurrSetTime() + countText));
                subtitleView.setText(UnstableChatManager.getIntance().getmCurrSetTime() + countText);
            }
        }
        securityIconView.setOnClickListener(v -> showTimeWheel(v));
        selectedTimeLabel = LocalizedStringUtil.getString(getContext(), StringIds.settime_unstablechat_15seconds);


        timeOptions = new ArrayList<>();
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_1seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_2seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_5seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_10seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_15seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_30seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_60seconds));
        timeOptions.add(LocalizedStringUtil.getString(context, StringIds.settime_unstablechat_off));
        // Runs before the adapter is built, because the adapter receives chatItems.
        ensureItemList();

        soundMeter = new SoundMeter();

        // 表情区域和文本输入区域
        faceLayout = (FaceRelativeLayout) findViewById(ViewIds.chat_input_layout);
        faceLayout.setActivityContext(this);
        faceLayout.hideEmotionView();

        // 消息列表区域
        messageList = (PullDownList) findViewById(ViewIds.chat_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new MessageListAdapter(getIBaseActivity(), chatItems, "unstable", chatUser, messageList);
        messageList.setAdapter(chatAdapter);

        // A tap on a failed message asks to resend only when its status is exactly "error".
        chatAdapter.setSentFailedClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                if (msg.getStatus().equals("error")) {
                    confirmResend(msg);
                }
            }
        });

        //文件消息点击
        chatAdapter.setFileClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                // Received files that are not downloaded and not already downloading are queued;
                // when addDownloadFileRunnable returns false, the message is marked read locally,
                // in the manager and on the server. Downloaded received files and sent files are
                // opened; a received file already downloading gets no action.
                if ("recv_message".equals(msg.getDir()) && !msg.msgRecvFileisDownloaded()) {
                    if (!DownloadFileManager.getInstance().isDownloading(msg.getUniqueId())) {
                        boolean res = DownloadFileManager.getInstance().addDownloadFileRunnable(msg, msg.getUniqueId(), NewUnStableChatActivity.this);
                        Log.i(TAG, "not isDownloading:" + res);
                        if (res) {
                            return;
                        }
                        //处理未读消息状态
                        msg.setReadStatus("read");
                        UnstableChatManager.getIntance().updateReadStatusByUniqueID(msg.getUniqueId(), "read");
                        replaceMessage(msg);
                        ArrayList<String> uuidsList = new ArrayList<String>();
                        uuidsList.add(msg.getUniqueId());
                        MessageManager.setReadToServer(uuidsList, chatUser.getJID(), "unstable");
                        updateUnreadState();
                    }
                } else if ("recv_message".equals(msg.getDir()) && msg.msgRecvFileisDownloaded()) {
                    openAttachment(msg);
                } else if ("send_message".equals(msg.getDir())) {
                    openAttachment(msg);
                }
            }
        });

        // 消息列表中对方语音点击
        chatAdapter.setLeftAudioClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                Attachment attachment = msg.getAttachment();
                if (attachment == null) {
                    return;
                }
                String path = attachment.getSrcUri();
                // A missing path or file starts an async download and plays nothing; the user taps
                // again once it is present.
                if (StringUtils2.isEmptyString(path)
                        || !FileUtil.isFileExist(path)) {
                    DownloadAudioTask.downloadAudio(msg);
                    android.util.Log.e(TAG, "onClick: DOWN LOAD AUDIO ASYNC...");
                } else {

                    //处理未读消息状态
                    String readStatus = UnstableChatManager.getIntance().getReadStatusByUniqueID(msg.getUniqueId());
                    // Only received audio marks itself read here, in the message, in the manager
                    // and on the server, before playback starts.
                    if ("unread".equals(readStatus)) {
                        msg.setReadStatus("read");
                        UnstableChatManager.getIntance().updateReadStatusByUniqueID(msg.getUniqueId(), "read");
                        ArrayList<String> uuidsList = new ArrayList<>();
                        uuidsList.add(msg.getUniqueId());
                        MessageManager.setReadToServer(uuidsList, chatUser.getJID(), "unstable");
                        updateUnreadState();
                    }
                    // audioPlaying is true only when the message has a non-empty AKeyType.
                    audioPlaying = msg.getAKeyType() == null || msg.getAKeyType().isEmpty() ? false : true;
                    // While a clip is active it is stopped first; tapping the same path again ends
                    // there, so a second tap on the playing message stops it.
                    if (proximityAudioActive) {
                        Log.i(TAG, "stop the received playing audio");
                        stopPlayAudio();
                        if (path.equals(pendingNotice)) {
                            return;
                        }
                    }
                    playAudioFile(path, msg);
                    pendingNotice = path;
                }
            }
        });

        chatAdapter.setRightAudioClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                Attachment attachment = msg.getAttachment();
                if (attachment == null) {
                    return;
                }
                String path = attachment.getSrcUri();
                if (StringUtils2.isEmptyString(path)
                        || !FileUtil.isFileExist(path)) {
                    DownloadAudioTask.downloadAudio(msg);
                    Log.w(TAG, "onClick: DOWN LOAD AUDIO ASYNC...");
                } else {
                    // Sent audio follows the same stop-or-play toggle as received audio but
                    // changes no read state.
                    audioPlaying = msg.getAKeyType() == null || msg.getAKeyType().isEmpty() ? false : true;
                    if (proximityAudioActive) {
                        Log.i(TAG, "stop the sent playing audio");
                        stopPlayAudio();
                        if (path.equals(pendingNotice)) {
                            return;
                        }
                    }
                    playAudioFile(path, msg);
                    pendingNotice = path;
                }
            }
        });

        //消息列表中图片点击
        chatAdapter.setImageClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                // Messages marked never_burn open the gallery preview with the unique ids of all
                // image messages and the tapped message; others go to the temporary store and open
                // a single-image preview.
                if ("never_burn".equals(msg.getDestroy())) {
                    Intent intent = new Intent();
                    ArrayList<String> uniqueIdlist = new ArrayList<>();
                    for (ChatMessage chatMessage : getAllImageMessage()) {
                        uniqueIdlist.add(chatMessage.getUniqueId());
                    }
                    intent.putStringArrayListExtra("message.im.key", uniqueIdlist);
                    intent.putExtra("message.im.key.count", msg);
                    intent.putExtra("unstable_chat", true);
                    intent.setClass(context, ChatImagePreviewActivity.class);
                    AkeyChatUtils.startActivityWithoutAnimation(NewUnStableChatActivity.this, intent);
                } else {
                    Intent intent = new Intent();
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                    intent.putExtra("start_mode_key", true);
                    intent.setClass(context, ImagePreviewActivity.class);
                    startActivity(intent);
                }
            }
        });

        //消息列表中视频点击
        chatAdapter.setVideoClickListener(new MessageTouchListener(this) {

            @Override
            public void onClick(View view) {
                ChatMessage msg = (ChatMessage) view.getTag();
                if (msg == null) {
                    Log.w(TAG, "check your code message should be null but null");
                    return;
                }
                //处理未读消息状态
                String readStatus = UnstableChatManager.getIntance().getReadStatusByUniqueID(msg.getUniqueId());
                if ("unread".equals(readStatus)) {
                    msg.setReadStatus("read");
                    UnstableChatManager.getIntance().updateReadStatusByUniqueID(msg.getUniqueId(), "read");
                    replaceMessage(msg);
                    ArrayList<String> uuidsList = new ArrayList<>();
                    uuidsList.add(msg.getUniqueId());
                    MessageManager.setReadToServer(uuidsList, chatUser.getJID(), "unstable");
                    updateUnreadState();
                }
                Intent intent = new Intent();
                MessageManager.addOneMsgIntoTmp(msg);
                intent.putExtra("message.im.key", msg.getUniqueId());
                intent.putExtra("start_mode_key", true);
                intent.setClass(context, VideoPreviewActivity.class);
                startActivity(intent);
            }
        });

        chatAdapter.setRightBurnClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                unreadCount = messageList.getFirstVisiblePosition();
                ChatMessage msg = (ChatMessage) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("start_mode_key", true);
                if ("image".equals(msg.getType())) {
                    intent.setClass(context, ImagePreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                } else if (msg.getType().equals("video")) {
                    // A video with a non-empty path whose file is missing stops with a toast; an
                    // empty path still opens the preview.
                    if (msg.getAttachment().getSrcUri() != null && msg.getAttachment().getSrcUri().length() > 0) {
                        if (!new File(msg.getAttachment().getSrcUri()).exists()) {
                            getIBaseActivity().showToast(StringIds.broken_media_video_file);
                            return;
                        }
                    }
                    intent.setClass(context, VideoPreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                } else if ("audio".equals(msg.getType())) {
                    Attachment attachment = msg.getAttachment();
                    if (attachment == null) {
                        Log.w(TAG, "click burn audio >> attachment=null");
                        return;
                    }
                    String path = attachment.getSrcUri();
                    // Audio without a local file starts a download and opens nothing.
                    if (StringUtils2.isEmptyString(path)
                            || !FileUtil.isFileExist(path)) {
                        Log.w(TAG, "onClick: no audio file ,download");
                        DownloadAudioTask.downloadAudio(msg);
                        return;
                    }
                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                } else {
                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                }
                startActivity(intent);
            }
        });

        chatAdapter.setLeftBurnClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View view) {
                unreadCount = messageList.getFirstVisiblePosition();
                ChatMessage msg = (ChatMessage) view.getTag();
                Intent intent = new Intent();
                if ("image".equals(msg.getType())) {
                    intent.setClass(context, ImagePreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                } else if (msg.getType().equals("video")) {
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.setClass(context, VideoPreviewActivity.class);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                } else {
                    // Any type other than image or video is handled like audio here: it needs an
                    // attachment, and an empty path starts a download; the file's existence is not
                    // checked.
                    Attachment attachment = msg.getAttachment();
                    if (attachment == null) {
                        android.util.Log.e(TAG, "click burn audio >> attachment=null");
                        return;
                    }
                    String path = attachment.getSrcUri();
                    if (StringUtils2.isEmptyString(path)) {
                        DownloadAudioTask.downloadAudio(msg);
                        return;
                    }
                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(msg);
                    intent.putExtra("message.im.key", msg.getUniqueId());
                }

                // A tap within 1000 ms of the last opened preview is ignored; for example, taps
                // 400 ms apart open only one screen.
                long currentTime = System.currentTimeMillis();
                if (currentTime - unstableStartTime > 1000) {
                    unstableStartTime = System.currentTimeMillis();
                    startActivity(intent);
                }
            }
        });

        setCardClickListener();

        //输入控件
        findViewById(ViewIds.voice_record_img).setOnTouchListener((v, event) -> onVoiceRecordTouch(v, event));
        //语音按钮
        findViewById(ViewIds.chat_voice_btn).setOnClickListener(new MessageTouchListener(this) {
            // A denied microphone permission shows a toast; a grant opens or closes the voice
            // panel.
            private void onRecordPermissionResult(Boolean isGranted) throws Exception {
                if (!isGranted) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(NewUnStableChatActivity.this.context,
                            StringIds.permission_denied_in_media_record2));
                } else {
                    toggleVoiceView();
                }
            }

            @Override
            public void onClick(View v) {
                // 判断权限
                if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
                    toggleVoiceView();
                } else {
                    boolean isCanRequestTime = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), LocalizedStringUtil.getString(NewUnStableChatActivity.this.context,
                            StringIds.boxtalk_request_audio, AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true);
                    if (isCanRequestTime) {
                        getIBaseActivity().requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(isGranted -> onRecordPermissionResult(isGranted));
                    }
                }
            }
        });
        findViewById(ViewIds.image_sml_btn).setOnClickListener(v -> onImageSelectClick(v));
        findViewById(ViewIds.photo_sml_btn).setOnClickListener(v -> onPhotoClick(v));
        findViewById(ViewIds.video_sml_btn).setOnClickListener(v -> onVideoClick(v));
        findViewById(ViewIds.iv_noshot).setVisibility(View.GONE);
        // The file button keeps its click listener even when hidden, so an AllowStatus event can
        // show it later without more setup.
        fileButton = findViewById(ViewIds.iv_tool_file);
        if(!AppConfigManager.getInstance().isSupportFileSend()){
            fileButton.setVisibility(View.GONE);
        }
        fileButton.setOnClickListener(v -> onFileClick(v));
        //输入控件
        inputEditText = (EditText) findViewById(ViewIds.chat_content);
        String inputText = inputEditText.getText().toString();
        inputMethodManager = (InputMethodManager) inputEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText.setSelection(inputText.length(), inputText.length());
        inputEditText.setText(inputText);
        inputEditText.setOnTouchListener(this::onInputTouch);
        contentView = findViewById(ViewIds.chat_normal_sendbtn);
        contentView.setOnClickListener(this::onSendClick);
        ChatUtilGridView gridview = (ChatUtilGridView) findViewById(ViewIds.ll_add_operation);
        // The grid gets the peer name, chat type and file-send flag, has red packets turned off
        // and adds two operations, each keyed by its own value.
        gridview.prepare(getIBaseActivity(), chatUser.getName(), chatType, AppConfigManager.getInstance().isSupportFileSend());
        gridview.setChatAllowRedPacket(false);
        SparseIntArray operationArray = new SparseIntArray();
        operationArray.put(ChatUtilGridView.OPERATION_PRIMARY, ChatUtilGridView.OPERATION_PRIMARY);
        operationArray.put(ChatUtilGridView.OPERATION_SECONDARY, ChatUtilGridView.OPERATION_SECONDARY);
        gridview.addSomeOP(operationArray);
        // Returns false so touches on the record image still reach its own handling.
        getRecordAudioView().recordImage().setOnTouchListener((v, event) -> onRecordImageTouch(v, event));
        findViewById(ViewIds.chat_close).setOnClickListener(v -> onCloseClick(v));
        // Created last; onPause, onResume and onDestroy all call into this controller, so init
        // must run before them.
        recordController = new IRecordAudioViewPresenterImpl(this);
    }

    private void playAudioFile(final String file, final ChatMessage msg) {
        Log.d(TAG, "play audio file: " + file);
        try {
            String path = file;
            // Files in the vault are first copied to a temp file, and the player reads that copy.
            if (FileUtil.isVaultPath(file)) {
                //克隆文件到temp
                path = FileUtil.copyVaultFileToTemp(file).getAbsolutePath();
            }
            // Marked active before playback so the audio click listeners treat the next tap as a
            // stop.
            proximityAudioActive = true;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                wakeLock.clearScreenOffListener();
            }
            int seconds = msg.getAttachment().getAudioLength();
            // The screen-off timer uses the clip length in milliseconds, for example 7 seconds
            // gives 7000.
            int delay = seconds * 1000;
            wakeLock.setScreenOffListener(delay);
            // reset returns the player to its idle state, which setDataSource needs when the
            // player was used before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // The audio mode applied is whatever audioStreamMode holds at this moment.
            audioManager.setMode(audioStreamMode);
            // prepare is synchronous, so start can follow at once; any failure is only printed.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            // Marks this message as the playing item in the adapter; resetAudioState clears it.
            chatAdapter.setmClickAudioMessageId(msg.getUniqueId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        // When a clip ends, the call volume is restored before the audio state and the screen-off
        // listener are reset.
        resetReceiverVolume();
        resetAudioState();
        wakeLock.clearScreenOffListener();
    }


    /**
     * 没有未读消息时，清除通知。
     */
    private void clearReadNotifications() {
        // Notifications are cleared only when no unread message is left at all.
        int tempCount = UnstableChatManager.getIntance().getUnStableMsgCountByWithAndReadStatus("unread");
        if (tempCount == 0) {//从有到无消除未读点
            Log.i(TAG, "no more unread message at all, clean notification");
            try {
                // The combined clear is skipped while a VoIP call is active; an exception from
                // that check is printed and the unstable-message clear below still runs.
                if (VoIpManager.getInstance().getmCurrentCall() == null) {
                    NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NoticeManager.getInstance().clearUnstableMessageNotify();
        }
    }

    private void onExitConfirmed(View view) {
        getIBaseActivity().dismissAlertDialog();
        destroyUnstableChat();
    }

    private void onExitCancelled(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Closes the wheel dialog without applying the selection.
     */
    private static void dismissDialog(WheelDialog dialog, View view) {
        dialog.dismiss();
    }
}
