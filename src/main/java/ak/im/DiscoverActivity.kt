/*
 * Lets the user enter and test a discovery service address before saving it as the box root.
 * onCreate fills the field with the current box root and wires the confirm button. A click shows a
 * progress dialog and, from a background task, asks OrganizationManager.discoverBox to reach the
 * address. Callbacks arrive on an io thread, so every view change is posted back with uiThread. A
 * reply carrying return_ob saves the address, resets cached discovery nodes and closes the screen;
 * any other reply or an error keeps the screen open with a network-configuration message.
 */
package ak.im

import android.os.Bundle
import android.view.Window
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.invisible
import ak.im.module.AKCDiscoverNode
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.ui.activity.SlideBaseActivity
import im.ui.view.ContentEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.schedule.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DiscoverActivity : SlideBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_discover)
        // String concatenation turns whatever getBoxRoot returns into the text shown in the field.
        val data = "" + AppConfigManager.getInstance().getBoxRoot()
        findViewById<ContentEditText>(ViewIds.discover_ip).setText(data)
        findViewById<LanButton>(ViewIds.sure).setOnClickListener {
            if (findViewById<ContentEditText>(ViewIds.discover_ip).text.isNullOrEmpty()) {
                // An empty field does nothing: no dialog is shown and no request is sent.
                return@setOnClickListener
            }
            val discoveryService = findViewById<ContentEditText>(ViewIds.discover_ip).text.toString().trim()
            findViewById<CustomTextView>(ViewIds.error_info).invisible()
            // Clears any progress dialog left from an earlier attempt before a new one is shown.
            iBaseActivity.dismissPGDialog()
            // The catch below covers only what throws on this thread, such as showing the dialog
            // or starting doAsync; the request itself runs inside doAsync on another thread.
            try {
                iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.please_wait))
                doAsync {
                    // observeOn(Schedulers.io()) keeps the callbacks off the main thread, which is
                    // why each branch wraps its view updates in uiThread. The second argument is
                    // passed as an empty string.
                    OrganizationManager.getInstance().discoverBox(discoveryService, "").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({ response ->
                        // the address is accepted only when the box answered with a return object
                        if (response != null && response.return_ob != null) {
                            uiThread {
                                iBaseActivity.dismissPGDialog()
                                Log.i("DiscoverActivity", "valid discovery service config $discoveryService")
                                // The address is stored only after the check above, so a failed
                                // probe leaves the old box root unchanged.
                                AppConfigManager.getInstance().setBoxRoot(discoveryService)
                                AKCDiscoverNode.clearNodesCache()

                                // A failure here is only printed, so the new box root stays saved
                                // and the screen still closes.
                                try {
                                    AKCDiscoverNode.saveTestDiscoveryNodeIpForBnet(discoveryService)
                                } catch (throwable: Throwable) {
                                    throwable.printStackTrace()
                                }
                                this@DiscoverActivity.finish()
                            }
                        } else {
                            Log.w("DiscoverActivity", "invalid discovery service config $discoveryService, response: $response")
                            uiThread {
                                iBaseActivity.dismissPGDialog()
                                findViewById<CustomTextView>(ViewIds.error_info).text = LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure)
                                findViewById<CustomTextView>(ViewIds.error_info).visible()
                            }
                        }
                    }) {
                        // Any throwable from the request shows the same message as a reply without
                        // return_ob, so the user can edit the address and try again.
                        Log.w("DiscoverActivity", "invalid discovery service config $discoveryService, no response")
                        uiThread {
                            iBaseActivity.dismissPGDialog()
                            findViewById<CustomTextView>(ViewIds.error_info).text = LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure)
                            findViewById<CustomTextView>(ViewIds.error_info).visible()
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                iBaseActivity.dismissPGDialog()
                findViewById<CustomTextView>(ViewIds.error_info).text = LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure)
                findViewById<CustomTextView>(ViewIds.error_info).visible()
            }
        }
    }
}
