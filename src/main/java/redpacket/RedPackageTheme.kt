/*
 * Declares the JSON response model that wraps the list of red-packet themes.
 */
package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

data class RedPackageTheme(@SerializedName("data") val data: List<RedPackageThemeData> = emptyList()):ApiResponse()
