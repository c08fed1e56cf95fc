/*
 * Holds one complaint row. Every field except status, isUpdate and isChoose is fixed at
 * construction, so only the row's state, unread mark and choice change afterwards.
 */
package ak.im.module

/**
 * One complaint of the complaint list: who sent it (phone, username, akeyId), when (timestamp and
 * the formatted time), its first image (url, decrypted with key), title, content and the reply.
 * status is the number of its Akeychat.ComplainStatus, isUpdate marks an unread reply and isChoose
 * its choice in the list's bulk withdraw.
 */
class NewComplaintBean(
    val phone: String,
    val timestamp: Long,
    val id: String,
    val url: String,
    val title: String,
    val content: String,
    val time: String,
    val reply: String,
    var status: Int,
    var isUpdate: Boolean,
    val key: String,
    val username: String,
    val akeyId: String
) {
    /**
     * Every new row starts unchosen.
     */
    var isChoose = false
}
