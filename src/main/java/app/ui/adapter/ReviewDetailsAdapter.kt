/*
 * Lists a group review's results as one header row followed by one row per reviewer, each row
 * holding a nested list of that reviewer's scores. The init block reads the reviewer results from
 * info, and getItemCount and getItemViewType map positions onto the header and reviewer rows.
 * onBindViewHolder joins each reviewer's scores with the review's item definitions and hands them
 * to a ReviewIndexAdapter inside the row.
 */
package app.ui.adapter

import ak.im.module.Group
import ak.im.module.ReviewIndexItem
import ak.im.sdk.manager.GroupManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.ViewIds
import com.asim.protobuf.Akeychat

class ReviewDetailsAdapter(private val mContext: Context, private var info: Akeychat.MucReviewInfo, val group: Group) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private val inflater: LayoutInflater

    private var results: List<Akeychat.UserMucReviewResult>?

    private var headerViewType = 0
    private val itemViewType = 1

    private var clickListener: View.OnClickListener? = null


    init {
        inflater = LayoutInflater.from(mContext)
        results = info.result.userReviewResultListList
    }


    override fun getItemCount(): Int {
        // The header is counted only when at least one result exists: three results give four
        // rows, and none gives an empty list.
        return if (results!!.isNotEmpty()) {
            1 + results!!.size
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the header; every later position is a reviewer row.
        return if (position == 0) {
            headerViewType
        } else {
            itemViewType
        }
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The header row has nothing to bind.
        if (position != 0) {
            val viewHolder: ReviewItemViewHolder = holder as ReviewItemViewHolder
            //item Data
            val itemData = results?.get(position - 1)
            val reviewIndexItems = ArrayList<ReviewIndexItem>()
            var itemNumber = 0
            val featuresList: List<Akeychat.MucReviewItem> = info.mucReviewItemListList

            // Scores are matched to definitions by index, not by itemId: the nth score takes its
            // name and maximum from the nth entry of info's item list, so a reviewer's score list
            // must not be longer than that list.
            itemData?.mucReviewItemListList?.forEach { item ->
                run {
                    val score = featuresList[itemNumber].maxScore
                    val itemId = item.itemId
                    val featureName = featuresList[itemNumber].name
                    val currentScore = item.currentScore
                    val reviewIndexItem = ReviewIndexItem(itemId, featureName, score, currentScore)
                    reviewIndexItems.add(reviewIndexItem)
                }
                itemNumber++
            }

            // The label is the reviewer's display nickname in this group, followed by a colon.
            viewHolder.name.text = GroupManager.getInstance().getDisplayNickForGroupMember(group, itemData?.reviewer, viewHolder.name.context) + ":"

            // A recycled holder already carries a nested adapter, which is refreshed with the new
            // scores; a fresh holder gets a new adapter and layout manager once.
            val reviewIndexAdapter = viewHolder.reviewIndexCollectionRV.adapter
            if (reviewIndexAdapter != null) {
                (reviewIndexAdapter as ReviewIndexAdapter).refreshData(reviewIndexItems)
            }else{
                viewHolder.reviewIndexCollectionRV.adapter = ReviewIndexAdapter(mContext, reviewIndexItems)
                viewHolder.reviewIndexCollectionRV.layoutManager = LinearLayoutManager(mContext)
            }
        }
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the header type gets the header layout; any other type gets the reviewer row.
        if (viewType == headerViewType) {
            val headerView: View = inflater.inflate(LayoutRes2.review_details_index_header_layout, parent, false)
            return HeaderViewHolder(headerView)
        }

        val view: View = inflater.inflate(LayoutRes2.review_collection_item, parent, false)
        return ReviewItemViewHolder(view)
    }

    fun setClickListener(l: View.OnClickListener) {
        clickListener = l
    }



    class HeaderViewHolder(internal var v: View) :  RecyclerView.ViewHolder(v)

    class ReviewItemViewHolder(internal var v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(ViewIds.tv_name)
        var reviewIndexCollectionRV: RecyclerView = v.findViewById(ViewIds.rv_review_collection)
    }
}
