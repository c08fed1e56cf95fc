package ak.im.module

/**
 * One language in a language list: code (0 for the system's), the name shown in the current
 * language, the name in the language itself, whether it is the chosen one, and its language tag.
 */
data class LanItemData(
        val code: Int,
        val current_name: String,
        val local_name: String,
        var status: Boolean,
        val tag: String
)
