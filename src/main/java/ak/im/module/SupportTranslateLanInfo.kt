package ak.im.module

/**
 * A language the server translates to: its tag (the key sent with a translate request) and its
 * name in that language.
 */
class SupportTranslateLanInfo(val key: String, val nativeName: String?)
