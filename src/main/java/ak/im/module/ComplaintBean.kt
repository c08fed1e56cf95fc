package ak.im.module

/**
 * One row of a complaint's details: type 0 is the regulator's result, 1 the complaint itself,
 * 2 and more the additions to it. userName is the complained user's or group's name, isUser tells
 * which; status is the name of the complaint's Akeychat.ComplainStatus.
 */
class ComplaintBean(
    val type: Int,
    val userName: String,
    val action: String,
    val time: String,
    val description: String,
    val imgList: ArrayList<String>,
    val remark: String,
    val result: String,
    val status: String,
    val isUser: Boolean
)
