/*
 * Shows a full-size preview of the image attached to a ChatMessage passed in the intent. It shows
 * a local file when srcUri points to a valid path. Otherwise it either posts a limit-download
 * toast or loads the original image. Tapping the image closes the screen, and the event bus
 * registration is undone in onDestroy.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.ChatMessage
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import event.EmptyMarkerEvent
import ak.im.event.ToastEvent
import kotlinx.android.synthetic.main.activity_image_preview.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.res.LayoutRes2
import app.res.StringIds

class RefImagePreviewActivity : SwipeBackActivity() {
    /**
     * Makes sure the limit-download toast is posted at most once per activity instance.
     */
    var hadShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE is added for unstable chats or when AKeyManager reports security. It is
        // skipped in debug builds and for server ids that AKCAppConfiguration treats as secure. It
        // is set before super.onCreate so that the window starts out protected.
        if ((intent.getBooleanExtra("unstable_chat", false) || AKeyManager.isSecurity()) && !AKApplication.isAppDebug()
                && !AKCAppConfiguration.isSecure(AppConfigManager.getInstance().getServerId())) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_image_preview)
        EventBusUtils.register(this)
        // Without a message the activity finishes at once and returns before touching photo_view.
        val chatMessage = intent.getParcelableExtra<ChatMessage>("message.im.key.count")
        if(chatMessage == null){
            Log.i(TAG,"chatMessage is null")
            finish()
            return
        }
        photo_view.initData(chatMessage, "")
            try {
                // A null attachment or srcUri gives null, which TextUtils.isEmpty treats as empty,
                // so it falls through to the download branch.
                val strPath = chatMessage.attachment?.srcUri
                if (!TextUtils.isEmpty(strPath)&& FileUtil.checkPathValid(strPath)) {
                    Log.i(TAG,"start load image from: "+strPath)
                    photo_view.displayImageByPath(strPath)
                } else {
                    if (AppConfigManager.getInstance().needLimitDownload()) {
                        if(!hadShow){
                            hadShow=true
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint))
                        }
                    } else {
                        photo_view.loadOriginImage(chatMessage)

                    }

                }
            } catch (e: Exception) {
                // Loading failures are only printed, and the activity stays open with the close
                // listener still attached.
                e.printStackTrace()
            }
        photo_view.setOnClickListener{handleCloseClick(it)}
    }
    private fun handleCloseClick(view:View){
        finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
    override fun onResume() {
        super.onResume()
    }
    companion object {
        val TAG = "RefImagePreviewActivity"
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EmptyMarkerEvent) {
    }

}
