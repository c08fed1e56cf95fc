package ak.im.module

//时间字段
class DateTimeField(id: String?, name: String?, type: String?) : BaseField(id, name, type)
