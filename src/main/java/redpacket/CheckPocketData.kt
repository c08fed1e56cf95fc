package redpacket

import com.google.gson.annotations.SerializedName as c_2

/**
 * All four fields default to zero, so a no-argument instance exists.
 */
data class CheckPocketData(
    @c_2("count")
    val count: Int = 0,
    @c_2("isout")
    val isout: Int = 0,
    @c_2("time")
    val time: Int = 0,
    @c_2("uid")
    val uid: Int = 0
)
