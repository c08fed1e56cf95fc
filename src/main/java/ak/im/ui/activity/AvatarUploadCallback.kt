/*
 * Receives the progress and results of the two-part avatar upload that ProfileActivity starts, and
 * writes each outcome back into that activity's public fields. The origin and thumb parts report
 * separately, so their URLs and the originUploaded/thumbUploaded flags live on the activity. Only
 * the call that finds both flags true commits the new avatar to userMe and posts UserIndex. Any
 * failure resets both flags and deletes both temp files.
 */
package ak.im.ui.activity

import ak.im.event.PublicSetResult
import ak.im.event.UserIndex
import ak.im.module.User
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import app.handler.UploadCallback
import org.greenrobot.eventbus.EventBus

class AvatarUploadCallback(
        private val activity: ProfileActivity,
        private val user: User?
) : UploadCallback {

    /**
     * Set after the first failure, so each callback instance posts at most one
     * PublicSetResult(false, 1, null), even when both parts fail.
     */
    var hadHint = false
    override fun onFailure(e: Exception?) {
        e?.printStackTrace()
        activity.progressDialog?.dismiss()
        activity.originUploaded = false
        activity.thumbUploaded = false
        activity.avatarFile!!.delete()
        activity.thumbFile!!.delete()
        if (!hadHint) {
            //上传头像失败
            EventBus.getDefault().post(PublicSetResult(false, 1, null))
            hadHint = true
        }
    }

    override fun onProcess(current: Long, total: Long) {
        Log.i("ProfileActivity", "onProgress......")
    }

    override fun onSuccess(numOrder: String?, path: String) {
        activity.progressDialog?.dismiss()
        if (numOrder != null) {
            if (numOrder == "numorder_1") {
                activity.avatarOriginUrl = path
                Log.i("ProfileActivity", "get uplaod avatarUrl origin url:" + path)
                activity.originUploaded = true
            } else if (numOrder == "numorder_2") {
                Log.i("ProfileActivity", "get uplaod avatarUrl thumb url:" + path)
                activity.avatarThumbUrl = path
                activity.thumbUploaded = true
            }

            // Parts can finish in either order. If the thumb arrives first, only thumbUploaded
            // becomes true and nothing is committed. The later origin call then sees both flags
            // true, commits the URLs and bitmap, deletes the temp files, clears the paths and
            // resets both flags for the next upload.
            if (activity.originUploaded!!) {
                if (activity.thumbUploaded!!) {
                    UserManager.getInstance().userMe!!.headImgOrignal = activity.avatarOriginUrl
                    UserManager.getInstance().userMe!!.headImgThumb = activity.avatarThumbUrl
                    UserManager.getInstance().userMe!!.headImg = activity.avatarBitmap
                    //发送头像更新
                    EventBus.getDefault().post(UserIndex(user, 1))

                    if (activity.avatarFile!!.exists()) {
                        activity.avatarFile!!.delete()
                    }
                    activity.avatarTempPath = null
                    activity.pendingAvatarPath = null

                    if (activity.thumbFile!!.exists()) {
                        activity.thumbFile!!.delete()
                    }
                    activity.originUploaded = false
                    activity.thumbUploaded = false
                }
            }
        }
    }

}
