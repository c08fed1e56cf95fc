/*
 * Lists all channels sorted by nickname, with an alphabet side bar for jumping to a letter and a
 * search entry. loadChannels fetches the sorted list from ChannelManager on an IO thread and
 * delivers it on the main thread. The adapter is created on the first non-empty result and
 * refreshed on later results. The list reloads on every KeyValuePair event and on resume after a
 * stop. The title colors follow the key status broadcast, whose receiver is active between onStart
 * and onStop.
 */
package ak.im.ui.activity;

import ak.im.event.EmptyFlowMarker;
import ak.im.event.KeyValuePair;
import ak.im.module.AKChannel;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ChannelManager;
import im.ui.view.ChannelListAdapter;
import im.ui.view.SideBar;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelListActivity extends SwipeBackActivity {
    TextView backText;
    RecyclerView recyclerView;
    RelativeLayout headLayout;
    ImageView searchIcon;
    View emptyView;
    private SideBar sideBar;
    private TextView letterText;
    // set once the activity has been stopped, so the list is reloaded on resume
    boolean stopped;

    /**
     * Stays null until the first non-empty result arrives; after that, later loads go through
     * refreshData on the same instance.
     */
    ChannelListAdapter adapter;
    private void hideLoadingDialog(){
        getIBaseActivity().dismissPGDialog();
    }

    private void init(){
        backText = findViewById(ViewIds.tv_title_back);
        backText.setOnClickListener(this::onBackClicked);
        recyclerView = findViewById(ViewIds.rv);
        headLayout = findViewById(ViewIds.main_head);
        searchIcon = findViewById(ViewIds.iv_title_search);
        emptyView = findViewById(ViewIds.mTVEmpty);
        sideBar = findViewById(ViewIds.sidebar_view);
        letterText = findViewById(ViewIds.alphabetic_txt);
        sideBar.setTextView(letterText);
        sideBar.setOnTouchingLetterChangedListener(this::scrollToSection);
        searchIcon.setOnClickListener(this::onSearchClicked);
        loadChannels(true);
        EventBusUtils.register(this);
    }
    private void onBackClicked(View v){
        finish();
    }
    /**
     * Only the first character of the touched letter is used. A position of -1 means no channel
     * falls under that letter, so the list does not move.
     */
    private void scrollToSection(String s) {
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position == -1) {
            return;
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
    private void onSearchClicked(View v){
        AkeyChatUtils.startSearchActivity(this,"l_c_search",true);
    }
    /**
     * The loading flag only controls whether the progress dialog is shown. The first load passes
     * true, while event-driven and resume reloads pass false so they refresh silently. onError and
     * onComplete both dismiss the dialog.
     */
    private void loadChannels(boolean loading){
        if(loading)showLoadingDialog();
        ChannelManager.getSingleton()
                .getSortedChannelListByNickname()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ArrayList<AKChannel>>() {
                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.i("ChannelListActivity","load complete");
                        hideLoadingDialog();
                    }

                    @Override
                    public void onNext(ArrayList<AKChannel> akChannels) {
                        // A null or empty result hides the list and side bar and shows the empty
                        // view, leaving any existing adapter untouched.
                        if(akChannels==null||akChannels.size()==0){
                            recyclerView.setVisibility(View.GONE);
                            sideBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // The local adapter shadows the field and is stored into it only after it
                        // has been attached to the RecyclerView.
                        if(adapter==null) {
                            ChannelListAdapter adapter = new ChannelListAdapter(ChannelListActivity.this, akChannels);
                            adapter.setClickListener(this::onChannelClicked);
                            recyclerView.setAdapter(adapter);
                            ChannelListActivity.this.adapter = adapter;
                            recyclerView.setLayoutManager(new LinearLayoutManager(ChannelListActivity.this));
                        }else {
                            adapter.refreshData(akChannels);
                        }
                    }

                    // Expects the clicked view's tag to hold the AKChannel and opens that
                    // channel's chat.
                    private void onChannelClicked(View v){
                        AKChannel channel = (AKChannel) v.getTag();
                        AkeyChatUtils.startChannelChatActivity(ChannelListActivity.this,channel.name,null,null);
                    }
                });
    }
    @SuppressWarnings("deprecation")
    private void refreshTitleColor(){
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backText.setBackgroundResource(DrawableRes2.sec_title_selector);
            searchIcon.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backText.setBackgroundResource(DrawableRes2.unsec_title_selector);
            searchIcon.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }

    }

    private void showLoadingDialog() {
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading));
    }

    /**
     * Any exception during setup is caught and only printed, so the activity stays open even if
     * init stopped partway.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_channel_list_layout);
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the EventBus registration made in init.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * stopped is false on the first resume because init has just loaded the list. The title color
     * is refreshed on every resume because broadcasts are not received while the activity is
     * stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(stopped)loadChannels(false);
        refreshTitleColor();
    }

    /**
     * Registered here and unregistered in onStop, so color changes that arrive while the activity
     * is stopped are caught by the refresh in onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,receiver,filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
        stopped=true;
    }

    /**
     * Any key-value event triggers a silent reload of the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeyValuePair kp){
        loadChannels(false);
    }
    /**
     * Closes the screen once channel support has been switched off in the config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker kv){
        if(!AppConfigManager.isSupportChannel()) {
            Log.w("ChannelListActivity", "not support channel any more so finish activity");
            finish();
        }
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleColor();
        }
    };
}
