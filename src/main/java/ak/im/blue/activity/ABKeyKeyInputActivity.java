/*
 * Waits for a press of the Bluetooth key's button on a screen with a looping animation, listening
 * for three broadcasts from onCreate until onDestroy. The result starts as RESULT_CANCELED, so any
 * way out other than a key-down broadcast reports a cancel. A key-down replaces it with RESULT_OK
 * and the passcode given to startABKeyKeyInputActiviy, which goes back unchanged to the caller's
 * onActivityResult under the same request code.
 */
package ak.im.blue.activity;

import ak.im.module.AKey;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.ViewIds;

/**
 * 按键确认：提示用户按下蓝牙盾上的按键。
 * A key press (the key-down broadcast the key's listener sends) returns RESULT_OK with the
 * passcode the screen was started with, under "passcode". A disconnect or a failed reconnection
 * of the key closes it with RESULT_CANCELED, as does going back.
 */
public class ABKeyKeyInputActivity extends Activity {
    /**
     * The same action the lock screen listens to for the key's key-down broadcast.
     */
    public static final String ACTION_KEY_DOWN = "action_key_down" + AppConstants.actionSuffix;
    public static final String ACTION_STATE_DISCONNECT = "action_state_disconnect" + AppConstants.actionSuffix;
    public static final String ACTION_ABKEY_RECONNECTION_EXCEPTION = "action_abkey_reconnection_exception" + AppConstants.actionSuffix;
    private static final String TAG = "ABKeyKeyInputActivity";
    private static final String EXTRA_PASSCODE = "passcode";

    /**
     * Read once from the starting intent; null if the intent carries no passcode.
     */
    private String passcode;
    /**
     * Guards onDestroy so unregisterReceiver runs only after a registration in onCreate.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any key-down broadcast ends the screen; its extras are not read.
            if (ACTION_KEY_DOWN.equals(action)) {
                Intent data = new Intent();
                data.putExtra(EXTRA_PASSCODE, passcode);
                ABKeyKeyInputActivity.this.setResult(RESULT_OK, data);
                finish();
            } else if (ACTION_STATE_DISCONNECT.equals(action) || ACTION_ABKEY_RECONNECTION_EXCEPTION.equals(action)) {
                Log.w(TAG, "abkey gone: " + action);
                ABKeyKeyInputActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    public static void startABKeyKeyInputActiviy(Activity activity, int requestCode, String passcode, AKey aKey) {
        Intent intent = new Intent(activity, ABKeyKeyInputActivity.class);
        intent.putExtra(EXTRA_PASSCODE, passcode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passcode = getIntent().getStringExtra(EXTRA_PASSCODE);
        // Set before anything else so that going back, or any other finish without a key press,
        // reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(LayoutRes2.abkey_lock);
        View animationImage = findViewById(ViewIds.abkey_lock_anim);
        Drawable background = animationImage == null ? null : animationImage.getBackground();
        // Started only when the view exists and its background is a frame animation; otherwise the
        // screen stays still.
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
        IntentFilter filter = new IntentFilter(ACTION_KEY_DOWN);
        filter.addAction(ACTION_STATE_DISCONNECT);
        filter.addAction(ACTION_ABKEY_RECONNECTION_EXCEPTION);
        AkeyChatUtils.registerNewReceiver(this, keyReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(keyReceiver);
            receiverRegistered = false;
        }
    }
}
