/*
 * Adds to BaseField the attachment limits: whether several files may be picked, how many, and
 * their total bytes.
 */
package ak.im.module

//附件字段
class AttachField(id: String?, name: String?, type: String?) : BaseField(id, name, type) {
    var isMultiple: Boolean = false
    /** One attachment, as the upload presenter allows by default, while no rule is given. */
    var maxCount: Int = 1
    /** Total size of the attachments in bytes; no limit while the server gives no size rule. */
    var maxSize: Long = Long.MAX_VALUE
}
