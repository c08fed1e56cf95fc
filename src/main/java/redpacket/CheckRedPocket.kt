/*
 * API response that wraps CheckRedPacketData; the pay dialog reads its returnCode and
 * data.dcnAmount.
 */
package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

data class CheckRedPocket(
    @SerializedName("data")
    val data: CheckRedPacketData = CheckRedPacketData()
) : ApiResponse()
