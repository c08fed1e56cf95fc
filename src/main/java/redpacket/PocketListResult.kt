/*
 * Wraps a pocket list summary under "data"; it is nullable, so callers must handle it being
 * absent.
 */
package redpacket

import app.api.ApiResponse
import com.google.gson.annotations.SerializedName

data class PocketListResult(@SerializedName("data") val data: PocketListSummary?) : ApiResponse()
