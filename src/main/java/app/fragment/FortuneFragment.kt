/*
 * Displays the user's income, expense, balance, points and coupons, loading them from the
 * Wealedger API after inflation, on every resume and on pull-to-refresh. A successful response is
 * cached as JSON in AppConfigManager under a fixed key. Any failure, including a nonzero return
 * code, falls back to that cached copy, and if that also fails every value shows as zero. Each
 * path stops the refresh spinner and then hands a FortuneInfo to showFortuneData.
 */
package app.fragment

import ak.im.module.AKStrException
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.FortuneDetailActivity
import im.ui.view.CustomTextView
import ak.im.utils.ResourceUtils
import app.api.WealedgerApiFactory
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import redpacket.FortuneInfo
import java.text.DecimalFormat
import java.text.NumberFormat

class FortuneFragment : LazyBaseFragment() {
    private var emptyView: TextView? = null
    private var refreshLayout: PullRefreshLayout? = null
    private var pointsLayout: View? = null

    /**
     * Drops the currency symbol from the locale currency string, wherever the locale puts it, e.g.
     * "$1,234.50" becomes "1,234.50", "-$5.00" becomes "-5.00" and "1.234,50 €" becomes "1.234,50".
     */
    private fun formatCurrency(value: Double): String {
        val format = NumberFormat.getCurrencyInstance() as DecimalFormat
        return format.format(value).replace(format.decimalFormatSymbols.currencySymbol, "").trim()
    }

    /**
     * The Disposable returned by subscribe is not kept; the subscription's lifetime goes through
     * bindAutoDispose instead.
     */
    @SuppressLint("CheckResult")
    private fun loadFortuneData() {
        WealedgerApiFactory.getWealedgerAPI()
            .obtainFortuneData()
            .map{
                // A nonzero return code is turned into an error, so the cache fallback below
                // handles it instead of the success path.
                if (it.returnCode != 0) {
                    throw AKStrException(it.description)
                }
                // Only successful data is cached, and it overwrites the previous copy.
                AppConfigManager.getInstance().updateSimpleData(
                    "78CC74F866BFC94E",
                    Gson().toJson(it.data)
                )
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                view?.findViewById<PullRefreshLayout>(ViewIds.pullRefreshLayout)
                    ?.setRefreshing(false)
                // Data must be non-null when the return code is 0, or this line throws.
                showFortuneData(result.data!!)

            }, {
                //load from cache
                Observable.just(
                    AppConfigManager.getInstance().getSimpleData(
                        arrayListOf(
                            "78CC74F866BFC94E"
                        )
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // The cached value is read when just() is built, on the thread delivering
                        // the error; only this parse runs after observeOn, on the main thread. A
                        // missing or unparsable entry makes this throw, which leads to the zero
                        // fallback.
                        Gson().fromJson(
                            it[0] as String,
                            FortuneInfo::class.java
                        ) as FortuneInfo
                    }
                    .`as`(bindAutoDispose())
                    .subscribe({
                        view?.findViewById<PullRefreshLayout>(ViewIds.pullRefreshLayout)
                            ?.setRefreshing(false)
                        showFortuneData(it)
                    }, {
                        view?.findViewById<PullRefreshLayout>(ViewIds.pullRefreshLayout)
                            ?.setRefreshing(false)
                        // Last resort: every amount shows as zero.
                        showFortuneData(FortuneInfo(0.0, 0.0, 0.0, 0.0, 0.0))
                    })
            })
    }

    private fun onRefresh() {
        loadFortuneData()
    }

    private fun onPointsClick(view: View) {
        startActivity(
            Intent(
                activity,
                FortuneDetailActivity::class.java
            )
        )
    }

    /**
     * Every lookup goes through view?, so a call arriving after the view is gone changes nothing.
     * Points and coupon use the x_yuan string with the raw value rather than formatCurrency.
     */
    private fun showFortuneData(data: FortuneInfo) {
        view?.findViewById<CustomTextView>(ViewIds.incomeTV)?.text = formatCurrency(data.income)
        view?.findViewById<CustomTextView>(ViewIds.expenseTV)?.text = formatCurrency(data.expend)
        view?.findViewById<CustomTextView>(ViewIds.totalTV)?.text = formatCurrency(data.balance)
        view?.findViewById<CustomTextView>(ViewIds.pointsTV)?.text =
            ResourceUtils.getString(context, StringIds.x_yuan, data.integral)
        view?.findViewById<CustomTextView>(ViewIds.couponTV)?.text =
            ResourceUtils.getString(context, StringIds.x_yuan, data.coupon)
    }

    override val viewStubLayoutResource: Int get() = LayoutRes2.fragment_fortune

    /**
     * Hooks up pull-to-refresh and the points row, then starts the first load.
     */
    override fun onCreateViewAfterViewStubInflated(view: View?) {
        emptyView = view?.findViewById(ViewIds.mTVEmpty)
        refreshLayout = view?.findViewById(ViewIds.pullRefreshLayout)
        pointsLayout = view?.findViewById(ViewIds.mLLPoints)
        refreshLayout?.setOnRefreshListener { onRefresh() }
        refreshLayout?.setRefreshStyle(4)
        loadFortuneData()
        pointsLayout?.setOnClickListener { onPointsClick(it) }
    }

    /**
     * Reloads on every resume, in addition to the load started after inflation.
     */
    override fun onResume() {
        super.onResume()
        loadFortuneData()
    }
}
