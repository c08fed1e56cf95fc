package redpacket

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * A red packet theme record. Each field maps to the JSON key in its JsonKey annotation and has a
 * default, so the class can be built with no arguments.
 */
data class Theme(
    @field:JsonKey("color")
    val color: String = "",
    @field:JsonKey("create_time")
    val createTime: String = "",
    @field:JsonKey("id")
    val id: Int = 0,
    @field:JsonKey("position")
    val position: Int = 0,
    @field:JsonKey("status")
    val status: Int = 0,
    @field:JsonKey("theme")
    val theme: String = "",
    @field:JsonKey("title")
    val title: String = "",
    @field:JsonKey("type")
    val type: Int = 0,
    @field:JsonKey("update_time")
    val updateTime: String = "",
    @field:JsonKey("url")
    val url: UrlParams = UrlParams()
)
