/*
 * An activity shell that reads its launch extras on creation and exposes its base-activity helper.
 * The companion publishes the two extra keys through getters so callers can build the launch
 * intent. onCreate builds the helper, calls super, makes the status bar transparent, and then
 * reads the extras, keeping only the bundle.
 */
package ak.flutter

import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityImpl
import ak.im.ui.activity.OldActivity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

class FlutterFragmentPageActivity: OldActivity() {
    lateinit var iBaseActivity:IBaseActivityImpl
    private var extraBundle: Bundle? = null
    companion object {
        private val fragmentExtra = "flutter_fragment_extra"
        private val bundleExtra = "flutter_bundle_extra"
        val FLUTTER_FRAGMENT_EXTRA:String
        get() = fragmentExtra
        val FLUTTER_BUNDLE_EXTRA:String
        get() = bundleExtra
    }

    private fun init() {
        intent.getStringExtra(fragmentExtra)
        extraBundle = intent.getBundleExtra(bundleExtra)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, because reading this lateinit field before the
        // assignment would throw.
        iBaseActivity = IBaseActivityImpl(this)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        init()
    }

    override fun getIBaseActivity(): IBaseActivity = iBaseActivity
}
