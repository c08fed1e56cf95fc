/*
 * Builds and shows an invite QR code for the signed-in user, and lets the user save it, share it,
 * change its expiry and pick which server the code points to. onCreate registers a broadcast
 * receiver and an EventBus subscriber, runs init(), which sets the default expiry and wires the
 * controls, and then loadServerList(), which settles currentId and serverList before calling
 * startGenerateQRCode(). That method fetches a publish URL over Retrofit and RxJava, appends a
 * Base64 protobuf built by buildShareContent, renders it with QRCodeUtil into qrBitmap and posts
 * QrCodeLoadedEvent. onEventMainThread then shows the bitmap and the expiry text. currentId,
 * expiredTimestamp, qrBitmap and the auto-add checkbox are shared state that every regeneration
 * reads.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import im.ui.view.ServerListAdapter
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapHelper
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.QRCodeUtil
import ak.im.utils.StringUtils2
import ak.view.CircleImageView
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.net2.ImageCheckApi
import app.net2.PublishUrlApi
import ak.im.doc.Base64Codec
import ak.im.doc.Md5Utils
import com.asim.protobuf.Akeychat
import com.contrarywind.view.WheelView
import ak.im.event.QrCodeLoadedEvent
import ak.im.event.ToastEvent
import ak.im.flavor.impl
import ak.im.rx.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import retrofit2.Retrofit
import observer.ResultObserver
import app.util.gone
import app.util.visible
import java.io.File

/***
 * * 邀请码界面
 */
class InviteCodeActivity : SwipeBackActivity() {
    companion object {
        val TAG = InviteCodeActivity::class.java.simpleName
        /**
         * Computed once, when the companion object is first touched, from the class name plus the
         * username at that moment. The chosen server is stored in mmkv under this key.
         */
        val key = InviteCodeActivity::class.java.simpleName + AppConfigManager.getInstance().username
    }

    /**
     * Null until the first onNext delivers a QR image. saveQrCode returns early while it is null,
     * onEventMainThread reads it, and onDestroy recycles it.
     */
    private var qrBitmap: Bitmap? = null
    var needShowChange = false

    /**
     * Both save buttons lead to the same saveQrCode. After these calls only the _bp save/transmit
     * row is visible, because the plain row is hidden and the _bp row is shown.
     */
    private fun bindActions() {
        findViewById<LanButton>(ViewIds.btn_save).setOnClickListener {
            saveQrCode()
        }

        findViewById<LanButton>(ViewIds.btn_save_bp).setOnClickListener {
            saveQrCode()
        }

        findViewById<LanButton>(ViewIds.btn_share).setOnClickListener {
            shareQrCode()
        }
        
        findViewById<ImageView>(ViewIds.iv_set_time).setOnClickListener {
            showExpiryPicker()
        }

        findViewById<LinearLayout>(ViewIds.ll_save_transmit).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.ll_save_transmit_bp).visibility = View.VISIBLE
    }

    /**
     * Picks the security or non-security header colour and back-button selector from
     * AKeyManager.isSecurity(). refreshView calls it on every resume, and the receiver calls it
     * when the key status broadcast arrives, so the header follows status changes while the page
     * is open.
     */
    private fun updateTheme() {
        val ll_invite_code_head = findViewById<View>(ViewIds.main_head)
        if (AKeyManager.isSecurity()) {
            ll_invite_code_head.setBackgroundColor(
                resources.getColor(
                    ColorRes2.sec_title_unpress
                )
            )
            val tv_title_back = findViewById<CustomTextView>(ViewIds.tv_title_back)
            tv_title_back.setBackgroundResource(DrawableRes2.sec_title_selector)
        } else {
            ll_invite_code_head.setBackgroundColor(
                resources.getColor(
                    ColorRes2.unsec_title_unpress
                )
            )
            val tv_title_back = findViewById<CustomTextView>(ViewIds.tv_title_back)
            tv_title_back.setBackgroundResource(DrawableRes2.unsec_title_selector)
        }
    }

    /**
     * Saves a capture of the whole invite card, not qrBitmap alone, so the picture also holds the
     * avatar, nickname and suggestion text; qrBitmap only gates whether saving is allowed. Any
     * exception, from the capture, the file write or a null userMe, ends in the catch with a log
     * entry and a failure toast.
     */
    private fun saveQrCode() {
        try {
            if (qrBitmap == null) return
            val cardView = findViewById<CardView>(ViewIds.cv_invite_code)
            val bitmap = captureView(cardView)
            val cachedImaPath = FileUtil.getSaveAttachImagePath()
            val cachedImageFile = File(cachedImaPath)
            // Creates the attachment image directory on first use so the write below has a parent
            // folder.
            if (!cachedImageFile.exists()) {
                cachedImageFile.mkdirs()
            }
            val myName = UserManager.getInstance().userMe.name
            val md5Name = Md5Utils.MD5Encode(myName)
            // The name is the MD5 of the user's name, then "-invitecode-", then the current time
            // to the second, so two saves made in different seconds never overwrite each other.
            val fileName = String.format(
                "%s-invitecode-%s.png",
                md5Name,
                DateUtils.getCurDateStr("yyyy-MM-dd-HH-mm-ss")
            )
            val fullFileName = cachedImageFile.toString() + "/" + fileName
            BitmapHelper.saveImage(bitmap, fullFileName, false)
            // Asks the media scanner to index the new file so it shows up in gallery apps without
            // waiting for a rescan.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(fullFileName), null, null
            )
            iBaseActivity.showToast(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.image_save_success
                ).substring(2)
            )
        } catch (e: Exception) {
            AkeyChatUtils.logException(e)
            iBaseActivity.showToast(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.qr_code_save_fail
                )
            )
        }
    }
    
    /**
     * The card is captured on the UI thread, where views may be drawn. The file write then happens
     * on a background thread through doAsync, and the share call hops back with runOnUiThread. The
     * whole path runs only when the flavor check for "pro" passes.
     */
    @SuppressLint("CheckResult")
    private fun shareQrCode() {
        val cardView = findViewById<CardView>(ViewIds.cv_invite_code)
        val bitmap = captureView(cardView)
        if (impl.isFlavor("pro")) {
            doAsync {
                val path = FileUtil.getAKCachePath(this@InviteCodeActivity)
                // The millisecond timestamp gives each share its own cache file.
                val cachedFileName = "${System.currentTimeMillis()}.jpg"
                val f = "$path$cachedFileName"
                BitmapHelper.saveImage(bitmap, f)
                runOnUiThread {
                    AkeyChatUtils.shareToPhone(f,this@InviteCodeActivity)
                }
            }
        }
    }

    /**
     * Builds the server chooser in one of two layouts and then opens it as a full-window dialog.
     * Every selection follows the same steps: persist the server name under key, close the dialog,
     * update the label and regenerate the QR code so the new server is encoded.
     */
    private fun showServerDialog() {
        val current = currentId
        val dialog = layoutInflater.inflate(LayoutRes2.change_server_dialog, null)
        val parentLayout = dialog.findViewById<LinearLayout>(ViewIds.parentLayout)
        val parent = parentLayout.findViewById<ListView>(ViewIds.listView)
        // True when currentId matches one of the listed servers. The short-list branch works this
        // out while building its rows, and the long-list branch asks
        // ServerListAdapter.containsCurrent.
        val hasInList =
            if (serverList.size <= 3) {
                gone(parent)
                var inList = false
                for (i in 0..(serverList.size - 1)) {
                    val item =
                        layoutInflater.inflate(LayoutRes2.change_server_dialog_item, null)
                    val img: ImageView = item.findViewById(ViewIds.server_img)
                    val choose: ImageView = item.findViewById(ViewIds.choose)
                    val otherServer: TextView =
                        item.findViewById(ViewIds.server_name)
                    // Every row shows the current enterprise logo, with beep_server as the
                    // fallback drawable.
                    GlideImageManager.getInstance().displayImage(
                        OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseLogoUrl,
                        DrawableRes2.beep_server, img
                    )
                    otherServer.text = serverList[i]
                    // The row's tag carries the server name so the click handler can read it back
                    // from the clicked view.
                    item.tag = otherServer.text.toString()
                    if (current == otherServer.text) {
                        visible(choose)
                        inList = true

                    } else {
                        gone(choose)
                    }
                    item.setOnClickListener { view ->
                        val serverName = view.tag.toString()
                        Log.i(TAG, "view tag is $serverName")
                        // Once stored, this value becomes the default for currentId the next time
                        // the activity is created.
                        mmkv.put(key, serverName, Context.MODE_PRIVATE)
                        iBaseActivity.dismissFullWindowDialog()
                        currentId = serverName
                        findViewById<CustomTextView>(ViewIds.current_server_id).text = currentId
                        startGenerateQRCode()
                    }
                    parentLayout.addView(item)
                }
                inList
            } else {
                visible(parent)
                val adapter = ServerListAdapter(this, serverList, currentId)
                parent.adapter = adapter
                parent.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val serverName = view?.tag.toString()
                        Log.i(TAG,"view tag is $serverName" )
                        mmkv.put(key, serverName, Context.MODE_PRIVATE)
                        iBaseActivity.dismissFullWindowDialog()
                        currentId = serverName
                        findViewById<CustomTextView>(ViewIds.current_server_id).text = currentId
                        startGenerateQRCode()
                    }

                }
                adapter.containsCurrent
            }
        // When the remembered server is not offered, the first row is marked as chosen, and
        // currentId falls back to the login enterprise ID and is persisted. Any exception here is
        // only printed, and the dialog still opens.
        if (!hasInList) {
            try {
                Log.i(TAG,"history $currentId is lost,change to login server")
                val firstServerView = parentLayout.getChildAt(0)
                val choose: ImageView = firstServerView.findViewById(ViewIds.choose)
                visible(choose)
                val text: TextView = firstServerView.findViewById(ViewIds.server_name)
                currentId = OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID
                text.text = currentId
                //store login server
                mmkv.put(key, currentId, Context.MODE_PRIVATE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        iBaseActivity.showFullWindowDialog(dialog)
    }

    /**
     * The dialog is shown first and its wheels are filled afterwards. The day wheel has 32
     * entries: 0 to 30 days, then the "forever" label at index 31. The hour wheel runs from 0 to
     * 23 and the minute wheel from 0 to 59.
     */
    private fun showExpiryPicker() {
        val dialog = layoutInflater.inflate(LayoutRes2.date_pick_view, null)
        dialog.setOnClickListener {
            iBaseActivity.dismissFullWindowDialog()
        }
        iBaseActivity.showFullWindowDialog(dialog)
        val content = dialog as android.view.ViewGroup
        val day = arrayListOf<String>().also {
            val max = 31
            for (i in 0 until max) {
                val s = String.format(
                    LocalizedStringUtil.getString(
                        context,
                        StringIds.invite_code_expired_time_day
                    ), i.toString()
                )
                it.add(s)
            }
            it.add(LocalizedStringUtil.getString(context, StringIds.invite_code_expired_time_forever))
        }
        val dayWheelAdapter = DayWheelAdapter(day)
        val hour = arrayListOf<String>().also {
            for (i in 0 until 24) {
                val s = String.format(
                    LocalizedStringUtil.getString(
                        context,
                        StringIds.invite_code_expired_time_hour
                    ), i.toString()
                )
                it.add(s)
            }
        }
        val hourWheelAdapter = HourWheelAdapter(hour)
        val min = arrayListOf<String>().also {
            for (i in 0 until 60) {
                val s = String.format(
                    LocalizedStringUtil.getString(
                        context,
                        StringIds.invite_code_expired_time_minute
                    ), i.toString()
                )
                it.add(s)
            }
        }
        val minuteWheelAdapter = MinuteWheelAdapter(min)
        val dayWheel = content.findViewById<WheelView>(ViewIds.w1).apply {
            adapter = dayWheelAdapter
            setTextSize(15F)
            val color = resources.getColor(ColorRes2.blue_3c)
            setTextColorCenter(color)
            currentItem = 0
            lineSpacingMultiplier = 2.4F
            itemsVisible = 5
        }
        val hourWheel = content.findViewById<WheelView>(ViewIds.w2).apply {
            val color = resources.getColor(ColorRes2.blue_3c)
            setTextColorCenter(color)
            setTextSize(15F)
            adapter = hourWheelAdapter
            currentItem = 0
            itemsVisible = 5
            lineSpacingMultiplier = 2.4F
        }

        val minuteWheel = content.findViewById<WheelView>(ViewIds.w3).apply {
            val color = resources.getColor(ColorRes2.blue_3c)
            setTextColorCenter(color)
            setTextSize(15F)
            itemsVisible = 5
            lineSpacingMultiplier = 2.4F
            adapter = minuteWheelAdapter
            // Starting at 30 minutes with the other wheels at 0 matches the default expiryDuration
            // set in init.
            currentItem = 30
        }

        content.findViewById<View>(ViewIds.empty_area).setOnClickListener {
            iBaseActivity.dismissFullWindowDialog()
        }

        content.findViewById<View>(ViewIds.tv_cancel).setOnClickListener {
            iBaseActivity.dismissFullWindowDialog()
        }

        content.findViewById<View>(ViewIds.tv_ensure).apply {
            setOnClickListener {
                // A zero-length expiry is refused with a toast, and the dialog stays open so the
                // user can pick again.
                if (dayWheel.currentItem == 0 && hourWheel.currentItem == 0 && minuteWheel.currentItem == 0) {
                    iBaseActivity.showToast(
                        LocalizedStringUtil.getString(
                            it.context,
                            StringIds.invalid_expired_time
                        )
                    )
                    return@setOnClickListener
                }
                iBaseActivity.dismissFullWindowDialog()
                // the last day entry means the code never expires
                if (dayWheel.currentItem == 31) {
                    expiredTimestamp = -1
                } else {
                    // Each term is widened to Long before multiplying, because 30 days is
                    // 2,592,000,000 ms, which is more than an Int can hold. Example: 1 day, 2
                    // hours, 30 minutes gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms
                    // added to DateUtils.getRightTime().
                    expiredTimestamp =
                        DateUtils.getRightTime() + dayWheel.currentItem.toLong() * 24L * 60L * 60L * 1000L +
                                (hourWheel.currentItem.toLong() * 60 * 60 * 1000) + (minuteWheel.currentItem.toLong() * 60 * 1000)

                }
                // Regenerating embeds the new expiredTimestamp in the share info and refreshes the
                // expiry caption through the loaded event.
                startGenerateQRCode()
            }
        }
    }


    /**
     * Exposes a fixed list of labels to a WheelView. The wheel's currentItem is an index into this
     * list, and indexOf returns -1 for a label that is not in it.
     */
    private class DayWheelAdapter(private val list: ArrayList<String>) :
        com.contrarywind.adapter.WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return list.size
        }

        override fun getItem(index: Int): String {
            return list[index]
        }

        override fun indexOf(o: String?): Int {
            return list.indexOf(o)
        }
    }

    /**
     * Same list-backed adapter as DayWheelAdapter, here holding the 24 hour labels.
     */
    private class HourWheelAdapter(private val list: ArrayList<String>) :
        com.contrarywind.adapter.WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return list.size
        }

        override fun getItem(index: Int): String {
            return list[index]
        }

        override fun indexOf(o: String?): Int {
            return list.indexOf(o)
        }
    }

    /**
     * Same list-backed adapter, here holding the 60 minute labels.
     */
    private class MinuteWheelAdapter(private val list: ArrayList<String>) :
        com.contrarywind.adapter.WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return list.size
        }

        override fun getItem(index: Int): String {
            return list[index]
        }

        override fun indexOf(o: String?): Int {
            return list.indexOf(o)
        }
    }

    /**
     * Called from onCreate and again from onNewIntent. Each call replaces the click listeners
     * rather than adding to them, and resets expiredTimestamp to the default 30 minutes from now.
     * It does not start QR generation itself.
     */
    private fun init() {
        val tv_title_back = findViewById<CustomTextView>(ViewIds.tv_title_back)
        if (tv_title_back != null) {
            tv_title_back.setOnClickListener { finish() }
        }
        val iv_qrcode = findViewById<ImageView>(ViewIds.qr_code_img)
        if (iv_qrcode != null) {
            iv_qrcode.setOnLongClickListener {
                saveQrCode()
                true
            }
        }


        // The whole row toggles the checkbox. The suggestion text and the QR code are then
        // rebuilt, because the checkbox state is encoded as autoAddFriend in the share info.
        findViewById<LinearLayout>(ViewIds.is_add_auto).setOnClickListener {
            findViewById<CheckBox>(ViewIds.check)
                .isChecked = !findViewById<CheckBox>(ViewIds.check).isChecked
            findViewById<CustomTextView>(ViewIds.tv_invite_code_suggest).text = buildSuggestText()
            startGenerateQRCode()
        }


        // expiryDuration is declared further down, but property initializers run during
        // construction, so by the time onCreate reaches here it already holds 1,800,000 ms.
        expiredTimestamp = DateUtils.getRightTime() + expiryDuration
        bindActions()
        findViewById<CustomTextView>(ViewIds.current_server_id).text = currentId
        findViewById<CustomTextView>(ViewIds.change_server).setOnClickListener {
            showServerDialog()
        }
    }

    /**
     * Returns early when userMe is null. A null nickname leaves the old text in place, while the
     * suggestion text and theme are always re-applied.
     */
    private fun refreshView() {
        val myself = UserManager.getInstance().userMe
        if (myself == null) {
            Log.w(TAG, "user me is null")
            return
        }
        val nickName = myself.nickName
        nickName?.let {
            val userName = findViewById<CustomTextView>(ViewIds.nick_name_txt)
            userName.text = it
        }
        val tv_invite_code_suggest = findViewById<CustomTextView>(ViewIds.tv_invite_code_suggest)
        tv_invite_code_suggest?.text = buildSuggestText()
        //应用最新的主题
        updateTheme()
    }


    /**
     * view convert to bitmap
     */
    private fun captureView(view: View): Bitmap {
        // Sizes the bitmap to the view's current layout size. Bitmap.createBitmap throws for a
        // zero width or height, so the view must already be laid out. The background is drawn
        // first and the view's content on top, which means the view must have a background
        // drawable.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable: Drawable = view.background
        bgDrawable.draw(canvas)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Sets the avatar, then asks the OSS center host for a publish URL and turns it into the QR
     * bitmap. A fresh OkHttp client and Retrofit instance are built on every call. The progress
     * dialog opens at subscription and closes in onNext or in the final onError.
     */
    private fun startGenerateQRCode() {
        //设置头像
        val user = UserManager.getInstance().userMe
        var headThumb: String? = null
        var def: Int = DrawableRes2.ic_default_male
        if (user != null) {
            headThumb = user.headImgThumb
            if ("Female" == user.gender) {
                def = DrawableRes2.ic_default_female
            }
        }
        // The avatar is loaded only when a thumbnail path exists, and the gender-based default is
        // used only as Glide's error image.
        if (!TextUtils.isEmpty(headThumb)) {
            val headUrl = AkeyChatUtils.getDownloadUrl(headThumb)
            val options = com.bumptech.glide.request.RequestOptions()
            options.error(def)
            com.bumptech.glide.Glide.with(this).asBitmap()
                .load(headUrl)
                .apply(options)
                .into(findViewById<CircleImageView>(ViewIds.avatar_img))
        }

        // The host is read on every call, so a retry after changeNewOssCenterHost() goes to the
        // new host.
        val baseUrl = StringBuilder().apply {
            append("https://")
            append(AppConfigManager.getInstance().ossCenterHost)
        }.toString()
        try {
            val client =
                HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().accessToken, false)
                    .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
            val publishUrlApi = retrofit.create(PublishUrlApi::class.java)
            val map = hashMapOf<String, String>().also {
                val deviceType = "Android"
                it.put("device_type", deviceType)
                it.put("module", "")
                it.put("product_type", "bonchat")
                it.put("device_type", deviceType)
                val language = AkeyChatUtils.getLan(true)
                it.put("language", language)
                val bigVersion = AppConfigManager.getInstance().bigVersion
                it.put("version", bigVersion)
                val serverID = AppConfigManager.getInstance().server.enterpriseId
                it.put("server_id", serverID)
            }

            // subscribeOn(io) runs the request on the IO scheduler, the first observeOn keeps the
            // flatMap (share content and QR rendering) off the main thread, and the last observeOn
            // delivers the results on the main thread.
            publishUrlApi.getPublishUrl(map)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap { t ->
                    if (t.returnCode == 0)
                        // A non-zero returnCode becomes an error, so it goes through the same
                        // host-switch retry in onError as a network failure.
                        QRCodeUtil.getQRCode(buildShareContent(t.publishInfo.url))
                    else io.reactivex.Observable.error<Bitmap>(Throwable())
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<Bitmap>() {

                    override fun onComplete() {
                    }

                    override fun onError(t: Throwable) {
                        // Retries by calling startGenerateQRCode again while the network is up and
                        // changeNewOssCenterHost() returns true. Otherwise it closes the progress
                        // dialog and posts a network-error toast.
                        if (NetworkUtils.isNetWorkAvailable() && AppConfigManager.getInstance().changeNewOssCenterHost())
                            startGenerateQRCode()
                        else {
                            iBaseActivity.dismissPGDialog()
                            t.printStackTrace()
                            Log.w(TAG, "onError " + t.message)
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.internet_bad)))
                        }
                    }

                    // The bitmap is shown through the QrCodeLoadedEvent that onEventMainThread
                    // handles. saveNewOssCenterHost() runs on every onNext, even when the bitmap
                    // is null.
                    override fun onNext(response: Bitmap) {
                        iBaseActivity.dismissPGDialog()
                        qrBitmap = response
                        if (qrBitmap != null) {
                            val event = QrCodeLoadedEvent()
                            EventBus.getDefault().post(event)
                        } else {
                            //显示二维码获取失败的提示
                            Log.w(TAG, "bitmap is null ")
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.internet_bad)))
                        }
                        AppConfigManager.getInstance().saveNewOssCenterHost()
                    }

                    // super.onSubscribe runs first so ResultObserver keeps whatever it tracks
                    // about the Disposable.
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        super.onSubscribe(d)
                        iBaseActivity.showPGDialog(
                            null,
                            LocalizedStringUtil.getString(context, StringIds.please_wait),
                            true
                        )
                    }
                })

        } catch (ex: Exception) {
            // Catches failures while building the client or Retrofit, for example Retrofit
            // rejecting a malformed base URL. No toast is shown on this path.
            Log.e(TAG, "startGenerateQRCode exception")
            AkeyChatUtils.logException(ex)
        }
    }

    /**
     * Packs currentId, used as both discover id and host, together with the expiry (-1 for
     * forever), the sharer's jid and the auto-add flag into a protobuf message. It Base64-encodes
     * the bytes and appends them as the shareinfo query parameter.
     */
    private fun buildShareContent(publishUrl: String): String {
        val builder = Akeychat.QRCodeShareInfo.newBuilder()
        builder.discoverId = currentId
        builder.discoverhost = currentId
        builder.expiredtime = expiredTimestamp
        val me = UserManager.getInstance().userMe
        builder.shareuser = me.jid
        builder.autoAddFriend = findViewById<CheckBox>(ViewIds.check).isChecked
        val shareInfo = Base64Codec.encodeBytes(builder.build().toByteArray())
        //detect url is exist '?'
        var exist = false
        // exist ends up true only when the URL already has a non-empty query: a URL ending in
        // "?a=1" gives exist = false, then xor true = true, so "&shareinfo=" is used. A URL with
        // no query gives true, then false, so "?shareinfo=" is used.
        try {
            val query = Uri.parse(publishUrl).query
            if (query ==  null || query.isEmpty()) {
                exist = true
            }
            exist = exist.xor(true)
        } catch (e:Throwable) {
            // If parsing throws, a '?' after the first character counts as an existing query.
            if (publishUrl.indexOf('?') > 0) {
                exist = true
            }
        }
        //combine
        val url = if (exist) "$publishUrl&shareinfo=$shareInfo" else "$publishUrl?shareinfo=$shareInfo"
        Log.d(TAG, "The invite code content is1 $url \n $builder")
        return url
    }

    /**
     * Asks for the server list belonging to currentId. Every path, whether success, error code or
     * failure, ends in startGenerateQRCode, so the first QR code is generated only after currentId
     * has settled.
     */
    @SuppressLint("CheckResult")
    private fun loadServerList() {
        iBaseActivity.showPGDialog(StringIds.waiting)
        AkeyChatUtils.baseApi(true).create(ImageCheckApi::class.java).getServerList(currentId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.return_code == 0) {
                    // The change-server control is hidden only when the response reports
                    // "main_server" and currentId is still the login enterprise ID. Otherwise the
                    // control is shown, and the main server replaces currentId only if no choice
                    // has been saved under key.
                    if ("main_server".equals(it.current_server) && OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID == currentId) {
                        gone(findViewById<CustomTextView>(ViewIds.change_server))
                        gone(findViewById<View>(ViewIds.deliver))
                    } else {
                        visible(findViewById<CustomTextView>(ViewIds.change_server))
                        visible(findViewById<View>(ViewIds.deliver))
                        val id = it.main
                        if (!TextUtils.isEmpty(id)) {
                            val mid = mmkv.get(key)
                            if (TextUtils.isEmpty(mid)) {
                                currentId = it.main
                                findViewById<CustomTextView>(ViewIds.current_server_id).text = currentId
                            }
                        }
                    }
                    // Clearing first keeps repeated loads from stacking duplicates. The main
                    // server always comes first, followed by any acceleration servers.
                    serverList.clear()
                    serverList.add(it.main)
                    if (it.acceleration_server.isNotEmpty()) {
                        serverList.addAll(it.acceleration_server)
                    }

                } else {
                    gone(findViewById<CustomTextView>(ViewIds.change_server))
                    gone(findViewById<View>(ViewIds.deliver))
                }
                startGenerateQRCode()
            }, {
                iBaseActivity.dismissPGDialog()
                Log.e(TAG, "getServerListData failed,error is ${it.message}")
                it.printStackTrace()
                gone(findViewById<CustomTextView>(ViewIds.change_server))
                gone(findViewById<View>(ViewIds.deliver))
                startGenerateQRCode()
            })
    }

    /**
     * Declared before currentId because currentId's initializer reads it, and properties
     * initialize in declaration order.
     */
    val mmkv = AppConfigManager.getInstance().mmkv
    /**
     * A server saved under key wins. Otherwise the login enterprise ID is used.
     */
    var currentId = run {
        val cid = mmkv.get(key)
        //default is login server id
        if(TextUtils.isEmpty(cid)) OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID else mmkv.get(key)
    }
    /**
     * Filled by loadServerList and read by showServerDialog to decide between row and list
     * layouts.
     */
    var serverList = ArrayList<String>()

    /**
     * The template depends on the checkbox. When it is checked, the app name and the nickname are
     * formatted in, and the nickname is empty if userMe is null. When it is unchecked, the other
     * template gets the app name only.
     */
    private fun buildSuggestText(): String {
        val myself = UserManager.getInstance().userMe

        val nickName = if (myself == null) {
            Log.w(TAG, "user me is null")
            ""
        } else {
            myself.nickName
        }
        return if (findViewById<CheckBox>(ViewIds.check).isChecked) {
            String.format(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.invite_code_suggest
                ), AKApplication.getAppName(), nickName
            )
        } else {
            String.format(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.invite_code_suggest_with_add_friend
                ), AKApplication.getAppName()
            )
        }
    }

    /**
     * Returns an Observable that emits one PublishResponse with returnCode 0, the same shape
     * getPublishUrl delivers to startGenerateQRCode.
     */
    fun queryPublishUrlTest(): io.reactivex.Observable<PublishUrlApi.PublishResponse> {
        val res = PublishUrlApi.PublishResponse()
        res.returnCode = 0
        res.description = "success"
        val info = PublishUrlApi.PublishInfo()
        info.url = "http://download.example/79816567444"
        res.publishInfo = info
        return io.reactivex.Observable.just(res)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * 30 minutes, the default lifetime applied by init.
     */
    private val expiryDuration = 30 * 60 * 1000L
    /**
     * An absolute time in milliseconds on the DateUtils.getRightTime() clock, or -1 for a code
     * that never expires. It is written by init and the expiry picker, and read by
     * buildShareContent and onEventMainThread.
     */
    private var expiredTimestamp: Long = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView install the
        // content.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.invitecode_layout)

        val filter = IntentFilter()
        filter.addAction(AppConstants.auKeyStatusUpdateAction)
        // The receiver and the EventBus subscription are registered before init() and
        // loadServerList(), so the QrCodeLoadedEvent posted later reaches this activity.
        AkeyChatUtils.registerNewReceiver(this, receiver, filter)
        EventBus.getDefault().register(this)
        init()
        loadServerList()
    }

    /**
     * Undoes both registrations made in onCreate, then recycles the QR bitmap before the activity
     * goes away.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
        qrBitmap?.recycle()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: QrCodeLoadedEvent) {
        if (qrBitmap != null) {
            findViewById<ImageView>(ViewIds.qr_code_img).setImageBitmap(qrBitmap)
            var present =
                LocalizedStringUtil.getString(context, StringIds.invite_code_expired_time_forever)
            if (expiredTimestamp != -1L) {
                val format =
                    LocalizedStringUtil.getString(context, StringIds.yyyy_mm_dd_hh_mm2)
                present = DateUtils.getDate(expiredTimestamp, format)
            }
            val tv_invite_code_expired_time =
                findViewById<CustomTextView>(ViewIds.tv_invite_code_expired_time)
            if (tv_invite_code_expired_time != null) {
                val expiredTemplate = LocalizedStringUtil.getString(context, StringIds.invite_code_expired_time)
                val format = String.format(expiredTemplate, present)
                tv_invite_code_expired_time.text = format
            }
        } else {
            Log.w(TAG, "bitmap is null ,not set qrcode")
        }
    }

    /**
     * Re-running init resets the expiry to 30 minutes from now and rebinds the controls for the
     * new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // a restored page is not supported, close it
        finish()
    }


    /**
     * Nickname, suggestion text and theme are refreshed every time the page comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Only the key status action is handled, and it re-applies the theme. The receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AppConstants.auKeyStatusUpdateAction) {
                updateTheme()
            }
        }
    }

}
