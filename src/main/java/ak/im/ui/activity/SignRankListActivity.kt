package ak.im.ui.activity

import ak.im.module.Group
import ak.im.module.UserSignInfo
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.SignManager
import im.ui.view.CustomTextView
import im.ui.view.SignRankAdapter
import ak.im.utils.Log
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import app.res.ColorRes2
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.ViewIds
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 排行榜
 */
class SignRankListActivity : SlideBaseActivity() {

    /**
     * Backing list that the adapter reads directly. loadRankList clears and refills it, and
     * onRankSortClick reorders it in place, so the RecyclerView only needs notifyDataSetChanged to
     * show either change.
     */
    private val rankList = ArrayList<UserSignInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android accepts window features only before any content is added, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_sign_rank_list)
        // A missing extra becomes an empty string, which then flows into the two-step lookup
        // below: the group name is first mapped to a simple name, and then the simple name is
        // mapped to a Group.
        groupkey = intent.getStringExtra("aim_group") ?: ""

        val group =
            GroupManager.getInstance()
                .getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(
                        groupkey
                    )
                )
        // Finishing inside onCreate makes Android go straight to onDestroy, so onResume does not
        // run for this instance and mGroup is never read unassigned here.
        if (group == null) {
            Log.d("SignRankListActivity", "group is null")
            finish()
            return
        }

        // This is true only when the caller put SignDetailActivity's class hashCode under "from".
        // A missing extra gives -1, which counts as false.
        fromWhere = intent.getIntExtra("from", -1) == SignDetailActivity::class.hashCode()

        // The first onResume builds the panel, and showRankList already starts a load, so this
        // flag makes that pass skip the second reload.
        isFirst = true

        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener(::onBackClick)
        mGroup = group
        findViewById<FrameLayout>(ViewIds.sign_setting_btn).run {
            setOnClickListener(::onSettingClick)
            // The settings button is hidden when the screen was opened from the detail screen.
            if (fromWhere) gone() else visible()
        }
        
        findViewById<CustomTextView>(ViewIds.sign_continu).setOnClickListener(::onContinuousTabClick)
        findViewById<CustomTextView>(ViewIds.sign_cumulative).setOnClickListener(::onCumulativeTabClick)

        findViewById<ImageView>(ViewIds.sign_rank).setOnClickListener(::onRankSortClick)
    }


    /**
     *签到未开启时的界面
     * */
    private fun initData() {
        // This shows the closed-sign-in panel and hides the rank panel, the reverse of
        // showRankList.
        findViewById<LinearLayout>(ViewIds.sign_close).apply(::visible)
        findViewById<RelativeLayout>(ViewIds.sign_open).apply(::gone)


        findViewById<CustomTextView>(ViewIds.to_open_sign).setOnClickListener(::onOpenSignClick)
        GlideImageManager.getInstance().loadImageFromResource(
            findViewById<ImageView>(ViewIds.sign_img),
            DrawableIds.sign_banner
        )
    }

    /**
     * 设置界面
     * */
    private fun openSignSettings(group: Group) {
        // The group's current sign-in settings are copied into extras. "aim_group" carries the
        // simple name, the same key onCreate reads its group from.
        val intent = Intent(this, SignSettingActivity::class.java)
        intent.putExtra("sign_in_message", group.passwordOfSign)
        intent.putExtra("sign_in_switch", group.isOpenOfSign)
        intent.putExtra("sign_in_public", group.isPublicOfSign)
        intent.putExtra("sign_in_auto", group.isAutoOfSign)
        intent.putExtra("aim_group", group.simpleName)
        startActivity(intent)
    }

    private fun onOpenSignClick(v:View) {
        //开启签到
        openSignSettings(mGroup)
    }

    /**
     * 排行榜界面
     * */
    private fun showRankList() {
        findViewById<RelativeLayout>(ViewIds.sign_open).apply(::visible)
        findViewById<LinearLayout>(ViewIds.sign_close).apply(::gone)


        //群成员列表
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(ViewIds.rank_list).layoutManager = manager
        // The companion's list now refers to this activity's rankList object, so later in-place
        // updates are visible through it.
        list = rankList
        val adapter = SignRankAdapter(this, rankList, mGroup)

        //注意要调用这个方法进行注册
        if(!fromWhere){
            // Item clicks are wired only when the screen was not opened from the detail screen.
            adapter.setOnItemClickListener(object : SignRankAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the current order of rankList, so it stays correct
                    // after onRankSortClick re-sorts the rows.
                    val name = rankList[position].userMucSignInInfo.username
                    val intent = Intent(this@SignRankListActivity, SignDetailActivity::class.java)
                    intent.putExtra("name", name)
                    intent.putExtra("groupName", mGroup.simpleName)
                    // SignRankListActivity's class hashCode is sent as a source tag, mirroring the
                    // "from" check this activity makes in onCreate.
                    intent.putExtra("from", SignRankListActivity::class.hashCode())
                    startActivity(intent)
                }
            })
        }
        findViewById<RecyclerView>(ViewIds.rank_list).adapter = adapter
        // Type 0 is the continuous ranking, matching the tab the layout is expected to start on.
        loadRankList(0)
    }

    private fun onBackClick(v:View) {
        finish()
    }

    private fun onSettingClick(v:View) {
        //签到设置界面
        openSignSettings(mGroup)
    }

    private fun onContinuousTabClick(v:View) {
        // The indicator's visibility stands for the selected state, so tapping the tab that is
        // already selected does nothing. The progress dialog is dismissed in loadRankList's UI
        // callback.
        if (findViewById<View>(ViewIds.sign_continu_view).visibility != View.VISIBLE) {
            getIBaseActivity().showPGDialog("")
            loadRankList(0)
            findViewById<View>(ViewIds.sign_continu_view).apply { visible() }
            findViewById<View>(ViewIds.sign_cumulative_view).apply { gone() }
            findViewById<CustomTextView>(ViewIds.sign_continu).setTextColor(
                ContextCompat.getColor(this, ColorRes2.black_33)
            )
            findViewById<CustomTextView>(ViewIds.sign_cumulative).setTextColor(
                ContextCompat.getColor(this, ColorRes2.gray_99)
            )
        }
    }

    private fun onCumulativeTabClick(v:View) {
        if (findViewById<View>(ViewIds.sign_cumulative_view).visibility != View.VISIBLE) {
            getIBaseActivity().showPGDialog("")
            loadRankList(1)
            findViewById<View>(ViewIds.sign_cumulative_view).apply { visible() }
            findViewById<View>(ViewIds.sign_continu_view).apply { gone() }
            findViewById<CustomTextView>(ViewIds.sign_continu).setTextColor(
                ContextCompat.getColor(this, ColorRes2.gray_99)
            )
            findViewById<CustomTextView>(ViewIds.sign_cumulative).setTextColor(
                ContextCompat.getColor(this, ColorRes2.black_33)
            )
        }
    }

    private fun onRankSortClick(v:View) {
        // The rows are re-sorted locally with no reload. With order true, positions 3,1,2 become
        // 1,2,3 and order becomes false. The next click gives 3,2,1 and sets order back to true.
        if (order) { //倒序
            findViewById<ImageView>(ViewIds.sign_rank).setImageResource(DrawableIds.reverse_order)
            // Lists of zero or one row are left as they are.
            if (rankList.size > 1) {
                rankList.sortWith(Comparator { l1, l2 -> l1.position.compareTo(l2.position) })
            }
            order = false
        } else { //正序
            findViewById<ImageView>(ViewIds.sign_rank).setImageResource(DrawableIds.positive_sequence)
            if (rankList.size > 1) {
                rankList.sortWith(Comparator { l1, l2 -> l2.position.compareTo(l1.position) })
            }
            order = true
        }
        // The safe call covers the case where no adapter was set because the rank panel was never
        // built.
        findViewById<RecyclerView>(ViewIds.rank_list).adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        // On later resumes, the group's current open flag is compared with the panel recorded in
        // model. For example, if model is "close" and the group is now open, isChanged is true and
        // the rank list is rebuilt.
        val isChanged =
            !isFirst && (if (mGroup.isOpenOfSign) "open" != model else "close" != model)

        if (isFirst || isChanged) {
            if (mGroup.isOpenOfSign) {
                showRankList()
                model = "open"
            } else {
                initData()
                model = "close"
            }
        }

        if (isFirst) {
            isFirst = false
        } else {
            // If the cumulative indicator is GONE, the continuous tab is selected, so the reload
            // keeps whichever tab the user last chose.
            if (findViewById<View>(ViewIds.sign_cumulative_view).visibility == View.GONE) {
                loadRankList(0)
            } else {
                loadRankList(1)
            }
        }

        // Whenever this pass leaves model as "close", the activity finishes right after initData
        // has set up the closed panel.
        if (model == "close") {
            finish()
        }
    }

    private fun loadRankList(type: Int) {
        // Type 1 selects the cumulative ranking, and any other value falls back to the continuous
        // one.
        var rType = Akeychat.RankingType.ContinuousSignInCountDescType
        if (type == 1) { //累计
            rType = Akeychat.RankingType.AllSignInCountDescType
        }
        // The server call runs off the main thread. Only the list swap and the dialog dismissal
        // run on the UI thread.
        doAsync {
            val list = SignManager.getInstance().getGroupSignInfoFromServer(mGroup.simpleName, rType)
            uiThread {
                // The dialog is dismissed even when the fetch returns null. In that case the
                // previous rows are kept unchanged.
                getIBaseActivity().dismissPGDialog()
                if (list != null) {
                    rankList.clear()
                    rankList.addAll(list)
                    // The adapter is set in showRankList, which runs before every load.
                    findViewById<RecyclerView>(ViewIds.rank_list).adapter!!.notifyDataSetChanged()
                }
            }
        }
    }



    /**
     * These fields live on the class, not the instance, so every open SignRankListActivity reads
     * and writes the same group and flags; list refers to the rows of the latest built rank list.
     */
    companion object{
        lateinit var mGroup:Group
        lateinit var list:ArrayList<UserSignInfo>
        var isFirst = false
        lateinit var groupkey:String
        /**
         * This is either "open" or "close" and records which panel onResume last built. onResume
         * compares it with the group's state to decide whether to rebuild.
         */
        var model = "close"
        var fromWhere = false
        /**
         * This starts false, so the first sort click orders rows by descending position and shows
         * the positive_sequence icon. Because the field is shared, the state carries over to the
         * next time the screen is opened.
         */
        var order = false //false 正序, true  倒叙
    }

}
