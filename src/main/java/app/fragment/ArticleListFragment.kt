/*
 * Shows a list of article messages inside the lazily inflated stub of LazyBaseFragment, and acts
 * as the ArticleListView for an ArticleLoaderImpl presenter. Once the stub is inflated with a host
 * attached, initViews wires pull-to-refresh, a tap on the empty hint and an end-of-list scroll
 * listener to the presenter. It then either renders ChannelManager's cached articles or asks the
 * presenter to load. The presenter calls back through initAdapter, addData, setLoadStatus and the
 * dialog methods. The adapter is built on the first non-empty result and refreshed in place
 * afterwards, until onDetach clears it.
 */
package app.fragment

import ak.im.module.IMMessage
import ak.im.sdk.manager.ChannelManager
import ak.im.ui.activity.IBaseActivityHolder
import im.ui.view.ArticleListAdapter
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import ak.im.presenter2.ArticleLoaderImpl
import ak.im.presenter.ArticleLoader
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import ak.im.adapter.ArticleListView

class ArticleListFragment : LazyBaseFragment(), ArticleListView {
    override val viewStubLayoutResource: Int
        get() = LayoutRes2.fragment_article_list

    private var recyclerView: RecyclerView? = null
    private var articleAdapter: ArticleListAdapter? = null
    private var articlePresenter: ArticleLoader? = null
    private var hostActivity: Activity? = null
    private var emptyHintView: TextView? = null
    var mPurpose: String? = null
    var mId: Long = 0
    /**
     * Read from the launching intent in initViews before the presenter is built, and passed to it;
     * when empty, the cached articles may be shown and the empty hint uses the news message,
     * otherwise the cache is bypassed.
     */
    var mName: String? = null
    private var refreshLayout: PullRefreshLayout? = null

    /**
     * A null or empty list shows the empty hint, hides the refresh layout and returns without
     * touching the adapter, so any earlier rows stay in the adapter but are hidden; a non-empty
     * list creates the adapter on the first call or replaces its data afterwards.
     */
    override fun initAdapter(list: ArrayList<IMMessage.ArticleMsgInfo>?) {
        Log.i(TAG, "init adapter")
        if (list == null || list.size == 0) {
            Log.w(TAG, "empty articles")
            val drawable = context.resources.getDrawable(DrawableRes2.no_any_contacts)
            // setCompoundDrawables draws using the bounds already on the drawable, so without
            // these bounds the icon above the hint text would have no size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            emptyHintView?.setCompoundDrawables(null, drawable, null, null)
            emptyHintView.visible()
            if (TextUtils.isEmpty(mName)) {
                val str = LocalizedStringUtil.getString(context, StringIds.nothing_news)
                emptyHintView?.text = str
            } else {
                val str = LocalizedStringUtil.getString(context, StringIds.nothing_article)
                emptyHintView?.text = str
            }
            refreshLayout.gone()
            return
        } else {
            Log.i(TAG, "set pull refresh visible")
            emptyHintView.gone()
            refreshLayout.visible()
        }
        if (articleAdapter == null) {
            articleAdapter = ArticleListAdapter(hostActivity, list)
            // The clicked view's tag is cast to ArticleMsgInfo, so this works only if the adapter
            // tags each row view with its item.
            articleAdapter?.setClickListener { v ->
                /**
                 * 阅读消息并查看
                 * */
                AkeyChatUtils.startArticleViewActivity(v.tag as IMMessage.ArticleMsgInfo, activity)
            }
            Log.i(TAG, "adapter is  null")
        } else {
            Log.i(TAG, "adapter is not null")
            articleAdapter?.refreshData(list)
        }
        // The layout manager and adapter are attached only when the RecyclerView lacks them, so
        // repeated calls keep the same setup and rely on refreshData to change what is shown.
        var lm: RecyclerView.LayoutManager? = null
        var oAdapter = recyclerView?.adapter
        lm = recyclerView?.layoutManager
        if (lm == null) {
            val newLayoutManager = LinearLayoutManager(activity)
            recyclerView?.layoutManager = newLayoutManager
        }
        if (oAdapter == null) {
            recyclerView?.adapter = articleAdapter
            recyclerView.visible()
        }
        Log.i(TAG, "just check lm and adapter,$lm,$oAdapter")
        // Stops the spinner left by a pull-to-refresh; the empty-list path returns earlier and
        // hides the whole refresh layout instead.
        refreshLayout?.setRefreshing(false)
    }


    /**
     * 界面相关的
     * */
    private fun initViews(rootView: View?) {
        // Must run before the presenter is created, because mName is a constructor argument of
        // ArticleLoaderImpl.
        val intent: Intent? = activity?.intent
        if (intent != null) {
            mName = intent.getStringExtra("12CFF710F2357181")
        }
        refreshLayout = rootView?.findViewById(ViewIds.pullRefreshLayout)
        refreshLayout?.setRefreshStyle(4)
        // The presenter is only assigned further down, but this listener fires only when the user
        // pulls, after initViews has finished.
        refreshLayout?.setOnRefreshListener { articlePresenter!!.loadArticles() }
        recyclerView = rootView?.findViewById(ViewIds.rv_approval_list)
        emptyHintView = rootView?.findViewById(ViewIds.empty_hint_tv)
        emptyHintView?.setOnClickListener { articlePresenter?.loadArticles() }
        // When scrolling stops with the last item visible, the next page is requested; for
        // example, with 20 items, a last visible position of 19 triggers loadNextPage, while 18
        // does not.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE && articleAdapter != null) {
                    val lastCompletelyVisibleItemPosition = lm.findLastVisibleItemPosition()
                    if (lastCompletelyVisibleItemPosition == articleAdapter!!.itemCount - 1) {
                        articlePresenter?.loadNextPage()
                    }
                }
            }
        })
        articlePresenter = ArticleLoaderImpl(this, mName)
        val cacheData = ChannelManager.getSingleton().cacheData
        //如果初始化了该数据不为空且没有值
        if (cacheData?.articles != null && cacheData.articles.size > 0 && TextUtils.isEmpty(mName)) {
            initAdapter(cacheData.articles)
            setLoadStatus(2)
        } else {
            Log.w(TAG, "data is null so load it:$cacheData,name:$mName")
            if (cacheData != null) {
                Log.w(TAG, "data is not null,${cacheData.articles?.size ?: 0}")
            }
            articlePresenter?.loadArticles()
        }
    }

    /**
     * Does nothing until initAdapter has created the adapter.
     */
    override fun setLoadStatus(loadStatus: Int) {
        articleAdapter?.notifyLoadStatusChanged(loadStatus)
    }

    override fun addData(articles: ArrayList<IMMessage.ArticleMsgInfo>) {
        articleAdapter?.addData(articles)
    }

    /**
     * Forwards status 2 to the adapter, the same value the cache path in initViews sets.
     */
    override fun notifyDataSetChanged() {
        articleAdapter?.notifyLoadStatusChanged(2)
    }

    /**
     * The host must implement IBaseActivityHolder, or the cast throws ClassCastException.
     */
    override fun showQueryingDialog() {
        val host = hostActivity
        if (host == null) {
            Log.w(TAG, "host activity is null")
            return
        }
        (host as IBaseActivityHolder).iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.querying_pls_wait), true)
    }

    override fun dismissQueryingDialog() {
        val host = hostActivity as IBaseActivityHolder
        host.iBaseActivity.dismissPGDialog()
    }

    /**
     * initViews runs only when this field is set, so it must be filled before the stub is
     * inflated.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        hostActivity = activity as Activity
    }

    override fun onCreateViewAfterViewStubInflated(rootView: View?) {
        if (hostActivity != null) {
            initViews(rootView)
        } else {
            Log.w(TAG, "current host is null")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        articlePresenter?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        articleAdapter = null
    }

    /**
     * 滚动列表到顶部
     */
    fun scrollToHead() {
        recyclerView?.smoothScrollToPosition(0)
    }

    companion object
}
