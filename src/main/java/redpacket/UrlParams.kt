package redpacket

import com.google.gson.annotations.SerializedName

/**
 * The image urls of a red packet theme: x0 the thumbnail shown in the theme list, x1 the title
 * image, x2 the unopened background and x3 the opened background. Each defaults to "".
 */
data class UrlParams(
    @SerializedName("x0")
    val x0: String = "",
    @SerializedName("x1")
    val x1: String = "",
    @SerializedName("x2")
    val x2: String = "",
    @SerializedName("x3")
    val x3: String = ""
)
