package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName as c_2

/**
 * data defaults to an empty CheckPocketData, so it is never null.
 */
data class CheckPocket(
    @c_2("data")
    val data: CheckPocketData = CheckPocketData()
) : ApiResponse()
