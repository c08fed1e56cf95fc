/*
 * Shows feedback chat sessions in a RecyclerView and sends each tap either to opening a chat or to
 * returning a chosen contact. onCreateViewHolder inflates one row layout, and SessionViewHolder
 * keeps its views. onBindViewHolder fills the row from the AKSessionBean at that position, taking
 * display text from its feedbackSession and the time and unread count from the bean itself. The
 * isChoose flag is read both when binding and when tapping, so it switches every row between
 * picker and normal behaviour.
 */
package app.ui.adapter

import ak.im.module.AKSessionBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.FeedSessionListActivity
import im.ui.view.EmojiconTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.TimeUtils
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.ViewIds

/**
 * annotation: 反馈会话列表适配器
 */
class FeedbackSessionAdapter(private val content: FeedSessionListActivity, private val list: ArrayList<AKSessionBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, rows hide content and time, and a tap ends selection instead of opening a chat;
     * rows already bound keep their old text until they are rebound.
     */
    var isChoose = false
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * In pick mode the session's with value is passed back alone in a one-element list; otherwise
     * the same value opens a chat tagged as feedback.
     */
    private fun onItemClick(position: Int,v: View){
        if (isChoose){
            val result = ArrayList<String>()
            result.add(list[position].with)
            content.chooseFinish(result)
            return
        }
        AkeyChatUtils.startChatActivity(content,list[position].with,null,"feedback",null)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sessionHolder = holder as SessionViewHolder
        val data = list[position].feedbackSession

        val isGetAiReply = AppConfigManager.getInstance().isAiReply
        // The badge counts as AI-handled only when the global setting, this session's auto-reply
        // flag and bot support all hold.
        val isUseAiReply =  isGetAiReply && data.isIs_auto_reply && AppConfigManager.isSupportBot()

        // Long values are cut to a prefix plus an ellipsis: an eight-character nickname such as
        // abcdefgh shows as abcdef..., while an akeyId of exactly eight characters is kept whole.
        sessionHolder.nameView.text = data.nickName.let { if (it != null && it.length > 6)  "${it.substring(0,6)}..."  else it }
        sessionHolder.akeyView.text = data.akeyId.let {if (it != null && it.length > 8) "${it.substring(0,8)}..."  else it }
        sessionHolder.contentView.text = if (isChoose) "" else data.content
        sessionHolder.timeView.text = if (!isChoose) TimeUtils.getDisplayTime(content,list[position].premierTime.toString()) else ""
        sessionHolder.item.setOnClickListener {  onItemClick(position,it)}
        // Gray marks unread messages in an AI-replied session, and red marks all others.
        sessionHolder.popView.setImageDrawable(ColorDrawable(content.resources.getColor(if (isUseAiReply) ColorRes2.feedback_gray else ColorRes2.red)))
        sessionHolder.popView.visibility = if (list[position].unread <= 0) View.GONE else View.VISIBLE
        GlideImageManager.getInstance().displayAccountAvatar(data.photo_original_key,sessionHolder.headView)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(content).inflate(LayoutRes2.feedback_session_item,parent,false)
        return SessionViewHolder(view)
    }

    inner class SessionViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        val headView: ImageView = itemView.findViewById(ViewIds.head_img)
        val nameView: TextView = itemView.findViewById(ViewIds.name)
        val akeyView: TextView = itemView.findViewById(ViewIds.akey)
        val contentView: EmojiconTextView = itemView.findViewById(ViewIds.content)
        val timeView: TextView = itemView.findViewById(ViewIds.time)
        val popView: ImageView = itemView.findViewById(ViewIds.pop)
        val item: View = itemView.findViewById(ViewIds.item)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
