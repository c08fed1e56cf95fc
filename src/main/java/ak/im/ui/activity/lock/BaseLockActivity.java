/*
 * Abstract base for the lock screens. Intent extras are read before super.onCreate, so normalClose
 * and canBack are already set when subclasses build their screens. On create and on each new
 * intent it registers with EventBus and posts a SendHolder holding itself. A lazily created
 * LockFrameNavigator adds overlay fragments into the front container built by wrapLockContent.
 * Back presses are ignored unless canBack is set, and normalClose() clears AKApplication.isLocking
 * and finishes.
 */
package ak.im.ui.activity.lock;

import ak.application.AKApplication;
import ak.im.ui.activity.ActivitySupport;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.res.ViewIds;

import ak.im.event.SendHolder;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLockActivity extends ActivitySupport implements LockBackControl {
    protected LockFrameNavigator frameManager;
    /**
     * True when the screen closes through a normal path, not by being left in the background;
     * onPause logs only when it is false.
     */
    protected boolean normalClose = false;
    protected boolean canBack = false;
    private int newMode = -1;

    /**
     * Either extra marks the screen as a mode change or a closable screen rather than an unlock
     * screen; for example, a new mode of 1 sets normalClose to true.
     */
    private void readIntentExtras() {
        newMode = getIntent().getIntExtra("app_lock_activity_modify_new_mode", -1);
        canBack = getIntent().getBooleanExtra("app_lock_activity_is_can_back", false);
        if (newMode != -1 || canBack) {
            Log.i("BaseLockActivity", "not unlock activity!");
            normalClose = true;
        }
    }

    /**
     * Runs from both onCreate and onNewIntent; greenrobot EventBus throws on a second registration
     * of the same subscriber, which the empty catch absorbs.
     */
    private void init() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        EventBusUtils.sendEvent(new SendHolder(this));
        // Created only once, so the same navigator serves the activity across new intents.
        if (frameManager == null) {
            frameManager = new LockFrameNavigator(getSupportFragmentManager());
        }
    }

    /**
     * Stacks the inflated layout under an empty FrameLayout with the lock_front_content id, the
     * container that startFrame adds fragments to, so they draw over the lock content.
     */
    protected View wrapLockContent(int layoutId) {
        ViewGroup rootView = new FrameLayout(context);
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        FrameLayout frontContent = new FrameLayout(context);
        frontContent.setId(ViewIds.lock_front_content);
        rootView.addView(content);
        rootView.addView(frontContent);
        return rootView;
    }

    public int getNewMode() {
        return newMode;
    }

    @Override
    public boolean isCanBack() {
        return canBack;
    }

    /**
     * Sets the flag before finishing so the pause that follows is treated as a normal close.
     */
    public void normalClose() {
        normalClose = true;
        AKApplication.isLocking = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        if (canBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readIntentExtras();
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    @Override
    protected void onPause() {
        if (!normalClose) {
            Log.i("BaseLockActivity", "setRunBackground onPause");
        }
        super.onPause();
    }

    @Override
    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public void setNormalClose(boolean normalClose) {
        this.normalClose = normalClose;
    }
}
