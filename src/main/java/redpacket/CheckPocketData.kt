/*
 * Gson-mapped payload of count, isout, time and uid, where each field defaults to zero when no
 * value is given.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class CheckPocketData(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("isout")
    val isout: Int = 0,
    @SerializedName("time")
    val time: Int = 0,
    @SerializedName("uid")
    val uid: Int = 0
)
