/*
 * Gson-mapped remote user record. Every field defaults to an empty string, and nick and thumbkey
 * stay mutable.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

open class RemoteUser(
    @SerializedName("nick")
    var nick: String = "",
    @SerializedName("akeyid")
    val akeyid: String = "",
    @SerializedName("thumbkey")
    var thumbkey: String = "",
    @SerializedName("serverId")
    val serverId: String = ""
)
