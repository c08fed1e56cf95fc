/*
 * Caches the unconfirmed top messages of one group session and uses XMPP IQs to fill the cache and
 * confirm messages. last reads the cache and queries the server when it is stale or the caller
 * forces a query. add and remove edit the cache locally. The synchronized methods lock on the
 * instance, so a query inside last blocks add and remove until the network call returns. confirm
 * is not synchronized and never touches the cache.
 */
package ak.im.sdk.manager

import ak.im.module.ChatMessage
import ak.im.utils.Log
import app.smack.GroupTopMessageConfirmIQ
import app.smack.GroupUnconfirmedTopMessageGetIQ
import org.jivesoftware.smack.packet.Stanza

data class AKCUnConfirmedTopMessageProvider(
        val with:String,
        val pageSize:Long = 10,
        val unConfirmedMessages:MutableList<ChatMessage> = mutableListOf(),
        var needQuery:Boolean = true){
    @Synchronized
    private fun queryFromServer():Boolean{
        val session = SessionManager.getInstance().getAKSession(with)
        if (session == null){
            Log.w("TOP MESSAGE", "query,session is null")
            return false
        }
        // The request passes the session's last message sequence number and the negated page size,
        // which is -10 with the default.
        val iq = GroupUnconfirmedTopMessageGetIQ(session.sessionId,session.lastMessageSeqNo, -pageSize)
        var iqResp:Stanza
        try {
            iqResp = XMPPConnectionManager.getInstance().sendIQDirectly(iq)
        } catch (e1: Exception) {
            Log.e("TOP MESSAGE", e1.message)
            return false
        }

        if (iqResp is GroupUnconfirmedTopMessageGetIQ) {
            val tmp = iqResp as GroupUnconfirmedTopMessageGetIQ?
            val response = tmp?.getmResponse() ?: return false
            if (response.result.returnCode == 0){
                // The cache is replaced only on a successful reply; on any failure the previous
                // entries stay, including messages added locally.
                unConfirmedMessages.clear()
                response.msgsList.forEach {
                    // Strips leading and trailing spaces and control characters before parsing; a
                    // message that fails to parse is skipped rather than failing the query.
                    val content = it.content.trim { c -> c <= ' ' }
                    val xmpp = MessageManager.parsePacket(content)
                    val msg = MessageManager.parseGroupChatMessage(xmpp, false)
                    if (msg!=null) unConfirmedMessages.add(msg)
                }
                Log.d("TOP MESSAGE", "query:$with,success!!!")
                return true
            }
        }

        Log.e("TOP MESSAGE", "query:$with,error!!!")
        return false
    }

    @Synchronized
    fun add(m:ChatMessage){
        unConfirmedMessages.add(m)
    }

    fun confirm(seqNos:MutableList<Long>):Boolean{
        val session = SessionManager.getInstance().getAKSession(with)
        if (session == null){
            Log.w("TOP MESSAGE", "confirm,session is null")
            return false
        }

        // An empty list returns false without a request, and the manager reports that as an error.
        if (seqNos.isEmpty()){
            Log.w("TOP MESSAGE", "confirm,seqNos is Empty")
            return false
        }
        val iq = GroupTopMessageConfirmIQ(session.sessionId,seqNos)
        var iqResp:Stanza
        try {
            iqResp = XMPPConnectionManager.getInstance().sendIQDirectly(iq)
        } catch (e1: Exception) {
            Log.e("TOP MESSAGE", e1.message)
            return false
        }

        if (iqResp is GroupTopMessageConfirmIQ) {
            val tmp = iqResp as GroupTopMessageConfirmIQ?
            val response = tmp?.getmResponse() ?: return false
            if (response.result.returnCode == 0){
                Log.d("TOP MESSAGE", "confirm:$with|$seqNos,success!!!")
                return true
            }
        }

        Log.e("TOP MESSAGE", "confirm:$with|$seqNos,error!!!")
        return false
    }

    @Synchronized
    fun last(forceQuery:Boolean):ChatMessage?{
        Log.i("TOP MESSAGE", "last force query?:$forceQuery")
        // query the server when the cache is empty and stale, or when forced
        if ((unConfirmedMessages.isEmpty()&&needQuery)||forceQuery){
            // needQuery is cleared only on success, even when the server returned no messages.
            // After that, last(false) on an empty cache returns null with no network call until
            // remove sets needQuery again or forceQuery is passed.
            if (queryFromServer()) needQuery = false
        }
        return if (unConfirmedMessages.isNotEmpty()) unConfirmedMessages.last() else null
    }

    @Synchronized
    fun remove(seqNos: MutableList<Long>){
        if (seqNos.isNotEmpty()){
            unConfirmedMessages.removeAll{ seqNos.contains(it.getmSeqNO()) }
            // Example: with cached seqNos 5 and 7, remove([5, 7]) empties the cache and sets
            // needQuery, so the next last() queries again; an empty seqNos list changes nothing.
            if (unConfirmedMessages.isEmpty()) needQuery = true
        }
    }
}
