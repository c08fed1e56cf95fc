/*
 * Extends ApiResponse with a fraud tip's title, url and update time.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

import app.api.ApiResponse

open class SystemFraudTipData : ApiResponse() {
    @SerializedName("title")
    var title: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("update_time")
    var update_time: String = ""

    /**
     * An empty update_time reads as 0; other non-numeric text makes toLong throw
     * NumberFormatException.
     */
    fun getTime() = if (update_time.isEmpty()) 0L else update_time.toLong()
}
