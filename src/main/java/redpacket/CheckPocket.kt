/*
 * API response whose data payload Gson maps into CheckPocketData, defaulting to an empty instance.
 */
package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

data class CheckPocket(
    @SerializedName("data")
    val data: CheckPocketData = CheckPocketData()
) : ApiResponse()
