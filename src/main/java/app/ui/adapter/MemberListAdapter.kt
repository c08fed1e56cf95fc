/*
 * Binds one shared row layout to either group members or plain users, depending on which secondary
 * constructor set `type`. In mode 1 each row shows a group member's name, badges for owner,
 * manager and ban, and a role identification, and its clicks go to the hosting activity. In mode 2
 * each row shows a user's avatar and nickname, and the "more" button goes to the hosting fragment.
 * Every later method branches on `type`, so the adapter must be built through one of the two
 * secondary constructors; with the no-argument one, `type` stays 0 and the mode-2 branches
 * dereference a null `userList`.
 */
package app.ui.adapter

import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.NewGroupMemberListActivity
import ak.im.ui.activity.NewUserInfoActivity
import ak.im.ui.activity.ProfileActivity
import ak.im.utils.Log
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fragment.BlockMemberListFragment
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.user.DisplayNameHelper
import app.util.gone
import app.util.visible
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class MemberListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 1: members of a group shown in an activity, 2: users shown in a fragment
    var type: Int = 0
    /**
     * Mode-1 constructor; `content`, `list`, `mGroup` and `isMember` must all be set here, because
     * binding and view creation dereference them with `!!`.
     */
    constructor(content:NewGroupMemberListActivity, list : ArrayList<GroupUser>, mGroup:Group,isMember:Boolean):this(){
      this.content = content
      this.list = list
      this.mGroup=mGroup
        this.isMember = isMember
        this.type = 1
    }
    /**
     * Mode-2 constructor; only `fragment` and `userList` are set, so the mode-1 fields stay null.
     */
    constructor(fragment: BlockMemberListFragment,
                userList: ArrayList<User> ):this(){
        this.fragment = fragment
        this.userList = userList
        this.type = 2

    }
    override fun getItemCount(): Int {
        // Picks the backing list by mode, so the count always matches the list that
        // `onBindViewHolder` indexes.
        return if(type==1)list!!.size else userList!!.size
    }
     var content: NewGroupMemberListActivity?=null
     var list:List<GroupUser>?=null
     var mGroup:Group?=null
     var isMember:Boolean?=null
    var fragment :BlockMemberListFragment?=null
    var userList : ArrayList<User>? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as MemberViewHolder
        if(type==1){
            val groupUser = list!![i]
            val userme = groupUser.user
            viewHolder.nameV.text = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser,mGroup!!)
            viewHolder.banV.visibility = if(mGroup!!.banSpeakMembers.contains(groupUser.name)) View.VISIBLE else View.GONE
            // Non-members never see the ban marker, even for muted users, which overrides the line
            // above.
            if(!isMember!!)
                viewHolder.banV.gone()
            // Owner is checked first because `isOwnerOrManager` is also true for the owner, so the
            // order decides which single badge shows.
            if (mGroup!!.isOwner(groupUser.jid)) {
                viewHolder.ownerV.visible()
                viewHolder.managerV.gone()
            } else if (mGroup!!.isOwnerOrManager(groupUser.jid)) {
                viewHolder.ownerV.gone()
                viewHolder.managerV.visible()
            } else {
                viewHolder.managerV.gone()
                viewHolder.ownerV.gone()
            }
            // The identification badge is shown only when the user has a role id, the role
            // resolves, and `isOpenIdentification` allows it; the hidden states use INVISIBLE
            // rather than GONE, so the row keeps its space.
            if (!TextUtils.isEmpty(userme.user_role_id)) {
                val iBaseRole = RoleManager.getInstance().getRoleByIdFromDam(userme.user_role_id)
                if (iBaseRole != null) {
                    val flag = RoleManager.getInstance().isOpenIdentification(iBaseRole)
                    if (flag) {
                        GlideImageManager.getInstance()
                            .displayUserIdentification(iBaseRole, viewHolder.identification_img)
                        viewHolder.identification_txt.text =
                            if (TextUtils.isEmpty(iBaseRole.head_shot_name)) "" else iBaseRole.head_shot_name
                        viewHolder.identification_txt.visible()
                        viewHolder.identification_img.visible()
                    } else {
                        viewHolder.identification_txt.visibility = View.INVISIBLE
                        viewHolder.identification_img.visibility = View.INVISIBLE
                    }
                }
            } else {
                viewHolder.identification_txt.visibility = View.INVISIBLE
                viewHolder.identification_img.visibility = View.INVISIBLE
            }
            GlideImageManager.getInstance().displayUserAvatar(userme, viewHolder.headV)
            // The "more" menu is delegated to the hosting activity with the bound `GroupUser`,
            // which the lambda captures for this row.
            viewHolder.moreV.setOnClickListener { v ->  run{
                val activity = this@MemberListAdapter.content!!
                activity.showMore(groupUser)
            } }
            // The row click is attached only for members; `isMember` is fixed per adapter, so
            // recycled rows never carry a stale listener from a different setting.
            if(isMember!!)
                viewHolder.item.setOnClickListener { v -> onItemClicked(this, userme, v) }
        }else{
            // Fragment mode shows only avatar and nickname and hides all three badge views,
            // because the layout is shared with group mode.
            val u = userList!![i]
            val user = u
            GlideImageManager.getInstance().displayUserAvatar(user,viewHolder.headV)
            viewHolder.nameV.text=user.nickName
            viewHolder.moreV.setOnClickListener { v -> moreFun(this, u, holder, v) }
            viewHolder.managerV.gone()
            viewHolder.ownerV.gone()
            viewHolder.banV.gone()
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflater context comes from the activity in mode 1 and from the fragment's activity
        // in mode 2.
        val activity = if (type == 1)this.content!! else this.fragment!!.activity
        return MemberViewHolder(LayoutInflater.from(activity).inflate(LayoutRes2.member_list_item, parent, false))
    }
    /**
     * Holds each view looked up once per inflated row; the "more" click in mode 2 casts back to
     * this type to read `adapterPosition`.
     */
    inner class MemberViewHolder   (itemView: View) : RecyclerView.ViewHolder(itemView) {
          val headV =      itemView.findViewById<ImageView>(ViewIds.head)
          val nameV =      itemView.findViewById<TextView>(ViewIds.name_txt)
          val ownerV =     itemView.findViewById<TextView>(ViewIds.owner_img)
        val managerV =   itemView.findViewById<TextView>(ViewIds.manager_img)
        val item =    itemView.findViewById<View>(ViewIds.item)
        val banV =       itemView.findViewById<ImageView>(ViewIds.ban_img)
        val moreV    =   itemView.findViewById<ImageView>(ViewIds.more_btn)
        val identification_txt = itemView.findViewById<TextView>(ViewIds.identification_txt)
        val identification_img = itemView.findViewById<ImageView>(ViewIds.identification_icon)
    }


    /**
     * There is only one row layout, so every position reports the same view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    companion object{

        /**
         * Success path of the stranger lookup: it closes the progress dialog, caches the first
         * returned user in memory, and then opens the profile screen built in `onItemClicked`.
         */
        private fun loadStrange(adapter: MemberListAdapter, intent: Intent,loadedUserList:List<User>?) {
                    adapter.content!!.iBaseActivity.dismissPGDialog()
                    UserManager.getInstance().addOneStrangerIntoRam(loadedUserList!![0])
                    adapter.content!!.startActivity(intent)
                }
        /**
         * Failure path: it still opens the same screen, just without caching the user; the dialog
         * is dismissed first in both paths.
         */
        private fun  error(adapter: MemberListAdapter,intent: Intent, throwable:Throwable){
                    adapter.content!!.iBaseActivity.dismissPGDialog()


                    adapter.content!!.startActivity(intent)
                }

        /**
         * Chooses where a member click leads. It stops early if the group forbids viewing member
         * info and the current account is neither owner nor manager. Your own row opens
         * ProfileActivity; any other row opens NewUserInfoActivity keyed by jid.
         */
        private fun onItemClicked(adapter: MemberListAdapter, u: User, v: View) {
            val intent = Intent()
                if (adapter.mGroup!!.isForbiddenCheckMemInfo &&
                    !adapter.mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
                ) {
                    Log.w("MemberListAdapter", "forbidden check member info and you is not owner or manager")
                    return
                }
                val userme = UserManager.getInstance().userMe
                if (userme != null && userme.jid == u.jid)
                    intent.setClass(adapter.content!!, ProfileActivity::class.java)
                else {
                    intent.putExtra("aim_user", u.jid)
                    intent.setClass(adapter.content!!, NewUserInfoActivity::class.java)
                    // For someone not in the contacts, their details are fetched first: the query
                    // runs on the IO scheduler, results come back on the main thread, and the
                    // subscription is tied to the activity's lifecycle through AutoDispose.
                    if (!UserManager.getInstance().contactersContainsKey(u.name)) {
                        val userNameList = ArrayList<String>()
                        userNameList.add(u.name)
                        intent.putExtra("group_name_key", adapter.mGroup!!.name)
                        adapter.content!!.iBaseActivity.showPGDialog(StringIds.please_wait)
                        UserManager.getInstance().queryStrangerUser(userNameList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .`as`(adapter.content!!.bindAutoDispose<List<User>>())
                                .subscribe(
                                        { list -> loadStrange(adapter, intent,list) },
                                        { throwable -> error(adapter, intent, throwable) }
                                )
                        // Returns here so the activity is started only from `loadStrange` or
                        // `error`, after the async query finishes, and not twice.
                        return
                    } else{
                        Log.d("MemberListAdapter","contact list user jid:" + u.jid)
                    }
                }
            adapter.content!!.startActivity(intent)
        }
        /**
         * Forwards the "more" tap in fragment mode with the holder's current adapter position;
         * nothing happens when no fragment is attached.
         */
        private  fun moreFun(adapter:MemberListAdapter,u:User,viewHolder: RecyclerView.ViewHolder,v:View){
            if(null!= adapter.fragment)
            {
                adapter.fragment!!.moreFun(u,(viewHolder as MemberViewHolder).adapterPosition)
            }
        }
    }


}
