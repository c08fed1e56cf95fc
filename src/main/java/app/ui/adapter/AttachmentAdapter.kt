/*
 * Shows upload or download attachments as TransmissionBean rows, and implements
 * TransmissionListView so a presenter can add and remove items, push progress and supply click
 * listeners. isUpload and needShowDetails decide whether an extra "add" cell appears at index
 * mList.size and which listeners each row gets. Each listener is attached during binding with the
 * bean stored in the view's tag, so one listener can serve every row. Listeners must be supplied
 * before rows bind, because a null field is attached as "no listener". updateProgress moves status
 * 2 to 3 and 6 to 7 once progress reaches 100, and binding shows a partial size while a bean is
 * still below that.
 */
package app.ui.adapter

import ak.im.adapter.TransmissionListView
import ak.im.module.TransmissionBean
import ak.im.presenter.AttachmentPresenter
import ak.im.presenter.UploadPresenter
import ak.im.sdk.manager.GlideImageManager
import ak.im.utils.FileUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible

class AttachmentAdapter(private val mContext: Context, val mList: ArrayList<TransmissionBean>) : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>(), TransmissionListView {
    /**
     * Counts files only, never the add cell that getItemCount may append.
     */
    override val realCount: Int
        get() = mList.size
    /**
     * Hands out the backing list itself, so edits made through it bypass the notify calls.
     */
    override val list: List<TransmissionBean>
        get() = mList
    /**
     * These stay null until the matching add or set method runs.
     */
    private var removeClickListener: View.OnClickListener? = null
    private var addClickListener: View.OnClickListener? = null
    private var downloadClickListener: View.OnClickListener? = null
    private var fileClickListener: View.OnClickListener? = null

    /**
     * returnUploadPresenter returns this field.
     */
    var mUploadPresenter: UploadPresenter? = null
    var mDownloadPresenter: AttachmentPresenter? = null
    var needShowDetails = false
    var isUpload = true

    /**
     * A full refresh is used because appending also moves the add cell down by one.
     */
    override fun addOneItem(bean: TransmissionBean) {
        this.mList.add(bean)
        notifyDataSetChanged()
    }

    /**
     * Upload without details: files plus the add cell, so 3 files give 4 rows. Upload with
     * details: 3 files give 3 rows, and an empty list gives 1 row, which is the add cell alone.
     * Download: files only.
     */
    override fun getItemCount() = if (isUpload) {
        val size = mList.size
        if (needShowDetails)
            if (size != 0) size else (size + 1)
        else
            size + 1
    } else
        mList.size


    /**
     * File rows and the add cell share one layout and differ only in how they are bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AttachmentViewHolder(
        LayoutInflater.from(mContext).inflate(LayoutRes2.attach_single_item,
            parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        // This index exists only when getItemCount added the extra row. Texts are cleared and the
        // delete and details views are hidden because the holder may have shown a file before.
        if (position == mList.size)
        //add view
        {
            holder.iv.setImageResource(DrawableRes2.ic_workflow_attach_add)
            holder.iv.setOnClickListener(addClickListener)
            gone(holder.delete)
            gone(holder.checkDetails)
            holder.itemView.setOnClickListener(addClickListener)
            holder.tv1.text = null
            holder.tv2.text = null
        } else {
            val bean = mList[position]
            holder.tv1.text = bean.name
            // Removes a listener this holder may still carry from being bound as the add cell.
            holder.iv.setOnClickListener(null)
            holder.iv.isClickable = false
            if (needShowDetails) {
                visible(holder.checkDetails)
                holder.checkDetails.tag = bean  //方便点击的事件获取对象
                if (isUpload)
                    holder.checkDetails.setOnClickListener(fileClickListener)
                else
                    holder.checkDetails.setOnClickListener(downloadClickListener)
            } else
                gone(holder.checkDetails)
            if (isUpload) {
                visible(holder.delete)
                holder.delete.setOnClickListener(removeClickListener)
                holder.delete.tag = bean
                holder.itemView.setOnClickListener(fileClickListener)
                holder.itemView.tag = bean
            } else {
                (holder.iv.layoutParams as RelativeLayout.LayoutParams).leftMargin = 0
                gone(holder.delete)
                holder.itemView.setOnClickListener(downloadClickListener)
                holder.itemView.tag = bean
            }
            // For example, a fileSize of 1000 at progress 37 gives 1000 × 37 / 100 = 370, so the
            // text is the formatted 370, then a slash, then the formatted 1000.
            holder.tv2.text = if (isInProgress(bean))
                FileUtil.longSizeToStr(bean.fileSize * bean.progress / 100) + "/" + FileUtil.longSizeToStr(bean.fileSize)
            else
                FileUtil.longSizeToStr(bean.fileSize)
            // Uploads prefer the local thumbnail path, downloads the thumb key, and anything else
            // gets an icon chosen from the file name's type.
            if (isUpload && !TextUtils.isEmpty(bean.thumbnailPath))
                GlideImageManager.getInstance().displayImage(bean.thumbnailPath, DrawableRes2.icon_file_picture, holder.iv)
            else if (!isUpload && !bean.thumbKey.isNullOrEmpty())
                GlideImageManager.getInstance().displayImage(bean.thumbKey, DrawableRes2.icon_file_picture, holder.iv)
            else
                GlideImageManager.getInstance().displayResourceImage(holder.iv, FileUtil.getImageResId(FileUtil.getFileType(bean.name, false)))
        }
    }

    override fun removeOneItem(bean: TransmissionBean) {
        // Matches on id rather than equality, and only the removed row is animated.
        val index = indexOfItem(bean)
        if (index != -1) {
            mList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun addRemoveClickListener(l: View.OnClickListener) {
        this.removeClickListener = l
    }

    override fun addFileClickListener(l: View.OnClickListener) {
        this.fileClickListener = l
    }

    override fun addAddFileClickListener(l: View.OnClickListener) {
        this.addClickListener = l
    }

    override fun setDownloadClick(l: View.OnClickListener) {
        this.downloadClickListener = l
    }

    /**
     * The status is changed on the bean passed in even when that bean is not in the list. The
     * lookup that follows uses the bean's equality, not its id.
     */
    override fun updateProgress(bean: TransmissionBean) {
        when {
            bean.status == 2 && bean.progress >= 100 -> bean.status = 3
            bean.status == 6 && bean.progress >= 100 -> bean.status = 7
        }
        if (mList.contains(bean)) {
            val index = mList.indexOf(bean)
            if (index >= 0)
                notifyItemChanged(index)
        } else
            Log.w("AttachFiledAdapter", "item doesn't exit")
    }

    override fun returnUploadPresenter() = mUploadPresenter

    /**
     * An empty path never matches, and any other path must equal localPath exactly.
     */
    override fun isAttachInList(path: String): Boolean {
        if (TextUtils.isEmpty(path)) return false
        mList.forEach {
            if (it.localPath == path)
                return true
        }
        return false
    }

    companion object {
    }

    /**
     * Returns the list position of the first entry whose id matches, or -1 if none matches.
     */
    private fun indexOfItem(bean: TransmissionBean): Int {
        mList.forEach {
            if (it.id == bean.id) return mList.indexOf(it)
        }
        return -1
    }

    /**
     * Because && binds tighter than ||, this is true for status 2 or 6 whenever progress is still
     * below 100.
     */
    private fun isInProgress(bean: TransmissionBean): Boolean {
        return bean.status == 2 && bean.progress < 100 || bean.status == 6 && bean.progress < 100
    }

    class AttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView
        val delete: ImageView
        val checkDetails: TextView
        val tv1: TextView
        val tv2: TextView

        init {
            // Gives every row the clickable background, whichever kind of cell it later shows.
            itemView.setBackgroundResource(DrawableRes2.clickable_background)
            iv = itemView.findViewById(ViewIds.iv)
            delete = itemView.findViewById(ViewIds.iv_delete)
            checkDetails = itemView.findViewById(ViewIds.checkDetailsTV)
            tv1 = itemView.findViewById<View>(ViewIds.tv_1) as TextView
            tv2 = itemView.findViewById<View>(ViewIds.tv_2) as TextView
        }
    }
}
