package ak.im.module

//选择字段
class SelectField(id: String?, name: String?, type: String?) : BaseField(id, name, type) {
    /** The values offered for choice, in the order the server sent them. */
    var values: MutableList<String> = ArrayList()
}
