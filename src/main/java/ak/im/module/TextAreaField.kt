/*
 * Adds length limits and a hint to the base field, for multi-line text input.
 */
package ak.im.module

//多行文本字段
class TextAreaField(id: String?, name: String?, type: String?) : BaseField(id, name, type) {
    /** -1 while the server gives no length rule. */
    var minLen: Int = -1
    var maxLen: Int = -1
    var hint: String? = null
}
