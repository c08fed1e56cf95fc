/*
 * Shows the available vote types in a list and returns the one the user picks as the "vote_type"
 * extra. init builds a VoteTypeAdapter from the caller's maximum option count and current type,
 * and routes row taps to onTypeClicked. Tapping a new type marks it in the adapter, sets the
 * result and finishes; tapping the already-selected type does nothing. The title colours follow
 * AKeyManager.isSecurity() on every resume and on every status broadcast received between onStart
 * and onStop.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.AKeyManager;
import im.ui.view.VoteTypeAdapter;
import ak.im.utils.AkeyChatUtils;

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
import app.res.ViewIds;

public class VoteTypeSetActivity extends SwipeBackActivity {
    private TextView titleBack;
    private RecyclerView typeList;
    private View headView;

    private void onBackClicked(View v) {
        finish();
    }

    private void onTypeClicked(VoteTypeAdapter vta, View view) {
        VoteTypeAdapter.VoteTypeItem vti = (VoteTypeAdapter.VoteTypeItem) view.getTag();
        // Re-tapping the current type neither sets a result nor finishes, so the screen stays
        // open.
        if (vti.selected) {
            return;
        }
        // The adapter is updated and redrawn before finish, so the new selection shows during the
        // exit animation.
        vta.selectOneItem(vti.position);
        vta.notifyDataSetChanged();

        Intent i = new Intent();
        i.putExtra("vote_type", vti.voteType);
        setResult(RESULT_OK, i);
        finish();
    }

    private void init() {
        titleBack = findViewById(ViewIds.tv_title_back);
        typeList = findViewById(ViewIds.rv_vote_type);
        headView = findViewById(ViewIds.main_head);

        titleBack.setOnClickListener(v -> onBackClicked(v));

        Intent i = getIntent();
        // These defaults apply when the caller omits the extras, and both values go to the adapter
        // unchanged.
        int maxVoteOptions = i.getIntExtra("max_vote_op", -1);
        int selectedVoteType = i.getIntExtra("vote_type", 1);

        VoteTypeAdapter voteTypeAdapter = new VoteTypeAdapter(this, maxVoteOptions, selectedVoteType);
        // The lambda captures the adapter, so onTypeClicked can change its selection without the
        // adapter being stored in a field.
        voteTypeAdapter.setmClick(v -> onTypeClicked(voteTypeAdapter, v));
        typeList.setAdapter(voteTypeAdapter);
        typeList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void applyTitleTheme() {
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Re-applies the title colours whenever the key-status broadcast arrives.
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
            // Window features must be requested before setContentView. A failure during setup is
            // only printed and leaves the activity open.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_vote_type_set);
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
        // Paired with unregisterReceiver in onStop; both must stay in these callbacks so
        // registrations balance.
        AkeyChatUtils.registerNewReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }
}
