package redpacket

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to empty, zero or a fresh UrlParams, so it builds with no arguments.
 */
data class RedPackageThemeData(
    @c_2("color")
    val color: String = "",
    @c_2("create_time")
    val createTime: String = "",
    @c_2("id")
    val id: Int = 0,
    @c_2("position")
    val position: Int = 0,
    @c_2("status")
    val status: Int = 0,
    @c_2("theme")
    val theme: String = "",
    @c_2("title")
    val title: String = "",
    @c_2("type")
    val type: Int = 0,
    @c_2("update_time")
    val updateTime: String = "",
    @c_2("url")
    val url: UrlParams = UrlParams()
)
