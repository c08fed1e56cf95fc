/*
 * Sends test messages and runs environment checks for a debug screen, callable from Java through
 * the @JvmStatic members of the companion. sendMessage builds a text or image message addressed to
 * the signed-in user's own JID, sets its security mode and hands it to
 * MessageManager.saveAndSendMessages, then either blocks on the first emission or subscribes in
 * the background. test runs its checks one after another on a new thread and passes the joined
 * report to the callback on that same thread, so a caller that updates views must switch to the
 * main thread itself. Nothing is kept between calls.
 */
package ak.im.uitls

import ak.im.module.IMMessage
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.FileUtil
import android.graphics.Bitmap
import app.db.DataBaseHelper
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

/**
 * The debug self-test of the test screen: sends test messages to the signed-in user's own chat,
 * and checks that what a session needs is in place, one line of text per check.
 */
class AKCUnitTest {
    companion object {
        enum class MsgType { TEXT, IMAGE }

        /**
         * Sends one test message of the type to the signed-in user's own chat; encrypted sends it
         * as an encrypted message, wait blocks until it is stored and queued for sending.
         */
        @JvmStatic
        fun sendMessage(type: MsgType, encrypted: Boolean, wait: Boolean) {
            // Without a signed-in user there is no own chat to address, so the call throws
            // IllegalStateException before any message or image file is made.
            val me = UserManager.getInstance().userMe ?: throw IllegalStateException("not signed in")
            val msg = when (type) {
                // The millisecond clock in the text tells repeated test messages apart; the same
                // string goes to the builder and to generateOneTextMessage.
                MsgType.TEXT -> "test ${System.currentTimeMillis()}".let {
                    MessageManager.generateOneTextMessage(
                        MessageManager.generateDefaultTextMessageBuilder(it).setWith(me.jid).setChatType("single"), it)
                }
                MsgType.IMAGE -> MessageManager.generateOneImageMessage(
                    MessageManager.generateDefaultImageMessageBuilder(testImage()).setWith(me.jid).setChatType("single"))
            }
            // The mode is set after building and before saving, so the stored copy and the sent
            // one carry the same choice.
            MessageManager.setSecurity(msg, encrypted)
            val sending = MessageManager.saveAndSendMessages(arrayListOf<IMMessage>(msg))
            // blockingFirst waits for the first emission and rethrows an error to the caller; the
            // non-waiting branch only prints an error's stack trace.
            if (wait) sending.blockingFirst() else sending.subscribe({}, { it.printStackTrace() })
        }

        /** A small picture of one random colour in the cache folder. */
        private fun testImage(): String {
            // nanoTime in the name keeps two images made in quick succession from sharing a file.
            val path = FileUtil.getGlobalCachePath() + "aktest_" + System.nanoTime() + ".png"
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            // 0xFF000000 makes the alpha fully opaque and nextInt(0x1000000) picks the 24 colour
            // bits, so a draw of 0x336699 fills the picture with 0xFF336699.
            bitmap.eraseColor(0xFF000000.toInt() or Random.nextInt(0x1000000))
            // use closes the stream even when compress throws; PNG is lossless, so the quality
            // value has no effect.
            FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()
            return path
        }

        /** Runs the checks off the main thread and hands the report to result. */
        @JvmStatic
        fun test(result: (String) -> Unit) {
            Thread({
                val lines = ArrayList<String>()
                // A non-null value from the block gives "name: OK value", null gives "name: FAIL",
                // and any Throwable gives FAIL with its class and message, so one broken check
                // never stops the ones after it.
                fun check(name: String, block: () -> String?) {
                    lines.add(try {
                        block()?.let { "$name: OK $it" } ?: "$name: FAIL"
                    } catch (e: Throwable) {
                        "$name: FAIL ${e.javaClass.simpleName} ${e.message}"
                    })
                }
                val config = AppConfigManager.getInstance()
                check("user") { UserManager.getInstance().userMe?.jid }
                check("server") { config.server?.enterpriseId }
                // The connection check has no value to show, so an empty string marks success and
                // the line reads "connection: OK ".
                check("connection") { if (XMPPConnectionManager.getInstance().isEffective) "" else null }
                check("database") {
                    // Reaching readableDatabase opens the database if needed; one that reports
                    // itself closed counts as a failure, an open one reports its path.
                    DataBaseHelper.getDataBaseHelper()?.readableDatabase?.let { if (it.isOpen) it.path else null }
                }
                check("storage") { if (FileUtil.checkSdcardCapability()) FileUtil.getAppRootPath() else null }
                lines.add("test images: ${config.testImageCount}")
                result(lines.joinToString("\n"))
            }, "AKCUnitTest").start()
        }
    }
}
