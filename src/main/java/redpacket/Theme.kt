package redpacket

import com.google.gson.annotations.SerializedName

/**
 * A red packet theme record. Each field maps to the JSON key in its SerializedName annotation and has a
 * default, so the class can be built with no arguments.
 */
data class Theme(
    @field:SerializedName("color")
    val color: String = "",
    @field:SerializedName("create_time")
    val createTime: String = "",
    @field:SerializedName("id")
    val id: Int = 0,
    @field:SerializedName("position")
    val position: Int = 0,
    @field:SerializedName("status")
    val status: Int = 0,
    @field:SerializedName("theme")
    val theme: String = "",
    @field:SerializedName("title")
    val title: String = "",
    @field:SerializedName("type")
    val type: Int = 0,
    @field:SerializedName("update_time")
    val updateTime: String = "",
    @field:SerializedName("url")
    val url: UrlParams = UrlParams()
)
