/*
 * Holds a notification's data as mutable fields with no logic. Most fields default to an empty
 * string rather than null, so a reader can compare them directly; requesterJid, receiverJid,
 * remoteUser and added_complain_count may stay null.
 */
package ak.im.module

/**
 * A friend, group or complaint notification carried by a notification ChatMessage: who asked
 * (requester), who was asked (receiver), who acted (operator), the room or target it is about and
 * the texts shown with it. notificationType and needNoticeUser are filled in on this side by
 * NotificationManger.setNotificationMoreInfo.
 */
class NotificationBean {
    var notificationType: String = ""
    var requester: String = ""
    var requesterJid: String? = null
    var requesterNickName: String = ""
    var receiver: String = ""
    var receiverJid: String? = null
    var operator: String = ""
    /** The peer on another server, when the local user lookup has nothing for it. */
    var remoteUser: RemoteUser? = null
    var reason: String = ""
    var mucroom: String = ""
    var groupNickName: String = ""
    var groupAvatarUrl: String = ""
    /** How a member left a group, e.g. "kick". */
    var exitGroupType: String = ""
    /** Complaint notifications: "user" or a room, and the name of that target. */
    var target_type: String = ""
    var target_username: String = ""
    var target_mucroom: String = ""
    /** Complaint state, e.g. "added", "pending", "platform_pending". */
    var content_type: String = ""
    var content: String = ""
    var detail_id: String = ""
    var new_complain_type: String = ""
    /**
     * The counts arrive as text: canceled_count is never null, while added_complain_count may stay
     * null.
     */
    var canceled_count: String = ""
    var added_complain_count: String? = null
    /**
     * Starts false for every new bean.
     */
    var needNoticeUser: Boolean = false
    /** Id of the complaint a complaint notification is about. */
    var id: String = ""
    /** Phone the complaint was filed with. */
    var first_phone: String = ""
}
