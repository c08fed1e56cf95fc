/*
 * Describes one receive record read by Gson under the listed JSON keys, where update_time and
 * username map to camelCase properties and every field has a zero or empty default.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class ReceiveDetail(

        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("money")
        val money: Double = 0.0,

        @SerializedName("phone")
        val phone: String = "",

        @SerializedName("to")
        val to: Int = 0,

        @SerializedName("update_time")
        val updateTime: String = "",

        @SerializedName("username")
        val userName: String = ""
)
