/*
 * Shows the details of one complaint whose key comes from the "id" intent extra. initData reads
 * the extras and calls queryData, which sends an IQ on a background thread and hands the response
 * to updateDetails on the main thread. updateDetails fills in the text, decrypting the reason with
 * the configured complaint key, and dealImg shows the attached images through fixImg, which
 * downloads, decrypts and caches them. The phone and id fields are filled first and later reused
 * by cancelComplaint, whose result can bring up a dialog that runs the query again.
 */
package ak.im.ui.activity

import ak.crypto.AesCipher
import ak.im.doc.Base64Codec
import ak.im.doc.Md5Utils
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKTools
import ak.im.utils.DateUtils
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.smack.NewComplainDetailsIQ
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import io.reactivex.disposables.Disposable
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.asim.protobuf.Akeychat
import kotlinx.android.synthetic.main.activity_new_complaint_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class NewComplaintDetailsActivity:SwipeBackActivity(){
    var name = ""
    /**
     * Complaint key read from the intent; an empty value hides the whole page in initData and no
     * query is sent.
     */
    var id=""
    /**
     * Holds the cancel request's subscription so that onDestroy can dispose of it.
     */
    private var disposable: Disposable? = null
    /**
     * Taken from the response in updateDetails; cancelComplaint sends it, so it stays empty until
     * a query has succeeded.
     */
    var phone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_new_complaint_detail)
        back.setOnClickListener(::closeOnClick)
        initData()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    fun queryData(key: String) {
        // Both the IQ round trip and any exception stay on the background thread; a failure is
        // only printed and the screen keeps its initial state.
        doAsync {
            try {
                /*Aes 密钥*/
                val complaintKey = AppConfigManager.getInstance().complaintKey
                val mResponse = (XMPPConnectionManager.getInstance().sendIQDirectly(NewComplainDetailsIQ(key)) as
                        NewComplainDetailsIQ).mResponse!!
                runOnUiThread {
                    updateDetails(mResponse,this@NewComplaintDetailsActivity,complaintKey)
                }
            }catch (exception : Exception){
                exception.printStackTrace()
            }
        }
    }

    /**
     * Runs on the main thread, and only a returnCode of 0 updates the views; it reads only the
     * first info entry.
     */
    private fun updateDetails(keyResponse: Akeychat.ComplainDetailsResponse,mContext : NewComplaintDetailsActivity,key : String) {
        if (keyResponse.result.returnCode == 0) {
            val info = keyResponse.getInfo(0)
            if (keyResponse.status == Akeychat.ComplainStatus.canceled) {
                visible(mContext.cancel_img)
                gone(mContext.cancel_btn)
            } else {
                visible(mContext.cancel_btn)
                gone(mContext.cancel_img)
            }
            // An empty list of handled replies hides the whole reply section instead of leaving an
            // empty header.
            if (keyResponse.newHandledContentList.size == 0) {
                mContext.dismissReply()
            } else {
                val newHandledContentList = keyResponse.newHandledContentList
                mContext.showReply(newHandledContentList)

            }
            mContext.phone = info.phone
            mContext.name_view.text = mContext.name
            mContext.type_view.text = AKTools.getStrForComplaint(info.complainType, mContext.context)
            mContext.time_view.text = DateUtils.getDate(info.submittime, "yyyy/MM/dd HH:mm:ss")
            // The reason arrives as Base64 AES-ECB ciphertext, with the key also in Base64; if
            // decoding or decryption throws, the raw content string is shown instead.
            mContext.reason_view.text = try {
                Log.i(TAG,info.content)
                val bb = AesCipher.ecbModeDecryption(Base64Codec.decode(info.content, Base64.DEFAULT), Base64Codec.decode(key, Base64.DEFAULT))
                String(bb)
            }catch (t : Throwable){
                t.printStackTrace()
                Log.e(TAG,"ecbModeDecryption failed ,e is "+t.message)
                info.content
            }

            mContext.dealImg(info, keyResponse.downloadPrefix)
        } else {
            Log.e(TAG, "QueryNewComplaintIQ failed ,$keyResponse")
        }

    }

    /**
     * Returns the local cache path straight away, even while the download is still running, so
     * click handlers always open the cached file. The file name joins the username with the MD5 of
     * the URL, so each user and URL pair gets one cache entry.
     */
    fun fixImg(url:String, view: ImageView) : String{
        val fileName = "${AppConfigManager.getInstance().username}_${Md5Utils.MD5Encode(url)}.jpg"
        val path = FileUtil.getGlobalCachePath() + fileName
        val file= File(path)
        view.tag = path
        // A cached file of 10 bytes or fewer counts as missing and is downloaded again.
        if (file.exists()&& file.length()>10) {
            GlideImageManager.getInstance().displayImageForComplaint(path,view)
            return path
        }
        doAsync {
            var out : FileOutputStream? =null
            var throwable : Throwable?=null
            val bytes = HttpURLTools.getBytesFromOkHttpsUrl(url,600000, null,"","")
            try {
                out = FileOutputStream(File(path))
                // The downloaded bytes are decrypted with the same complaint key as the text
                // before anything is written, so the cached file holds the plain image.
                val result = AesCipher.ecbModeDecryption(bytes, Base64.decode(AppConfigManager.getInstance().complaintKey, Base64.DEFAULT))
                out.write(result, 0, result.size)
            }catch (t : Throwable){
                throwable = t
            }finally {
                out?.run {
                    try {
                        close()
                    }catch (e :IOException){

                    }
                }
            }
            throwable?.let {
                Log.e(TAG,"ecbModeDecryption failed ${it.message} ,url is $url")
                it.printStackTrace()
            }
            val length = if (File(path).exists()) File(path).length() else 0L
            Log.i(TAG,"ecbModeDecryption finish ,$path length is $length")
            // Display is attempted even after a failure; the length logged just above shows
            // whether a file was written.
            uiThread {
                GlideImageManager.getInstance().displayImageForComplaint(path,view)
            }
        }
        return path
    }
    fun initData(){
        // In languages other than Chinese, the canceled marker uses its English image.
        if (!FileUtil.currentLanguageIsChinese(this)) cancel_img.setImageResource(DrawableIds.english_recalled)
        id = intent.getStringExtra("id")?:""
        name = intent.getStringExtra("name")?:""
        // Without an id, the main layout is hidden and the query is skipped; otherwise the
        // recalled layout is the part hidden.
        if (id.isEmpty()){
            gone(root_layout)
            return
        }else{
            gone(recalled_layout)
        }
        cancel_btn.setOnClickListener(::cancelComplaint)
        big_image_view.setOnClickListener(::hideView)
        queryData(id)
    }
    fun showReply(list: List<Akeychat.ComplainHandledContent>) {
        list.forEach {
            // Each reply is appended after an 8dp spacer view, in list order, to what
            // reply_content already contains.
            val view = layoutInflater.inflate(LayoutRes2.complaint_reply_view, null)
            val line = View(this)
            line.layoutParams =  LinearLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, dip(8) )
            view.findViewById<TextView>(ViewIds.content).text = it.handledContent
            view.findViewById<TextView>(ViewIds.time).text = DateUtils.getDate(it.handledTime, "yyyy/MM/dd HH:mm:ss")
            reply_content.addView(line)
            reply_content.addView(view)
        }

    }
    fun dismissReply() {
        gone(reply_title)
        gone(reply_content)
        gone(line)
    }


    @SuppressLint("CheckResult")
    private fun cancelComplaint(v: View) {
        // The callback's result code decides the UI: 0 and 20113 switch to the canceled marker,
        // 20112 opens a dialog whose button queries again, and any other code changes nothing.
        disposable = AKTools.cancelComplaint(phone, listOf(id),this,true){
            val result = it.result
            if (result.returnCode ==0||result.returnCode ==20113 ){
                visible(cancel_img)
                gone(cancel_btn)
            }else if (result.returnCode ==20112){
                iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.comlaint_list_13),LocalizedStringUtil.getString(context, StringIds.know),
                    ::retryQuery,true)
            }
        }
    }

    private fun hideView(v: View) {
        // Any click on the full-size image hides it, returning to the details.
        gone(v)
    }
    /**
     * Nine fixed image slots are filled in order: with three files, img1 to img3 are shown and
     * img4 to img9 are hidden. Files past the ninth are never shown.
     */
    fun dealImg(info: Akeychat.ComplainInfo,downloadPrefix :String) {
        val imgs = arrayOf<ImageView>(img1, img2, img3, img4, img5, img6, img7, img8, img9)
        val appConfigManager = AppConfigManager.getInstance()
        val baseURL = appConfigManager.getBaseURL(appConfigManager.server)
        // The substring covers the whole base URL, so the prefix is the server base URL followed
        // by downloadPrefix.
        val prefix = baseURL.substring(0,baseURL.length)+downloadPrefix
        imgs.forEachIndexed { index, it ->
           if (info.imageFileList.size>index){
               val log = "index is $index,img is " + info.imageFileList[index]
               Log.debug(TAG,log)
               visible(it)
               val s = prefix+info.imageFileList[index]
               val url = fixImg(s,it)
               Log.debug(TAG,"url is $url")
               it.setOnClickListener {
                   showBigImage(url)
               }
           }else{
               gone(it)
           }
        }
    }

    /**
     * Receives the local cache path from fixImg, so the large view loads the decrypted file, not
     * the remote URL.
     */
    private fun showBigImage(url: String) {
        Log.debug(TAG,"click url is $url")
        visible(big_image_view)
        big_image_view.tag = url
        GlideImageManager.getInstance().displayImage(url,big_image_view)
    }

    /**
     * Closes the dialog and runs the full detail query again with the same id.
     */
    private fun retryQuery(it :View) {
        iBaseActivity.dismissAlertDialog()
        queryData(id)
    }

    private fun closeOnClick(view: View) {
        finish()
    }
    companion object {
        val TAG = NewComplaintDetailsActivity::class.java.simpleName
    }
}
