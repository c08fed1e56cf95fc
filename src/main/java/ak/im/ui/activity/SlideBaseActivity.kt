/*
 * Base activity that wraps each screen in a SwipeBackLayout so it can be closed with an edge
 * swipe. The nested helper inflates the layout during onCreate and attaches it to the activity in
 * onPostCreate, so subclasses must call super in both. mHelper cannot be used before onCreate.
 * View lookups fall back to the swipe layout, and small gone and visible extensions serve
 * subclasses.
 */
package ak.im.ui.activity

import im.ui.view.ActivityUtils
import im.ui.view.SwipeBackLayout
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import app.res.LayoutRes2

open class SlideBaseActivity : BaseActivity(), SwipeBackCallback {

    fun View.gone(){
        visibility = View.GONE
    }

    fun View.visible(){
        visibility = View.VISIBLE
    }

    open fun showToast(message: String?){
        iBaseActivity.showToast(message)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHelper = SlideHelper(this)
        mHelper.onActivityCreate()
        // On SDK versions above UPSIDE_DOWN_CAKE the swipe gesture is switched off, though the
        // layout is still attached.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            setSwipeBackEnable(false)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper.onPostCreate()
    }

    /**
     * Searches the normal content first, then the swipe layout; the result is null if neither
     * holds the id.
     */
    override fun <T : View?> findViewById(@IdRes id: Int): T {
        var v = super.findViewById<T>(id)
        if (v == null) {
            v = mHelper.findViewById(id)
        }
        return v as T
    }

    override fun getSwipeBackLayout(): SwipeBackLayout {
        return mHelper.swipeBackLayout
    }

    private lateinit var mHelper: SlideHelper
    /**
     * The activity is made translucent first, then the layout scrolls it off screen.
     */
    override fun scrollToFinishActivity() {
        ActivityUtils.convertActivityToTranslucent(this)
        swipeBackLayout.scrollToFinishActivity()
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        getSwipeBackLayout().setEnableGesture(enable)
    }

    class SlideHelper(private val mActivity: Activity) {

        lateinit var swipeBackLayout: SwipeBackLayout
        fun <T : View> findViewById(@IdRes id: Int): T? {
            return swipeBackLayout.findViewById(id)
        }

        fun onActivityCreate() {
            // Clears the window and decor backgrounds, then inflates the swipe layout from
            // LayoutRes2.base.
            mActivity.window.setBackgroundDrawable(ColorDrawable(0x00000000))
            mActivity.window.decorView.background = null
            swipeBackLayout = LayoutInflater.from(mActivity).inflate(LayoutRes2.base, null)
                as SwipeBackLayout
            swipeBackLayout.addSwipeListener(object : SwipeBackLayout.SwipeListener {
                override fun onScrollStateChange(state: Int, scrollPercent: Float) {

                }

                // Each edge touch makes the activity translucent as a drag starts; the
                // scroll-state and threshold callbacks do nothing.
                override fun onEdgeTouch(oritentationEdgeFlag: Int) {
                    ActivityUtils.convertActivityToTranslucent(mActivity)
                }

                override fun onScrollOverThreshold() {

                }

            })
        }

        fun onPostCreate() {
            // Requires onActivityCreate to have run, since swipeBackLayout is lateinit and unset
            // until then.
            swipeBackLayout.attachToActivity(mActivity)
        }
    }
}
