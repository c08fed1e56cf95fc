/*
 * Lets the user choose which published cameras of the current VoIP call to subscribe to, and hands
 * the chosen owner names back to the caller. initMemberList builds two parallel collections from
 * the call's published cameras, owner names and current subscription flags, and gives them to a
 * SelectableUserAdapter. Row taps pass through onMemberItemClicked, which enforces the selection
 * cap before the adapter toggles a row. The complete button copies the adapter's selected names
 * into the result and finishes. The title bar colours follow AKeyManager.isSecurity() on every
 * resume and on every status broadcast received between onStart and onStop.
 */
package ak.im.ui.activity;

import ak.im.module.ThreeTeeCall;
import ak.im.sdk.manager.AKeyManager;
import im.ui.view.SelectableUserAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import cn.tee3.avd.MVideo;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.app.VoIpManager;

public class VideoSubscribeActivity extends SwipeBackActivity {
    private TextView titleBack;
    private TextView completeButton;
    private RecyclerView memberList;
    private View headView;
    /**
     * Stays null when there is no current call, so onCompleteClicked must check it before reading
     * selected names.
     */
    SelectableUserAdapter memberAdapter;

    private void initMemberList() {
        // Without a current call the list gets no adapter and the screen shows no rows.
        ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (threeTeeCall != null) {
            MVideo video = threeTeeCall.getVideo();
            List<MVideo.Camera> cameraList = video.getPublishedCameras();
            ArrayList<String> nameList = new ArrayList<>();
            // Index i in selected matches index i in nameList and in cameraList, because all three
            // are filled in camera order. Adapter row i therefore stands for camera i.
            boolean[] selected = new boolean[cameraList.size()];
            for (int i = 0; i < cameraList.size(); i++) {
                MVideo.Camera c = cameraList.get(i);
                // The owner name is looked up per camera id, so an owner who publishes two cameras
                // appears on two rows with the same name.
                String name = video.getOwnerName(c.getId());
                nameList.add(name);
                // Rows start ticked for cameras the call already subscribes to, so the screen
                // opens on the current state.
                selected[i] = threeTeeCall.isSubscribed(c.getId());
            }
            memberAdapter = new SelectableUserAdapter(this, nameList, selected);
            memberAdapter.setClickListener(v -> onMemberItemClicked(v));
            memberList.setAdapter(memberAdapter);

            memberList.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void onMemberItemClicked(View v) {
        int selectedCount = memberAdapter.getSelectedCount();
        // The row position comes from the view's tag, so the adapter must tag each row with an
        // Integer index.
        Integer index = (Integer) v.getTag();
        // at most four videos can be subscribed at once
        if(selectedCount >= 4 && !memberAdapter.isSelected(index)){
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.subscribe_video_hint));
        }else{
            memberAdapter.handleItemClick(index);
        }
    }

    private void onCompleteClicked(View view) {
        Intent i = new Intent();
        if (memberAdapter != null) {
            // With no adapter the result intent carries no names, but the code still reports
            // RESULT_OK.
            i.putExtra("names_key", memberAdapter.getSelectedNameList());
        }
        this.setResult(RESULT_OK, i);
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void init() {
        Intent i = getIntent();
        titleBack = findViewById(ViewIds.tv_title_back);
        completeButton = findViewById(ViewIds.tv_sub_complete);
        memberList = findViewById(ViewIds.rv_video_member_list);
        headView = findViewById(ViewIds.main_head);

        titleBack.setOnClickListener(v -> onBackClicked(v));
        completeButton.setOnClickListener(v -> onCompleteClicked(v));

        initMemberList();
    }

    private void applyTitleTheme() {
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
            completeButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
            completeButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Re-applies the title colours whenever the key-status broadcast arrives, so a change while
     * the screen is visible takes effect at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleTheme();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Android requires window features to be requested before setContentView. Any
            // exception during setup is only printed, so the activity stays open with whatever
            // setup finished.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_video_subscribe_layout);
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTitleTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registered here and unregistered in onStop, so the receiver is live only while the
        // activity is started. The two calls must stay paired.
        AkeyChatUtils.registerNewReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }
}
