package ak.im.event

/**
 * 进度信息传递对象
 */
class ProgressInfo(val type: Int, val cur: Long = 0, val total: Long = 0, val uid: String)
