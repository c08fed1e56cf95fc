package ak.im.module

//部门字段
class DepartmentField(id: String?, name: String?, type: String?) : BaseField(id, name, type)
