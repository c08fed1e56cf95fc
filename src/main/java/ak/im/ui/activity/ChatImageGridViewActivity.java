/*
 * Shows a grid of chat images whose URIs arrive in the intent extra "imageuri". Tapping an image
 * posts a CountHolder with the tapped position over EventBus and closes the screen. A ListHolder
 * event replaces the displayed list. If an unstable chat is active when the screen opens, a
 * call-state broadcast receiver is also registered, and it closes the screen once the call reports
 * "callstate_destroy". register() runs at the end of onCreate and unregister() runs in onDestroy.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UnstableChatManager;
import im.ui.view.ImageItemAdapter;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ak.im.event.CountHolder;
import ak.im.event.ListHolder;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatImageGridViewActivity extends SwipeBackActivity{

    private TextView titleBackView;
    private List<String> imageUris = new ArrayList<String>();
    private GridView imageGridView;
    private ImageItemAdapter imageGridAdapter;
    /**
     * Set to true only after register() has registered callStateReceiver. unregister() checks it
     * so that unregisterReceiver is called once, and only for a receiver that was actually
     * registered.
     */
    private boolean callStateReceiverRegistered;

    /**
     * Only the unstableChatCallStateAction action is acted on. A broadcast with no
     * UnStableCallInfo extra is ignored, and so is any state other than "callstate_destroy".
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.unstableChatCallStateAction.equals(intent.getAction())) {
                UnStableCallInfo unStableCallInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (unStableCallInfo == null) return;
                if (unStableCallInfo.getState().equals("callstate_destroy"))
                    // the call has ended, close this screen
                    finish();
            }
        }
    };

    private void initGridView(){
        // This replaces the empty list set at field initialisation with the list the caller passed
        // in, so imageUris and the adapter start out sharing the same list.
        imageUris = getIntent().getStringArrayListExtra("imageuri");
        imageGridAdapter = new ImageItemAdapter(context,imageUris,LayoutRes2.grid_chat_image);
        imageGridView.setAdapter(imageGridAdapter);
        imageGridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
    }
    /**
     * The posted position is the index of the tapped item in imageUris. For example, tapping the
     * third image posts CountHolder(2) before the screen closes.
     */
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        view.setAlpha(0.5f);//设置布局的透明度，0~1，1代表完全不透明
        EventBus.getDefault().post(new CountHolder(position));
        finish();
    }


    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds the content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is added
        // only in non-debug builds, and only when the configuration does not report the current
        // server id as secure.
        if (!AKApplication.isAppDebug()) {
            if (!AKCAppConfiguration.instance.isSecure(AppConfigManager.getInstance().getServerId())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_chatimagegridview);
        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);
        imageGridView = (GridView) findViewById(ViewIds.image_grid_view_chatimage);
        titleBackView.setOnClickListener(view -> onBackClick(view));
        initGridView();
        // Registration runs after initGridView, so a ListHolder event delivered from here on finds
        // imageGridAdapter already built.
        register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListHolder event){
        // A null list is ignored, and the current images stay on screen. Otherwise the new list
        // becomes both imageUris and the adapter's data, and the grid redraws.
        if (event.getmListDatas() != null){
            imageUris = event.getmListDatas();
            imageGridAdapter.setmDatas(imageUris);
            imageGridAdapter.notifyDataSetChanged();
        }
    }

    public void register() {
        EventBusUtils.register(this);
        // The EventBus registration always happens. The call-state receiver is registered only
        // when an unstable chat is active at this moment, so a chat that starts later is not
        // watched.
        if(UnstableChatManager.getIntance().getmActiveUnstableChatID() == null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, callStateReceiver, intentFilter);
        callStateReceiverRegistered = true;
    }

    public void unregister() {
        EventBusUtils.unregister(this);
        // Only a receiver that register() actually registered is unregistered here.
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        if(!callStateReceiverRegistered) return;
        callStateReceiverRegistered = false;
        unregisterReceiver(callStateReceiver);
    }
}
