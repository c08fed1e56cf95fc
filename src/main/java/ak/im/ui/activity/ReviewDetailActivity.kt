/*
 * Lists the members tied to a group review vote: either those who have reviewed it or those who
 * have not, chosen by the "purpose" intent extra. init reads the review id and group name from the
 * intent and loads the review info and the group through GroupManager. It finishes at once if the
 * group can't be found; otherwise it fills the main list, and for reviewed users also an index
 * list of review items. Title bar colours follow the group's security flag and are refreshed on
 * resume and on every auKeyStatusUpdateAction broadcast received while started. A ReviewIdHolder
 * event carrying this screen's review id closes it.
 */
package ak.im.ui.activity

import ak.im.event.ReviewIdHolder
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.sdk.manager.GroupManager
import im.ui.view.GroupUserAdapter
import im.ui.view.RecyclerViewItemDecoration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DimenRes
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.ui.adapter.ReviewDetailsAdapter
import app.user.DisplayNameHelper
import app.util.gone
import com.asim.protobuf.Akeychat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class ReviewDetailActivity : SwipeBackActivity() {
    private var mGroup: Group? = null
    private lateinit var mBackTxtBtn: TextView
    private lateinit var mReviewCountTxt: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mIndexRV: RecyclerView
    private lateinit var mTitleBar: View
    /**
     * Assigned in init from the review id; both list builders read it, and it is passed to
     * ReviewDetailsAdapter.
     */
    lateinit var mInfo: Akeychat.MucReviewInfo
    /**
     * Stays -1 when the intent has no review_id; compared against incoming ReviewIdHolder events.
     */
    private var mReviewId = -1L
    private var mPurpose: String? = null

    private fun onBackClick(view: View) {
        finish()
    }
    /**
     * Walks the result's per-reviewer entries and looks each reviewer up in the group. Only
     * entries with non-empty feedback become FeedbackItems. For those, the user returned by
     * handleGroupMemberForVoteReviewDetails replaces the lookup result before the label is built.
     * Reviewers whose user ends up null are left out of the list and the count.
     */
    private fun showReviewedUsers(){
        val result = mInfo.result
        if(result == null) {
            Log.w("ReviewDetailActivity", "result is null")
            return
        }
        val targetUserList=ArrayList<GroupUser>()
        val resultList = result.userReviewResultListList
        val feedbackItems = ArrayList<GroupUserAdapter.FeedbackItem>()
        resultList?.forEach {
            // The !! relies on init having already returned when the group was null.
            var user: GroupUser? = mGroup!!.getMemberByName(it.reviewer)
            if(it.hasFeedback() && !TextUtils.isEmpty(it.feedback )){
                val item = GroupUserAdapter.FeedbackItem()
                user = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(user,it.reviewer,this)
                item.id = it.reviewer
                item.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(user)
                item.value = it.feedback
                feedbackItems.add(item)
            }
            user?.run {
                targetUserList.add(this)
            }
        }
        // Counts the users actually added, not the result entries: 5 entries with one reviewer
        // resolving to null shows 4.
        mReviewCountTxt.text = String.format(LocalizedStringUtil.getString(context, StringIds.review_total_count_x), targetUserList.size)
        // With no review items, the count label and the index list are both hidden, though both
        // adapters below are still attached.
        if(mInfo.mucReviewItemListCount==0){
            mReviewCountTxt.gone()
            mIndexRV.gone()
        }
        val adapter = GroupUserAdapter(this,targetUserList,feedbackItems)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mIndexRV.adapter = ReviewDetailsAdapter(this,mInfo,mGroup!!)
        val scrollLM = LinearLayoutManager(this,)
        mIndexRV.layoutManager= scrollLM
        // Dividers between index items use the review_index_collection_item_divider height and the
        // main_bg_dark colour.
        val builder = RecyclerViewItemDecoration.Builder.newBuilder()
        builder.setHeight(resources.getDimensionPixelOffset(DimenRes.review_index_collection_item_divider))
        builder.setColor(ColorRes2.main_bg_dark)
        val itemDecoration = builder.build()
        mIndexRV.addItemDecoration(RecyclerViewItemDecoration(this, itemDecoration))
    }
    /**
     * Collects every reviewer name from the result, passes them to getSomeGroupUser, and shows
     * whatever users it returns together with their count. No feedback items are given to the
     * adapter here.
     */
    private fun showUnreviewedUsers(){
        val result = mInfo.result
        if(result == null) {
            Log.w("ReviewDetailActivity", "result is null")
            return
        }
        val userNameList = ArrayList<String>()
        val resultList = result.userReviewResultListList
        resultList?.forEach {
            userNameList.add(it.reviewer)
        }
        val unreviewedUserList = mGroup!!.getSomeGroupUser(userNameList)
        mReviewCountTxt.text = String.format(LocalizedStringUtil.getString(context, StringIds.unreview_total_count_x), unreviewedUserList.size)
        val adapter = GroupUserAdapter(this,unreviewedUserList,null)
        // Only the unreviewed list gets a member click listener.
        adapter.setClickListener{onMemberClick(it)}
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }
    private fun onMemberClick(view: View) {
        val user = view.tag as GroupUser
    }

    private fun updateTitleBarStyle() {
        // Security groups get the sec_ colours; any other group, or a null one, gets the unsec_
        // colours.
        if (mGroup != null && mGroup!!.isSecurity) {
            mTitleBar.setBackgroundColor(resources.getColor(ColorRes2.sec_title_unpress))
            mBackTxtBtn.setBackgroundResource(DrawableRes2.sec_title_selector)
        } else {
            mTitleBar.setBackgroundColor(resources.getColor(ColorRes2.unsec_title_unpress))
            mBackTxtBtn.setBackgroundResource(DrawableRes2.unsec_title_selector)
        }
    }

    private fun init() {
        val intent = intent
        mPurpose = intent.getStringExtra("purpose")
        mBackTxtBtn = findViewById<TextView>(ViewIds.tv_title_back)
        mReviewCountTxt = findViewById<TextView>(ViewIds.tv_review_count)
        mRecyclerView = findViewById<RecyclerView>(ViewIds.rv_review_list)
        mIndexRV = findViewById<RecyclerView>(ViewIds.rv_index_list)
        mTitleBar = findViewById<View>(ViewIds.main_head)
        mBackTxtBtn.setOnClickListener { onBackClick(it) }
        mReviewId = intent.getLongExtra("review_id", -1L)
        // Loaded before the group check, so mInfo is set even when the screen finishes early.
        mInfo = GroupManager.getInstance().getMucReviewResultByVoteId(mReviewId)
        val realName = intent.getStringExtra("aim_group")
        mGroup = GroupManager.getInstance().getGroupBySimpleName(realName)
        if (mGroup == null) {
            Log.w("ReviewDetailActivity", "group is null finish activity.")
            finish()
            return
        }
        // Any other purpose value, including a missing one, leaves both lists without adapters.
        if ("view_all_unviewer" == mPurpose) {
            showUnreviewedUsers()
        } else if ("view_all_viewer" == mPurpose) {
            showReviewedUsers()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_review_detail)
        // Registered before init, so the unregister in onDestroy stays paired even when init
        // finishes the screen early.
        EventBusUtils.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ReviewIdHolder) {
        // Events for other review ids are ignored.
        if (mReviewId == event.reviewID) {
            Log.i("ReviewDetailActivity", "remote destroy review")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        updateTitleBarStyle()
    }

    /**
     * Only refreshes the title colours. It is registered in onStart and unregistered in onStop, so
     * broadcasts sent while the screen is stopped are missed, and the refresh in onResume covers
     * them.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTitleBarStyle()
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(AppConstants.auKeyStatusUpdateAction)
        AkeyChatUtils.registerNewReceiver(this, receiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }
    companion object{

    }
}
