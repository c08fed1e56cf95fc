/*
 * Describes one approval form field by id, name and type, plus whether it is required and whether
 * it shows in a list. The companion object collects the string keys and type values that other
 * code can use to read and write such fields by name.
 */
package ak.im.module

//审批字段
open class BaseField(var id: String?, var name: String?, var type:String?) {

    var isRequired: Boolean = false
    var isInList: Boolean = false

    /**
     * APPROVERS_KEY and APPROVER_KEY are two different keys. ATTACH_NAME_KEY has the same value as
     * NAME_KEY, so a field name and an attachment name are read with the same key.
     */
    companion object{
        const val APPROVERS_KEY = "approvers" // 审批人key
        const val RULES_KEY = "rules"
         const val APPROVER_KEY = "approver" // 审批人key
        const val ID_KEY = "id"
        const val NAME_KEY = "name"
        const val TYPE_KEY = "type"
        const val HINT_KEY = "hint"
        const val MAX_LEN_KEY = "maxlength"
        const val MIN_LEN_KEY = "minlength"
        const val IS_REQUIRED_KEY = "required"
        const val IS_IN_LIST_KEY = "inlist"
        const val TYPE_INPUT = "input" // 输入框，单行文本
        const val TYPE_TEXT_AREA = "textarea" // 输入框，多行文本
        const val TYPE_SELECT = "select" // 选择
        const val TYPE_DEP = "department" // 部门
        const val TYPE_USER = "user" // 人员
        const val TYPE_ATTACH = "attachment" // 附件
        const val TYPE_DATE_TIME = "datetime" // 时间
        const val MAX_SIZE_KEY = "maxsize" // 附件总大小
        const val MAX_COUNT_KEY = "maxcount" // 附件个数
        const val MULTIPLE_KEY = "multiple" // 多选
        const val SELECT_VALUE_KEY = "selectvalue" // 可选值
        const val ID_START_TIME = "starttime" // 开始时间id
        const val ID_END_TIME = "endtime" // 结束时间id
        const val ATTACHS_KEY = "attachments" // 附件key
        const val ATTACH_FILE_KEY_KEY = "filekey"
        const val ATTACH_THUMB_KEY_KEY = "thumbkey"
        const val ATTACH_NAME_KEY = "name"
        const val ATTACH_SIZE_KEY = "size"
        const val FILED_SPECIAL_CC = "cc"
    }

}
