/*
 * Wraps one pocket's detail under the JSON key "data" of an API response.
 */
package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

data class PocketDetail(
    @SerializedName("data") val data: PocketDetailData = PocketDetailData()
): ApiResponse()
