/*
 * Shows a pull-to-refresh list of workspace apps below a banner image whose height follows the
 * screen width. Once the view stub is inflated, the views are bound and loadApps runs. It queries
 * the app list on an I/O thread. Back on the main thread it creates the adapter once, or refreshes
 * it on later loads, installs a click listener that routes each app by local flag, id and appType,
 * and swaps between the list and the empty text. The refresh gesture and both event handlers call
 * loadApps again, and each call to loadApps also reloads the banner.
 */
package app.fragment

import ak.im.event.SupportState
import app.event.WorkspaceChangedEvent
import ak.im.module.AKExternalApp
import ak.im.module.FlutterExtraParams
import ak.im.rx.ToastHelper
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.ApprovalMangerActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.ScreenUtils
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.route.UrlRouter
import app.ui.adapter.WorkspaceAdapter
import app.util.gone
import app.util.visible
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers

class WorkspaceAppsFragment : LazyBaseFragment() {
    /**
     * This layout resource is returned to LazyBaseFragment, and the view fields below stay null
     * until onCreateViewAfterViewStubInflated binds them.
     */
    override val viewStubLayoutResource: Int get() = LayoutRes2.workspace_layout

    var mRecyclerView: RecyclerView? = null
    var mEmptyView: TextView? = null
    var mBannerView: ImageView? = null
    var mPullRefresh: PullRefreshLayout? = null
    /**
     * Created on the first successful load and reused afterwards through refresh, so the
     * RecyclerView setup happens only while this is null.
     */
    var mAdapter: WorkspaceAdapter? = null

    private fun loadBanner() {
        val url = AppConfigManager.getInstance().getBannerUrl()
        mBannerView?.layoutParams?.let {
            // The banner height is two fifths of the screen width, using integer math: a 1080 px
            // wide screen gives 1080 * 2 / 5 = 432 px.
            val h = ScreenUtils.screenWidth() * 2 / 5
            it.height = h
        }
        GlideImageManager.getInstance()
            .displayImage(url, DrawableRes2.bg_workspace_banner, mBannerView)
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    private fun loadApps(context: Context, isLoading: Boolean) {
        AppConfigManager.getInstance().queryExternalApp(context,isLoading)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ notifs ->
                val currentAdapter = mAdapter
                // The first result builds the adapter, a smooth-scrolling auto-measured linear
                // layout manager, and turns off nested scrolling; later results only hand the new
                // list to refresh.
                if (currentAdapter == null) {
                    // set adapter
                    mAdapter = WorkspaceAdapter(context, notifs).also {
                        mRecyclerView?.adapter = it
                    }
                    val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
                    (mLayoutManager as LinearLayoutManager).isSmoothScrollbarEnabled = true
                    mLayoutManager.isAutoMeasureEnabled = true
                    mRecyclerView?.layoutManager = mLayoutManager
                    mRecyclerView?.setNestedScrollingEnabled(false)
                } else {
                    // refresh
                    currentAdapter.refresh(notifs)
                }
                // The listener is assigned again after every load. It reads the clicked app from
                // the view's tag and does nothing if the tag is null.
                mAdapter?.mClickListener = View.OnClickListener {
                    val w = it.tag as AKExternalApp? ?: return@OnClickListener
                    // For local apps, three fixed ids open the approval list with a type key and a
                    // localized title. Any other local id opens the workflow apply screen for its
                    // workflowlType.
                    if (w.isLocalApp) {
                        when (w.id) {
                            "ID_APPROVED_BY_ME" -> {
                                val typeName = LocalizedStringUtil.getString(context,StringIds.approved_by_me)
                                openApprovalList("my_approval",typeName)
                                return@OnClickListener
                            }
                            "ID_LAUNCHED_BY_ME" -> {
                                val typeName = LocalizedStringUtil.getString(context,StringIds.launched_by_me)
                                openApprovalList("created",typeName)
                                return@OnClickListener
                            }
                            "ID_CC_TO_ME" -> {
                                val typeName = LocalizedStringUtil.getString(context,StringIds.cc_me)
                                openApprovalList("cced",typeName)
                                return@OnClickListener
                            }
                        }
                        AkeyChatUtils.startWorkflowApplyActivity(w.workflowlType, activity!!)
                    } else {
                        when (w.appType) {
                            0 -> if (w.appUrl.startsWith("flutter://")) {
                                if (UrlRouter.WORK_SPACE_SUPPOT_FLUTTER.contains(w.appUrl)) {
                                    openFlutterUrl(w.appUrl)
                                } else {
                                    ToastHelper.showToast(activity!!,
                                        LocalizedStringUtil.getString(context, StringIds.unsupported_menu_type))
                                }
                            } else {
                                AkeyChatUtils.startWebActivityForWorkSpace(w.appUrl, activity)
                            }
                            1 -> AkeyChatUtils.startWorkflowApplyActivity(w.workflowlType, activity!!)
                            2 -> {
                                AkeyChatUtils.startChannelChatActivity(
                                    activity, w.id, null, null
                                )
                            }
                            3 -> {
                                AkeyChatUtils.startBotChatActivity(
                                    activity, w.id, null, null
                                )
                            }
                        }
                    }
                }
                Log.w(TAG, "check  " + mEmptyView?.visibility +',' +mRecyclerView?.visibility)
                // An empty list shows the empty text and hides the list. Otherwise a missing
                // layout manager or adapter is restored, and the list is made visible.
                if (notifs.size < 1) {
                    mEmptyView.visible()
                    mRecyclerView.gone()
                } else {
                    // The adapter is read before the layout-manager check so that a RecyclerView
                    // which has lost its adapter gets mAdapter back.
                    val adapter = mRecyclerView?.adapter
                    if (mRecyclerView?.layoutManager == null) {
                        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
                        mRecyclerView?.layoutManager = mLayoutManager
                    }
                    if (adapter == null) {
                        Log.w(TAG, "adapter is null we set it ")
                        mRecyclerView?.adapter = mAdapter
                    }
                    mRecyclerView.visible()
                    mEmptyView.gone()
                }
                // The refresh spinner is stopped on success here and on error in the callback
                // below, so a failed query leaves the current list as it is.
                mPullRefresh?.setRefreshing(false)
            }, { e ->
                mPullRefresh?.setRefreshing(false)
            })
        // This runs right after subscribing, without waiting for the query, so the banner loads
        // alongside the app list.
        loadBanner()
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        // The view is asserted non-null, and each lookup is cast to the widget type that the
        // layout is expected to contain.
        mRecyclerView = view!!.findViewById<View>(ViewIds.mRVApprovalNotification) as RecyclerView
        mEmptyView = view.findViewById<View>(ViewIds.mTVEmpty) as TextView
        mBannerView = view.findViewById<View>(ViewIds.iv_banner) as ImageView
        mPullRefresh = view.findViewById<View>(ViewIds.pullRefreshLayout) as PullRefreshLayout
        // A pull gesture reloads with isLoading set to true.
        mPullRefresh?.setOnRefreshListener {
            onRefreshRequested(view)
        }
        mPullRefresh?.setRefreshStyle(4) //设置样式
        loadApps(view.context,false)
    }

    /**
     * 下拉刷新时重新加载应用列表。
     */
    private fun onRefreshRequested(view: View) {
        loadApps(view.context,true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads the list, passing the event's support flag as isLoading.
     */
    fun handleWorkflowChangedEvent(event: SupportState) {
        loadApps(context,event.support)
    }

    /**
     * Loads the banner, then reloads the list. loadApps loads the banner again at its end.
     */
    fun handleWorkspaceChangedEvent(event: WorkspaceChangedEvent) {
        loadBanner()
        loadApps(context,false)
    }

    /**
     * Only this one flutter URL opens a page. Any other whitelisted URL reaches here and does
     * nothing.
     */
    private fun openFlutterUrl(appUrl: String) {
        if ("flutter://61suo/Clock" == appUrl) {
            openClockPage()
        }
    }

    /**
     * The base URL and access token go into a FlutterExtraParams parcelable under
     * "extraParamsKey", and the router opens the page with that bundle.
     */
    private fun openClockPage() {
        val extraMap = Bundle()
        //添加参数
        val params = FlutterExtraParams()
        params.baseUrl = AppConfigManager.getInstance().get61SuoBaseUrl()
        params.xAccessToken = AppConfigManager.getInstance().getAccessToken()
        extraMap.putParcelable("extraParamsKey",params)
        UrlRouter.openPageByUrl(context,"flutter://61suo/Clock",extraMap)
    }

    /**
     * Opens ApprovalMangerActivity with the type key (my_approval, created or cced) and its
     * display name as string extras.
     */
    private fun openApprovalList(approvalType: String, approvalName: String) {
        val intent = Intent()
        intent.setClass(context, ApprovalMangerActivity::class.java)
        intent.putExtra("EXTRA_APPROVAL_TYPE", approvalType)
        intent.putExtra("EXTRA_APPROVAL_TYPE_NAME", approvalName)
        startActivity(intent)
    }
}
