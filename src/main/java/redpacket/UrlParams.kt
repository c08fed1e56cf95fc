package redpacket

import com.google.gson.annotations.SerializedName

/**
 * The image urls of a red packet theme: x0 the thumbnail shown in the theme list, x1 the title
 * image, x2 the unopened background and x3 the opened background; in the chat, x4 and x5 the cover
 * and background of an unopened packet's message, x6 and x7 those of an opened or expired one.
 * Each defaults to "".
 */
data class UrlParams(
    @SerializedName("x0")
    val x0: String = "",
    @SerializedName("x1")
    val x1: String = "",
    @SerializedName("x2")
    val x2: String = "",
    @SerializedName("x3")
    val x3: String = "",
    @SerializedName("x4")
    val x4: String = "",
    @SerializedName("x5")
    val x5: String = "",
    @SerializedName("x6")
    val x6: String = "",
    @SerializedName("x7")
    val x7: String = ""
)
