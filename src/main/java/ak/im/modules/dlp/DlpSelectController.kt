package ak.im.modules.dlp

/**
 * Selection page logic. prepareData initialises, and canActivityFinish decides whether closing is
 * allowed.
 */
interface DlpSelectController {

    /**是否是展示模式*/
    fun isShowMode(): Boolean
    /**准备数据 用于初始化*/
    fun prepareData()
    /**保存选择结果*/
    fun saveSelectedResult()
    /**是否可以正常关闭页面*/
    fun canActivityFinish(): Boolean
}
