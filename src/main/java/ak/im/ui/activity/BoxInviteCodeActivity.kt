/*
 * Shows the signed-in user's name and avatar next to a QR code built from a box-linked URL, and
 * lets the user save the whole card as a PNG or open a purchase page. init runs from onCreate once
 * the layout is set; it fills the views and stores the QR bitmap in the bitmap field.
 * saveInviteCodeImage does nothing until that field is set, and it saves a fresh render of the
 * card view rather than the QR bitmap itself. onDestroy clears the image view and the field, and
 * an instance restored from saved state closes at once.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.ImageNameUtil
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.QRCodeUtil
import ak.im.utils.TimeUtils
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import ak.im.doc.Md5Utils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.box_invite_code_layout.*
import com.bumptech.glide.request.RequestOptions
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import java.io.File

class BoxInviteCodeActivity : SwipeBackActivity() {


    companion object {
        val TAG = BoxInviteCodeActivity::class.java.simpleName
    }

    /**
     * Set by init. saveInviteCodeImage uses it only as a check that a code was produced, and
     * onDestroy clears it.
     */
    var bitmap: Bitmap? = null

    /**
     * Draws the background drawable first and the view's own content on top, into an ARGB_8888
     * bitmap sized to the view's current width and height. The view must therefore be laid out
     * before this is called.
     */
    private fun createBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)!!
        val canvas = Canvas(bitmap)
        val bg: Drawable = view.background
        bg.draw(canvas)
        view.draw(canvas)
        return bitmap
    }

     private fun init() {
         val me = UserManager.getInstance().userMe
         val isMaster = me.name == AppConfigManager.getInstance().boxMasterName

         tv_title_back?.setOnClickListener { finish() }
         my_name.text = me.nickName
         // The gender icon is only Glide's error image, and only the exact string "Female" selects
         // the female one. When headImgThumb is empty no load starts, and avatar_img keeps what
         // the layout gives it.
         var gender_icon = DrawableRes2.ic_default_male
         val header = me.headImgThumb
         if ("Female" == me.gender) {
             gender_icon = DrawableRes2.ic_default_female
         }
         if (!TextUtils.isEmpty(header)) {
             val url = AkeyChatUtils.getDownloadUrl(header)
             val options = RequestOptions()
             options.error(gender_icon)
             Glide.with(this).asBitmap().load(url).apply(options)
                     .into(avatar_img)
         }
         // Both links carry the enterprise id as boxid and differ only in path and the from value.
         // Only url goes into the QR code; purchaseUrl is opened by the buy button.
         val url = "${AppConfigManager.getInstance().m5MBase}/app/liveqr?boxid=${AppConfigManager.getInstance().server.getEnterpriseId()}&from=3"
         val purchaseUrl = "${AppConfigManager.getInstance().m5MBase}/app/mallBoxPurchase?boxid=${AppConfigManager.getInstance().server.getEnterpriseId()}&" +
                 "from=2"
         // Keeping the bitmap in the field lets the save action tell whether a code was produced.
         bitmap = QRCodeUtil.encodeAsBitmapT(url, null)
         code_img.setImageBitmap(bitmap)
         save_phone.setOnClickListener { saveInviteCodeImage() }
         buy_boxtalk.setOnClickListener{
             go(purchaseUrl)
         }
    }

    private fun saveInviteCodeImage() {
        try {
            if (bitmap == null) return
            val view = code_bg
            // This local shadows the field: the saved file is a render of code_bg, the full card,
            // not the raw QR bitmap.
            val bitmap = createBitmapFromView(view)
            val path = FileUtil.getSaveAttachImagePath()
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            val nickName = UserManager.getInstance().userMe.name
            // The name joins the MD5 of the account name with "invitecode" and a timestamp down to
            // the second, under the attachment image folder created just above.
            val fileName = file.toString() + "/" + Md5Utils.MD5Encode(nickName) + "-" + "invitecode" + "-" + TimeUtils.getCurDateStr("yyyy-MM-dd-HH-mm-ss") + ".png"
            ImageNameUtil.saveImage(bitmap, fileName, false)
            // Registers the new file with the media store so gallery apps can list it.
            MediaScannerConnection.scanFile(context, arrayOf(fileName), null, null)
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.qr_code_saved_in_x))
        } catch (e: Exception) {
            AkeyChatUtils.logException(e)
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.qr_code_save_fail))
        }
    }

    /**
     * Opens url through a chooser with an empty title, offering any app that handles ACTION_VIEW.
     * If no app resolves the intent, nothing happens and no message is shown.
     */
    fun go(url: String){
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri: Uri = Uri.parse(url)
        intent.data = uri
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, ""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Failures in inflation or init are printed and swallowed. The activity then stays open
        // with whatever setup had completed.
        try {
            setContentView(LayoutRes2.box_invite_code_layout)
            init()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        code_img.setImageBitmap(null)
        bitmap = null
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        finish()
    }

}
