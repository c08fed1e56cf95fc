/*
 * Shows a single- or multi-choice list for a DLP setting page and leaves loading, saving and the
 * leave rule to a SelectablePresenterImpl built with this activity. The page type comes from the
 * launch intent set by start, and the DlpSelectableView overrides let the presenter fill the list
 * and title and read back the adapter's selection. Leaving by back is blocked with a toast while
 * canActivityFinish is false, each multi-select change turns swipe-back off when the selection
 * becomes empty, and every onPause asks the presenter to save.
 */
package ak.im.ui.activity

import ak.im.modules.dlp.DLPManger
import ak.im.modules.dlp.DLPModeEnum
import ak.im.modules.dlp.DlpSelectController
import ak.im.modules.dlp.DlpSelectableView
import ak.im.modules.dlp.DLPUserListAdapter
import ak.im.modules.dlp.SelectablePresenterImpl
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import im.ui.view.CustomTextView
import im.ui.view.RecyclerViewItemDecoration
import ak.im.utils.LocalizedStringUtil
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.rx.ToastHelper
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

class CustomSelectableActivity : SwipeBackActivity(), DlpSelectableView {


    companion object {
        private val radioPageType = "radio_page_type"

        @JvmStatic
        val RADIO_PAGE_TYPE: String
            get() = radioPageType

        /**
         * Stores radioPageType under RADIO_PAGE_TYPE, the key getSelectablePageType reads back.
         */
        @JvmStatic
        fun start(activity: Activity, radioPageType: String) {
            Intent(activity, CustomSelectableActivity::class.java).apply {
                putExtra(RADIO_PAGE_TYPE, radioPageType)
                activity.startActivity(this)
            }
        }
    }

    private val presenter: DlpSelectController by lazy {
        SelectablePresenterImpl(this)
    }
    /**
     * Starts from the DLP manager's current mode and is overwritten in init with
     * presenter.isShowMode(); the lazy adapter copies whichever value holds at its first use.
     */
    private var viewMode = DLPManger.getInstance().mCurrentMode == DLPModeEnum.VIEW_MODE

    private val radioAdapter: DLPUserListAdapter by lazy {
        DLPUserListAdapter(this@CustomSelectableActivity, viewMode)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun init() {
        initView()
        // Set before prepareData so an adapter first created from there on gets the presenter's
        // mode.
        viewMode = presenter.isShowMode()
        presenter.prepareData()
    }

    private fun initView() {
        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener {
            onBackClick(it)
        }
    }

    override fun getBaseActivity(): IBaseActivity {
        return iBaseActivity
    }

    override fun getContext(): Context {
        return this
    }

    override fun getMultiResult(): List<Int> {
        return radioAdapter.getMultiSelectedPosition()
    }

    override fun getSelectablePageType(): String {
        // Empty when the page was started without the extra.
        return intent.getStringExtra(radioPageType)?.toString() ?: ""
    }

    override fun getSingleResult(): Int {
        return radioAdapter.getSingleSelectedPosition()
    }

    /**
     * Builds the list with a linear layout, zero-margin dividers and the shared adapter, which
     * then gets the select mode, the items and the preselected positions.
     */
    override fun initRadioRV(selectMode: BaseSelectableAdapterAbs.SelectMode, itemList: List<String>, selectedList: List<Int>) {
        findViewById<RecyclerView>(ViewIds.mRVRadio).layoutManager = LinearLayoutManager(this)

        val decoration = RecyclerViewItemDecoration(
                this, RecyclerViewItemDecoration.Builder.defaultZeroMarginBuilder().build()
        )
        findViewById<RecyclerView>(ViewIds.mRVRadio).addItemDecoration(decoration)
        findViewById<RecyclerView>(ViewIds.mRVRadio).adapter = radioAdapter
        radioAdapter.apply {
            setMSelectMode(selectMode)
            addData(itemList)
            setSelected(selectedList)
            setOnItemMultiSelectListener(object : BaseSelectableAdapterAbs.OnItemMultiSelectListener {
                override fun onSelected(operation: BaseSelectableAdapterAbs.Operation, position: Int, selected: Boolean) {
                    // multiResult is this activity's getMultiResult; an empty selection disables
                    // swipe-back, and the next change that leaves something selected enables it
                    // again.
                    val swipeEnable = !multiResult.isNullOrEmpty()
                    setSwipeBackEnable(swipeEnable)
                }

            })
        }
    }

    override fun onBackPressed() {
        // The presenter decides whether the current selection may be left; if not, a hint says the
        // option cannot be empty and the page stays.
        if (presenter.canActivityFinish().not()) {
            ToastHelper.showToast(message = LocalizedStringUtil.getString(context, StringIds.hint_this_option_cannot_be_empty))
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_custom_radio)
        init()
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the selection however the page is left, by back, by swipe or
        // by switching away.
        presenter.saveSelectedResult()
    }

    override fun setTitleText(titleText: String) {
        findViewById<CustomTextView>(ViewIds.tv_title_back).setText(titleText)
    }
}
