package ak.im.module

/**
 * One entry of a complaint's detail list: its index (0 for the regulator's summary row), the
 * complained user, the complaint type text, when it was sent, what it says, its image urls, the
 * action taken, the regulator's reply, the complaint status, and whether the target is a user
 * (not a group).
 */
class ComplaintBean(
    val index: Int,
    val userName: String,
    val type: String,
    val time: String,
    val description: String,
    val imgList: ArrayList<String>,
    val action: String,
    val result: String,
    val status: String,
    val isUser: Boolean
)
