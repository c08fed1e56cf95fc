/*
 * Shows notifications in four swipeable pages: all, friend, group and complaint. Each page is a
 * NotificationListFragment in a ViewPager, and a MagicIndicator tab strip is bound to that pager.
 * onCreate sets the layout, registers with the event bus and then builds the views, and onDestroy
 * unregisters. While registered, each TipsDialogParams event opens a tips dialog. The delete
 * button removes the whole notification session.
 */
package ak.im.ui.activity

import app.ui.adapter.FragmentListPagerAdapter
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.SessionManager
import im.ui.view.ColorFlipPagerTitleView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.view.AKeyDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import ak.im.adapter.HasBaseActivity
import com.magicindicator.MagicIndicator
import com.magicindicator.buildins.commonnavigator.CommonNavigator
import com.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import ak.im.event.FriendLimitTidyUpEvent
import ak.im.event.TipsDialogParams
import app.fragment.NotificationListFragment
import indicator.ViewPagerHelper
import navigator.PagerIndicator
import navigator.PagerTitleAdapter
import navigator.PagerTitleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.res.ColorRes2
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import ak.im.doc.DensityUtils

class NotificationListActivity : SwipeBackActivity(),HasBaseActivity{

    /**
     * Latest dialog built by onEventMainThread. It is null until the first TipsDialogParams event
     * and is replaced by each later one.
     */
    var dialog: AKeyDialog?=null
    /**
     * Back finishes the activity directly instead of calling the superclass handler.
     */
    override fun onBackPressed() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_notification)
        // Registration is paired with the unregister in onDestroy and is what lets
        // onEventMainThread receive TipsDialogParams.
        EventBusUtils.register(this)
        initView()

    }

    fun initView() {
        findViewById<ImageView>(ViewIds.mIVBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(ViewIds.mIVDelete).setOnClickListener {
            // The session id comes from NotificationManger, and SessionManager deletes it under
            // the "session_type_notification" type.
            val notificationWith = NotificationManger.instance.notificationWith
            SessionManager.getInstance().deleteSession(notificationWith, "session_type_notification", iBaseActivity, true)
        }

        // The order of this list sets page indices 0 to 3. It must match the order of titles
        // below, because tab clicks select a page by the title's index.
        val fragments = arrayListOf<Fragment>().apply {
            add(NotificationListFragment.FACTORY.newInstance("type_notification_fragment_all"))
            add(NotificationListFragment.FACTORY.newInstance("type_notification_fragment_friend"))
            add(NotificationListFragment.FACTORY.newInstance("type_notification_fragment_group"))
            add(NotificationListFragment.FACTORY.newInstance("type_notification_fragment_complaint"))
        }

        findViewById<ViewPager>(ViewIds.mVPNotificationList).adapter = FragmentListPagerAdapter(supportFragmentManager,fragments)
        val commonNavigator= CommonNavigator(this)
        // These four titles line up with the four fragments above. TitleAdapter.getCount uses this
        // list's size, so adding a page needs both a fragment and a title.
        val titles = listOf(LocalizedStringUtil.getString(context,StringIds.notice_all),LocalizedStringUtil.getString(context,StringIds.notice_friend)
                , LocalizedStringUtil.getString(context,StringIds.notice_group), LocalizedStringUtil.getString(context,StringIds.notification_complaint_title))
        commonNavigator.adapter=TitleAdapter(titles,this@NotificationListActivity)
        commonNavigator.isAdjustMode=true
        commonNavigator.scrollPivotX=0.65f
        val mMagicIndicator = findViewById<MagicIndicator>(ViewIds.mMagicIndicator)
        mMagicIndicator.navigator = commonNavigator
        // Binding makes pager swipes move the indicator line and recolour the titles.
        ViewPagerHelper.bind(mMagicIndicator, findViewById<ViewPager>(ViewIds.mVPNotificationList))

    }

    /**
     * Supplies the tab strip with one title view per entry in titles and a single underline
     * indicator. It keeps the activity so that a title click can look up the pager and jump to
     * that page.
     */
    class TitleAdapter(val titles:List<String>,val activity: NotificationListActivity):PagerTitleAdapter(){
        override fun getCount(): Int =titles.size

        /**
         * All sizes are given in dp and turned into pixels: a 2 dp tall, 65 dp wide line with a 1
         * dp corner radius. Its colour is black_33, the same as the selected title text.
         */
        override fun getIndicator(context: Context): PagerIndicator = LinePagerIndicator(context).apply {
            mode=2
            lineHeight=DensityUtils.dip2px(context,2.0).toFloat()
            lineWidth=DensityUtils.dip2px(context,65.0).toFloat()
            roundRadius=DensityUtils.dip2px(context,1.0).toFloat()
            startInterpolator=AccelerateInterpolator()
            endInterpolator=DecelerateInterpolator(2.0f)
            setColors(ContextCompat.getColor(context,ColorRes2.black_33))
        }

        /**
         * index runs from 0 until getCount. A selected title changes from gray_99 at 14 dp to
         * black_33 at 15 dp.
         */
        override fun getTitleView(context: Context, index: Int): PagerTitleView = ColorFlipPagerTitleView(context).apply {
            text=titles[index]
            normalColor=ContextCompat.getColor(context,ColorRes2.gray_99)
            selectedColor=ContextCompat.getColor(context,ColorRes2.black_33)
            normalTextSize=DensityUtils.dip2px(context,14.0)
            selectedTextSize=DensityUtils.dip2px(context,15.0)
            setOnClickListener {
                activity.findViewById<ViewPager>(ViewIds.mVPNotificationList).currentItem=index
            }
        }
    }

    /**
     * Unregisters before the superclass teardown so that no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Uses the fallback forbidden_add_friend text when tips is null or empty. twoBtn chooses
     * between a delete/cancel pair and a single acknowledge button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsDialogParams) {
        Log.i("NotificationListActivity", "AddFriendFailedEvent " + event.tips)

        dialog = AKeyDialog(this)
        dialog!!.setTip( if (TextUtils.isEmpty(event.tips)) LocalizedStringUtil.getString(context, StringIds.forbidden_add_friend) else event.tips)
        if (event.twoBtn) {
            // The positive button dismisses the dialog, switches to the main activity, then posts
            // FriendLimitTidyUpEvent.
            dialog!!.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.do_delete)) { v -> dialog!!.dismiss(); AkeyChatUtils.switchToMainActivity(this@NotificationListActivity);EventBusUtils.sendEvent(FriendLimitTidyUpEvent()) }
            dialog!!.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel)) { v -> dialog!!.dismiss() }
        } else {
            dialog!!.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know)) { v -> dialog!!.dismiss() }
        }
        dialog!!.show()

    }

    /**
     * finishWhenUnSe runs on every start, after the superclass onStart.
     */
    override fun onStart() {
        super.onStart()
        finishWhenUnSe()
    }
}
