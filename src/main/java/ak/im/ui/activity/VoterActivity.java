/*
 * Shows how one member voted in a group vote: the voter's avatar, display name, optional feedback
 * and a list of the vote options in check-voter mode. onCreate reads the vote id, target user and
 * group name from the Intent, then looks up the group and the vote through GroupManager. The
 * screen closes when the group or that user's result cannot be found. The title bar uses secure or
 * plain colours depending on the group's security flag, and is refreshed on every resume and
 * whenever the status-update broadcast arrives while the activity is started.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import im.ui.view.VoteOperationAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

public class VoterActivity extends SwipeBackActivity
{
    private RecyclerView voterList;
    /**
     * -1 means no id was passed; the Intent extra is read with the same default.
     */
    private long voteId = -1;
    private TextView titleBackView;
    private ImageView voterAvatarView;

    private TextView feedbackView;
    private TextView nickView;

    private Group group;
    private Akeychat.MucVoteInfo voteInfo;
    private String aimUser;
    private View headerView;
    /**
     * Registered in onStart and unregistered in onStop, so the title only reacts to the broadcast
     * while the activity is started.
     */
    private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleStyle();
        }
    };

    private void onBackClicked(View view)
    {
        finish();
    }

    private void setupVoterList()
    {
        // The adapter receives the whole vote, its per-user option limit, the voter and the group,
        // and check-voter mode is turned on before it is attached.
        VoteOperationAdapter adapter = new VoteOperationAdapter(this,voteInfo,
                voteInfo.getMaxUserOptionCount(),aimUser,group);
        adapter.setCheckVoter(true);
        voterList.setAdapter(adapter);
        voterList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void updateTitleStyle() {
        // A null group gets the plain colours.
        if (group != null && group.isSecurity()) {
            headerView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);

        } else {
            headerView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void init()
    {
        Intent intent = getIntent();
        titleBackView = findViewById(ViewIds.tv_title_back);
        voterAvatarView = findViewById(ViewIds.iv_voter);

        feedbackView = findViewById(ViewIds.tv_vote_feedback);
        nickView = findViewById(ViewIds.tv_vote_nick);
        voterList = findViewById(ViewIds.rv_vote_info);
        headerView = findViewById(ViewIds.main_head);

        titleBackView.setOnClickListener((v)->onBackClicked(v));
        voteId = intent.getLongExtra("vote_id",-1);
        aimUser = intent.getStringExtra("aim_user");
        String aimGroup = intent.getStringExtra("aim_group");

        group = GroupManager.getInstance().getGroupBySimpleName(aimGroup);
        if (group == null)
        {
            Log.w("VoterActivity","group is null finish activity.");
            finish();
            return;
        }

        voteInfo = GroupManager.getInstance().getMucVoteResultByVoteId(voteId);

        Akeychat.UserMucVoteResult currentUserVoteResult = null;
        // When the target user is the signed-in account, the result comes from the vote's
        // own-result field. For anyone else the per-user list is scanned for a matching voter
        // name, and the first match wins.
        if (AppConfigManager.getInstance().getUsername().equals(aimUser))
        {
            currentUserVoteResult = voteInfo.getResult().getMyVotedResult();
        }
        else {
            List<Akeychat.UserMucVoteResult> voteResults = voteInfo.getResult().getUserVoteResultListList();
            if (voteResults != null) {
                for (Akeychat.UserMucVoteResult voteRes : voteResults) {
                    if (aimUser.equals(voteRes.getVoter()))
                    {
                        currentUserVoteResult = voteRes;
                        break;
                    }
                }
            }
        }

        // No matching result, for example a voter name that is absent from the list, closes the
        // screen before any view is filled.
        if (currentUserVoteResult == null)
        {
            finish();
            return;
        }

        String feedback = currentUserVoteResult.getFeedback();
        // Empty or null feedback leaves the view's layout text unchanged.
        if (!TextUtils.isEmpty(feedback)) {
            feedbackView.setText(currentUserVoteResult.getFeedback());
        }
        GroupUser groupUser = group.getMemberByName(aimUser);
        // Both the looked-up member and the raw user name go to GroupManager, which returns the
        // entry whose display name is shown.
        GroupUser gu = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(groupUser,aimUser,this);
        nickView.setText(gu.getDisplayName());
        GlideImageManager.getInstance().displayUserAvatar(aimUser,voterAvatarView);
        setupVoterList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The no-title feature has to be requested before setContentView adds content. Any
            // exception during setup is caught and printed rather than rethrown.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_voter_layout);
            init();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the title colours each time the screen returns to the foreground.
        updateTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,voteReceiver,intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(voteReceiver);
        super.onStop();
    }
}
