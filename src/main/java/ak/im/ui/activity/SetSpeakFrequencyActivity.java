/*
 * Lets a group owner or manager pick one of four speak-frequency levels (0–3) for the group named
 * by the "group_speak_frequency" intent extra. onCreate loads the group, highlights the stored
 * level and registers for events only once a group is found, so both event handlers can rely on
 * the group field being set. A tap sends the new level to the server and toasts the outcome. The
 * highlighted icon is only redrawn from the group's stored value, in onCreate or when a group
 * change or refresh event arrives, and the screen closes once the current user loses owner or
 * manager rights.
 */
package ak.im.ui.activity;

import ak.im.event.GroupInfoChangedEvent;
import event.GroupRefreshEvent;
import ak.im.module.AppAction;
import ak.im.module.Group;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

/**
 * 群发言频率设置界面
 */

public class SetSpeakFrequencyActivity extends SwipeBackActivity {
    private static final String TAG = "SetSpeakFrequencyActivity";
    private ImageView talkFrequencyOption0Icon;
    private ImageView frequencyIcon1;
    private ImageView frequencyIcon2;
    private ImageView frequencyIcon3;
    /**
     * 发言频率，group akeyid
     */
    private String groupSimpleName;
    private Group group;

    /**
     * Indexed by frequency value, not by layout position: indexes 0, 1 and 2 are img1, img2 and
     * img3, and index 3 is img0.
     */
    private ImageView[] frequencyIcons;

    /**
     * 发言频率发生修改了
     * @param freq
     */
    private void updateSpeakFrequency(int freq){
        // Shows a progress dialog; both observer callbacks dismiss it, so every outcome of the
        // request closes it.
        getIBaseActivity().showPGDialog(" ");
        String[] keyArray = new String[] {
                "group_speak_frequency"
        };

        String[] dataArray = new String[] {
                freq + ""
        };
        Log.i(TAG, "lwxc " + dataArray[0]);
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because the callbacks touch dialogs and toasts. This method never changes the
        // highlighted icon itself.
        GroupManager.getInstance()
                .updateGroupInfoToServerWithRx(group, keyArray, dataArray)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        Log.d(TAG, "error is " + e.getMessage());
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context,
                                StringIds.modify_failed));
                    }

                    @Override
                    public void onNext(String result) {
                        getIBaseActivity().dismissPGDialog();
                        // "success" gives the success toast. Null or "failed" gives the generic
                        // failure text. Any other string is shown to the user as-is, for example a
                        // message sent back by the server.
                        if(!"success".equals(result)) {
                            getIBaseActivity().showToast(result == null || "failed".equals(result) ?
                                    LocalizedStringUtil.getString(context, StringIds.modify_failed) : result);
                        } else {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.modify_success));
                        }
                    }
                });
        // Runs right after subscribing, before any result arrives, so the action is logged with
        // the requested level whether or not the server accepts it.
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_25, freq + "", 0L);
    }

    /*
        后退按钮
     */
    private void onBackClick(View v) {
        finish();
    }

    /*
        频率设置为0
     */
    private void onFrequency0Click(View v) {
        updateSpeakFrequency(0);
    }

    /*
        频率设置为1
     */
    private void onFrequency1Click(View v) {
        updateSpeakFrequency(1);
    }

    /*
        频率设置为2
     */
    private void onFrequency2Click(View v) {
        updateSpeakFrequency(2);
    }

    /*
        频率设置为3
     */
    private void onFrequency3Click(View v) {
        updateSpeakFrequency(3);
    }

    /**
     * Marks exactly one icon as selected when select is 0–3, for example 2 selects
     * frequencyIcons[2], which is img3. A value outside that range leaves all four unselected.
     */
    private void selectFrequencyIcon(int select) {
        for (int i = 0; i < frequencyIcons.length; i++) {
            if (select == i) {
                frequencyIcons[i].setImageResource(DrawableRes2.ic_user_selected);
            } else {
                frequencyIcons[i].setImageResource(DrawableRes2.ic_user_unselect);
            }
        }
    }

    private void refreshFrequency(final Group group) {
        String userMeID = UserManager.getInstance().getUserMe().getJID();
        // Closes the screen if the current user is no longer owner or manager of the group,
        // instead of redrawing the icons.
        if (!group.isOwnerOrManager(userMeID)) {
            finish();
            return;
        }

        selectFrequencyIcon(group.getSpeakFrenquency());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.set_speak_frequency);
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> onBackClick(v));
        View mSpeakFrequency0 = findViewById(ViewIds.zero);
        View mSpeakFrequency1 = findViewById(ViewIds.one);
        View mSpeakFrequency2 = findViewById(ViewIds.two);
        View mSpeakFrequency3 = findViewById(ViewIds.three);

        talkFrequencyOption0Icon = ((ImageView)findViewById(ViewIds.img0));
        frequencyIcon1 = ((ImageView)findViewById(ViewIds.img1));
        frequencyIcon2 = ((ImageView)findViewById(ViewIds.img2));
        frequencyIcon3 = ((ImageView)findViewById(ViewIds.img3));
        // img0 对应频率 3，其余依次对应 0、1、2
        frequencyIcons = new ImageView[] {
                frequencyIcon1,
                frequencyIcon2,
                frequencyIcon3,
                talkFrequencyOption0Icon};

        // View "zero" sets level 3 and views one to three set levels 0 to 2, matching the icon
        // order in frequencyIcons.
        mSpeakFrequency0.setOnClickListener(v -> onFrequency3Click(v));
        mSpeakFrequency1.setOnClickListener(v -> onFrequency0Click(v));
        mSpeakFrequency2.setOnClickListener(v -> onFrequency1Click(v));
        mSpeakFrequency3.setOnClickListener(v -> onFrequency2Click(v));
        //获取群组信息
        groupSimpleName = getIntent().getStringExtra("group_speak_frequency");
        Log.d(TAG, "group akeyId is " + groupSimpleName);
        // Without a group name, or without a matching group, the screen finishes before event
        // registration.
        if(TextUtils.isEmpty(groupSimpleName)){
            finish();
            return;
        }

        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            finish();
            return;
        }
        selectFrequencyIcon(group.getSpeakFrenquency());

        EventBusUtils.register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIBaseActivity().closeInput();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoChangedEvent gh){
        Group groupHolder = gh.group;
        if (groupHolder == null){
            return;
        }

        // Only events for this screen's group, matched by simple name, cause a redraw.
        if (groupHolder.getSimpleName().equals(group.getSimpleName())){
            refreshFrequency(gh.group);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRefreshEvent refreshEvent){
        // Looks the group up again by name, so a group removed locally closes the screen. This
        // local shadows the field, and the field keeps the group loaded in onCreate.
        final Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if(group == null){
            Log.d(TAG, "group is null");
            finish();
            return;
        }
        refreshFrequency(group);
    }
}
