/*
 * A concurrent map from message unique id to ChatMessage, with queries that scan every entry to
 * find the newest, the oldest, or the extreme by sequence. addOneMessage keys each message by its
 * uniqueId. Every scan is linear in the pool size and returns null when no entry qualifies. The
 * sequence-based scans parse getTimestamp as a long and consider only messages whose
 * hasNormalSeqNO is true.
 */
package ak.im.module;

import ak.im.utils.Log;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessagePool extends ConcurrentHashMap<String, ChatMessage> {
    private String TAG="MessagePool";

    public void addOneMessage(ChatMessage message) {
        // Rejects both null and empty ids, while chechWhetherMessageInPool only checks for null.
        if (message == null || TextUtils.isEmpty(message.getUniqueId())) {
            Log.w(TAG,"msg item is null"+message);
            return;
        }
        Log.debug(TAG, "add " + message.getUniqueId()+",seq:"+message.getmSeqNO());

        // put replaces any message already stored under the same uniqueId, so the pool keeps one
        // entry per id and the latest add wins.
        put(message.getUniqueId(), message);
    }

    public boolean chechWhetherMessageInPool(ChatMessage message) {
        if (message == null || message.getUniqueId() == null) {
            return false;
        }
        // The check is by id only, so a different object with the same uniqueId counts as present.
        return containsKey((message.getUniqueId()));
    }

    public ChatMessage getBiggestSendSeqNOMessage() {
        ChatMessage ans = null;
        long maxSendSeqNO=-1;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
        ) {
            ChatMessage item = entry.getValue();
            // Only messages with direction "send_message" that also have a normal sequence number
            // are considered.
            if(!"send_message".equals(item.getDir()) || !item.hasNormalSeqNO())
                continue;
            // The ordering value is getTimestamp parsed as a long. A non-numeric value throws
            // NumberFormatException out of this method, because nothing here catches it.
            long seq=Long.parseLong(item.getTimestamp());
            // The -1 sentinel lets the first qualifying item win. After that, only a strictly
            // larger value replaces it, so on a tie the first one met in map iteration order is
            // kept. For example, the values 5, 9, 9 give the first message with 9.
            if ((maxSendSeqNO == -1 && item.hasNormalSeqNO()) ||
                    (maxSendSeqNO < seq && item.hasNormalSeqNO()))
            {
                maxSendSeqNO = seq;
                ans = item;
            }
        }
        return ans;
    }

    public ChatMessage getBiggestSeqNOMessage() {
        ChatMessage ans = null;
        long maxSeqNO=-1;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
        ) {
            ChatMessage item = entry.getValue();
            if(!item.hasNormalSeqNO())
                continue;
            // Uses the same selection as getBiggestSendSeqNOMessage, without the direction filter.
            long seq=Long.parseLong(item.getTimestamp());
            if ((maxSeqNO == -1 && item.hasNormalSeqNO()) ||
                    (maxSeqNO < seq && item.hasNormalSeqNO()))
            {
                maxSeqNO = seq;
                ans = item;
            }
        }
        return ans;
    }

    public int getMessageCount() {
        return size();
    }

    public ChatMessage getNewestMessage() {
        ChatMessage ans = null;
        long maxTimeStamp=-1;
        long ts=-1;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
        ) {
            ChatMessage item = entry.getValue();
            // Messages with an empty timestamp are skipped rather than parsed.
            if(TextUtils.isEmpty(item.getTimestamp()))
                continue;
            try {
                ts = Long.parseLong(item.getTimestamp());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // Keeps the item with the strictly largest timestamp. For example, the timestamps 100,
            // 300, 200 return the message with 300.
            if (maxTimeStamp == -1 || maxTimeStamp < ts)
            {
                maxTimeStamp = ts;
                ans = item;
            }
        }
        return ans;
    }

    public synchronized ChatMessage getOldestMessage() {
        ChatMessage ans = null;
        long minTimeStamp=-1;
        long ts=-1 ;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
             ) {
            ChatMessage item = entry.getValue();
            if(TextUtils.isEmpty(item.getTimestamp()))
                continue;
            try {
                ts = Long.parseLong(item.getTimestamp());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // Mirrors getNewestMessage with the comparison reversed, so the smallest timestamp
            // wins: 100, 300, 200 returns the message with 100.
            if ((minTimeStamp == -1 || minTimeStamp > ts))
            {
                minTimeStamp = ts;
                ans = item;
            }
        }
        return ans;
    }

    public synchronized ChatMessage getOldestMessageExceptTips() {
        ChatMessage ans = null;
        long minTimeStamp=-1;
        long ts=-1 ;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
                ) {
            ChatMessage item = entry.getValue();
            if(TextUtils.isEmpty(item.getTimestamp()))
                continue;
            try {
                ts = Long.parseLong(item.getTimestamp());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // Same minimum search as getOldestMessage, but an item can be chosen only when
            // hasNormalSeqNO is true.
            if ((minTimeStamp == -1 && item.hasNormalSeqNO()) || minTimeStamp > ts && item.hasNormalSeqNO())
            {
                minTimeStamp = ts;
                ans = item;
            }
        }
        return ans;
    }

    public synchronized ChatMessage getOneMessage(String ID) {
        return get(ID);
    }

    /**
     * Applies the same rule as getOldestMessageExceptTips, but this method is not synchronized.
     */
    public ChatMessage getSmallestSeqNOMessage() {
        ChatMessage ans = null;
        long minTimeStamp=-1;
        long ts=-1 ;
        for (Map.Entry<String, ChatMessage> entry : this.entrySet()
                ) {
            ChatMessage item = entry.getValue();
            if(TextUtils.isEmpty(item.getTimestamp()))
                continue;
            try {
                ts = Long.parseLong(item.getTimestamp());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            if ((minTimeStamp == -1 && item.hasNormalSeqNO()) || minTimeStamp > ts && item.hasNormalSeqNO())
            {
                minTimeStamp = ts;
                ans = item;
            }
        }
        return ans;

    }

    /**
     * remove has no effect when no entry has this id.
     */
    public void removeOneMessage(String ID) {
        Log.debug(TAG, "remove " + ID);
        remove(ID);
    }
}
