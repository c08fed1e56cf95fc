/*
 * Holds a lazily created, synchronized singleton that carries one mutable listSize counter,
 * starting at zero.
 */
package ak.im.sdk.manager

//负责管理审批的主要功能
class ApprovalManger private constructor() {
    companion object {
        val instance: ApprovalManger by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SingletonHolder.instance }
    }

    private object SingletonHolder {
        val instance = ApprovalManger()
    }

    var listSize : Long = 0

}
