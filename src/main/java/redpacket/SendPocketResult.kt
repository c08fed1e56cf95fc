package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * The answer to sending a red packet: data is the new packet's wallet id.
 */
data class SendPocketResult(
    @SerializedName("data")
    val data: Any? = null
) : ApiResponse()
