package ak.im.module

/**
 * A language messages can be translated to: its code (key) and its name in that language.
 */
data class SupportTranslateLanInfo(
    var key: String = "",
    var nativeName: String? = null
)
