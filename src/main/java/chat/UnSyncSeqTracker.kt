/*
 * Tracks gaps in the message sequence numbers of a chat. addUnSyncMsgSeq records every number
 * missing inside the span of a received batch. The removeUnSyncMsgSeq overloads clear numbers
 * covered by a saved batch, by an explicit range, or by a server status reply that marks them
 * deleted or destroyed. All methods share one concurrent set, so adds, removals and queries may
 * come from different threads.
 */
package chat

import ak.im.module.ChatMessage
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import java.util.concurrent.CopyOnWriteArraySet

class UnSyncSeqTracker {

    /**
     * Copy-on-write set: duplicate seqs collapse into one entry, and reads iterate over a snapshot
     * while each write copies the set.
     */
    private val lostSeqs = CopyOnWriteArraySet<Long>()

    companion object {
        const val UNSYNCMSG_SEQ_TAG = "UnSyncToLocalSeq1"
    }

    fun addUnSyncMsgSeq(msgs: List<ChatMessage>) {
        if (msgs.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "addUnSyncMsgSeq before: $this")
        }
        val seqEntitys = msgs.map { it.getmSeqNO() }.filter { it > 0 }
        // Every seq between the lowest and highest received one that did not arrive
        val maxSeq = seqEntitys.maxOrNull() ?: return
        val minSeq = seqEntitys.minOrNull() as Long
        val lostRangeSeqs = (minSeq..maxSeq).filter { !seqEntitys.contains(it) }.toMutableList()

        lostSeqs.addAll(lostRangeSeqs)

        if (lostRangeSeqs.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "addUnSyncMsgSeq add: $lostRangeSeqs")
            Log.i(UNSYNCMSG_SEQ_TAG, "addUnSyncMsgSeq after: $this")
        }
    }

    fun getMaxLostSeq(): Long? {
        return lostSeqs.maxOrNull()
    }

    fun getMaxLostSeqClosedParams(seq: Long): Long? {
        // Returns the highest gap not above seq. For example, gaps {4, 8, 12} with seq 10 give 8.
        // Returns null when no gap qualifies.
        return lostSeqs.filter { it <= seq }.maxOrNull()
    }

    fun getMinLostSeq(): Long? {
        return lostSeqs.minOrNull()
    }

    fun hadLostSeq(): Boolean {
        return lostSeqs.isNotEmpty()
    }

    fun isLostSeq(startSeq: Long, endSeq: Long): Boolean {
        // Checks every value of the range one by one, so the cost grows with the range length. A
        // range whose start is above its end is empty and gives false.
        val result = (startSeq..endSeq).any { lostSeqs.contains(it) }
        Log.i(UNSYNCMSG_SEQ_TAG, "Range [$startSeq..$endSeq] has match: $result")
        return result
    }

    fun removeUnSyncMsgSeq(msgs: List<ChatMessage>) {
        if (lostSeqs.isEmpty()) {
            return
        }
        if (msgs.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg before: $this")
        }
        val seqEntitys = msgs.map { it.getmSeqNO() }.filter { it > 0 }
        val maxSeq = seqEntitys.maxOrNull() ?: return
        val minSeq = seqEntitys.minOrNull() as Long
        // Clears the whole span from the lowest to the highest seq, including numbers the batch
        // did not contain. For example, a batch of 3 and 10 also clears 4 through 9.
        val removeItems = (minSeq..maxSeq).toSet()
        lostSeqs.removeAll(removeItems)
        if (removeItems.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg remove: $removeItems")
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg after: $this")
        }
    }

    override fun toString(): String {
        return lostSeqs.toString()
    }

    fun removeUnSyncMsgSeq(seq1: Long, seq2: Long) {
        if (lostSeqs.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg before: $this")
        }
        // The range runs from seq2 up to seq1. If seq2 is greater than seq1, the set is empty and
        // nothing is removed.
        val removeItems = (seq2..seq1).toSet()
        lostSeqs.removeAll(removeItems)
        if (removeItems.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg remove: $removeItems")
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by SaveMsg after: $this")
        }
    }

    fun removeUnSyncMsgSeq(response: Akeychat.ChatSessionMessageStatusGetResponse?) {
        if (response == null) {
            Log.w(UNSYNCMSG_SEQ_TAG, "response is null parse session message failed")
            return
        }

        if (lostSeqs.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by status before: $this")
        }

        val chatSessionMessages = response.msgsList
        if (chatSessionMessages == null) {
            Log.w(UNSYNCMSG_SEQ_TAG, "we query nothing message")
            return
        }


        val removeItems = LinkedHashSet<Long>()
        val notExists = mutableListOf<Akeychat.IMMessageStatus>()
        for (statuse in chatSessionMessages) {
            // Only deleted or destroyed messages stop counting as lost. Any other status keeps its
            // seq tracked.
            if (statuse.status == Akeychat.MessageStatus.Deleted ||
                    statuse.status == Akeychat.MessageStatus.Destroyed ||
                    statuse.status == Akeychat.MessageStatus.AllDestroyed
            ) {
                notExists.add(statuse)
            }
        }

        for (notExist in notExists) {
            removeItems.add(notExist.seqNo)
        }

        lostSeqs.removeAll(removeItems)

        if (removeItems.isNotEmpty()) {
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by status remove: $removeItems")
            Log.i(UNSYNCMSG_SEQ_TAG, "removeUnSyncMsgSeq by status after: $this")
        }
    }
}
