/*
 * Shows one user's check-in record for a group on a month calendar and, when the user is the
 * signed-in account, lets them check in for today. onCreate resolves the user from the "name"
 * extra, then initData wires views, listeners and the group, and loadSignData fetches the records
 * off the main thread and marks each record's day in map. processRecords also sets signedToday,
 * signInTime, signInCount and the earliest record's month, which changeMonth uses as the lower
 * bound for paging back. A successful signIn adds today to the same map and raises the three
 * on-screen counters by one, without reloading.
 */
package ak.im.ui.activity

import ak.im.doc.DeviceUtils
import ak.im.module.Group
import ak.im.module.User
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.SignManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.DateUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.asim.protobuf.Akeychat
import com.haibin.calendarview.Calendar
import app.util.gone
import app.util.visible
import kotlinx.android.synthetic.main.activity_sign_detail.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ak.im.R
import java.util.Date

/**
 * Screen state lives in fields filled in stages: identity in onCreate, view mode in initData,
 * record-derived values in processRecords.
 */
class SignDetailActivity : SwipeBackActivity() {
    lateinit var user: User
    var isSelf: Boolean = false
    lateinit var groupName: String
    /**
     * Month currently shown, starting at the calendar's current month and moved only by
     * changeMonth.
     */
    private var curYear:Int = 0
    private var curMonth:Int = 0
    /**
     * Earliest month the user may page back to; starts at the current month and is lowered by
     * processRecords to the oldest record's month.
     */
    private var minYear:Int = 0
    private var minMonth:Int = 0
    /**
     * Time of today's record in milliseconds, used only to show the check-in time.
     */
    var signInTime:Long = 0
    /**
     * Number of records that fall in the calendar's current month and year.
     */
    var signInCount:Int = 0
    val TAG:String = "SignDetailActivity"
    /**
     * Keyed by the scheme calendar's toString(), so several records on the same day collapse into
     * one marked day.
     */
    lateinit var map:HashMap<String,Calendar>
    var signedToday:Boolean = false
    /**
     * True when opened from SignRankListActivity; that mode hides the check-in button and the rank
     * entry.
     */
    var from:Boolean = false
    override fun onCreate(saveInstanceState: Bundle?) {
        // Must run before the content view is set, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(saveInstanceState)
        setContentView(R.layout.activity_sign_detail)

        val username = intent.getStringExtra("name")
        groupName = intent.getStringExtra("groupName") ?: ""
        // An unknown name falls back to an empty User, so later reads of user never meet an unset
        // lateinit.
        user = UserManager.getInstance().getUserInfoByName(username) ?: User()
        isSelf = UserManager.getInstance().isUserMebyJID(user.jid)

        // initData must come first because it creates map, which processRecords writes into.
        initData()
        loadSignData()
    }
    private fun loadSignData() {
        iBaseActivity.showPGDialog("")
        doAsync {
            val getSingleSignDataResponse =
                    SignManager.getInstance().getSingleSignDataFromServer(groupName,user.name)
            uiThread {
                // The dialog is dismissed before any result check, so every path below closes it.
                iBaseActivity.dismissPGDialog()
                if (getSingleSignDataResponse == null){
                    Log.d(TAG,"response is null")
                    return@uiThread
                }
                if (getSingleSignDataResponse.result.returnCode != 0){
                    iBaseActivity.showToast(getSingleSignDataResponse.result.description)
                    return@uiThread
                }
                var list = getSingleSignDataResponse.recordList
                // With no records the counters keep their layout text and the button keeps its
                // layout state.
                if (list.isNullOrEmpty()){
                    return@uiThread
                }

                processRecords(list)

                sign_continu.text = getSingleSignDataResponse.continuousSigninCount.toString()
                sign_cumulative.text = getSingleSignDataResponse.allSigninCount.toString()

                calendarView.setSchemeDate(map)
                sign_current.text = signInCount.toString()

                // The button state is only set for the user's own record, and not when opened from
                // the rank list.
                if (isSelf&&!from){
                    if (signedToday){
                        //签到按钮
                        signBtn.isEnabled = false
                        signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity, R.color.black_33))
                        signBtn.setBackgroundResource(R.drawable.btn_gray_rectangle_sign)
                        signBtn.text = LocalizedStringUtil.getString(context, R.string.group_sign_in_today)
                        //签到时间
                        val time = DateUtils.getHM(signInTime)
                        sign_time.text = LocalizedStringUtil.getString(context, R.string.sign_detail_time,time)
                        sign_time.visible()
                    }else{
                        //签到按钮
                        signBtn.isEnabled = true
                        signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity, R.color.white))
                        signBtn.setBackgroundResource(R.drawable.btn_positive_selector)
                        sign_time.gone()
                    }
                }
            }
        }
    }

    /**
     * Each record's time is read through one reused java.util.Calendar; the callers guarantee the
     * list is not empty.
     */
    private fun processRecords(list: MutableList<Akeychat.MucSignInUserRecord>) {
        val calendar = java.util.Calendar.getInstance()
        for (signInUserRecord in list){
            calendar.time = Date(signInUserRecord.signinTime)

            // Calendar.MONTH is zero-based and the view's curMonth is one-based. For example,
            // March reads as 2 and becomes 3.
            val month = calendar.get(java.util.Calendar.MONTH)+1
            //本月签到数

            if (month == calendarView.curMonth && calendar.get(java.util.Calendar.YEAR) == calendarView.curYear){
                signInCount++
            }

            // If several records fall on today, the last one in list order sets signInTime.
            if (calendar.get(java.util.Calendar.YEAR)==calendarView.curYear&&
                            calendar.get(java.util.Calendar.MONTH)+1 == calendarView.curMonth&&
                                    calendar.get(java.util.Calendar.DAY_OF_MONTH)==calendarView.curDay){

                signedToday = true
                signInTime = signInUserRecord.signinTime
            }

            // Every record, in any month, gets its day marked so that earlier months show marks
            // when paged to.
            val schemeCalendar = createSchemeCalendar(calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH)+1,calendar.get(java.util.Calendar.DAY_OF_MONTH))
            map[schemeCalendar.toString()] = schemeCalendar
        }
        // After an ascending sort the first element is the oldest record. Its month becomes the
        // paging floor.
        val sortedList = list.sortedWith(compareBy { it.signinTime })
        calendar.time = Date(sortedList[0].signinTime)
        minMonth = calendar.get(java.util.Calendar.MONTH)+1
        minYear = calendar.get(java.util.Calendar.YEAR)
    }

    private fun initData() {
        tv_title_back.setOnClickListener(this::onBackClick)
        GlideImageManager.getInstance().displayUserAvatar(user,head_user_calendar)
        user_name.text=user.nickName
        user_number.text = user.akeyId

        // Swiping is off, so months change only through changeMonth and its bounds hold.
        calendarView.setMonthViewScrollable(false)
        curYear = calendarView.curYear
        curMonth = calendarView.curMonth
        minYear = curYear
        minMonth = curMonth
        //日期
        val timeStr = if (DeviceUtils.impl.language == "en" ) {
            DateUtils.getMonthAbbreviation(curMonth-1) + "," + curYear
        } else {
            LocalizedStringUtil.getString(context, R.string.sign_detail_date,
                    calendarView.curYear,calendarView.curMonth)
        }
        calendar_time_text.text = timeStr
        calendar_last_month.setOnClickListener(this::onLastMonthClick)
        calendar_next_month.setOnClickListener(this::onNextMonthClick)
        signBtn.setOnClickListener(this::onSignClick)
        map = HashMap()
        val group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        // finish() only schedules closing. The return skips the rank and mode setup, but onCreate
        // still calls loadSignData afterwards.
        if (group == null){
            finish()
            Log.d(TAG,"group is null  finished")
            return
        }
        rank.setOnClickListener { onRankClick(group, it) }
        // The rank entry appears when the group makes check-ins public or the current user owns
        // the group.
        if (group.isPublicOfSign || group.isOwner(UserManager.getInstance().userMe.jid)){
            rank.visible()
        }else{
            rank.gone()
        }
        val fromIntExtra = intent.getIntExtra("from", 0)
        // The caller passes its class's hashCode as a marker, and onRankClick sends this class's
        // hashCode the same way.
        from = fromIntExtra == SignRankListActivity::class.hashCode()
        if (from){
            rank.gone()
            one.visible()
            user_number.visible()
            signBtn.gone()
            sign_time.gone()
        }else{
            one.gone()
            user_number.gone()
            signBtn.visible()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onLastMonthClick(view: View) {
        changeMonth(-1)
    }

    private fun onNextMonthClick(view: View) {
        changeMonth(1)
    }

    private fun onSignClick(view: View) {
        signIn(groupName, false)
    }

    private fun onRankClick(group: Group, view: View) {
        val intent = Intent(this, SignRankListActivity::class.java)
        intent.putExtra("aim_group", group.name)
        intent.putExtra("from", SignDetailActivity::class.hashCode())
        startActivity(intent)
    }

    /**
     * Only year, month and day are set. That is enough for setSchemeDate to mark the day and for
     * toString() to serve as the map key.
     */
    fun createSchemeCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }
    private fun changeMonth(i: Int) {
        // Wraps across year ends. For example, month 12 plus 1 gives month 1 of the next year, and
        // month 1 minus 1 gives month 12 of the previous year.
        var cM = curMonth + i
        var cY = curYear
        if (cM > 12){
            cY ++
            cM = 1
        }else if (cM<=0){
            cY --
            cM = 12
        }
        Log.d(TAG,"to month: "+cM+"  to  year: "+
                cY +"\n  minYear: $minYear  minMonth: $minMonth")
        // compare year and month together so the range may span a year boundary
        if (cY * 12 + cM >= minYear * 12 + minMonth &&
                cY * 12 + cM <= calendarView.curYear * 12 + calendarView.curMonth){
            //日期
            calendar_time_text.text = if (DeviceUtils.impl.language == "en" ) {
                DateUtils.getMonthAbbreviation(cM-1) + "," + cY
            } else {
                LocalizedStringUtil.getString(context, R.string.sign_detail_date,
                        cY,cM)
            }
            // The view scrolls one month in step with the label, and curMonth and curYear are
            // updated only after an accepted move.
            if (i>0){
                calendarView.scrollToNext()
            }else{
                calendarView.scrollToPre()
            }
            curMonth = cM
            curYear = cY
        }

    }
    /**
     * The button passes isFill as false, so this always checks in for the present day.
     */
    private fun signIn(groupName: String, isFill: Boolean) {
        doAsync {
            var response = SignManager.getInstance().signIn(groupName, isFill)
            // A null response reports failure and stops before reaching the UI thread.
            if (response == null){
                iBaseActivity.showToast(LocalizedStringUtil.getString(iBaseActivity.context,R.string.group_sign_in_failed))
                return@doAsync
            }
            uiThread {
                if (response.result.returnCode == 0){

                    iBaseActivity.showToast(LocalizedStringUtil.getString(iBaseActivity.context,R.string.group_sign_in_success))
                    // Today is added to the shared map and re-applied, so the new mark sits
                    // alongside the loaded ones.
                    val calendar = calendarView.curDay
                    val schemeCalendar = createSchemeCalendar(calendarView.curYear,
                            calendarView.curMonth,
                            calendar)
                    map[schemeCalendar.toString()] = schemeCalendar
                    calendarView.setSchemeDate(map)

                    //签到按钮
                    signBtn.isEnabled = false
                    signBtn.setTextColor(ContextCompat.getColor(this@SignDetailActivity, R.color.black_33))
                    signBtn.setBackgroundResource(R.drawable.btn_gray_rectangle_sign)
                    signBtn.text = LocalizedStringUtil.getString(context, R.string.group_sign_in_today)
                    //签到时间
                    sign_time.visible()
                    // The date-time string is split on spaces, and its second part, the time, is
                    // shown.
                    val time = DateUtils.getDate(response.signinTime, LocalizedStringUtil.getString(context, R.string.yyyy_mm_dd_hh_mm))
                    val split = time.split(" ")
                    sign_time.text = LocalizedStringUtil.getString(context, R.string.sign_detail_time,split[1])

                    //更新 连续/本月/累计
                    increaseCount(sign_continu)
                    increaseCount(sign_current)
                    increaseCount(sign_cumulative)

                }else{
                    iBaseActivity.showToast(response.result.description)
                }
            }
        }

    }
    /**
     * Parses the shown number and writes it back plus one. For example, "4" becomes "5".
     */
    fun increaseCount(view:TextView){
        // A count not shown yet (a first check-in: no records loaded) counts as 0.
        val count = view.text.toString().toIntOrNull() ?: 0
        view.text = (count+1).toString()
    }
}
