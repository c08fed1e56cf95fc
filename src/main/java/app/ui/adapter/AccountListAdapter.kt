/*
 * Shows a list of AccountInfo entries in a RecyclerView with two row kinds: account rows for
 * entries that have a unit id, and a row for entries without one, whose tap restarts through
 * handleRestartProgress with the exit-button text. Each bind reads the current user from
 * UserManager to put a check mark on the matching account and to ignore taps on it. Taps on other
 * accounts clear the stored password, save the chosen unit id and restart with that account.
 * isDelete switches every row between choose mode and delete mode, where taps go to the activity's
 * showDeleteDialog instead.
 */
package app.ui.adapter

import ak.im.flavor.impl
import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.ChangeAccountActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

class AccountListAdapter(
    private val content: ChangeAccountActivity,
    private val list: ArrayList<AccountInfo>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Setting this directly does not redraw rows that are already bound; setDelete flips it and
     * then rebinds all rows.
     */
    var isDelete = false
    override fun getItemCount(): Int {
        return list.size
    }

    // An entry without a unit id is the trailing "new account" row (type 0)
    override fun getItemViewType(position: Int): Int {
        // Both a null and an empty unit id count as missing here.
        if (list[position].unitId.isNullOrEmpty()) {
            return 0
        }
        return 1
    }


    /**
     * Any view type other than 1 gets the end layout; the casts in onBindViewHolder rely on this
     * pairing of type and holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val v = LayoutInflater.from(content).inflate(LayoutRes2.account_list_layout, parent, false)
            AccountViewHolder(v)
        } else {
            val v = LayoutInflater.from(content).inflate(LayoutRes2.account_list_end_layout, parent, false)
            EndViewHolder(v)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The current user is looked up on every bind, so the check mark follows whichever account
        // is active when the row is drawn.
        val userMe = UserManager.getInstance().getUserMe()
        val account: AccountInfo = list[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            0 -> {
                (holder as EndViewHolder).item.setOnClickListener {
                    AkeyChatUtils.handleRestartProgress(content, content.iBaseActivity, LocalizedStringUtil.getString(content, StringIds.settings_exit_btn), false, null)

                }
            }
            1 -> {
                (holder as AccountViewHolder).run {
                    Log.d("lwxd",account.toString())
                    topNameView.text = account.uName
                    // Phone accounts are formatted using the country name, code and region; other
                    // accounts show the phone field unchanged.
                    nameView.text = if(account.isUserPhone)AkeyChatUtils.newShowPhone(account.phone,listOf(account.countryName,account.countryCode,account.countryRegion)) else account.phone
                    entNameView.text = account.ent.enterpriseId

                    GlideImageManager.getInstance().displayAccountAvatar(account.headUrl, this.head)

                    if (isDelete) {
                        visible(deleteView)
                        this.item.setOnClickListener {
                            // The entry is read again when the tap happens, using the position
                            // captured at bind time, and that same position is handed to the
                            // activity.
                            val removeAc: AccountInfo = list[position]
                            content.showDeleteDialog(position, removeAc)
                        }

                        gone(chooseView)
                    } else {
                        gone(deleteView)
                        // The account whose unit id equals the current user's name is the active
                        // one and gets the check mark.
                        if (userMe.name == account.unitId) {
                            visible(chooseView)
                        } else {
                            gone(chooseView)
                        }
                        this.item.setOnClickListener {
                            // A tap on the active account does nothing, so no restart happens.
                            if (account.unitId == userMe.name) {
                                return@setOnClickListener
                            }
                            // The password is cleared and the chosen unit id is stored before the
                            // restart, which receives the account object and the change-account
                            // text.
                            AppConfigManager.getInstance().setPassword("")
                            AppConfigManager.getInstance().setChosenAccount(account.unitId)
                            AkeyChatUtils.handleRestartProgress(content, content.iBaseActivity, LocalizedStringUtil.getString(content, StringIds.settings_change_account), false, account)

                        }
                    }
                    // On this flavor the enterprise block is hidden but still takes up its space,
                    // because INVISIBLE is used rather than gone.
                    if(impl.isFlavor("ansimixin")){
                        layout.visibility = View.INVISIBLE
                    }
                    img.setImageResource(DrawableRes2.account_sv)
                }
            }
        }
    }

    /**
     * The items are copied out, cleared and added back in the same order, so the list keeps the
     * same contents. notifyDataSetChanged then rebinds every row so each one shows the new mode.
     */
    fun setDelete() {

        isDelete = !isDelete
        val list = ArrayList<AccountInfo>()
        list.addAll(this.list)
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Caches the views of account_list_layout so binding does not look them up again.
     */
    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val deleteView = itemView.findViewById<ImageView>(ViewIds.delete)
         val topNameView = itemView.findViewById<TextView>(ViewIds.top)
         val nameView = itemView.findViewById<TextView>(ViewIds.name)
         val entNameView = itemView.findViewById<TextView>(ViewIds.ent_name)
         val item = itemView.findViewById<View>(ViewIds.item)
         val head = itemView.findViewById<ImageView>(ViewIds.head)
         val chooseView = itemView.findViewById<ImageView>(ViewIds.choose)
         val layout = itemView.findViewById<LinearLayout>(ViewIds.enterprise_layout)
         val img = itemView.findViewById<ImageView>(ViewIds.img_account)
    }

    /**
     * new_account is the view that receives the tap for this row.
     */
    inner class EndViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item = itemView.findViewById<View>(ViewIds.new_account)
    }
}
