/*
 * Runs the full-screen screen for a multi-party video call on the cn.tee3.avd room SDK. It takes
 * the Room, MVideo, MAudio and MScreen objects from the current ThreeTeeCall held by VoIpManager,
 * or creates them and stores them on it. It subscribes to published cameras and screens and shows
 * each stream in one of four T3VideoView renderers. Start-up runs onCreate, initView, then
 * initVariables; the latter branches on the "purpose" extra into an incoming call, an outgoing
 * call or a restore from the floating window, and joins reach handleJoinSuccess. SDK listener
 * callbacks then drive attachRender and detachRender, which must keep mVideoViewList and the
 * call's subscribed-id list in step. RxJava timers handle the invite timeout and the control bar's
 * auto-hide, and finish() hands the big stream to a floating window.
 */
package org.pjsip.pjsua2.app;

import ak.application.AKApplication;
import ak.im.module.IQException;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.VideoSubscribeActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ScreenUtils;
import ak.view.AKeyDialog;
import ak.view.CircleImageView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.RoomInfo;
import cn.tee3.avd.VideoRenderer;

import com.asim.protobuf.Akeychat;

import ak.im.event.BluetoothScoEvent;
import ak.im.event.FinishOtherSameNameActivityEvent;
import ak.im.event.EndGroupCallEvent;
import ak.im.event.ToastEvent;

import io.reactivex.Observable;

import app.res.DimenRes;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.res.AppConstants;

import app.user.DisplayNameHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.schedule.Schedulers;

import observer.ResultObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds per-screen UI state. The call itself, and the SDK objects it owns, live on the
 * ThreeTeeCall so that a restored instance can pick them up again.
 */
public class ThreeTeeCallActivity extends ActivitySupport {
    private RelativeLayout mRootView;
    private View mControlBar;
    private View mTitleView;
    private TextView mTitleTxt;
    private TextView mTimerTxt;
    private TextView mInviteHintTxt;
    private CircleImageView mAvatar;
    private TextView mNicknameTxt;
    private TextView mVideoCallees;
    private View mWindowSwitch;
    private View mAccept;
    /**
     * The renderer that fills the screen in mode 1. It is first in mVideoViewList, so the first
     * attached stream lands in it, and switchVideoRender swaps other streams into it.
     */
    private T3VideoView mCanBigVideoView;
    private T3VideoView mVideoView1;
    private T3VideoView mVideoView2;
    private T3VideoView mVideoView3;
    /**
     * Fixed order set in initView: big view, view 1, view 2, view 3. getFreeRender,
     * getValidVideoView and the z-order index in controlVideoViewByVideoCount all rely on this
     * order.
     */
    private ArrayList<T3VideoView> mVideoViewList = new ArrayList<>(4);
    private String mPurpose;
    private int mTitleBarHeight;
    private int mControlBarHeight;
    private TextView handsfressTxt;
    private ImageView handsfreeBtn;
    private ImageView mVideoManageBtn;
    private View mInviteMemberView;
    private View mHandsfreeView;
    private View mVideoCameraView;
    private View mMuteView;
    private View mColapsoView;
    /**
     * Time of the last accepted click, read and written only by checkClick; 0 means no click has
     * been accepted yet.
     */
    private long mClickTime = 0;
    /**
     * Copied from the call in initMVideo and written back to it in windowModeSwitch, so a restored
     * screen keeps the layout the user chose.
     */
    private int mCurrentWindowMode = ThreeTeeCall.MODE_1;
    /**
     * Created in startInviteTimeout and disposed by cancelInviteTimeoutTask; when it fires, the
     * call is force-stopped.
     */
    private ResultObserver<Long> mConferenceInviteTimeOutSub;
    MVideo mvideo;
    MAudio maudio;
    MScreen mscreen;
    Room room;
    /*
     * shows a hint when system dialogs are closed (e.g. Home pressed) and the float window permission is missing
     */
    private BroadcastReceiver mHomeClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getIBaseActivity().ownFloatWindowPermission()) {
                getIBaseActivity().showSnackBar(
                        LocalizedStringUtil.getString(context, StringIds.permission_deny_float_window),
                        LocalizedStringUtil.getString(context, StringIds.go_setting), view -> getIBaseActivity().gotoFloatingWindowSettings());
            }
        }
    };
    /**
     * Cleared when a newer instance of this activity takes over, so that onStop of the old one
     * posts no ongoing-call notification.
     */
    boolean needDispatchNotice = true;
    private String TAG = "ThreeTeeCallActivity";
    /**
     * The speaker setting the user chose. It is restored when a phone call returns to idle, since
     * ringing forces the earpiece.
     */
    private boolean isHandFree = true;
    /**
     * Set in initMVideo; it is called after each camera subscribe result and only logs.
     */
    OnRemoteVideoStatus onvideosubed;

    /**
     * index is the view's position in mVideoViewList, so the views stack in list order. A view
     * that already has a parent is left where it is, and a negative index only logs.
     */
    private void addViewIntoRootView(View v, int index) {
        if (index >= 0) {
            if (v.getParent() == null)
                mRootView.addView(v, index);
        } else {
            Log.w(TAG, "some error");
        }
    }

    /**
     * Skips a stream that is already shown. Otherwise it takes the first free renderer and asks
     * the SDK for a bitrate range of 800000 to 1200000 for that stream. When all four views are
     * busy, getFreeRender returns null and the two-argument overload logs and returns without
     * attaching anything.
     */
    private void attachRender(String videoId) {
        HashMap<String, T3VideoView> map = getUsedRender();
        if (map.containsKey(videoId)) {
            Log.w(TAG, "had in render list so ignore it");
            return;
        }
        T3VideoView v = getFreeRender();
        mvideo.setVideoBitrate(videoId, 800000, 1200000);
        attachRender(v, videoId);
    }

    /**
     * 100 ms debounce. For example, clicks at 1000, 1050 and 1100 ms give true, false, true. Only
     * an accepted click updates mClickTime, so a burst of rejected clicks cannot push the window
     * forward.
     */
    private boolean checkClick() {
        long now = System.currentTimeMillis();
        if (mClickTime == 0 || (now - mClickTime >= 100)) {
            mClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * Lays out the busy renderers for the current mode, then shows, hides and re-stacks every
     * renderer. It runs after every attach and detach and after each mode switch, so a stream's
     * position follows its rank among busy views rather than a fixed view.
     */
    private void controlVideoViewByVideoCount(int renderCount) {
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            int w = mScreenWidth / 3;
            // Small tiles are a third of the screen width with a 3:4 aspect. For a 1080 px wide
            // screen, w = 360 and h = 480. top puts the row of tiles just above the control bar.
            int h = (w * 4) / 3;
            int top = getIBaseActivity().getScreenHeight() - mControlBarHeight - h - getIBaseActivity().getStatusBarHeight();
            if (renderCount >= 1) {
                RelativeLayout.LayoutParams surfaceParams1 = (RelativeLayout.LayoutParams) mCanBigVideoView.getLayoutParams();
                surfaceParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                surfaceParams1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                surfaceParams1.setMargins(0, mTitleBarHeight, 0, 0);
                mCanBigVideoView.setLayoutParams(surfaceParams1);
            }
            int size = mVideoViewList.size();
            // i starts at 1 because rank 0 is the full-screen view. Ranks 1 to 3 are placed left
            // to right at x = 0, w and 2w, with count always equal to i - 1. For example, if only
            // the big view and view 2 are busy, view 2 gets rank 1 and sits at x = 0.
            for (int i = 1, count = 0; i < size ; count ++, i++) {
                View v = getValidVideoView(i);
                if (v == null) {
                    break;
                }
                RelativeLayout.LayoutParams surfaceParams2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                surfaceParams2.width = w;
                surfaceParams2.height = h;
                Log.i(TAG, "check top:" + top + ",top2:" + mControlBar.getTop());
                surfaceParams2.setMargins(count * w, top, 0, 0);
                v.setLayoutParams(surfaceParams2);
            }
        } else if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            int size = mVideoViewList.size();
            int statusBarHeight = getIBaseActivity().getStatusBarHeight();
            int top2 = mTitleBarHeight;
            int width2 = 0;
            int height = 0;
            // Mode 2 is a grid. One stream fills the whole area between the title bar and the
            // control bar; two or more streams each get half the width and half the height.
            if (renderCount < 2) {
                width2 = mScreenWidth;
                height = getIBaseActivity().getScreenHeight() - mControlBarHeight - statusBarHeight - mTitleBarHeight;
            } else {
                width2 = mScreenWidth >> 1;
                height = getIBaseActivity().getScreenHeight() - statusBarHeight - mControlBarHeight - mTitleBarHeight;
                height = height >> 1;
                if (renderCount == 2) {
                    // With exactly two streams there is a single row, so it is pushed down by half
                    // a cell to centre it. For an area 1600 px high, each cell is 800 px and the
                    // row starts 400 px below the title bar.
                    top2 += (height >> 1);
                }
            }
            for (int i = 0;  i < size; i++) {
                View v = getValidVideoView(i);
                if (v == null) {
                    break;
                }
                if (i > 0) {
                    // Resets the downward shift that hideControlBar applies to the small views in
                    // mode 1; otherwise grid cells would be offset by the control bar height.
                    v.setTranslationY(0);
                }
                int top = 0;
                // Ranks 0 and 1 share the first row and ranks 2 and 3 the second; odd ranks go to
                // the right column. With three streams the positions are (0, top2), (width2, top2)
                // and (0, title + height).
                if (i >= 2) {
                    top = mTitleBarHeight + height;
                } else {
                    top = top2;
                }
                int left = 0;
                if (i % 2 == 1) {
                    left = width2;
                } else {
                    left = 0;
                }
                RelativeLayout.LayoutParams surfaceParams2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                surfaceParams2.width = width2;
                surfaceParams2.height = height;
                Log.i(TAG, "check data,left:" + left +",top:" + top + ",i:" + i);
                surfaceParams2.setMargins(left, top, 0, 0);
                v.setLayoutParams(surfaceParams2);
            }
        }
        int i = 0;
        for (T3VideoView item : mVideoViewList) {
            // Grid cells fill their area (Scale_Aspect_Full), while mode 1 fits the whole frame
            // (Scale_Aspect_Fit).
            if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
                item.getRender().setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Full);
            } else {
                item.getRender().setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Fit);
            }
            // Views without a stream leave the root layout entirely. Busy views other than the big
            // one are drawn on top so they stay visible over the full-screen surface.
            if (!item.hasVideo()) {
                item.setVisibility(View.GONE);
                removeView(item);
            } else {
                item.setVisibility(View.VISIBLE);
                if (item.getId() != ViewIds.surfaceIncomingVideo) {
                    item.setZOrderOnTop(true);
                }
                addViewIntoRootView(item, i);
            }
            i++;
        }
    }

    /**
     * Screens come before cameras, and at most three devices are subscribed. Each subscribeVideo
     * also returns early once no free renderer is left.
     */
    private void defaultSelectVideo4Show() {
        List<MScreen.ScreenWindow> publishedScreens = mscreen.getPublishedScreens();
        List<MVideo.Camera> publishedCameras = mvideo.getPublishedCameras();
        List<Device> devices = new LinkedList<>();
        devices.addAll(publishedScreens);
        devices.addAll(publishedCameras);
        if (!devices.isEmpty()) {
            int i = 0;
            for (Device device : devices) {
                Log.i(TAG, "show item:" + i + ",id:" + device.getId());
                subscribeVideo(device);
                // Counts devices passed to subscribeVideo, not devices actually attached, so
                // skipped or own devices still use up one of the three slots.
                if (++i >= 3) {
                    break;
                }
            }
        }
    }

    /**
     * The map step runs when subscribe() is called, on the calling thread, because observeOn only
     * moves work that comes after it. It detaches every stream id the call lists as subscribed,
     * and bindAutoDispose ties the stream to this activity's lifecycle.
     */
    void detachAll() {
        Observable.just("make-sure-in-main-thread").map(s -> {
            ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            if (curCall != null && mvideo != null) {
                List<String> devices = curCall.getSubscribedIdList();
                for (String item : devices) {
                    Log.i(TAG, "is self:" + mvideo.isSelfDevice(item) + "," + item);
                    detachRender(item);
                }
            }
            return s;
        }).observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe();
    }

    /**
     * When the removed stream was in the big view, another busy view's stream is moved into it so
     * the full-screen slot does not stay empty while small views are busy.
     */
    private void detachRender(String videoId) {
        T3VideoView item = getRenderByVideoId(videoId);
        if (item != null) {
            detachVideoView(item);
            if (item == mCanBigVideoView) {
                // The big view has just been cleared, so the search returns the last busy small
                // view in list order, or null when none is busy.
                T3VideoView newItem = getBusyVideoViewExceptForBigView();
                if (newItem != null) {
                    switchVideoRender(newItem);
                }
            }
        }
    }

    /**
     * The order matters: the SDK render is detached first, then the call's subscribed list and the
     * owner's video flag are updated, and only then is the view's id cleared. Clearing the id
     * earlier would lose it for both updates. A view without a stream returns at once, so
     * detaching it twice does nothing.
     */
    private void detachVideoView(T3VideoView item) {
        if (!item.hasVideo()) {
            return;
        }
        mvideo.detachRender(item.getRender());
        ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (curCall != null) {
            String videoId = item.getVideoId();
            curCall.removeSubscribedVideoId(videoId);
            curCall.setUserOutputVideo(mvideo.getOwnerName(videoId), false);
        } else {
            Log.w(TAG, "empty call need check code");
        }
        item.getRender().setCallbacks(null);
        item.setVideo(null, null);
        controlVideoViewByVideoCount(getUsedRenderCount());
    }

    /**
     * Works as a toggle. If the bar is already visible, it only restarts the three-second
     * auto-hide. Otherwise it resets the bar's translation to 0, which is what isControlBarVisible
     * checks, and in mode 1 moves the small views back up by the same amount. The final
     * hideControlBar call does nothing in mode 2.
     */
    private void displayControlBar() {
        if (isControlBarVisible()) {
            hideControlBar(true);
            return;
        }
        View ctrlBar = mControlBar;
        if (ctrlBar == null) {
            Log.w(TAG, "empty view");
            return;
        }
        float y = ctrlBar.getY();
        int sh = getIBaseActivity().getScreenHeight();
        boolean isVisibility = isControlBarVisible();
        Log.i(TAG, "before display control bar check y:" + y + ",screen-h:" + sh + ",is visible:" + isVisibility);
        if (!isVisibility) {
            if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
                int value = 0;
                ctrlBar.setTranslationY(value);
                ctrlBar.setVisibility(View.VISIBLE);
                mVideoView1.setTranslationY(value);
                mVideoView2.setTranslationY(value);
                mVideoView3.setTranslationY(value);
            } else {
                ctrlBar.setTranslationY(0);
                mControlBar.setVisibility(View.VISIBLE);
            }
        }
        hideControlBar(true);
    }

    /**
     * Scans from the end of the list and returns the first busy view found. It reaches the big
     * view at index 0 only when no small view is busy.
     */
    private T3VideoView getBusyVideoViewExceptForBigView() {
        int size = mVideoViewList.size() - 1;
        for (int i = size; i >= 0; i--) {
            T3VideoView t3VideoView = mVideoViewList.get(i);
            if (t3VideoView.hasVideo()) {
                return t3VideoView;
            }
        }
        return null;
    }

    /**
     * Returns the first free view in list order, so the big view is filled before the small ones;
     * null when all four are busy.
     */
    private T3VideoView getFreeRender() {
        for (T3VideoView videoView : mVideoViewList) {
            if (!videoView.hasVideo()) {
                return videoView;
            }
        }
        return null;
    }

    private T3VideoView getRenderByVideoId(String videoId) {
        int size = mVideoViewList.size();
        for (int i = 0; i < size; i++) {
            T3VideoView t3VideoView = mVideoViewList.get(i);
            if (t3VideoView.hasVideo() && t3VideoView.getVideoId().equals(videoId)) {
                return t3VideoView;
            }
        }
        return null;
    }

    /**
     * Maps stream id to view for busy views only; attachRender uses it to detect a stream that is
     * already shown.
     */
    private HashMap<String, T3VideoView> getUsedRender() {
        HashMap<String, T3VideoView> map = new HashMap<>();
        int size = mVideoViewList.size();
        for (int i = 0; i < size; i++) {
            T3VideoView t3VideoView = mVideoViewList.get(i);
            if (t3VideoView.hasVideo()) {
                map.put(t3VideoView.getVideoId(), t3VideoView);
            }
        }
        return map;
    }

    /**
     * Between 0 and 4, since the list holds four views.
     */
    private short getUsedRenderCount() {
        short i = 0;
        int size = mVideoViewList.size();
        for (int j = 0; j < size; j++) {
            T3VideoView t3VideoView = mVideoViewList.get(j);
            if (t3VideoView.hasVideo()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns the validIndex-th busy view, skipping free ones. With the big view and view 2 free
     * and view 1 and view 3 busy, index 0 gives view 1, index 1 gives view 3 and index 2 gives
     * null.
     */
    private T3VideoView getValidVideoView(int validIndex) {
        int count = 0;
        for (int i = 0; i < mVideoViewList.size(); i++) {
            T3VideoView view = mVideoViewList.get(i);
            if (view.hasVideo()) {
                if (validIndex == count) {
                    return view;
                }
                count++;
            }
        }
        return null;
    }

    private void handleAcceptBtnInvisible() {
        mAccept.setVisibility(View.GONE);
    }

    /**
     * Shared end of every successful join: true from the caller's join, false from accepting or
     * rejoining. It expects a current call, since curCall is used without a check. The microphone
     * and camera are opened only when they are closed, the speaker is switched on, and the status
     * is set to CONNECTED before refreshUI so that the connected controls appear.
     */
    void handleJoinSuccess(boolean result) {
        ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (!maudio.isOpenMicrophone()) {
            openCloseLocalMicrophone();
        }
        curCall.setUserJoinRoom(AppConfigManager.getInstance().getUsername(), true);
        maudio.setHandFree(true);
        refreshMuteView(maudio.ismuteMicrophone());
        if (!mvideo.ispublishedLocalCamera()) {
            openCloseLocalCamera();
        }
        // Only the accept and rejoin paths cancel the invite timeout here. On the caller's path
        // the join listener or refreshViewAfterConnected decides, so that a P2P caller keeps
        // waiting for the callee.
        if (!result) {
            cancelInviteTimeoutTask();
        }
        defaultSelectVideo4Show();
        curCall.setStatus(ThreeTeeCall.CONNECTED);
        if (!curCall.isP2P()) {
            mVideoManageBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoManageBtn.setVisibility(View.GONE);
        }
        refreshUI();
        // Ringing moves audio to the earpiece, and idle restores the user's speaker choice from
        // isHandFree; the off-hook state is ignored.
        getIBaseActivity().listenPhoneCall(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                super.onCallStateChanged(state, phoneNumber);
                Log.i(TAG, "check state:" + state + ",is hand free:" + maudio.isHandFree());
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    maudio.setHandFree(isHandFree);
                    refreshHandsfreeView();
                    return;
                }
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    maudio.setHandFree(false);
                    refreshHandsfreeView();
                    return;
                }
            }
        });
    }

    /**
     * Applies the user names returned from VideoSubscribeActivity. Names already subscribed form
     * the keep list and the rest form the add list, both as camera ids. Views whose stream is not
     * on the keep list are detached, and the add list is then attached into those views in order.
     * Ids beyond the number of such views are dropped with a warning.
     */
    private void handleSelectedVideoList(ArrayList<String> userNames) {
        if (mvideo == null) {
            Log.w(TAG, "mvideo is null");
            return;
        }
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "call is null do not handle it");
            return;
        }
        ArrayList<String> tmpOn = new ArrayList<>();
        ArrayList<String> tmpOff = new ArrayList<>();
        List<MVideo.Camera> publishedCameras = mvideo.getPublishedCameras();
        // Maps owner name to camera id. If one owner publishes several cameras, the last one
        // listed wins; a name with no published camera maps to null, which the attach overload
        // ignores.
        HashMap<String, String> map = new HashMap<>();//name:id
        for (MVideo.Camera camera : publishedCameras) {
            String id = camera.getId();
            map.put(mvideo.getOwnerName(id), id);
        }
        for (int i = 0; i < userNames.size(); i++) {
            String name = userNames.get(i);
            if (call.isSubscribedByName(name)) {
                tmpOn.add(map.get(name));
            } else {
                tmpOff.add(map.get(name));
            }
        }
        // Free views are returned too, but their empty id is skipped below, so only busy views are
        // detached.
        ArrayList<T3VideoView> unusedViews = getDeprecatedVideoView(tmpOn);
        for (T3VideoView view : unusedViews) {
            String id = view.getVideoId();
            if (!TextUtils.isEmpty(id)) {
                detachRender(view.getVideoId());
            }
        }
        if (tmpOff.size() == 0) {
            Log.w(TAG, "all repeat ignore");
            return;
        }
        int size = unusedViews.size();
        for (int i = 0; i < tmpOff.size(); i++) {
            if (i >= size) {
                Log.w(TAG, "illegal sub count");
                break;
            }
            attachRender(unusedViews.get(i), tmpOff.get(i));
        }
    }

    private boolean hasFreeRender() {
        return getFreeRender() != null;
    }

    /**
     * At most one hide is pending: any earlier timer is disposed before a new one starts. The
     * delay is 3 seconds, or immediate when hasDelay is false. Nothing is scheduled when the bar
     * is already hidden or in mode 2.
     */
    @SuppressLint("CheckResult")
    private void hideControlBar(boolean hasDelay) {
        if (!isControlBarVisible() || mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            Log.w(TAG, "is give up hide operation");
        } else {
            long delayTime = 0l;
            if (hasDelay) {
                delayTime = 3l;
            }
            if (stopObs != null) {
                stopObs.dispose();
            }
            stopObs = new ResultObserver<Long>() {

                @Override
                public void onNext(Long aLong) {
                    View ctrlBar = mControlBar;
                    if (ctrlBar == null) {
                        Log.w(TAG, "illegal view ");
                        return;
                    }
                    // Rechecked on the main thread when the timer fires, because the mode, the bar
                    // state or the stream count may have changed during the delay.
                    if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
                        Log.w(TAG, "mode 2 do not hide control bar");
                        return;
                    }
                    boolean isVisibility = isControlBarVisible();
                    if (!isVisibility) {
                        return;
                    }
                    int userCount = getUsedRenderCount();
                    // With no stream shown, the bar stays up so the user can still reach the
                    // controls.
                    if (userCount == 0) {
                        Log.w(TAG, "render count is 0 do not hide it");
                        return;
                    }
                    // The bar is both hidden and shifted by its own height, because
                    // isControlBarVisible reads the translation. The small views move down by the
                    // same amount to take the freed space.
                    ctrlBar.setVisibility(View.GONE);
                    ctrlBar.setTranslationY(mControlBarHeight);
                    mVideoView1.setTranslationY(mControlBarHeight);
                    mVideoView2.setTranslationY(mControlBarHeight);
                    mVideoView3.setTranslationY(mControlBarHeight);
                }
            };
            Observable.timer(delayTime, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stopObs);
        }
    }

    /**
     * Camera events from the SDK. A new publication is subscribed, a subscribe result attaches the
     * stream, and an unpublish both unsubscribes and detaches.
     */
    private MVideo.Listener mVideoListener = new MVideo.Listener() {
        @Override
        public void onCameraDataNotify(int level, String description, String deviceId) {
            Log.i(TAG, "onCameraDataNotify:" + level + "," + description + ",form id:" + deviceId);
        }

        @Override
        public void onCameraStatusNotify(Device.DeviceStatus status, String deviceId) {
            Log.i(TAG, "onCameraStatusNotify:" + status + ",form id:" + deviceId);
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera item) {
            Log.i(TAG, "onPublishCameraNotify");
            subscribeVideo(item);//这里哪个用户进来要直接去订阅视频
        }

        @Override
        public void onPublishLocalResult(int result, String deviceId) {
            android.util.Log.i(TAG, "onPublishLocalResult:" + result + ",fromId=" + deviceId);
        }

        @Override
        public void onSubscribeResult(int result, String deviceId) {
            Log.i(TAG, "onSubscribeResult:" + result + ",from id:" + deviceId);
            // Attaches whatever the result code is; attachRender only skips ids already on screen.
            attachRender(deviceId);
            if (onvideosubed != null) {
                onvideosubed.onVideoSubscribeStatus(true, deviceId);
            }
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera item) {
            Log.i(TAG, "onUnpublishCameraNotify:" + item);
            unsubscribeVideo(item);//收到unpublish就直接去把订阅的释放掉
        }

        @Override
        public void onUnpublishLocalResult(int result, String deviceId) {
            Log.i(TAG, "un-publish local result");
        }

        @Override
        public void onUnsubscribeResult(int result, String deviceId) {
            Log.i(TAG, "onUnsubscribeResult:" + result + ",from id:" + deviceId);
        }
    };

    /**
     * Same flow as the camera listener, for shared screens. Here a subscribe result only attaches
     * and does not notify onvideosubed.
     */
    private MScreen.Listener mScreenListener = new MScreen.Listener() {
        @Override
        public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
            Log.i(TAG, "onPublishScreenNotify:" + screenWindow);
            subscribeVideo(screenWindow);
        }

        @Override
        public void onScreenDataNotify(int i, String s, String s1) {
            Log.i(TAG, "onScreenDataNotify,level=" + i + ",description=" + s + ",fromId=" + s1);
        }

        @Override
        public void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            Log.i(TAG, "onScreenStatusNotify");
        }

        @Override
        public void onSubscribeResult(int result, String deviceId) {
            Log.i(TAG, "onSubscribeResult,from id:" + deviceId + ",result:" + result);
            attachRender(deviceId);
        }

        @Override
        public void onUnpublishScreenNotify(MScreen.ScreenWindow screenWindow) {
            Log.i(TAG, "onUnpublishScreenNotify:" + screenWindow);
            unsubscribeVideo(screenWindow);
        }

        @Override
        public void onUnsubscribeResult(int result, String deviceId) {
            Log.i(TAG, "onUnsubscribeResult,from id:" + deviceId + ",result:" + result);

        }
    };

    /**
     * Only microphone status is acted on. muted, ready and none mark that user's audio as off and
     * published marks it on; any other status leaves the flag as it is. The call is assumed to
     * exist.
     */
    private MAudio.Listener mAudioListener = new MAudio.Listener() {
        @Override
        public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {

        }

        @Override
        public void onCloseMicrophoneResult(int result) {
        }

        @Override
        public void onMicrophoneStatusNotify(Device.DeviceStatus status, String deviceId) {
            ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            Log.i(TAG, "microphone state changed,name:" + deviceId + ",id:" + deviceId + ",status:" + status);
            if (status != null) {
                if (status == Device.DeviceStatus.muted || status == Device.DeviceStatus.ready || status == Device.DeviceStatus.none) {
                    curCall.setUserOutputAudio(deviceId, false);
                } else if (status == Device.DeviceStatus.published) {
                    curCall.setUserOutputAudio(deviceId, true);
                }
            }
        }

        @Override
        public void onOpenMicrophoneResult(int result) {
        }
    };

    /**
     * Returns early once video and screen are set, so repeated calls from accept and join paths do
     * no harm. The room, video and audio objects stored on the call are reused, so a restored
     * screen keeps the same SDK objects; new ones are stored back. The screen object is fetched
     * again each time. It finishes when there is no call or the room cannot be obtained.
     */
    private void initMVideo() {
        if (mvideo != null && mscreen != null) {
            Log.w(TAG, "video and screen is not null");
            return;
        }
        ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (curCall == null) {
            finish();
            return;
        }
        if (curCall.getRoom() != null) {
            room = curCall.getRoom();
        } else {
            room = Room.obtain(curCall.getRoomId());
            if (room == null) {
                Log.w(TAG,"can't get room finish");
                finish();
                return;
            } else {
                curCall.setRoom(room);
            }
        }
        if (curCall.getVideo() != null) {
            mvideo = curCall.getVideo();
        } else {
            mvideo = MVideo.getVideo(room);
            curCall.setVideo(mvideo);
        }

        if (curCall.getAudio() != null) {
            maudio = curCall.getAudio();
        } else {
            maudio = MAudio.getAudio(room);
            curCall.setAudio(maudio);
        }
        mCurrentWindowMode = curCall.getWindowMode();
        VideoRenderer.ScalingType scalingType = VideoRenderer.ScalingType.Scale_Aspect_Fit;
        onvideosubed = new OnRemoteVideoStatus() {
            @Override
            public void onVideoSubscribeStatus(boolean isSubed, String id) {
                Log.i(TAG, "is subed:" + isSubed + ",from id:" + id);
            }
        };
        for (T3VideoView view : mVideoViewList) {
            view.getRender().setScalingType(scalingType);
        }
        maudio.setListener(mAudioListener);
        mvideo.setListener(mVideoListener);
        mscreen = MScreen.getScreen(room);
        mscreen.setListener(mScreenListener);
        // The switch button exists only in mode 1; in mode 2, tapping a grid cell switches back
        // instead.
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            mWindowSwitch.setVisibility(View.VISIBLE);
        } else {
            mWindowSwitch.setVisibility(View.GONE);
        }
        room.setListener(mRoomListener);
    }

    /**
     * The bar heights are read first because every layout pass uses them. Incoming calls only
     * start the timeout and wait for acceptCall. Outgoing calls start the timeout, send the
     * invite, and register a join listener before scheduleRoom so the result is not missed. A
     * restore reattaches the cameras that are already published.
     */
    private void initVariables() {
        mTitleBarHeight = (int) getResources().getDimension(DimenRes.voip_title_bar_height);
        mControlBarHeight = (int) getResources().getDimension(DimenRes.voip_control_bar_height);
        if (AppConstants.purposeForIncomingVideoCall.equals(mPurpose)) {
            startInviteTimeout();
        } else if (AppConstants.purposeForVideoCall.equals(mPurpose)) {
            startInviteTimeout();
            mInviteHintTxt.setText(LocalizedStringUtil.getString(context, StringIds.connecting));
            VoIpManager.getInstance().sendThreeTeeConfInvite();
            VoIpManager.getInstance().setJoinResultListener((resultCode, roomId) -> {
                ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
                // In a P2P call the caller keeps the timeout running, so an unanswered callee
                // still ends the call; refreshViewAfterConnected cancels it once the callee has
                // entered the room.
                if (curCall == null || curCall.isP2P() == false) {
                    cancelInviteTimeoutTask();
                }
                // Runs before the null check; initMVideo itself finishes the activity when there
                // is no call.
                initMVideo();
                if (curCall == null) {
                    Log.w(TAG, "call is null");
                    return;
                }
                VoIpManager.getInstance().joinConference(curCall.getRoomId(), new Room.JoinResultListener() {
                    @Override
                    public void onJoinResult(int i) {
                        Log.i(TAG, "check result:" + i);
                        // A non-zero join result returns silently, and the screen stays in its
                        // connecting state until the invite timeout fires.
                        if (i != 0) {
                            return;
                        }
                        ArrayList<String> values = new ArrayList<>();
                        // Every party except the caller is invited. The same names are passed
                        // twice, the second time as a separate copy.
                        for (CallParty p : curCall.getList()) {
                            if (p.name.equals(curCall.getCaller())) {
                                continue;
                            }
                            values.add(p.name);
                        }
                        // The MCU type is audio for an audio call, video for a group video call,
                        // and the P2P video type for a one-to-one video call.
                        Akeychat.McuType mcuType = Akeychat.McuType.AudioMcu;
                        if (curCall.isVideo()) {
                            mcuType = Akeychat.McuType.VideoMcu;
                            if (curCall.isP2P()) {
                                mcuType = Akeychat.McuType.VideoMcu_p2p;
                            }
                        }
                        VoIpManager.getInstance().sendMCUInvite(curCall.getRoomId(),
                                values, new ArrayList<>(values), mcuType,
                                curCall.getSimpleName())
                                .subscribe(new ResultObserver<Akeychat.McuInviteResponse>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        if (e instanceof IQException) {
                                            AkeyChatUtils.handleIQException((IQException) e);
                                        } else {
                                            Log.w(TAG, "some error do not hint");
                                        }
                                    }

                                    @Override
                                    public void onNext(Akeychat.McuInviteResponse response) {
                                        Log.i(TAG, "normal");
                                    }
                                });
                        handleJoinSuccess(true);

                    }
                }, new WeakReference<>(this));
            });
            VoIpManager.getInstance().scheduleRoom();
        } else if (AppConstants.purposeForRestore.equals(mPurpose)) {//restore
            initMVideo();
            ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            if (curCall != null && curCall.isP2P()) {
                mVideoManageBtn.setVisibility(View.GONE);
            } else if (curCall != null && !curCall.isP2P()) {
                mVideoManageBtn.setVisibility(View.VISIBLE);
            }
            List<MVideo.Camera> videos = mvideo.getPublishedCameras();
            for (MVideo.Camera item : videos) {
                attachRender(item.getId());
            }
        }
    }

    /**
     * Builds mVideoViewList in its fixed order and fills the pre-connect texts. Small views are
     * drawn on top and get a nickname strip of a fixed height with text size 12; the big view only
     * gets the click handler.
     */
    private void initView() {
        mRootView = (RelativeLayout) findViewById(ViewIds.root_view);
        mTitleView = findViewById(ViewIds.voip_title_view);
        mWindowSwitch = findViewById(ViewIds.tv_window_switch);
        mWindowSwitch.setOnClickListener(view -> windowModeSwitch());
        mControlBar = findViewById(ViewIds.voip_control_bar);
        mTitleTxt = (TextView) findViewById(ViewIds.voip_title_txt);
        mCanBigVideoView = (T3VideoView) findViewById(ViewIds.surfaceIncomingVideo);
        mVideoView1 = (T3VideoView) findViewById(ViewIds.surfacePreviewCapture);
        mVideoView2 = (T3VideoView) findViewById(ViewIds.t3videoview2);
        mVideoView3 = (T3VideoView) findViewById(ViewIds.t3videoview3);
        mVideoViewList.add(mCanBigVideoView);
        mVideoViewList.add(mVideoView1);
        mVideoViewList.add(mVideoView2);
        mVideoViewList.add(mVideoView3);
        int height = (int) getResources().getDimension(DimenRes.small_video_window_nick_height);

        for (T3VideoView item : mVideoViewList) {
            if (item.getId() == ViewIds.surfaceIncomingVideo) {
                mCanBigVideoView.setOnClickListener(view -> videoViewClick(view));
            } else {
                item.setZOrderOnTop(true);
                item.setNickTxt(height, 12);
                item.setOnClickListener(view -> videoViewClick(view));
            }
        }
        mAccept = findViewById(ViewIds.buttonAccept);
        mInviteHintTxt = (TextView) findViewById(ViewIds.tv_hint);
        mVideoManageBtn = (ImageView) findViewById(ViewIds.iv_other_op);
        mVideoManageBtn.setOnClickListener(view -> popupWindow());
        mNicknameTxt = (TextView) findViewById(ViewIds.nickname_txt);
        mVideoCallees = (TextView) findViewById(ViewIds.video_callees_txt);
        mAvatar = (CircleImageView) findViewById(ViewIds.caller_avatar);
        mInviteMemberView = findViewById(ViewIds.voip_invite_view);
        mInviteMemberView.setVisibility(View.GONE);
        mHandsfreeView = findViewById(ViewIds.voip_handsfree_view);
        mVideoCameraView = findViewById(ViewIds.voip_camera_view);
        mMuteView = findViewById(ViewIds.btn_mute);
        mColapsoView = findViewById(ViewIds.show_float);
        mTimerTxt = (TextView) findViewById(ViewIds.bottom_timer_txt);
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null) {
            setAvatarUserName(call);
            mInviteHintTxt.setText(call.getSubject());

            // Builds a header line, then the caller's formatted line, then one line per other
            // party. For parties A (caller), B and C this gives the header, the formatted A line,
            // then B and C on their own lines.
            StringBuilder builder = new StringBuilder();
            ArrayList<CallParty> partys = call.getList();
            if (partys.size() > 0) {
                builder.append(LocalizedStringUtil.getString(context, StringIds.callees_x));
                builder.append("\n");
            }
            for (CallParty item : partys) {
                if (call.getCaller().equals(item.name)) {
                    builder.append(String.format(LocalizedStringUtil.getString(context, StringIds.x_caller), item.nick));
                }
            }
            for (CallParty item : partys) {
                Log.i(TAG, "we get video conf member nick" + item.nick);
                if (!call.getCaller().equals(item.name)) {
                    builder.append("\n");
                    builder.append(item.nick);
                }
            }
            mVideoCallees.setText(builder.toString());
            mTitleTxt.setText(call.getSubject());
        }
    }

    /**
     * hideControlBar sets the translation to the full bar height and displayControlBar sets it to
     * 0, so the 10 px threshold separates the two states.
     */
    private boolean isControlBarVisible() {
        return mControlBar.getTranslationY() < 10;
    }

    /**
     * The popup is built once and kept by the base activity, so the listeners created here are
     * reused on later openings. Only the caller gets the invite and video-manage entries. Every
     * participant can open VideoSubscribeActivity, whose result returns through onActivityResult
     * with request code 28.
     */
    private void popupWindow() {
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "current call is null");
            return;
        }
        PopupWindow mPopupWindow = getIBaseActivity().getPopupWindow();
        if (mPopupWindow == null) {
            int itemHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(this);
            View view = getLayoutInflater().inflate(LayoutRes2.video_conf_popup_layout, null);
            ViewCompat.setElevation(view, 10);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, true);
            getIBaseActivity().initPopup(view, mPopupWindow);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(
                    new BitmapDrawable(getResources())
            );
            View mInviteBtn = view.findViewById(ViewIds.tv_invite);
            view.findViewById(ViewIds.pop_parent).setOnClickListener(v -> getIBaseActivity().dismissPopup());
            View mSelectVideoBtn = view.findViewById(ViewIds.tv_video_manage);
            if (call.isCaller()) {
                mInviteBtn.setOnClickListener(v -> {
                    AkeyChatUtils.startVoIPInviteActivity(this,call.getSimpleName());
                    getIBaseActivity().dismissPopup();
                });
                mSelectVideoBtn.setOnClickListener(v -> {
                    getIBaseActivity().dismissPopup();
                    startActivity(new Intent(this, SipConferenceManageActivity.class));
                });
            } else {
                mInviteBtn.setVisibility(View.GONE);
                mSelectVideoBtn.setVisibility(View.GONE);
            }
            View mSubscribeBtn = view.findViewById(ViewIds.tv_subscribe);
            view.setOnClickListener(v -> getIBaseActivity().dismissPopup());
            mSubscribeBtn.setOnClickListener(v -> {
                getIBaseActivity().dismissPopup();
                startActivityForResult(new Intent(this, VideoSubscribeActivity.class), 28);
            });
        }
        mPopupWindow.setAnimationStyle(0);
        // On API 24 and above the popup view is padded by the button's height before it drops down
        // from the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int height = mVideoManageBtn.getHeight();
            getIBaseActivity().getPopupView().setPadding(0, height, 0, 0);
        }
        mPopupWindow.showAsDropDown(mVideoManageBtn, 0, 0);
    }

    /**
     * Toggles publishing of the local camera and returns true when the camera was turned on. The
     * room's mixer data format is set to NV21 first. When the camera is turned off,
     * displayControlBar runs here and again inside refreshVideoCameraView; the second call finds
     * the bar visible and only restarts the hide timer.
     */
    private boolean openCloseLocalCamera() {
        room.setOption(Room.Option.ro_video_mixerdata_callback_format, "NV21");
        boolean result = true;
        if (mvideo.ispublishedLocalCamera()) {
            mvideo.unpublishLocalCamera();
            result = false;
            displayControlBar();
        } else {
            mvideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
            result = true;
        }
        refreshVideoCameraView(result);
        return result;
    }

    /**
     * Toggles the microphone device. The returned value is passed to refreshMuteView as the muted
     * state: true after closing, false after opening.
     */
    private boolean openCloseLocalMicrophone() {
        boolean result = true;
        if (maudio.isOpenMicrophone()) {
            maudio.closeMicrophone();
            result = true;
        } else {
            maudio.openMicrophone();
            result = false;
        }
        refreshMuteView(result);
        return result;
    }

    /**
     * Views are looked up lazily and cached. The selected state mirrors the SDK's hand-free flag,
     * not isHandFree.
     */
    private void refreshHandsfreeView() {
        if (handsfressTxt == null) {
            handsfressTxt = (TextView) findViewById(ViewIds.handsfree_txt);
        }
        if (handsfreeBtn == null) {
            handsfreeBtn = (ImageView) findViewById(ViewIds.handsfree_btn);
        }
        boolean isHandsfree = maudio.isHandFree();
        handsfreeBtn.setSelected(isHandsfree);
        handsfressTxt.setSelected(isHandsfree);
    }

    /**
     * A selected mute button means the microphone is muted.
     */
    private void refreshMuteView(boolean isMuted) {
        TextView mMuteTxt = (TextView) findViewById(ViewIds.mute_txt);
        ImageView mMuteBtn = (ImageView) findViewById(ViewIds.mute_btn);
        mMuteBtn.setSelected(isMuted);
        mMuteTxt.setSelected(isMuted);
    }

    /**
     * Picks one of three control sets from the call status. CONNECTED (which also needs mvideo)
     * shows the call controls and the timer. CONNECTTING shows the callee list and hides the
     * controls. Any other status hides only the in-call controls and leaves the rest as laid out.
     */
    private void refreshUI() {
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null && call.isP2P()) {
            TextView inviteTxt = (TextView) findViewById(ViewIds.invite_hint_tv);
            inviteTxt.setText(StringIds.request_video_call);
            mVideoManageBtn.setVisibility(View.GONE);
        }
        if (mvideo != null && call != null && call.getStatus() == ThreeTeeCall.CONNECTED) {//已经可以说话的状态了
            mVideoCallees.setVisibility(View.GONE);
            mInviteHintTxt.setVisibility(View.GONE);
            findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mHandsfreeView.setVisibility(View.VISIBLE);
            mMuteView.setVisibility(View.VISIBLE);
            mVideoCameraView.setVisibility(View.VISIBLE);
            mTimerTxt.setVisibility(View.VISIBLE);
            mAccept.setVisibility(View.GONE);
            refreshViewAfterConnected();
        } else if (call != null && call.getStatus() == ThreeTeeCall.CONNECTTING) {//还在拨打的状态
            mVideoCallees.setVisibility(View.VISIBLE);
            mInviteHintTxt.setVisibility(View.VISIBLE);
            findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
            mVideoCameraView.setVisibility(View.GONE);
            mTimerTxt.setVisibility(View.GONE);
            mColapsoView.setVisibility(View.GONE);
            mAccept.setVisibility(View.GONE);
        } else {
            mVideoCameraView.setVisibility(View.GONE);
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
            mColapsoView.setVisibility(View.GONE);
            mTimerTxt.setVisibility(View.GONE);
        }
    }

    /**
     * A selected camera button means the camera is on. Switching it off also brings up the control
     * bar; onResume calls this to match the SDK state.
     */
    private void refreshVideoCameraView(boolean isShowOn) {
        TextView txtView = (TextView) findViewById(ViewIds.voip_camera_txt);
        View btnView = findViewById(ViewIds.voip_camera_view);
        txtView.setSelected(isShowOn);
        btnView.setSelected(isShowOn);
        if (!isShowOn) {
            displayControlBar();
        }
    }

    /**
     * The timeout is cancelled in every case except a P2P caller whose callee has not entered the
     * room; that case keeps it so the unanswered call can still end. The timer text is registered
     * each time, but the timer is started only when not restoring, so a restored screen continues
     * the running count.
     */
    private void refreshViewAfterConnected() {
        mTitleView.setVisibility(View.VISIBLE);
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null || !call.isCaller() || !call.isP2P() || call.isCalleeEnterRoom()) {
            cancelInviteTimeoutTask();
        }
        findViewById(ViewIds.invite_hint_tv).setVisibility(View.GONE);
        mInviteHintTxt.setVisibility(View.GONE);
        mVideoCallees.setVisibility(View.GONE);
        mColapsoView.setVisibility(View.VISIBLE);
        LinearLayout ll = (LinearLayout) findViewById(ViewIds.avatar_nick_layout);
        ll.setVisibility(View.GONE);
        refreshHandsfreeView();
        mTimerTxt.setVisibility(View.VISIBLE);
        VoIpManager.getInstance().registerTimerTxt(mTimerTxt);
        if (!AppConstants.purposeForRestore.equals(mPurpose)) {
            VoIpManager.getInstance().startTimer();
        }
        displayControlBar();
    }

    /**
     * In a P2P call placed by this user the callee is shown; otherwise the caller is shown. An
     * unknown user gives an empty nickname, and the avatar call still receives the null user.
     */
    private void setAvatarUserName(ThreeTeeCall curCall) {
        String myId = UserManager.getInstance().getUserMe().getName();
        User user = null;
        if (curCall.isP2P() && TextUtils.equals(curCall.getCaller(), myId)) {
            user = UserManager.getInstance().getUserInfoByName(curCall.getCalleeUsername());
        } else {
            user = UserManager.getInstance().getUserInfoByName(curCall.getCaller());
        }
        if (user != null) {
            mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
        } else {
            mNicknameTxt.setText("");
        }
        GlideImageManager.getInstance().displayUserAvatar(user, mAvatar);
    }

    private void setHandFree(boolean isHandFree) {
        this.isHandFree = isHandFree;
    }

    /**
     * Any pending timeout is cancelled first. The new timer waits SipCall.INVITE_TIMEOUT seconds
     * on the io scheduler and fires on the main thread.
     */
    private void startInviteTimeout() {
        cancelInviteTimeoutTask();
        if (mConferenceInviteTimeOutSub == null) {
            mConferenceInviteTimeOutSub = new ResultObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    // Set before stopping, so that finish() skips the overlay-permission toast for
                    // a call that timed out.
                    isP2PCallerTimeout = true;
                    ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
                    // Only a P2P caller reports the timeout and sends a timeout call message;
                    // every role then force-stops.
                    if (call != null && call.isCaller() && call.isP2P()) {
                        getIBaseActivity().showToast(StringIds.video_call_not_response);
                        AKCallInfo info = new AKCallInfo();
                        info.setCaller(call.getCaller());
                        info.setCallee(call.getCalleeUsername());
                        info.setCallStatus("timeout");
                        info.setCallType("video_p2p");
                        VoIpManager.getInstance().sendSipCallMessage(info);
                    }
                    forceStopVideoCall();
                }
            };
            Log.i(TAG, "start invite time out task");
            Observable.timer(SipCall.INVITE_TIMEOUT, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(mConferenceInviteTimeOutSub);
        }
    }

    /**
     * Nothing is subscribed when all renderers are busy, so extra streams are simply not
     * requested. The user's own device is attached directly without a subscribe. Other devices are
     * subscribed through the screen or video object, and their stream is attached later in
     * onSubscribeResult.
     */
    private void subscribeVideo(Device device) {
        if (!hasFreeRender()) {
            return;
        }
        if (mvideo.isSelfDevice(device.getId())) {
            attachRender(device.getId());
            Log.i(TAG, "is self device:" + device.getId());
            return;
        }
        Log.i(TAG, "is not self device:" + device.getId());
        if (device instanceof MScreen.ScreenWindow) {
            Log.i(TAG, "is MScreen.ScreenWindow:" + device.getId());
            mscreen.subscribe(device.getId());
        } else {
            Log.i(TAG, "is not MScreen.ScreenWindow:" + device.getId());
            mvideo.subscribe(device.getId());
        }
    }

    /**
     * Swaps the streams of item and the big view. Both ids are read before detaching because
     * detachVideoView clears them. If the big view shows X and item shows Y, afterwards the big
     * view shows Y and item shows X; if the big view was empty, its null id leaves item empty.
     */
    private void switchVideoRender(T3VideoView item) {
        if (item == null) {
            Log.w(TAG, "item is null");
            return;
        }
        String newId = item.videoId;
        String oldId = mCanBigVideoView.videoId;
        detachVideoView(item);
        detachVideoView(mCanBigVideoView);
        attachRender(mCanBigVideoView, newId);
        attachRender(item, oldId);
    }

    /**
     * Unsubscribes through the object that matches the device type, then frees its renderer.
     */
    private void unsubscribeVideo(Device device) {
        if (device instanceof MScreen.ScreenWindow) {
            mscreen.unsubscribe(device.getId());
        } else {
            mvideo.unsubscribe(device.getId());
        }
        detachRender(device.getId());
    }

    /**
     * Does nothing with no stream shown. Going to mode 2 shows the bar, which stays up because
     * hiding is skipped in mode 2, and shows the big view's nickname since it becomes a grid cell.
     * Going back to mode 1 hides the bar at once. The mode is saved on the call and a relayout
     * follows.
     */
    private void windowModeSwitch() {
        if (getUsedRenderCount() == 0) {
            Log.w(TAG, "that's funny");
            return;
        }
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            mCurrentWindowMode = ThreeTeeCall.MODE_2;
            mWindowSwitch.setVisibility(View.GONE);
            displayControlBar();
            mCanBigVideoView.displayNick();
        } else if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            mCurrentWindowMode = ThreeTeeCall.MODE_1;
            mCanBigVideoView.hideNick();
            mWindowSwitch.setVisibility(View.VISIBLE);
            hideControlBar(false);
        }
        ThreeTeeCall curCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (curCall != null) {
            curCall.setWindowMode(mCurrentWindowMode);
        }
        int count = getUsedRenderCount();
        controlVideoViewByVideoCount(count);
    }

    /**
     * Set by hungupCall; together with isP2PCallerTimeout it keeps finish() from warning about the
     * overlay permission when the user is not minimising.
     */
    boolean isWantToHungUp = false;
    boolean isP2PCallerTimeout = false;
    /**
     * The pending auto-hide timer; it is replaced in hideControlBar and disposed in onDestroy.
     */
    private ResultObserver<Long> stopObs;

    /**
     * #accept call
     */
    @SuppressLint("CheckResult")
    public void acceptCall(View v) {
        // Debounced. With both microphone and camera permission granted the call is accepted at
        // once; otherwise the helper is consulted for audio first, then for camera, and both
        // permissions are requested. Each path cancels the timeout and initialises the SDK objects
        // before accepting, then hides the accept button.
        if (!checkClick()) {
            return;
        }
        IBaseActivity activity = getIBaseActivity();
        boolean hasAudioPermission = AkeyChatUtils.judgeThePermission(android.Manifest.permission.RECORD_AUDIO);
        boolean hasCameraPermission = AkeyChatUtils.judgeThePermission(android.Manifest.permission.CAMERA);
        if (hasAudioPermission && hasCameraPermission) {
            cancelInviteTimeoutTask();
            initMVideo();
            VoIpManager.getInstance().acceptThreeTeeCall(this::handleAcceptJoinResult, new WeakReference<>(this));
            handleAcceptBtnInvisible();
        } else {
            String tips = LocalizedStringUtil.getString(context, StringIds.boxtalk_request_audio, AKApplication.getAppName());
            if (AkeyChatUtils.handlePermissionDenied(activity, tips, android.Manifest.permission.RECORD_AUDIO, true)) {
                activity.getRxPermissions().request(android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.CAMERA).subscribe(requestSuccess -> {
                    // On the audio path the camera flag in MMKV is written false on every result;
                    // the audio flag is written false only on denial.
                    AppConfigManager.getInstance().getMMKV().putBoolean(android.Manifest.permission.CAMERA, false);
                    if (requestSuccess) {
                        cancelInviteTimeoutTask();
                        initMVideo();
                        VoIpManager.getInstance().acceptThreeTeeCall(this::handleAcceptJoinResultSecond, new WeakReference<>(this));
                        handleAcceptBtnInvisible();
                    } else {
                       AppConfigManager.getInstance().getMMKV().putBoolean(android.Manifest.permission.RECORD_AUDIO, false);
                    }
                });
            } else if(AkeyChatUtils.handlePermissionDenied(activity,
                    LocalizedStringUtil.getString(context, StringIds.boxtalk_request_camera, AKApplication.getAppName()),android.Manifest.permission.CAMERA, true)){
                activity.getRxPermissions().request(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
                        .subscribe(requestSuccess -> {
                            if (requestSuccess) {
                                cancelInviteTimeoutTask();
                                initMVideo();
                                VoIpManager.getInstance().acceptThreeTeeCall(this::handleAcceptJoinResultThird, new WeakReference<>(this));
                                handleAcceptBtnInvisible();
                            } else {
                                AppConfigManager.getInstance().getMMKV().putBoolean(android.Manifest.permission.CAMERA, false);
                            }
                        });
            }
        }
    }

    /**
     * Disposes the timeout only when it is still pending; the disposed observer stays assigned.
     */
    public void cancelInviteTimeoutTask() {
        if (mConferenceInviteTimeOutSub != null && !mConferenceInviteTimeOutSub.isDisposed()) {
            Log.w(TAG, "cancel invite time out task");
            mConferenceInviteTimeOutSub.dispose();
        }
    }

    /**
     * Minimises into the floating window, which needs the overlay permission, so without it only a
     * hint is shown. The back key also comes here through onKeyDown.
     */
    public void colapsoClick(View view) {
        if (!getIBaseActivity().ownFloatWindowPermission()) {
            getIBaseActivity().showFloatWindowLimitHint();
            return;
        }
        if (!checkClick()) {
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        // The big view's stream id is read before detachAll clears it; the floating window then
        // shows that stream.
        String id = null;
        if (mCanBigVideoView != null) {
            id = mCanBigVideoView.getVideoId();
        }
        super.finish();
        overridePendingTransition(0, 0);
        detachAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toast appears on API 23 and above only when the user is minimising, not hanging
            // up and not timed out, and the overlay permission is missing.
            if (!isWantToHungUp && !isP2PCallerTimeout && !Settings.canDrawOverlays(getIBaseActivity().getActivity())) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.permission_deny_float_window));
            }
        }
        VoIpManager.getInstance().displayThreeTeeCallFloatWindow(id);
    }

    /**
     * Renderers are disposed and listeners cancelled on the main thread. Leaving the room,
     * clearing the current call, stopping the ringtone and stopping the timer run on the io
     * scheduler. finish() runs on the main thread on completion, on error or on an item.
     */
    public void forceStopVideoCall() {
        for (int i = 0; i < mVideoViewList.size(); i++) {
            mVideoViewList.get(i).getRender().dispose();
        }
        cancelInviteTimeoutTask();
        getIBaseActivity().cancelListenPhoneCall();
        Observable.<Void>create(emitter -> {
            VoIpManager.getInstance().leaveThreeTeeRoom();
            VoIpManager.getInstance().setThreeTeeCall(null);
            VoIpManager.getInstance().stopRingtone();
            VoIpManager.getInstance().stopTimer();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(new ResultObserver<Void>() {
                    @Override
                    public void onComplete() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(Void v) {
                        finish();
                    }
                });
    }

    /**
     * Returns, in list order, each view whose stream id is not on the keep list.
     */
    public ArrayList<T3VideoView> getDeprecatedVideoView(ArrayList<String> needUsedList) {
        ArrayList<T3VideoView> list = new ArrayList<>();
        if (!needUsedList.contains(mCanBigVideoView.getVideoId())) {
            list.add(mCanBigVideoView);
        }
        if (!needUsedList.contains(mVideoView1.getVideoId())) {
            list.add(mVideoView1);
        }
        if (!needUsedList.contains(mVideoView2.getVideoId())) {
            list.add(mVideoView2);
        }
        if (!needUsedList.contains(mVideoView3.getVideoId())) {
            list.add(mVideoView3);
        }
        return list;
    }

    public void handsfreeViewClick(View v) {
        // Ignored while getCurrentAudioMode() is true. Otherwise it toggles the SDK speaker and
        // stores the choice in isHandFree for the phone-call listener.
        if (getIBaseActivity().getCurrentAudioMode()) {
            Log.d(TAG, "has wireHead,forbidden");
            return;
        }
        if (maudio.isHandFree()) {
            maudio.setHandFree(false);
            setHandFree(false);
        } else {
            setHandFree(true);
            maudio.setHandFree(true);
        }
        refreshHandsfreeView();
    }

    /**
     * #hungup call
     */
    public void hungupCall(View v) {
        // Set first so that finish() knows this is a hang-up. A P2P caller reports the connected
        // time, as "accepted" if the callee entered the room, otherwise as "cancel".
        isWantToHungUp = true;
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null && call.isP2P() && call.isCaller()) {
            AKCallInfo info = VoIpManager.getInstance().generateAKCallInfoByThreeTeeCall();
            info.setLength(call.connectedTime);
            if (call.isCalleeEnterRoom()) {
                info.setCallStatus("accepted");
            } else {
                info.setCallStatus("cancel");
            }
            VoIpManager.getInstance().sendSipCallMessage(info);
        }
        forceStopVideoCall();
    }

    public void muteClick(View view) {
        // Mutes or unmutes without closing the microphone device; the button is refreshed from the
        // SDK state afterwards.
        if (maudio.ismuteMicrophone() == false) {
            maudio.muteMicrophone();
        } else {
            maudio.unmuteMicrophone();
        }
        refreshMuteView(maudio.ismuteMicrophone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 28 is the request code that popupWindow uses for VideoSubscribeActivity.
        if (resultCode == RESULT_OK && requestCode == 28) {
            ArrayList<String> list = data.getStringArrayListExtra("names_key");
            handleSelectedVideoList(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus is registered before super.onCreate, and the window feature is requested
        // before setContentView, as Android requires. Feature 1 is Window.FEATURE_NO_TITLE.
        EventBus.getDefault().register(this);
        requestWindowFeature(1);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        doNotRefreshTitle = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//lets the activity show over the lock screen
        // Keeps the screen on for the length of the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes2.activity_cal_three_tee);
        AkeyChatUtils.registerNewReceiver(this, mHomeClick, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mPurpose = getIntent().getStringExtra("purpose");
        // Tells any other instance of this activity to finish, so only this one remains.
        if (getIntent().getBooleanExtra("notice_content_intent_flag", false)) {
            EventBusUtils.sendEvent(new FinishOtherSameNameActivityEvent(this));
        }
        startCreateAnimation();
        // initView must run before initVariables and refreshUI, since both use the views and
        // mVideoViewList.
        initView();
        initVariables();
        refreshUI();
        getIBaseActivity().initBluetooth();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        unregisterReceiver(mHomeClick);
        // Disposes a pending auto-hide so it does not touch views after destruction.
        if (stopObs != null) {
            stopObs.dispose();
        }
        super.onDestroy();
        getIBaseActivity().destroyBlue();
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(EndGroupCallEvent event) {
        // The sticky event is removed at once so it is not delivered again. A group whose name
        // starts with this call's name ends the call.
        EventBus.getDefault().removeStickyEvent(event);
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null) {
            if (!TextUtils.isEmpty(call.getSimpleName()) &&
                    event.getGroupSimpleName().startsWith(call.getSimpleName())) {
                Log.i(TAG, "FinishCallByTips " + call.getSimpleName() + "**" + event.getGroupSimpleName());
                hungupCall(null);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back minimises through the collapse button instead of leaving the call.
                mColapsoView.performClick();
                handled = true;
                break;
        }
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the purpose and the UI are refreshed; initVariables is not run again for the new
        // intent.
        mPurpose = intent.getStringExtra("purpose");
        Log.i(TAG, "on new intent,purpose:" + mPurpose);
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the mute and camera buttons back in line with the SDK, whose state may have
        // changed while this screen was hidden.
        if (maudio != null) {
            refreshMuteView(maudio.ismuteMicrophone());
        }
        if (mvideo != null) {
            refreshVideoCameraView(mvideo.ispublishedLocalCamera());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is visible again, so the ongoing-call notification and the floating window
        // are removed.
        NoticeManager.getInstance().clearVVCallNotify();
        VoIpManager.getInstance().hideThreeTeeCallFloatWindow(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts the ongoing-call notification while a call exists, unless a newer instance has
        // replaced this one.
        if (needDispatchNotice) {
            if (VoIpManager.getInstance().getCurrentThreeTeeCall() != null) {
                String value = LocalizedStringUtil.getString(context, StringIds.notice_video_call);
                NoticeManager.getInstance().dispatchVVCallNotify(value, true);
            }
        }
    }

    /**
     * Only views that have a parent are removed, and that parent is assumed to be the root layout.
     */
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            return;
        }
        mRootView.removeView(view);
    }

    @Override
    public void startCreateAnimation() {
        // The entry animation plays only for an incoming call or a restore.
        if (AppConstants.purposeForIncomingVideoCall.equals(mPurpose) || AppConstants.purposeForRestore.equals(mPurpose)) {
            super.startCreateAnimation();
        }
    }

    public void videoCameraOnOffSwitch(View view) {
        if (checkClick() == false) {
            return;
        }
        openCloseLocalCamera();
    }

    public void videoViewClick(View view) {
        // In mode 2 a tap moves the tapped stream into the big view and returns to mode 1. The
        // hideControlBar call is skipped because the mode is still 2 at that point;
        // windowModeSwitch then hides the bar with no delay.
        if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            Log.w(TAG, "mode 2 do not response for click event");
            if (view != mCanBigVideoView) {
                switchVideoRender((T3VideoView) view);
            }
            hideControlBar(true);
            windowModeSwitch();
            return;
        }
        // In mode 1 only the full-screen view is wider than half the screen (more than 540 px on a
        // 1080 px screen, while tiles are 360 px), so a tap on it toggles the control bar and a
        // tap on a tile swaps that tile into full screen.
        if (view.getWidth() > mScreenWidth >> 1) {
            if (isControlBarVisible()) {
                hideControlBar(false);
            } else {
                displayControlBar();
            }
            return;
        }
        boolean client = checkClick();
        if (client == false) {
            return;
        }
        Log.i(TAG, "do video click window");
        switchVideoRender((T3VideoView) view);
        hideControlBar(true);
    }

    private void attachRender(T3VideoView view, String videoId) {
        // A null view means no free renderer was found. Both this and an empty id are ignored.
        if (view == null || TextUtils.isEmpty(videoId)) {
            Log.w(TAG, "has no free render or empty video id:" + videoId);
            return;
        }
        Log.i(TAG, "has free render:" + view + ",video id:" + videoId);
        Log.i(TAG, "check t3 view (w , h) :(" + view.getWidth() + ",:" + view.getHeight() + ")");
        VideoRenderer render = view.getRender();
        String name = mvideo.getOwnerName(videoId);
        User u = UserManager.getInstance().getUserInfoByName(name);
        String displayName = null;
        if (u != null) {
            displayName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u);
        }
        // The id is stored on the view before the SDK attach and the relayout, so
        // getUsedRenderCount already counts this view.
        view.setVideo(videoId, displayName);
        mvideo.attachRender(videoId, render);
        controlVideoViewByVideoCount(getUsedRenderCount());
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "empty call need check code");
            return;
        }
        // Records the stream and its owner on the call. detachVideoView undoes both records.
        call.addSubscribedVideoId(videoId, name);
        call.setUserOutputVideo(name, true);
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(AKSipCallEvent event) {
        ThreeTeeCall currentCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        String nickname = null;
        if (currentCall != null) {
            User u = UserManager.getInstance().getUserInfoByName(currentCall.getCaller());
            if (u != null) {
                nickname = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u);
            }
        }
        // Types 1 to 3 use currentCall without a null check, so they expect an active call and
        // ignore events for another room. Types 5, 6 and 7 show a toast and finish.
        switch (event.getType()) {
            case 1:
                if (!currentCall.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "a not current call,cur id:" + currentCall.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                if (maudio != null) {
                    // onMute is computed before the click. If the microphone is currently unmuted,
                    // the click mutes it and the "muted by" hint is chosen. The mute button is
                    // clicked on every type-1 event.
                    boolean onMute = !maudio.ismuteMicrophone();
                    Log.i(TAG, "check-audio:" + event.value + "," + maudio.ismuteMicrophone() + ",==:" + (onMute ^ event.value));
                    mMuteView.performClick();
                    if (currentCall.isCaller()) {
                        Log.w(TAG, "i'm caller ignore a toast");
                        return;
                    }
                    String value = onMute ? String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_audio_ctrl_hint), nickname) :
                            String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_audio_resume_ctrl_hint), nickname);
                    if (!TextUtils.isEmpty(nickname)) {
                        getIBaseActivity().showToast(value);
                    }
                }
                break;
            case 2:
                if (!currentCall.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "v not current call,cur id:" + currentCall.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                if (mvideo != null) {
                    Log.i(TAG, "check-video:" + event.value + "," + mvideo.ispublishedLocalCamera() + ",==:" + (event.value == mvideo.ispublishedLocalCamera()));
                    // The camera button is clicked only when the requested state differs from the
                    // current one, so repeated events do not toggle it back.
                    if (event.value != mvideo.ispublishedLocalCamera()) {
                        mVideoCameraView.performClick();
                        if (currentCall.isCaller()) {
                            Log.w(TAG, "i'm caller ignore v toast");
                            return;
                        }
                        String value = event.value ? String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_video_resume_ctrl_hint), nickname)
                                : String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_video_ctrl_hint), nickname);
                        if (!TextUtils.isEmpty(nickname)) {
                            getIBaseActivity().showToast(value);
                        }
                    }
                }
                break;
            case 3:
                if (!currentCall.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + currentCall.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                // Being removed from the call stops it; only non-callers get the toast naming the
                // caller.
                forceStopVideoCall();
                if (currentCall.isCaller()) {
                    Log.w(TAG, "i'm caller ignore a  toast");
                    return;
                }
                if (!TextUtils.isEmpty(nickname)) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context, StringIds.x_voip_kick_hint), nickname)));
                }
                break;
            case 6:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.server_error_try_later)));
                finish();
                break;
            case 5:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.offline_pls_try_later)));
                finish();
                break;
            case 7:
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.call_timeout)));
                finish();
                break;
            default:
                break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(final FinishOtherSameNameActivityEvent event) {
        // An older instance finishes quietly so that only the newly opened one stays.
        if (event.getActivity() != this) {
            needDispatchNotice = false;
            finish();
        }
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(BluetoothScoEvent event) {
        if (handsfreeBtn == null) {
            handsfreeBtn = (ImageView) findViewById(ViewIds.handsfree_btn);
        }
        if (handsfressTxt == null) {
            handsfressTxt = (TextView) findViewById(ViewIds.handsfree_txt);
        }
        // Only clears the speaker button's selected look; the SDK's hand-free setting is left
        // unchanged.
        handsfreeBtn.setSelected(false);
        handsfressTxt.setSelected(false);
    }

    public interface JoinResultListener {
        void result(int result, String roomId);
    }

    /**
     * Called by mVideoListener after each camera subscribe result.
     */
    public interface OnRemoteVideoStatus {
        void onVideoSubscribeStatus(boolean isSubed, String fromId);
    }

    private Room.Listener mRoomListener = new Room.Listener() {
        @Override
        public void onLeaveIndication(int reason, String fromId) {
            Log.i(TAG, "leave reason:" + reason + ",user id:" + fromId);
            // A leave event carrying this user's own name opens a dialog offering to rejoin or
            // exit. A successful rejoin clears every renderer and reruns handleJoinSuccess(false);
            // a failed one shows a toast and keeps the dialog open.
            if (AppConfigManager.getInstance().getUsername().equals(fromId)) {
                AKeyDialog dialog = new AKeyDialog(ThreeTeeCallActivity.this);
                dialog.setTip(LocalizedStringUtil.getString(context, StringIds.conf_handled_in_other_device_hint))
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton(LocalizedStringUtil.getString(context, StringIds.join_conf_agian), view -> VoIpManager.getInstance().joinConference(room.getRoomId(), result -> {
                            if (result != 0) {
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.join_failed));
                            } else {
                                detachAll();
                                handleJoinSuccess(false);
                                dialog.dismiss();
                            }
                        }, new WeakReference<>(ThreeTeeCallActivity.this)))
                        .setPositiveButton(LocalizedStringUtil.getString(context, StringIds.exit), view -> {
                            forceStopVideoCall();
                            dialog.dismiss();
                        });
                dialog.show();
            }
            // Every leave event, including this user's own, is passed on to the call, which is
            // assumed to exist.
            ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
            call.handleUserLeaveEvent(fromId);
            Log.i(TAG, "check video owner:" + mvideo.getOwnerName(fromId));
        }

        @Override
        public void onConnectionStatus(Room.ConnectionStatus connectionStatus) {
            Log.i(TAG, "check connectionStatus:" + connectionStatus.name());
            // Only connectFailed ends the call; other connection states are only logged.
            if (connectionStatus == Room.ConnectionStatus.connectFailed) {
                getIBaseActivity().showToast(StringIds.bad_net_video_will_terminate);
                forceStopVideoCall();
            }
        }

        @Override
        public void onAppDataNotify(String s, String s1) {

        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {

        }

        @Override
        public void onPrivateData(byte[] bytes, int i, String s) {

        }

        @Override
        public void onPublicData(byte[] bytes, int i, String s) {

        }

        @Override
        public void onJoinResult(int i) {

        }
    };

    void handleAcceptJoinResult(int result) {
        // A non-zero join result is only logged, and the screen stays as it is; the accept button
        // is already hidden.
        if (result != 0) {
            Log.w(TAG, "join result=" + result);
            return;
        }
        handleJoinSuccess(false);
        return;
    }

    /**
     * Same handling as handleAcceptJoinResult, for acceptance after granting audio permission.
     */
    private void handleAcceptJoinResultSecond(int result) {
        if (result != 0) {
            Log.w(TAG, "join result=" + result);
            return;
        }
        handleJoinSuccess(false);
        return;
    }

    /**
     * Same handling as handleAcceptJoinResult, for acceptance after granting camera permission.
     */
    private void handleAcceptJoinResultThird(int result) {
        if (result != 0) {
            Log.w(TAG, "join result=" + result);
            return;
        }
        handleJoinSuccess(false);
        return;
    }

}
