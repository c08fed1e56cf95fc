/*
 * Lets the user pick a country calling code from a searchable, sidebar-indexed list and returns
 * the choice to the caller. onCreate reads the starting code, name and limit flag from the intent,
 * then calls loadCountries, which builds and sorts the country list. It copies that list into
 * displayList and picks the name to show in the header. The list position of that name is then
 * found off the main thread before the adapter is attached. Search text and item clicks both work
 * on displayList, so search filtering changes what a click at a given row returns.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.CountryModel
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CountryListAdapter
import im.ui.view.CustomTextView
import im.ui.view.SideBar
import ak.im.utils.Log
import ak.im.utils.PinyinUtils
import ak.im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import java.util.concurrent.TimeUnit

class SelectCountryActivity : SwipeBackActivity() {


    /**
     * Built only after the selected-name index is found, so it stays null for a short time after
     * onCreate.
     */
    private var adapter: CountryListAdapter? = null

    /**
     * Full sorted list of countries. Search always filters from this list, so a cleared search
     * restores every entry.
     */
    private val countries = mutableListOf<CountryModel>()

    /**
     * The list the adapter shows. Search changes it in place (clear then addAll), so the adapter
     * keeps the same list object and only needs notifyDataSetChanged.
     */
    private var displayList: MutableList<CountryModel>? = null

    private var pinyinComparator: PinyinComparator? = null
    var selectName = ""
    var tempCode = ""
    var tempName = ""
    var isLimited = false

    /**
     * Stays -1 when the header name matches no entry's countryName.
     */
    var selectIndex = -1
    /**
     * Each config entry is read by position: [0] is trimmed and used as the display name, [1] gets
     * a "+" prefix, and [2] is the number checked against the server allow list.
     */
    private fun loadCountries() {
        val countryList = AppConfigManager.getInstance().currentLanguageCountryList
        val server = AppConfigManager.getInstance().server
        countryList.forEach {
            val countryRegion = it[0].trim()
            val countryCode = "+${it[1]}"
            val countryNumber = it[2]
            // An entry is skipped only when isLimited is set, the server is known, its allow list
            // is non-empty, and countryNumber is missing from it. A null server or an empty allow
            // list lets every entry through.
            if (isLimited
                    && server != null
                    && !server.allow_cc_list.isNullOrEmpty()
                    && !server.allow_cc_list.contains(countryNumber)) {
                return@forEach
            }
            val countryModel = CountryModel(countryRegion, countryCode, countryNumber)
            countryModel.countryNamePinYin = PinyinUtils.getPingYin(countryRegion)
            val pinYin = countryModel.countryNamePinYin
            // A null pinyin gets "#", which compareCountries sorts after ordinary letters.
            if (pinYin != null) {
                countryModel.countryNameFirstLetter = pinYin.substring(0, 1).uppercase()
            } else {
                Log.w(TAG, "check error pin yin:$pinYin")
                countryModel.countryNameFirstLetter = "#"
            }
            countries.add(countryModel)
        }
        // Sorting here means displayList, search results and the sidebar positions all follow the
        // same order.
        countries.sortWith { lhs, rhs -> compareCountries(lhs, rhs) }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.country_selector_activity)
        val sideBar = findViewById<SideBar>(ViewIds.sidebar)
        val alphabeticTxt = findViewById<CustomTextView>(ViewIds.alphabeticTxt)
        sideBar.setTextView(alphabeticTxt)

        val llSearch = findViewById<RelativeLayout>(ViewIds.ll_search)
        llSearch.setOnClickListener {
            val viewById = findViewById<ClearEditText>(ViewIds.search_text)
            viewById.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(viewById, 0)
        }
        // Empty extras make the code below fall back to the AppConfigManager country.
        tempCode = intent.getStringExtra("tempCode") ?: ""
        tempName = intent.getStringExtra("tempName") ?: ""
        isLimited = intent.getBooleanExtra("isLimited", false)

        Log.debug(TAG, JSON.toJSONString(AppConfigManager.getInstance().server?.allow_cc_list).toString())
        val searchTxt = findViewById<ClearEditText>(ViewIds.search_text)
        searchTxt.hint = ResourceUtils.getString(searchTxt.context, StringIds.search)
        // Turns the search field on one second after creation, on the main thread.
        clickDispoable = Flowable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    searchTxt.isEnabled = true
                }

        /**
         *search
         */
        RxTextView.afterTextChangeEvents(searchTxt)
                .throttleLast(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe { event ->
                    val keyword = event.view().text.toString().trim().lowercase()
                    // Matching ignores case and checks name, pinyin and number as substrings. An
                    // empty keyword matches every country, because contains("") is true.
                    val result = ArrayList<CountryModel>()
                    countries.forEach {
                        if (it.countryName.lowercase().contains(keyword) ||
                                it.countryNamePinYin.lowercase().contains(keyword) ||
                                it.countryNumber.lowercase().contains(keyword)) {
                            result.add(it)
                        }
                    }

                    // Text events that arrive before displayList is assigned further down are
                    // ignored.
                    if (displayList != null) {
                        displayList?.clear()
                        displayList?.addAll(result)
                        adapter?.notifyDataSetChanged()
                    }
                }
        findViewById<View>(ViewIds.tv_title_back).setOnClickListener{
            finish()
        }
        loadCountries()
        pinyinComparator = PinyinComparator()
        displayList = countries.toMutableList()

        // Example: with no "tempCode" extra and a configured code of "86", the header shows "+86".
        val countryCode = if (tempCode.isEmpty()) {
            AppConfigManager.getInstance().countryCode
        } else {
            tempCode
        }
        val name = if (tempName.isNotEmpty()) {
            tempName
        } else {
            // Elements 0 and 1 of the looked-up list are used below as a fallback name and a code
            // to compare against.
            val list = AKApplication.getCountryDate(countryCode)
            // Code "1" is shared by the US and CA regions, so for those regions the configured
            // name is used directly instead of the lookup result.
            if ("1" == countryCode && ("US" == AppConfigManager.getInstance().countryRegion || "CA" == AppConfigManager
                            .getInstance().countryRegion)) {
                AppConfigManager.getInstance().countryName
            } else if (!AppConfigManager.getInstance().countryName.isNullOrEmpty() && !countryCode.equals(list[1])) {
                AppConfigManager.getInstance().countryName
            } else {
                list[0]
            }
        }
        findViewById<CustomTextView>(ViewIds.selectedCountryName).text = name
        findViewById<CustomTextView>(ViewIds.selectedCountryCode).text = "+$countryCode"

        doNotRefreshTitle = true

        // The name search runs on the io scheduler, and the adapter is then built and scrolled on
        // the main thread once selectIndex is set.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
            .map {
                for ((index, country) in displayList!!.withIndex()) {
                    if (country.countryName == name) {
                        selectIndex = index
                        break
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe {
                val countryList = findViewById<ListView>(ViewIds.countryList)
                adapter = CountryListAdapter(context, displayList, name)
                countryList.adapter = adapter
                countryList.setSelection(selectIndex)
            }

        // The first character's code is mapped to a list position. A result of -1 means no entry
        // starts with that letter, and the list does not move.
        sideBar.setOnTouchingLetterChangedListener { s -> adapter!!.getPositionForSection(s[0].code).let { selectPosition ->
            if (selectPosition != -1) {
                val countryList = findViewById<ListView>(ViewIds.countryList)
                countryList.setSelection(selectPosition)
            }
        } }

        val countryList = findViewById<ListView>(ViewIds.countryList)
        // The index i refers to displayList, so after a search it points into the filtered
        // results.
        countryList.setOnItemClickListener { _, _, i, _ ->
            val res = displayList!![i]
            val countryNumber = res.countryNumber
            val countryName = displayList!![i].countryName
            Log.d(TAG, displayList!![i].toString())
            val data = Intent()
            data.putExtra("countryName", countryName)
            if (countryName.length > 1) {
                // The first character of countryNumber is dropped before it is sent back as
                // "countryNumber".
                val cc = countryNumber.substring(1)
                data.putExtra("countryNumber", cc)
            }
            data.putExtra("countryRegion", displayList!![i].region)
            // The caller receives countryName, countryNumber (when set) and countryRegion with
            // RESULT_OK.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    inner class PinyinComparator : Comparator<CountryModel> {

        /**
         * Applies the same ordering rules as compareCountries.
         */
        override fun compare(lhs: CountryModel, rhs: CountryModel): Int {
            return when {
                "@" == lhs.countryNameFirstLetter || "#" == rhs.countryNameFirstLetter -> -1
                "#" == lhs.countryNameFirstLetter || "@" == rhs.countryNameFirstLetter -> 1
                else -> lhs.countryNamePinYin.compareTo(rhs.countryNamePinYin)
            }
        }
    }

    /**
     * A "@" first letter sorts before everything and a "#" first letter sorts after everything.
     * Anything else is ordered by its pinyin string. Example: lhs "#", rhs "A" fails the first
     * branch and hits the second, so it returns 1 and "#" goes last.
     */
    private fun compareCountries(lhs: CountryModel, rhs: CountryModel): Int {
        return when {
            "@" == lhs.countryNameFirstLetter || "#" == rhs.countryNameFirstLetter -> -1
            "#" == lhs.countryNameFirstLetter || "@" == rhs.countryNameFirstLetter -> 1
            else -> lhs.countryNamePinYin.compareTo(rhs.countryNamePinYin)
        }
    }

    companion object {
        private val TAG = SelectCountryActivity::class.java.simpleName
    }
}
