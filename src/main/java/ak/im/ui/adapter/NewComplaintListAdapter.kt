/*
 * Shows a list of complaints, each row with an image, title, content, time, an optional reply, an
 * update marker and a recalled state. Each row's image arrives as AES-ECB encrypted bytes. dealImg
 * downloads it in the background, decrypts it with the row's Base64 key and caches it as a file,
 * and later binds reuse that file. The showCheck flag decides what a click does: in selection mode
 * it toggles the bean's isChoose and reports the bean to the owning activity, otherwise it sends a
 * mark-read IQ in the background and opens the details screen.
 */
package ak.im.ui.adapter

import ak.im.module.NewComplaintBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.activity.NewComplaintDetailsActivity
import ak.im.ui.activity.NewComplaintListActivity
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import app.smack.ComplainSetReadedIQ
import android.content.Intent
import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ak.im.doc.Md5Utils
import app.util.gone
import app.util.visible
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.ViewIds
import ak.crypto.AesCipher
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NewComplaintListAdapter(private val content: NewComplaintListActivity,
                              private val list : ArrayList<NewComplaintBean>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG = "ComplaintListAdapter"

    /**
     * Read on every bind and every click, so after the owner flips it the adapter must be notified
     * before rows redraw their check buttons.
     */
    var showCheck = false

    /**
     * All rows share one layout, so onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * The cache name joins the current username and the MD5 of the url, for example
     * "<username>_<md5>.jpg" in the global cache directory, so different accounts never share a
     * file. The view's tag keeps the path last asked for, so a recycled view can spot a stale
     * result.
     */
    fun dealImg(url:String, view:ImageView, key:String){
        val imgName = "${AppConfigManager.getInstance().username}_${Md5Utils.MD5Encode(url)}.jpg"
        val fileDesUrl = FileUtil.getGlobalCachePath()+imgName
        val imgFile = File(fileDesUrl)
        view.tag = fileDesUrl
        // A file of 10 bytes or less counts as missing, so an empty file left by a failed decrypt
        // is downloaded again on the next bind.
        if (imgFile.exists() && imgFile.length() > 10){
            GlideImageManager.getInstance().displayImageForComplaint(fileDesUrl,view)
            return
        }
        // download the encrypted image, decrypt it with the key and cache it
        doAsync { var fos: FileOutputStream? = null
            val bytes = HttpURLTools.getBytesFromOkHttpsUrl(url, 10 * 60 * 1000, null, "", "")
            try {
                fos = FileOutputStream(File(fileDesUrl))
                // The key text is decoded from Base64 to raw bytes first. Any failure in opening,
                // decrypting or writing is only logged and never rethrown, so the row just shows
                // no image.
                val bytes2 = AesCipher.ecbModeDecryption(bytes, Base64.decode(key, Base64.DEFAULT))
                fos.write(bytes2, 0, bytes2.size)
            } catch (e: Throwable) {
                try {
                    fos?.close()
                } catch (e: IOException) {
                }

                Log.e(TAG,"ecbModeDecryption failed ${e.message} ,url is $url")
                e.printStackTrace() } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                }

            }
            // Logs 0 when no file was written.
            val length = if (File(fileDesUrl).exists()) File(fileDesUrl).length() else 0
            Log.i(TAG, "ecbModeDecryption finish ,$fileDesUrl length is $length")
            // Only displays the image if the view still carries this path, meaning the holder was
            // not rebound to another complaint while the download ran.
            uiThread { if (view.tag == fileDesUrl) GlideImageManager.getInstance().displayImageForComplaint(fileDesUrl,view)}
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val complaintBean = list[position]
        val listItemHolder = holder as ComplaintViewHolder
        dealImg(complaintBean.url,listItemHolder.imgView,complaintBean.key)
        listItemHolder.titleView.text = complaintBean.title
        listItemHolder.contentView.text = complaintBean.content
        listItemHolder.timeView.text = complaintBean.time
        // gone() rather than hiding, so a row without a reply takes no space for it.
        if (complaintBean.reply.isNotEmpty()){
            listItemHolder.replyLayout.visible()
            listItemHolder.replyContentView.text = complaintBean.reply
        }else{
            listItemHolder.replyLayout.gone()
        }
        listItemHolder.updateView.visibility = if (complaintBean.isUpdate) View.VISIBLE else View.GONE
        listItemHolder.checkView.visibility = if (showCheck)View.VISIBLE else View.GONE
        // Status 3 marks a recalled complaint: the title is greyed, the recalled label is shown
        // and the check button is cleared and disabled. The else branch resets all of this,
        // because holders are recycled.
        if (complaintBean.status == 3){
            listItemHolder.titleView.setTextColor(Color.parseColor("#8E9194"))
            listItemHolder.recalledView.visible()
            listItemHolder.checkView.isSelected =false
            listItemHolder.checkView.isEnabled = false
            listItemHolder.checkView.setImageDrawable(null)
        }else{
            listItemHolder.titleView.setTextColor(Color.parseColor("#141517"))
            listItemHolder.recalledView.gone()
            listItemHolder.checkView.isEnabled = true
            listItemHolder.checkView.isSelected = complaintBean.isChoose
            listItemHolder.checkView.setImageResource(DrawableIds.check_complaint)
        }
        // The listener is set again on every bind and captures this bean and this position.
        listItemHolder.rootView.setOnClickListener {
            if (showCheck){
                // Recalled complaints cannot be chosen.
                if (complaintBean.status == 3)
                    return@setOnClickListener
                complaintBean.isChoose = !complaintBean.isChoose
                // The flag is flipped first, so the activity sees the new isChoose value.
                content.changeChosenBeans(complaintBean)
                listItemHolder.checkView.isSelected = complaintBean.isChoose
            }else{
                doAsync {
                    try {
                        // Marks this one id as read off the main thread. A wrong response type or
                        // a null mResponse throws, the exception is only printed, and the update
                        // marker stays.
                        val response = XMPPConnectionManager.getInstance().sendIQDirectly(ComplainSetReadedIQ(mutableListOf(complaintBean.id)))
                        val mResponse = (response as ComplainSetReadedIQ).mResponse!!
                        // A returnCode of 0 means success. Only then is isUpdate cleared and the
                        // row redrawn on the UI thread.
                        if (mResponse.result.returnCode == 0){
                            uiThread {
                                complaintBean.isUpdate = false
                                notifyItemChanged(position)
                            }
                        }else{
                            Log.e(TAG,"ComplaintSetReadIQ failed ,$mResponse")
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // The details screen opens at once, without waiting for the mark-read reply.
                val intent = Intent(content, NewComplaintDetailsActivity::class.java)
                intent.putExtra("id", complaintBean.id)
                // The name is the username, followed by akeyId in parentheses when akeyId is not
                // empty. For example, "bob" with "42" gives "bob(42)", and with an empty akeyId it
                // gives "bob".
                intent.putExtra("name","${complaintBean.username}${if (complaintBean.akeyId.isEmpty()) ""else "(${complaintBean.akeyId})"}")
                content.startActivity(intent)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ComplaintViewHolder(LayoutInflater.from(content).inflate(LayoutRes2.new_complaint_adapter_layout, parent, false))
    }

    /**
     * Looks up each child view once, when the holder is created, so every bind reuses the same
     * references.
     */
    inner class ComplaintViewHolder(item: View): RecyclerView.ViewHolder(item){

        val checkView = item.findViewById<ImageView>(ViewIds.check_btn)
        val imgView = item.findViewById<ImageView>(ViewIds.img)
        val titleView = item.findViewById<TextView>(ViewIds.title)
        val contentView = item.findViewById<TextView>(ViewIds.content)
        val timeView = item.findViewById<TextView>(ViewIds.time)
        val replyLayout = item.findViewById<LinearLayout>(ViewIds.reply_layout)
        val replyContentView = item.findViewById<TextView>(ViewIds.reply_content)
        val recalledView = item.findViewById<TextView>(ViewIds.recalled_view)
        val updateView = item.findViewById<LinearLayout>(ViewIds.update_img)
        val rootView = item.findViewById<LinearLayout>(ViewIds.root)
    }

}
