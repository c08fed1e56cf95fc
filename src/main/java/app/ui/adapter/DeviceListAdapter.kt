/*
 * Lists the account's devices under section headers. Row 0 is the master-device title, and when
 * there are two or more devices, row 2 is the authorized-device title. getItemCount adds these
 * header rows, getItemViewType marks positions 0 and 2 as titles, and onBindViewHolder maps every
 * other position back into the device list. Tapping a device row goes to the listener set through
 * setOnItemClickListener, while its arrow opens DeviceDetailActivity with the DeviceBean.
 */
package app.ui.adapter

import ak.im.DeviceDetailActivity
import ak.im.module.DeviceBean
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

class DeviceListAdapter(    //查询到的所有设备的集合
        private val context: Context, private val devices: ArrayList<DeviceBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A single listener is shared by every device row, and it can read the device index from the
     * row's tag.
     */
    var onClickListener: View.OnClickListener? = null
    fun setOnItemClickListener(listener: View.OnClickListener) {
        onClickListener = listener
    }

    override fun getItemCount(): Int {
        // Three devices give 5 rows (two titles), one device gives 2 rows (one title), and an
        // empty list shows nothing, not even a header.
        return if (devices.size > 1) {
            devices.size + 2
        } else if (devices.size > 0) {
            devices.size + 1
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        if (getItemViewType(index) == 1) {
            // Index 1 maps to device 0 under the master title. From index 3 onward the second
            // title is skipped as well, so with three devices, index 3 gives device 1 and index 4
            // gives device 2.
            var position = if (index >= 3) (index - 2) else (index - 1)
            val deviceBean = devices[position]
            val holder = viewHolder as DeviceViewHolder
            holder.bindData(deviceBean)
            // The tag stores the device index, not the adapter position, for use by the shared
            // click listener.
            viewHolder.itemView.tag = position
            viewHolder.itemView.setOnClickListener(onClickListener)
            viewHolder.arrow.setOnClickListener {
                val intent = Intent(context, DeviceDetailActivity::class.java)
                intent.putExtra("deviceBean", deviceBean)
                context.startActivity(intent)
            }
        } else {
            val holder = viewHolder as TitleViewHolder
            holder.title.text = if (index == 0) LocalizedStringUtil.getString(context, StringIds.master_device) else LocalizedStringUtil.getString(context, StringIds.authorized_device)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val v = LayoutInflater.from(context).inflate(LayoutRes2.device_list, parent, false)
            return DeviceViewHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(LayoutRes2.device_list_title, parent, false)
            return TitleViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 2 is treated as a title whatever the count. With one device the list only has
        // positions 0 and 1, so this title never appears.
        return if (position == 0 || position == 2) {
            0
        } else {
            1
        }
    }


    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title = itemView.findViewById<TextView>(ViewIds.title)!!
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time = itemView.findViewById<TextView>(ViewIds.time)!!
        var ip = itemView.findViewById<TextView>(ViewIds.ip)!!
        var name = itemView.findViewById<TextView>(ViewIds.name)!!
        var arrow = itemView.findViewById<ImageView>(ViewIds.arrow)!!
        var version = itemView.findViewById<TextView>(ViewIds.version)!!
        var online = itemView.findViewById<TextView>(ViewIds.online)!!


        fun bindData(bean: DeviceBean) {
            time.text = bean.deviceTime
            ip.text = bean.deviceIp
            name.text = bean.deviceName
            Log.i("DeviceListAdapter", "version is " + bean.appVersion)
            version.text =
                    if (bean.appVersion.isNotEmpty()) {
                        if (bean.appVersion.contains(".")) {
                            val list = bean.appVersion.split(".")
                            if (list.size > 2) {
                                "${list[0]}.${list[1]}.${list[2]}"
                            } else {
                                bean.appVersion
                            }
                        } else bean.appVersion
                    } else {
                        bean.appVersion
                    }
            if (bean.isOnline) {
                visible(online)
            } else {
                gone(online)
            }
        }
    }

}
