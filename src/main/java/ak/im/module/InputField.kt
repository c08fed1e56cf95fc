/*
 * Adds length limits and a hint to the base field, for single-line text input.
 */
package ak.im.module

//单行文本字段
class InputField(id: String?, name: String?, type: String?) : BaseField(id, name, type) {
    /** -1 while the server gives no length rule. */
    var minLen: Int = -1
    var maxLen: Int = -1
    var hint: String? = null
}
