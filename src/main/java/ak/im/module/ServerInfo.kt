package ak.im.module

/**
 * One box (server) interconnection as the box list shows it: the other server's id, the request's
 * description, whether each side's users may add the other's as friends, the request status
 * (AddBoxAdapter's done, request, refuse, ...), the row kind (infoType: 0 section title, 1 content,
 * 2 head) and the row's background position (layoutType: 0 middle, 1 first, 2 last, 3 single).
 * The server sends the first five fields; the list fills the last two.
 */
class ServerInfo(
    var server_id: String,
    var description: String,
    var allow_self_add_friend: Boolean,
    var allow_other_add_friend: Boolean,
    var status: String,
    var infoType: Int,
    var layoutType: Int
)
