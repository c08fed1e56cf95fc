package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName as c_2

/**
 * data defaults to an empty CheckRedPacketData, so it is never null.
 */
data class CheckRedPocket(
    @c_2("data")
    val data: CheckRedPacketData = CheckRedPacketData()
) : ApiResponse()
