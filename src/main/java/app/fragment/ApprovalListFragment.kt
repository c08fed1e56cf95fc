/*
 * Shows one type of approval workflow list in a pull-to-refresh RecyclerView, with the type taken
 * from the fragment arguments written by newInstance. Once the lazily inflated layout is ready,
 * initViews builds the presenter, registers with EventBus and asks for the first load. The
 * presenter answers through the ApprovalListView callbacks such as initAdapter, addData and
 * setLoadStatus. Scrolling to the end pages further, and a RefreshApprovalStatus event removes the
 * matching row. onAttach must run before inflation so that the host activity is stored.
 */
package app.fragment

import ak.im.module.ApprovalListBean
import ak.im.ui.activity.ApprovalDetailsActivity
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityHolder
import im.ui.view.ApprovalListAdapter
import im.ui.view.ApprovalListView
import ak.im.utils.Log
import app.approval.ApprovalListPresenter as ApprovalListPresenterImpl
import ak.im.event.RefreshApprovalStatus
import ak.im.presenter.ApprovalListPresenter
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApprovalListFragment : LazyBaseFragment(), ApprovalListView {

    private var recyclerView: RecyclerView? = null
    private var adapter: ApprovalListAdapter? = null
    private var presenter: ApprovalListPresenter? = null
    /**
     * Host captured in onAttach; initViews is skipped while it is null, and the adapter is built
     * with it.
     */
    private var activity: Activity? = null
    private var emptyHintView: TextView? = null
    /**
     * Approval type read from the arguments and passed to the presenter, the adapter and the
     * details screen.
     */
    var mType: String? = null
    private var refreshLayout: PullRefreshLayout? = null

    private fun initViews(view: View?) {
        // Arguments must be non-null, so the fragment should be created through newInstance; this
        // key matches the one written there.
        mType = arguments!!.getString("EXTRA_APPROVAL_TYPE")
        presenter = ApprovalListPresenterImpl(this, mType)
        // EventBus throws when an object registers twice, so this check lets a repeated initViews
        // run without failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        presenter!!.loadApprovals(true)
        refreshLayout = view?.findViewById(ViewIds.pullRefreshLayout)
        refreshLayout?.setRefreshStyle(4)
        refreshLayout?.setOnRefreshListener { onRefresh() }
        recyclerView = view?.findViewById(ViewIds.rv_approval_list)
        emptyHintView = view?.findViewById(ViewIds.empty_hint_tv)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    val lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                    // Fires only when scrolling stops with the last item visible; for example,
                    // with 20 items the last visible position must be 19.
                    if (lastVisiblePosition == adapter!!.itemCount - 1) {
                        //加载更下一批数据
                        presenter?.loadNextPage()
                    }
                }
            }
        })
        // This listener is replaced by the retry listener once initAdapter sees an empty result;
        // both reload the same way.
        emptyHintView?.setOnClickListener { onEmptyHintClick(it) }
    }

    //刷新
    private fun onRefresh() {
        presenter!!.loadApprovals(false)
    }

    private fun onEmptyHintClick(view: View) {
        presenter?.loadApprovals(true)
    }

    private fun onEmptyHintRetry(view: View) {
        presenter?.loadApprovals(true)
    }

    private fun onItemClick(view: View) {
        // The clicked row's tag must hold a WorkflowlistBean, otherwise this cast throws
        // ClassCastException.
        val bean = view.tag as ApprovalListBean.WorkflowlistBean<*>
        val intent = Intent()
        intent.setClass(context, ApprovalDetailsActivity::class.java)
        // The details screen receives the workflow id together with the same approval type this
        // list shows.
        intent.putExtra("workflowidBundleKey", bean.workflowid)
        intent.putExtra("EXTRA_APPROVAL_TYPE", mType)
        startActivity(intent)
    }

    /**
     * The host activity must implement IBaseActivityHolder.
     */
    override fun getIBaseActivity(): IBaseActivity = (getActivity() as IBaseActivityHolder).iBaseActivity

    override val viewStubLayoutResource: Int get() = LayoutRes2.fragment_approval_list

    override fun addData(list: List<ApprovalListBean.WorkflowlistBean<*>>) {
        adapter?.addData(list)
    }

    override fun initAdapter(list: List<ApprovalListBean.WorkflowlistBean<*>>?) {
        Log.i(TAG, "init adapter")
        // Every result, empty or not, ends a running pull-to-refresh spinner.
        refreshLayout?.setRefreshing(false)
        // Null and empty results are handled alike: the hint is shown, the list is hidden and the
        // adapter is left untouched.
        if (list == null || list.isEmpty()) {
            Log.w(TAG, "empty list")
            emptyHintView.visible()
            emptyHintView?.setOnClickListener { onEmptyHintRetry(it) }
            recyclerView.gone()
            return
        }
        Log.i(TAG, "set pull refresh visible")
        emptyHintView.gone()
        refreshLayout.visible()
        // The adapter is created once per attach and only refreshed after that; onDetach clears
        // it, so the next attach builds a new one.
        if (adapter == null) {
            adapter = ApprovalListAdapter(activity, mType, list)
            adapter!!.setClickListener { view -> onItemClick(view) }
            Log.i(TAG, "adapter is  null")
        } else {
            Log.i(TAG, "adapter is not null")
            adapter?.refreshData(list)
        }
        //判断recyclerview是否有设置了adapter
        val adapterFromRv = recyclerView?.adapter
        val layoutManager = recyclerView?.layoutManager
        // A layout manager is installed only when none exists, and the scroll listener's
        // LinearLayoutManager cast relies on it.
        if (layoutManager == null) {
            val linearLayoutManager = LinearLayoutManager(activity)
            recyclerView?.layoutManager = linearLayoutManager
        }
        // Only the first attach sets the adapter; every non-empty result shows the list.
        if (adapterFromRv == null) {
            recyclerView?.adapter = adapter
        }
        recyclerView.visible()
        Log.i(TAG, "just check lm and adapter,$layoutManager,$adapterFromRv")
    }

    override fun notifyDataSetChanged() {
        // Pushes load status 2 to the adapter, the same call setLoadStatus makes with a status
        // chosen by the caller.
        adapter?.notifyLoadStatusChanged(2)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        if (activity != null)
            initViews(view)
        else
            Log.w(TAG, "current host is null")
    }

    /**
     * Pairs with the registration in initViews and releases the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        adapter = null
    }

    /**
     * Removes the row for the workflow whose status changed. When only one item is left
     * afterwards, the list is reloaded with the same flag that pull-to-refresh uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshApprovalStatus) {
        val workFlowId = event.workFlowId
        adapter?.deleteItemById(workFlowId)
        if (adapter?.itemCount == 1)
            presenter?.loadApprovals(false)
    }

    /**
     * Does nothing before initViews has found the list view.
     */
    fun scrollToHead() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun setLoadStatus(status: Int) {
        adapter?.notifyLoadStatusChanged(status)
    }

    companion object {
        /**
         * Stores the type under the key that initViews reads back.
         */
        fun newInstance(type: String): ApprovalListFragment {
            val args = Bundle()
            args.putString("EXTRA_APPROVAL_TYPE", type)
            val fragment = ApprovalListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
