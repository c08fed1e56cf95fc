package app.route

import ak.im.utils.AkeyChatUtils
import android.content.Context
import android.os.Bundle

object UrlRouter {

    // 工作台中使用flutter模块实现的功能协议
    val WORK_SPACE_SUPPOT_FLUTTER = listOf("flutter://61suo/Clock")

    /**
     * 判断是否为可处理的flutter页面协议（flutter://jct、flutter://61suo）
     */
    private fun handleFlutterUrl(context: Context, url: String, requestCode: Int, bundle: Bundle?): Boolean {
        // Any Throwable is logged and treated as not handled.
        return try {
            when {
                url.startsWith("flutter://jct") -> {
                    return true
                }
                url.startsWith("flutter://61suo") -> {
                    return true
                }
            }
            false
        } catch (e: Throwable) {
            AkeyChatUtils.logException(e)
            false
        }
    }

    /**
     * @param context 上下文
     * @param url 对应的flutter页面协议
     * @return 若返回true，则已经处理完成；返回false，则可以接续后面的流程
     * */
    fun openPageByUrl(context: Context, url: String, bundle: Bundle? = null): Boolean {
        // Without a request code, 0 is passed.
        return handleFlutterUrl(context, url, 0, bundle)
    }

    fun openPageByUrl(context: Context, url: String, requestCode: Int): Boolean {
        // This overload carries no bundle.
        return handleFlutterUrl(context, url, requestCode, null)
    }
}
