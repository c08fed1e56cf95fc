/*
 * Chat-page helpers. Two of them find where a batch of loaded messages belongs in the displayed
 * item list by comparing sequence numbers. The third decides from app settings and group size
 * whether group read receipts are shown.
 */
package app.chat

import ak.im.module.ChatMessage
import ak.im.module.ChatMessageItem
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.Log
import android.text.TextUtils

object ChatPageUtils {

    @JvmStatic
    fun getInsertIndex(msgList: List<ChatMessage>, mChatItems: List<ChatMessageItem>):Int {
            // msgList must be non-empty, because last() throws on an empty list. The batch's last
            // sequence number acts as its upper bound.
            val maxSeq = msgList.last().getmSeqNO()
            // Picks the first message item with a larger sequence number. For example, item
            // sequences [3,5,9] and a batch ending at 6 select the item holding 9, giving index 2.
            // Non-message items are skipped in the search but still count in the index.
            var preSeqItem = mChatItems.filter {
                it.value is ChatMessage
            }.find {
                (it.value as ChatMessage).getmSeqNO() > maxSeq
            }
            // With no larger item, the result is the last index, which is -1 when the item list is
            // empty.
            var insert = mChatItems.size - 1
            if(preSeqItem!=null){
                insert = mChatItems.indexOf(preSeqItem)
            }
            return insert
    }

    @JvmStatic
    fun getInsertIndexForNewPage(msgList: List<ChatMessage>, mChatItems: List<ChatMessageItem>):Pair<Int,Boolean> {
        // Uses the batch's first sequence number; first() throws on an empty msgList.
        val maxSeq = msgList.first().getmSeqNO()
        var preSeqItem = mChatItems.filter {
            it.value is ChatMessage
        }.findLast {
            (it.value as ChatMessage).getmSeqNO() <= maxSeq
        }

        Log.i("getInsertIndexForNewPage","maxPulledSeq:${maxSeq}")
        var insert = 0
        var insertLast = false
        // With no item at or below it, the result stays (0,false). With items [3,5,9], a batch
        // starting at 6 matches 5 at index 1 and gives (2,false). A batch starting at 10 matches 9
        // at the last index and gives (2,true), where the flag marks the last position.
        if(preSeqItem!=null){
            val indexOf = mChatItems.indexOf(preSeqItem)
            Log.i("getInsertIndexForNewPage", "preSeqItem:${(preSeqItem.value as ChatMessage).getmSeqNO()},insert:$indexOf,allSize:${mChatItems.size}")
            if(indexOf < mChatItems.size-1){
                insert = indexOf + 1
            }else{
                insert = mChatItems.size-1
                insertLast = true
            }
        }
        return Pair(insert,insertLast)
    }

    @JvmStatic
    fun isShowGroupReceipt(mChatType:String,with:String):Boolean {
            // All conditions must hold. An empty with counts as eligible, while an unknown group,
            // or one whose member count reaches the configured maximum, gives false.
            return AppConfigManager.getInstance().isSupportGroupReceipt
                    &&AppConfigManager.getInstance().privacyShowSwitch
                    && "group" == mChatType
                    && let {
                if (TextUtils.isEmpty(with)){
                    true
                }else{
                    GroupManager.getInstance().getGroupBySimpleName(
                        GroupManager.getInstance().getSimpleNameByGroupname(with)
                    )?.let {group->
                        group.realGroupMemberCount < AKCAppConfiguration.supportGroupReceiptMaxSize()
                    }?:false
                }
            }
    }
}
