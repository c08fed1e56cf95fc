/*
 * Lays out workspace applications grouped by category. The outer adapter gives each category a
 * title row that holds an inner grid, and that grid's AppListAdapter lists the category's apps.
 * Each CategoryViewHolder builds its inner adapter and a 4-column GridLayoutManager once. Each
 * bind refills that adapter from the category, sets the span count to the category's defaultColumn
 * and passes on the shared click listener. App rows carry their AKExternalApp in the view tag, so
 * one listener can serve all of them.
 */
package app.ui.adapter

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.dp2px

/**
 * 工作台应用分类
 */
class WorkspaceAdapter(context: Context, catList: ArrayList<AKWorkspaceApplicationCategory>) :
    RecyclerView.Adapter<WorkspaceAdapter.CategoryViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is the caller's list itself, not a copy, and refresh clears and refills it in place.
     */
    private var categories: ArrayList<AKWorkspaceApplicationCategory> = catList
    var mClickListener: View.OnClickListener? = null

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = inflater.inflate(LayoutRes2.workspace_item, parent, false)
        return CategoryViewHolder(view)
    }

    fun refresh(catList: ArrayList<AKWorkspaceApplicationCategory>) {
        categories.clear()
        categories.addAll(catList)
        notifyDataSetChanged()
    }

    /**
     * Only rows bound after this call get the listener, because it is copied into each inner
     * adapter during onBindViewHolder.
     */
    fun setClickListener(mClickListener: View.OnClickListener) {
        this.mClickListener = mClickListener
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.name
        val adapter = holder.apps.adapter as RecyclerView.Adapter<*>
        if (adapter is AppListAdapter) {
            adapter.refresh(category)
            adapter.appClickListener = mClickListener
        }
        val layoutManager = holder.apps.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Replaces the 4 columns set in CategoryViewHolder, so a category with defaultColumn 5
            // shows five apps per row.
            layoutManager.spanCount = category.defaultColumn
        }
    }

    fun notifyItemChanged(cat: AKWorkspaceApplicationCategory) {
        // indexOf matches by equals and returns the first hit, and a category not in the list
        // gives -1.
        notifyItemChanged(categories.indexOf(cat))
    }

    open class AppListAdapter(private val context: Context, catList: ArrayList<AKExternalApp>) :
        RecyclerView.Adapter<AppViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        var appClickListener: View.OnClickListener? = null
        private var apps: ArrayList<AKExternalApp> = catList
        private var category: AKWorkspaceApplicationCategory? = null

        /**
         * A folded category shows at most 8 apps: 12 apps give a count of 8 while folded and 12
         * when not folded. category comes from refresh(cat), and the !! throws while category is
         * still null.
         */
        override fun getItemCount(): Int = if (category?.isFoldUp!!) apps.size.coerceAtMost(8) else apps.size

        fun refresh(cat: AKWorkspaceApplicationCategory) {
            category = cat
            apps.clear()
            apps.addAll(cat.apps)
            notifyDataSetChanged()
        }

        /**
         * Leaves category unchanged, so the fold limit still follows the last category passed to
         * refresh(cat).
         */
        fun refresh(appList: List<AKExternalApp>) {
            apps.clear()
            apps.addAll(appList)
            notifyDataSetChanged()
        }

        fun setIcon(app: AKExternalApp, holder: AppViewHolder) {
            // placeholder icon chosen by app type
            GlideImageManager.getInstance().displayImage(
                app.iconUrl, when (app.appType) {
                    3 -> DrawableRes2.ic_default_bot
                    2 -> DrawableRes2.ic_default_channel
                    else -> DrawableRes2.ic_default_app
                }, holder.logo
            )
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val app = apps[position]
            holder.name.text = app.name
            // The tag lets the shared appClickListener find which app was tapped from the clicked
            // view.
            holder.iView.tag = app
            holder.iView.setOnClickListener(appClickListener)

            //本地APP 提供离线图标
            if (app.isLocalApp && !app.isConfigured) {//配置过会加载应用的图标
                // The logo is resized to a 32dp square before the bundled iconRes is shown.
                val params = holder.logo.layoutParams
                params.width = dp2px(32f, context)
                params.height = dp2px(32f, context)
                holder.logo.layoutParams = params
                GlideImageManager.getInstance().displayResourceImage(holder.logo, app.iconRes)

            } else {
                setIcon(app, holder)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = inflater.inflate(LayoutRes2.workspace_app_item, parent, false)
            return AppViewHolder(view)
        }
    }

    open class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(ViewIds.tv_title)
        var foldUp: TextView = itemView.findViewById(ViewIds.tv_arrow)
        var apps: RecyclerView = itemView.findViewById(ViewIds.mRVApprovalNotification)

        init {
            apps.adapter = AppListAdapter(itemView.context, arrayListOf())
            apps.layoutManager = GridLayoutManager(itemView.context, 4)
        }
    }

    open class AppViewHolder(iv: View) : RecyclerView.ViewHolder(iv) {
        var iView: View = iv
        var name: TextView = iv.findViewById(ViewIds.tv_name)
        var logo: ImageView = iv.findViewById(ViewIds.iv_app_logo)
    }
}
