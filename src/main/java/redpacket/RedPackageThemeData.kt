/*
 * Gson model of a red-package theme record. Text fields default to empty strings, numeric fields
 * to zero, and url to an empty UrlParams, so every field has a value even when no arguments are
 * given.
 */
package redpacket

import com.google.gson.annotations.SerializedName

data class RedPackageThemeData(
    @SerializedName("color")
    val color: String = "",
    @SerializedName("create_time")
    val createTime: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("position")
    val position: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("theme")
    val theme: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("url")
    val url: UrlParams = UrlParams()
)
