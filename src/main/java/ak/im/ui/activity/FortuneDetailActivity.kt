/*
 * Pages the red packet records into FortuneDetailsAdapter. loadPage requests nextPage from the
 * wallet API off the main thread and applies the result on the main thread, and a scroll listener
 * calls it whenever the last item is visible. nextPage, lastPage and loading are the shared paging
 * state, and loading keeps only one request in flight.
 */
package ak.im.ui.activity

import ak.im.R
import ak.im.ui.adapter.FortuneDetailsAdapter
import ak.im.utils.Log
import app.api.WealedgerApiFactory
import app.res.ViewIds
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's red packet records (sent, opened, returned), a page at a time from the wallet
 * server; the next page loads when the list is scrolled to its end.
 */
class FortuneDetailActivity : SwipeBackActivity() {
    private lateinit var adapter: FortuneDetailsAdapter
    /**
     * nextPage is the page to request next; lastPage stays unbounded until the first reply gives
     * totalPage.
     */
    private var nextPage = 1
    private var lastPage = Int.MAX_VALUE
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_detail)
        findViewById<android.view.View>(ViewIds.tv_title_back).setOnClickListener { finish() }
        adapter = FortuneDetailsAdapter(this)
        val list = findViewById<RecyclerView>(ViewIds.recycler_view)
        val manager = LinearLayoutManager(this)
        list.layoutManager = manager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This fires on every scroll step at the end of the list, so loadPage's guards
                // decide whether a request is made.
                if (manager.findLastVisibleItemPosition() >= adapter.itemCount - 1) loadPage()
            }
        })
        loadPage()
    }

    private fun loadPage() {
        // With totalPage 3 and currentPage 3 received, nextPage becomes 4, which exceeds lastPage,
        // so no further request is made.
        if (loading || nextPage > lastPage) return
        loading = true
        adapter.notifyLoading()
        WealedgerApiFactory.getWealedgerAPI().getPocketList(nextPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                loading = false
                val page = it.data
                // A non-zero code or missing data leaves nextPage unchanged, so the next scroll to
                // the end asks for the same page again.
                if (it.returnCode != 0 || page == null) {
                    adapter.notifyLoadComplete()
                    iBaseActivity.showToast(it.description)
                    return@subscribe
                }
                // Page 1 replaces the whole list, so no stale rows stay; later pages append.
                if (nextPage == 1) adapter.resetAllItems(page.list) else adapter.addNewPage(page.list)
                lastPage = page.totalPage
                nextPage = page.currentPage + 1
                adapter.notifyLoadComplete()
                adapter.notifyDataSetChanged()
            }, {
                // A failed request also leaves nextPage as it was, ready for a retry on the next
                // scroll.
                loading = false
                Log.w("FortuneDetailActivity", "load failed: ${it.message}")
                adapter.notifyLoadComplete()
                adapter.notifyDataSetChanged()
            })
    }
}
