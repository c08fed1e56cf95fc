package ak.im.module

/**
 * One box interconnection row: the other box's server id, its description, whether each side may
 * add friends on the other, the request status ("applying", "pending", "done", "request",
 * "reject"), the row kind (infoType 1 content, 2 head, else title) and the row's corner style
 * (layoutType). It travels between screens as JSON under "server_info".
 */
data class ServerInfo(
        var server_id: String,
        var description: String?,
        var allow_self_add_friend: Boolean,
        var allow_other_add_friend: Boolean,
        var status: String,
        var infoType: Int,
        var layoutType: Int
)
