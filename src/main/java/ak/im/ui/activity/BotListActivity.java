/*
 * Lists the bots sorted by nickname, with an alphabet side bar for jumping, and opens a bot's chat
 * when a row is clicked. loadBots fetches the list off the main thread and builds the adapter on
 * the first non-empty result or refreshes it on later ones. init, onResume after a stop, and
 * bot-list or NamePair events all call it. The title colors follow the security state through a
 * receiver held between onStart and onStop, while the event bus registration runs from init to
 * onDestroy.
 */
package ak.im.ui.activity;

import ak.im.module.AKBot;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import im.ui.view.BotListAdapter;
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

import ak.im.event.EmptyFlowMarker;
import ak.im.event.BotListChangedEvent;
import ak.im.event.NamePair;

import java.util.ArrayList;

import observer.ResultObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

public class BotListActivity extends SwipeBackActivity {
    TextView backView;
    ImageView searchView;
    RelativeLayout headLayout;
    RecyclerView listView;
    BotListAdapter adapter;
    View emptyView;
    private TextView letterView;
    private SideBar sideBar;


    /**
     * Stays false until the first onStop and is never set back to false, so every resume after a
     * stop reloads the list.
     */
    boolean needRefresh;

    private void dismissLoading() {
        getIBaseActivity().dismissPGDialog();
    }

    private void init() {
        backView.setOnClickListener(this::onBackClick);
        letterView = findViewById(ViewIds.alphabetic_txt);
        sideBar = findViewById(ViewIds.sidebar_view);
        sideBar.setTextView(letterView);
        sideBar.setOnTouchingLetterChangedListener(this::onLetterChanged);
        searchView.setOnClickListener(this::onSearchClick);
        // Only this first load shows the loading dialog; every other caller passes false.
        loadBots(true);
        EventBusUtils.register(this);
    }

    private void onBackClick(View v) {
        finish();
    }
    private void onLetterChanged(String letter){
        // The letter must be non-empty because only its first character is looked up. A result of
        // -1 means no position for that letter, and the list is then left where it is.
        int position = adapter.getPositionForSection(letter.charAt(0));

        if (position != -1) {
            listView.scrollToPosition(position);
        }
    }
    private void onSearchClick(View v){
        AkeyChatUtils.startSearchActivity(this, "l_b_search", true);
    }

    /**
     * The inflate flag only controls whether the loading dialog is shown. Both onError and
     * onComplete dismiss the dialog either way.
     */
    private void loadBots(boolean inflate) {
        if(inflate){
            showLoading();
        }
        // The query runs on the io scheduler and the results come back on the main thread, which
        // is where the views are changed.
        BotManager.getSingleton().getSortedBotListByNickname().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<AKBot>>() {
            @Override
            public void onNext(ArrayList<AKBot> akBotListNo) {
                Log.i("BotListActivity", "onNext");
                // A null or empty list hides the list and side bar and shows the empty view
                // instead.
                if(akBotListNo!=null && akBotListNo.size() != 0){
                    listView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // The adapter and layout manager are set up only once, on the first non-empty
                    // result; later results go through refreshData.
                    if (adapter == null) {
                        Log.i("BotListActivity", "mAdapter == null");
                        adapter = new BotListAdapter(BotListActivity.this, akBotListNo);
                        adapter.setClickListener((View v)->{
                            AKBot akBot = (AKBot) v.getTag();
                            AkeyChatUtils.startBotChatActivity(BotListActivity.this, akBot.name,null,null);
                        });

                        listView.setAdapter(adapter);
                        listView.setLayoutManager(new LinearLayoutManager(BotListActivity.this));
                    }else{
                        Log.i("BotListActivity", "refreshData");
                        adapter.refreshData(akBotListNo);
                    }

                }else{
                    Log.i("BotListActivity", "size = 0");
                    listView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissLoading();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i("BotListActivity", "load complete");
                dismissLoading();
            }
        });
    }

    private void applyTitleTheme() {
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.sec_title_selector);
            searchView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            searchView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void showLoading() {
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_bot_list_layout);
            listView=findViewById(ViewIds.rv);
            headLayout=findViewById(ViewIds.main_head);
            searchView=findViewById(ViewIds.iv_title_search);
            backView=findViewById(ViewIds.tv_title_back);
            emptyView=findViewById(ViewIds.mTVEmpty);
            // Runs after the views are bound, since init and loadBots use them.
            init();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }


    // Re-applies the title colors when the security state changes
    private BroadcastReceiver themeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleTheme();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is unregistered while stopped, so a status change made meanwhile is picked
        // up here.
        applyTitleTheme();
        // Skipped on the first resume because init has already loaded the list.
        if(needRefresh){
            loadBots(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, so the two calls stay paired.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,themeReceiver,intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(themeReceiver);
        super.onStop();
        needRefresh=true;

    }

    /**
     * A BotListChangedEvent or NamePair reloads the list without the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotListChangedEvent botListChangedEvent){
        loadBots(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamePair namePair){
        loadBots(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker emptyFlowMarker){
        // Closes the list once bots are reported as no longer supported.
        if(!AppConfigManager.isSupportBot()){
            Log.w("BotListActivity","not support bot any more so finish activity");
            finish();
        }
    }
}
