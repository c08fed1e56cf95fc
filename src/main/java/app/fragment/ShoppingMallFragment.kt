/*
 * Shows a web store page inside LazyBaseFragment's lazily inflated stub. When the stub inflates,
 * it looks up the empty view and the pull-to-refresh layout, then loads the page. Each pull
 * repeats setupWebView, and the page-finished callback stops the refresh spinner.
 */
package app.fragment

import ak.im.sdk.manager.AppConfigManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import kotlinx.android.synthetic.main.fragment_shopping_mall.webView
import app.res.LayoutRes2
import app.res.ViewIds

class ShoppingMallFragment:LazyBaseFragment() {
    var mEmptyView:TextView? = null
    var mPullRefresh:PullRefreshLayout? = null

    override val viewStubLayoutResource: Int
        get() = LayoutRes2.fragment_shopping_mall

    override fun onCreateViewAfterViewStubInflated(rootView: View?) {
        mEmptyView =rootView?.findViewById(ViewIds.mTVEmpty)
        mPullRefresh = rootView?.findViewById(ViewIds.pullRefreshLayout)
        mPullRefresh?.setOnRefreshListener {
            setupWebView()
        }
        mPullRefresh?.setRefreshStyle(4)
        setupWebView()
    }
    /**
     * Each call adds the token header from AppConfigManager, reloads the store URL and installs a
     * new WebViewClient, so a pull-to-refresh redoes all three steps.
     */
    private fun setupWebView(){

        /** 设置http访问的请求头  */
        webView
                .addHttpHeader("X-Access-Token", AppConfigManager.getInstance().accessToken)

        /** 加载一个网页  */
        webView
                .loadUrl(AppConfigManager.getInstance().getYLTInteralStoreUrl())


        /** 设置 WebViewClient 类  */
        webView
            .webViewClient = object : WebViewClient() {
            /** 页面加载完成回调  */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mPullRefresh?.setRefreshing(false)
            }

        }

    }
}
