/*
 * Holds one pocket's detail, including its receivers, theme and amounts, mapped from JSON keys
 * that mix snake_case and camelCase.
 */
package redpacket

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin adds a no-argument constructor, so Gson can keep
 * these defaults for keys absent from the JSON.
 */
data class PocketDetailData(
    @SerializedName("back") val back: Int = 0,
    @SerializedName("create_time") val createTime: String = "",
    @SerializedName("from") val from: String = "",
    @SerializedName("id") val id: Int = 0,
    @SerializedName("list") val list: List<ReceiveDetail> = listOf(),
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("num") val num: Int = 0,
    @SerializedName("pocket_no") val pocketNo: String = "",
    @SerializedName("short_url") val shortUrl: String = "",
    @SerializedName("span_time") val spanTime: Int = 0,
    @SerializedName("theme") val theme: Theme = Theme(),
    @SerializedName("time") val time: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("toMoney") val toMoney: Double = 0.0,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("uncheck") val uncheck: Int = 0,
    @SerializedName("update_time") val updateTime: String = ""
)
