package ak.im.module

/**
 * A session's translation settings: the peer (with) and its chat type number, whether sent messages
 * are translated (openSent), whether a target language was chosen (hadSetLan), the languages, and
 * whether received messages are translated (openRcv).
 */
data class TranslateConfigData @JvmOverloads constructor(
    var with: String = "",
    var chatType: Int = 0,
    var openSent: Boolean = false,
    var hadSetLan: Boolean = false,
    var sourceLan: String = "",
    var translateToLan: String = "",
    var openRcv: Boolean = false
)
