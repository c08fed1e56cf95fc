/*
 * Shows a complaint's history as a list: one header row per result, then the main complaint and
 * any later additions, each with up to nine attached images. The activity builds the ComplaintBean
 * list, and onBindViewHolder picks which sections of the single row layout to show from each
 * bean's type. Every image goes through dealImg, which uses a per-user file in the global cache.
 * On the first view it downloads and decrypts the image on a background thread, then hands the
 * file path to GlideImageManager on the UI thread. Later binds reuse the cached file.
 */
package ak.im.ui.adapter

import ak.im.module.ComplaintBean
import ak.im.module.Group
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.ComplaintDetailsActivity
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.crypto.AesCipher
import ak.im.doc.Md5Utils
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Backed by the activity's list without copying it, so changes the activity makes to that list
 * show only after it notifies this adapter.
 */
class ComplaintListAdapter(private val content: ComplaintDetailsActivity, private val list: ArrayList<ComplaintBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = "ComplaintListAdapter"

    // Images are downloaded encrypted, decrypted with the complaint key and cached before being shown
    fun dealImg(url: String, view: ImageView) {
        // The cache name joins the current username with the MD5 of the URL. The same image
        // therefore maps to one file per account, and another user never reads it from the cache.
        val fileName = "${AppConfigManager.getInstance().username}_${Md5Utils.MD5Encode(url)}.jpg"
        val localUrl = "${FileUtil.getGlobalCachePath()}$fileName"
        val file = File(localUrl)
        // Stores the target path on the view so the binding can be told apart when the row is
        // recycled.
        view.tag = localUrl
        // A missing file, or one of 10 bytes or fewer, counts as not cached, so a truncated or
        // empty earlier write is downloaded again.
        if (!file.exists() || file.length() <= 10) {
            doAsync {
                var fos: FileOutputStream? = null
                // The download runs before the try block, so its exceptions are not caught by the
                // handler below.
                var imgData: ByteArray? = HttpURLTools.getBytesFromOkHttpsUrl(url, 600000, null, "", "")
                try {
                    try {
                        fos = FileOutputStream(File(localUrl))
                        // The decryption key is the complaint key from app config, Base64-decoded
                        // on every call. The downloaded bytes are replaced by their decrypted form
                        // before being written.
                        val key = Base64.decode(AppConfigManager.getInstance().complaintKey, Base64.DEFAULT)
                        imgData = AesCipher.ecbModeDecryption(imgData, key)
                        fos.write(imgData!!, 0, imgData!!.size)
                    } finally {
                        try {
                            // Closing happens in finally so the stream is released even when
                            // decryption or writing throws. A failed close is deliberately
                            // swallowed.
                            fos?.close()
                        } catch (e: IOException) {
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure in opening, decrypting or writing is logged with the URL and
                    // then ignored. Execution still falls through to display whatever the file
                    // holds.
                    Log.e(TAG, "ecbModeDecryption failed ${e.message +" ,url is " + url}")
                    e.printStackTrace()
                }
                // Measured only for the log line; a file that was never created reports 0.
                val length = if (File(localUrl).exists()) File(localUrl).length() else 0L
                Log.i(TAG, "ecbModeDecryption finish ,$localUrl length is $length")
                // Glide is called on the UI thread with the local path, never with the remote URL.
                uiThread { GlideImageManager.getInstance().displayImageForComplaint(localUrl, view) }
            }
        } else {
            GlideImageManager.getInstance().displayImageForComplaint(localUrl, view)
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Row views are recycled, so the shared sections are first reset to a default (content shown,
     * header hidden, label hidden) before the type-specific branch changes them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        val complaintBean = list[i]
        val viewHolder = holder as ComplaintViewHolder
        gone(viewHolder.topLayout)
        visible(viewHolder.contentLayout)
        visible(viewHolder.divider)
        gone(viewHolder.one)
        when (complaintBean.type) {
            // Type 0 is a result header: only the top layout is shown. The method returns early,
            // so the description and images below are never bound for it.
            0 -> {
                gone(viewHolder.divider)
                visible(viewHolder.topLayout)
                gone(viewHolder.contentLayout)
                when (complaintBean.status) {
                    // A handled complaint shows the icon and a localized label followed by the
                    // result text. A canceled one hides the icon and shows the withdrawn message.
                    // Any other status leaves both untouched.
                    Akeychat.ComplainStatus.handled.name -> {
                        visible(viewHolder.icon)
                        viewHolder.resulView.text = "${LocalizedStringUtil.getString(content, StringIds.comlaint_list_12)}：${complaintBean.result}"
                    }
                    Akeychat.ComplainStatus.canceled.name ->{
                        gone(viewHolder.icon)
                        viewHolder.resulView.text = LocalizedStringUtil.getString(content, StringIds.lng_complain_item_already_withdraw)
                    }
                }
                return
            }
            // Type 1 is the main complaint, showing the reported user or group with avatar,
            // display name and time.
            1 -> {
                viewHolder.one.text = LocalizedStringUtil.getString(content, StringIds.lng_complain_info_main)
                visible(viewHolder.two)
                gone(viewHolder.three)
                visible(viewHolder.four)
                visible(viewHolder.five)
                val group: Group?
                val name: String?
                if (complaintBean.isUser) {
                    GlideImageManager.getInstance().displayUserAvatar(complaintBean.userName, viewHolder.head)
                    name = UserManager.getInstance().getUserByNameFromLoacl(complaintBean.userName).nickName
                } else {
                    group = GroupManager.getInstance().getGroupBySimpleName(complaintBean.userName)
                    GlideImageManager.getInstance().displayGroupAvatar(if (group != null) group.avatarUrl else "", viewHolder.head)
                    name = group?.nickName
                }
                // Falls back to the raw userName when the nickname is null or empty. For example,
                // a group missing locally is shown by its simple name.
                val isEmptyName = name == null || name.isEmpty()
                viewHolder.name.text = if (isEmptyName) complaintBean.userName else name!!
                viewHolder.timeView.text = complaintBean.time
            }
            else -> {
                viewHolder.one.text = "${LocalizedStringUtil.getString(content, StringIds.lng_complain_info_add)}:"
                gone(viewHolder.two)
                visible(viewHolder.three)
                visible(viewHolder.four)
                gone(viewHolder.five)
                visible(viewHolder.six)
                viewHolder.addTimeView.text = complaintBean.time
            }
        }

        Log.debug(TAG, "complaintBean.type is ${complaintBean.type}")
        // The label text is set for both types 1 and 2, but it is made visible only for type 2.
        if (complaintBean.type == 2) visible(viewHolder.one)
        viewHolder.typeView.text = complaintBean.action
        viewHolder.reasonView.text = complaintBean.description
        // The description row is hidden whenever the description is empty, overriding the
        // visibility set by the type branches above.
        if (complaintBean.description.isEmpty()) {
            gone(viewHolder.six)
        } else {
            visible(viewHolder.six)
        }
        val views = arrayOf<ImageView>(viewHolder.image1, viewHolder.image2, viewHolder.image3, viewHolder.image4, viewHolder.image5, viewHolder.image6, viewHolder.image7, viewHolder.image8, viewHolder.image9)
        Log.i(TAG, "complaintBean.imgList.size is ${complaintBean.imgList.size},type is ${complaintBean.type}")
        // There are exactly nine image slots. With three URLs, slots 0 to 2 are loaded and slots 3
        // to 8 are hidden; URLs beyond the ninth are never shown.
        for (index in 0..8) {
            val img = views[index]
            Log.debug(TAG, "index is $index,img is ${img.id}")
            if (complaintBean.imgList.size > index) {
                visible(img)
                Log.debug(TAG, "${complaintBean.imgList[index]}")
                dealImg(complaintBean.imgList[index], img)
            } else {
                gone(img)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(content).inflate(LayoutRes2.complaint_adapter_layout, parent, false)
        return ComplaintViewHolder(view)
    }

    /**
     * Always 0, because every row uses the same layout and is configured by visibility in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class ComplaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val one = itemView.findViewById<TextView>(ViewIds.one)
        val two = itemView.findViewById<LinearLayout>(ViewIds.two)
        val three = itemView.findViewById<LinearLayout>(ViewIds.three)
        val four = itemView.findViewById<LinearLayout>(ViewIds.four)
        val five = itemView.findViewById<LinearLayout>(ViewIds.five)
        val six = itemView.findViewById<LinearLayout>(ViewIds.six)
        val seven = itemView.findViewById<LinearLayout>(ViewIds.seven)
        val head = itemView.findViewById<ImageView>(ViewIds.head_img)
        val name = itemView.findViewById<TextView>(ViewIds.name)
        val addTimeView = itemView.findViewById<TextView>(ViewIds.add_time)
        val typeView = itemView.findViewById<TextView>(ViewIds.type)
        val timeView = itemView.findViewById<TextView>(ViewIds.time)
        val reasonView = itemView.findViewById<TextView>(ViewIds.reason)
        val image1 = itemView.findViewById<ImageView>(ViewIds.img1)
        val image2 = itemView.findViewById<ImageView>(ViewIds.img2)
        val image3 = itemView.findViewById<ImageView>(ViewIds.img3)
        val image4 = itemView.findViewById<ImageView>(ViewIds.img4)
        val image5 = itemView.findViewById<ImageView>(ViewIds.img5)
        val image6 = itemView.findViewById<ImageView>(ViewIds.img6)
        val image7 = itemView.findViewById<ImageView>(ViewIds.img7)
        val image8 = itemView.findViewById<ImageView>(ViewIds.img8)
        val image9 = itemView.findViewById<ImageView>(ViewIds.img9)
        val icon = itemView.findViewById<ImageView>(ViewIds.icon)
        val resulView = itemView.findViewById<TextView>(ViewIds.result)
        val topLayout = itemView.findViewById<LinearLayout>(ViewIds.top_layout)
        val contentLayout = itemView.findViewById<LinearLayout>(ViewIds.content_layout)
        val divider = itemView.findViewById<View>(ViewIds.divider)

    }
}
