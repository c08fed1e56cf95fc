/*
 * Adds, to the base field, whether several people may be picked and how many.
 */
package ak.im.module

//人员字段
class UserField(id: String?, name: String?, type: String?) : BaseField(id, name, type) {
    var isMultiple: Boolean = false
    /** No limit while the server gives no count rule. */
    var maxCount: Int = Int.MAX_VALUE
}
