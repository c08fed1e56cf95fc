/*
 * Lock screen for the hardware-key mode (lock mode 0); it finishes at once in any other mode. It
 * registers a high-priority receiver for a key-down broadcast, and on that broadcast it applies
 * the requested new mode, closes and aborts the broadcast. While open, a loop keeps running:
 * handler message 997 starts a PingMcuThread, which pushes a setting to a connected Bluetooth key,
 * sleeps 4.9 s and posts 997 again. onDestroy ends the loop by nulling the handler and
 * interrupting the thread. The bottom button opens the password fragment overlay instead.
 */
package ak.im.ui.activity.lock;

import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.ViewIds;

public class ModifyABKeyToOtherLockActiviy extends BaseLockActivity {
    /**
     * Action string with the app's suffix so it matches only this app's key broadcast.
     */
    public static final String ACTION_KEY_DOWN = "action_key_down" + AppConstants.actionSuffix;
    private PingMcuThread pingThread;
    private Button bottomButton;
    private boolean receiverRegistered = false;
    /**
     * Read when the filter is built at registration, so changing it afterwards does not affect a
     * receiver already registered.
     */
    private int keyBroadcastPriority = Integer.MAX_VALUE - 1;
    /**
     * Volatile because the ping thread reads this field after its sleep while the main thread may
     * null it.
     */
    private volatile Handler pingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 997:
                    Log.i("ModifiedABKeyLockActiviy", "WHAT_PINGMCU");
                    // After stopPingThread clears the field, a message still in the queue starts
                    // no new thread.
                    if (pingHandler == null) {
                        break;
                    }
                    pingThread = new PingMcuThread();
                    pingThread.start();
                    break;
            }
        }
    };
    private BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (ACTION_KEY_DOWN.equals(action)) {
                applyNewMode();
                // Stops the ordered broadcast from reaching lower-priority receivers.
                abortBroadcast();
            } else {
                Log.i("ModifiedABKeyLockActiviy", "other action is " + action);
            }
        }
    };

    private void stopPingThread() {
        // Nulling the handler first ends the loop: an interrupted sleep falls through to the null
        // check and posts nothing.
        pingHandler = null;
        if (pingThread != null) {
            pingThread.destroy();
        }
    }

    private void init() {
        initView();
        setupBottomButton();
    }

    private void initView() {
        View animationImage = findViewById(ViewIds.abkey_lock_anim);
        AnimationDrawable anim = (AnimationDrawable) animationImage.getBackground();
        anim.start();
        bottomButton = (Button) findViewById(ViewIds.bottom_btn);
    }

    private void setupBottomButton() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameManager.startFrame(ViewIds.lock_front_content, ValidationPasswordFragment.class,
                        "ValidationPasswordActivity", null);
            }
        });
    }

    private void registerKeyReceiver() {
        // The flag stops a double registration and lets unregisterKeyReceiver run only after a
        // registration.
        if (!receiverRegistered) {
            AkeyChatUtils.registerNewReceiver(this, keyReceiver,
                    new ABKeyLockInputFilter());
            receiverRegistered = true;
        }
    }

    private void unregisterKeyReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(keyReceiver);
            receiverRegistered = false;
        }
    }

    public int getKeyBroadcastPriority() {
        return keyBroadcastPriority;
    }

    protected boolean isAbKeyLockMode() {
        return AppConfigManager.getInstance().getLockMode() == 0;
    }

    /**
     * Mode 1 opens the pattern setup screen and mode 3 turns the lock off; -1 or any other value
     * only closes.
     */
    protected void applyNewMode() {
        int newMode = getNewMode();
        if (newMode != -1) {
            switch (newMode) {
                case 1:
                    AKeyManager.startSetPatternActivity(this);
                    break;
                case 3:
                    AppConfigManager.getInstance().closeLockSwitch();
                    break;
            }
        }
        normalClose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 150 with RESULT_OK counts as a verified unlock and applies the new
            // mode.
            case 150:
                if (resultCode == Activity.RESULT_OK) {
                    applyNewMode();
                }
                break;
            default:
                Log.i("ModifiedABKeyLockActiviy", "ther requestCode is " + requestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAbKeyLockMode()) {
            // Leaves before registering or pinging; the guarded onDestroy cleanup then has nothing
            // to undo.
            normalClose();
            return;
        }
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        registerKeyReceiver();
        setContentView(wrapLockContent(LayoutRes2.abkey_lock));
        init();
        // Starts the first ping cycle; each thread schedules the next one.
        pingHandler.sendEmptyMessage(997);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPingThread();
        unregisterKeyReceiver();
    }

    public int setKeyBroadcastPriority(int keyBroadcastPriority) {
        this.keyBroadcastPriority = keyBroadcastPriority;
        return keyBroadcastPriority;
    }

    /**
     * Filter for the key-down action with the priority read at construction.
     */
    private class ABKeyLockInputFilter extends IntentFilter {
        public ABKeyLockInputFilter() {
            super(ACTION_KEY_DOWN);
            setPriority(getKeyBroadcastPriority());
        }
    }

    private class PingMcuThread extends Thread {
        public PingMcuThread() {
            super(PingMcuThread.class.getName());
        }

        public void destroy() {
            try {
                this.interrupt();
            } catch (Exception e) {
                Log.e("ModifiedABKeyLockActiviy", " " + e.getMessage());
            }
        }

        @Override
        public void run() {
            ABKey abKey = null;
            AKey key = AKeyManager.getInstance().getWorkingAKey();

            if (key != null) {
                // Only keys of type "akey.bt" are cast to ABKey; any other key type skips the
                // setting step.
                if ("akey.bt".equals(key.getType())) {
                    abKey = (ABKey) key;

                }
            }

            if (abKey != null && abKey.isConnected() && abKey.isCanAccess()) {

                try {
                    // Pushes a low-battery warning limit of 10 to the key on every cycle; failures
                    // are printed and the loop goes on.
                    abKey.setLowBatteryWarningLimit(10);
                } catch (BaseABKey.NotAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // About 4.9 s between the end of one cycle's work and the next start.
                Thread.sleep(4900);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A local copy keeps the null check and the send on the same reference even if the
            // field is cleared in between.
            Handler handler = pingHandler;
            if (handler != null) {
                handler.sendEmptyMessage(997);
            }
            Log.i("ModifiedABKeyLockActiviy", "PingMcuThread destroy");
        }
    }
}
