/*
 * Shows the desktop client sessions from a protobuf list as one grouped card in
 * DeskTopListActivity. Each row shows the device name and platform version, opens the activity's
 * handling dialog when tapped, and takes a rounded background that depends on where it sits in the
 * group. A link to the device manager appears only on the last row, and only when this app is the
 * master device.
 */
package app.ui.adapter

import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.DeskTopListActivity
import ak.im.utils.Log
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible
import com.asim.protobuf.Akeychat

class DesktopListAdapter(private val activity: DeskTopListActivity, private val items: List<Akeychat.DesktopStatusInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {

        // Each position gets its own view type, so RecyclerView never reuses a holder bound at one
        // position for a different position.
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val desktopStatusInfo = items.get(position)
        val viewHolder: DesktopViewHolder = holder as DesktopViewHolder
        Log.d("lwxd", desktopStatusInfo.toString())
        // A single row gets corners on all sides and carries the manager link itself. With more
        // rows, for example three, row 0 gets the top-rounded background, row 1 the square one,
        // and row 2 the bottom-rounded one plus the link.
        if (items.size == 1) {
            if (AppConfigManager.getInstance().isMasterDevice) {
                visible(viewHolder.other_device)
            } else {
                gone(viewHolder.other_device)
            }
            viewHolder.layout.background = AppCompatResources.getDrawable(activity, DrawableRes2.bg_white_12)
        } else {
            val background: Drawable?
            if (position == 0) {
                gone(viewHolder.other_device)
                background = AppCompatResources.getDrawable(activity, DrawableRes2.bg_white_12_top)
            } else if (position == items.size - 1) {
                if (AppConfigManager.getInstance().isMasterDevice) {
                    visible(viewHolder.other_device)
                } else {
                    gone(viewHolder.other_device)
                }
                background = AppCompatResources.getDrawable(activity, DrawableRes2.bg_white_12_bottom)
            } else {
                gone(viewHolder.other_device)
                background = AppCompatResources.getDrawable(activity, DrawableRes2.bg_white_12_no)
            }
            viewHolder.layout.background = background
        }
        viewHolder.nameView.text = desktopStatusInfo.appDeviceName
        viewHolder.typeView.text = desktopStatusInfo.platformVersion
        // Both click handlers are reassigned on every bind, so they capture the desktopStatusInfo
        // for the current position.
        viewHolder.layout.setOnClickListener {
            activity.showDealDialog(desktopStatusInfo)
        }
        viewHolder.other_device.setOnClickListener {
            activity.toManager()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(LayoutRes2.desktop_list_layout, parent, false)
        return DesktopViewHolder(view)
    }

    /**
     * Looks up the row's four views once, when the row is inflated, so that binding does not
     * search the layout again.
     */
    inner class DesktopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(ViewIds.name)
        val typeView = itemView.findViewById<TextView>(ViewIds.type)
        val layout = itemView.findViewById<LinearLayout>(ViewIds.root)
        val other_device = itemView.findViewById<TextView>(ViewIds.other_device)
    }


}
