/*
 * Lets the user pick one stamp from a list passed in the intent as Base64 of a serialized
 * SignatureInfos protobuf, and returns the chosen stamp's local image path. onCreate parses the
 * list, builds StampInfo rows off the main thread, then on the main thread installs a StampAdapter
 * in a three-column grid and wires the ensure button. Taps go through the activity's click
 * listener to the adapter's notifyItemChanged, which keeps one row selected, and the ensure button
 * puts getSelectedPath into the result.
 */
package ak.signature

import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.SlideBaseActivity
import im.ui.view.CustomTextView
import im.ui.view.RoundImageView
import ak.im.utils.FileUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

class StampActivity : SlideBaseActivity() {
    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_stamp_layout)
        findViewById<RecyclerView>(ViewIds.rv).layoutManager = GridLayoutManager(this, 3)
        val fileKey = intent.getStringExtra("stamp_file_key")
        val decode = Base64Codec.decode(fileKey)
        val infos = Akeychat.SignatureInfos.parseFrom(decode)
        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener { finish() }
        findViewById<CustomTextView>(ViewIds.tv_right).gone()
        findViewById<CustomTextView>(ViewIds.tv_title_back).setText(StringIds.stamp)
        iBaseActivity.showPGDialog(StringIds.please_wait)
        // The map step runs on the scheduler given to subscribeOn and the subscriber on the
        // Android main thread, so the file checks stay off the UI thread and views are only
        // touched from the main thread.
        val disposable = Observable.just(infos)
                .map {
                    val stampList:ArrayList<StampInfo> = arrayListOf()
                    it.signatureInfoList.forEach{
                        val imgLocalPath = FileUtil.getStampPath(this, it.key)
                        // Keys whose local file fails the check are logged and dropped, so the
                        // grid can hold fewer rows than the protobuf lists.
                        if (FileUtil.checkPathValid(imgLocalPath)){
                            val stampInfo = StampInfo()
                            stampInfo.path = imgLocalPath
                            stampInfo.name = it.name
                            stampList.add(stampInfo)
                        }else{
                            Log.w("StampActivity","this key is empty:${it.key}")
                        }

                    }
                    stampList
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                    // A nonempty list starts with its first row selected; an empty one leaves the
                    // ensure button disabled.
                    if (it.size>0){
                        it[0].selected = true
                        findViewById<CustomTextView>(ViewIds.ensureBtn).isEnabled = true
                    }else{
                        findViewById<CustomTextView>(ViewIds.ensureBtn).isEnabled = false
                    }
                    val stampAdapter = StampAdapter(it)
                    // onBindViewHolder stores each row's StampInfo in its view tag, which is how
                    // this shared listener finds the tapped row.
                    stampAdapter.itemClickListener = View.OnClickListener { v->
                        val info = v.tag as StampInfo
                        stampAdapter.notifyItemChanged(info)
                    }
                    findViewById<RecyclerView>(ViewIds.rv).adapter = stampAdapter

                    findViewById<CustomTextView>(ViewIds.ensureBtn).setOnClickListener {
                        val data = Intent()
                        // The caller reads the chosen path from the "path" extra.
                        data.putExtra("path",stampAdapter.getSelectedPath())
                        setResult(Activity.RESULT_OK,data)
                        finish()
                    }

                }) {
                    // On error only the dialog is dismissed; no adapter is set, so the grid stays
                    // empty.
                    iBaseActivity.dismissPGDialog()
                }


        setDisposable(disposable)


    }

    class StampAdapter(private val stampList:ArrayList<StampInfo>): RecyclerView.Adapter<StampHolder>(){
        override fun getItemCount(): Int {
            return stampList.size
        }

        /**
         * 条目点击监听
         */
        var itemClickListener:View.OnClickListener?=null

        /**
         * Returns the first selected path, or an empty string when nothing is selected; that only
         * happens for an empty list, because the first row starts selected and a tap never clears
         * one selection without setting another.
         */
        fun getSelectedPath():String{
            var path = ""
            for (info in stampList) {
                if (info.selected){
                    path = info.path
                    break
                }
            }
            return path
        }

        /**
         * 当切换了添加的签名的时候调用
         */
        fun notifyItemChanged(info:StampInfo){
            // Single-selection switch: for rows [A(selected), B, C], tapping C finds A, clears it
            // and rebinds index 0, then sets C and rebinds index 2; tapping A again finds A equal
            // to info, sets hasChanged and changes nothing. StampInfo does not override equals, so
            // == and indexOf compare identity.
            var hasChanged:Boolean = false
            for ((index, stampInfo) in stampList.withIndex()) {
                if (stampInfo.selected){
                    if (stampInfo==info){
                        hasChanged = true
                        break
                    }else{
                        stampInfo.selected = false
                        notifyItemRangeChanged(index,1)
                        break
                    }
                }
            }
            if (!hasChanged){
                info.selected = true
                notifyItemRangeChanged(stampList.indexOf(info),1)
            }
        }

        override fun onBindViewHolder(holder: StampHolder, position: Int) {
            holder.itemView.setOnClickListener(itemClickListener)
            val stampInfo = stampList[position]
            // The selected flag is drawn as the image border, so rebinding a row after its flag
            // changes updates its look.
            holder.img.mBorderExist = stampInfo.selected
            holder.itemView.tag = stampInfo
            holder.tv.text = stampInfo.name
            GlideImageManager.getInstance().displayImage(stampInfo.path,
                    ColorRes2.image_loading,holder.img)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StampHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(LayoutRes2.king_grid_stamp_item, parent, false)
            return StampHolder(inflate)
        }

    }

    /**
     * 每个盖章的类
     */
    class StampHolder(item: View) : RecyclerView.ViewHolder(item){
        val img = item.findViewById<RoundImageView>(ViewIds.iv)
        val tv = item.findViewById<TextView>(ViewIds.tv)
    }

    class StampInfo{
        companion object {

        }
        var path:String = ""
        var name:String = ""
        var selected:Boolean = false
    }

}
