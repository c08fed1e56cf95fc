/*
 * Collects static device helpers: root detection, binary dumps of bytes, ringer and audio-focus
 * handling, file copying, locale tags, emoji rendering, and resource and text measurements.
 * Everything lives in a companion object, so callers use it without an instance, and Java callers
 * use the @JvmStatic members as static methods. Two pieces of state are shared across calls. The
 * root check result is cached after the first isDeviceRooted call. A music flag set by
 * maybeStopOtherMusic decides whether a later maybeResumeOtherMusic abandons audio focus, so the
 * two are meant to be called in that order.
 */
package ak.im.doc

import android.content.Context
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.LocaleList
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import emoji.EmojiHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

class DeviceUtils {
    companion object impl {
        val TAG = "AKUtil"
        /**
         * Written by maybeStopOtherMusic and read and cleared by maybeResumeOtherMusic; true only
         * while this class holds focus taken from playing music.
         */
        @Volatile
        private var otherMusicStopped: Boolean = false
        /**
         * Cache for isDeviceRooted: rootDetected marks that the checks ran, and deviceRooted holds
         * their result.
         */
        private var rootDetected: Boolean = false
        private var deviceRooted: Boolean = false

        private fun checkTestKeys(): Boolean {
            val buildTags = android.os.Build.TAGS
            // True when the build tags contain "test-keys"; a null tag string counts as false.
            return buildTags != null && buildTags.contains("test-keys")
        }

        private fun checkSuBinaries(): Boolean {
            // The result is true as soon as any one of these paths exists.
            var binPaths = arrayOf("/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su")
            for (path in binPaths) {
                var f = File(path)
                if (f.exists()) {
                    return true
                }
            }
            return false
        }

        private fun checkSuCommand(): Boolean {
            var p: Process? = null
            try {
                // Any line printed by the command counts as found. Any throwable, such as a
                // missing binary, yields false, and the process is destroyed in every case.
                p = Runtime.getRuntime().exec(arrayOf("/system/xbin/which","su"))
                val inputReader = BufferedReader(InputStreamReader(p!!.inputStream))
                if (inputReader.readLine() != null) {
                    return true
                }
                return false
            } catch (t: Throwable) {
                return false
            } finally {
                p?.destroy()
            }
        }


        var isDetected: Boolean
            get() = DeviceUtils.rootDetected
            set(v: Boolean) {
                DeviceUtils.rootDetected = v
            }

        var isRoot: Boolean
            get() = DeviceUtils.deviceRooted
            set(v: Boolean) {
                DeviceUtils.deviceRooted = v
            }

        @JvmStatic
        fun bytesToBinaryString(bytes: ByteArray?, needSplit: Boolean = true): String? {
            if (bytes == null) {
                Log.w("StringUtil", "bytes is null")
                return null
            }
            val sb = StringBuilder(bytes.size * 8)
            for (b in bytes) {
                // Each mask-and-shift leaves 0 or 1, which toString with radix 2 turns into the
                // single character "0" or "1".
                sb.append(Integer.toString(b.toInt().and(0x80).ushr(7), 2));
                sb.append(Integer.toString(b.toInt().and(0x40).ushr(6), 2));
                sb.append(Integer.toString(b.toInt().and(0x20).ushr(5), 2));
                sb.append(Integer.toString(b.toInt().and(0x10).ushr(4), 2));
                if (needSplit) {
                    sb.append(" ")
                }
                sb.append(Integer.toString(b.toInt().and(0x08).ushr(3), 2));
                sb.append(Integer.toString(b.toInt().and(0x04).ushr(2), 2));
                sb.append(Integer.toString(b.toInt().and(0x02).ushr(1), 2));
                sb.append(Integer.toString(b.toInt().and(0x01).ushr(0), 2));
                if (needSplit) {
                    sb.append(" ")
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun checkAndroidDeviceIsInSilentMode(context: Context): Boolean {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Only RINGER_MODE_SILENT counts, so vibrate mode returns false.
            return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT

        }

        @Throws(IOException::class)
        fun copyFile(fromFile: File, toFile: String) {
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(fromFile)
                // The delegate closes this stream itself; the finally block here closes it again
                // and only logs a close failure.
                copyFile(inputStream, toFile)
            } catch (t: Throwable) {
                throw t
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    Log.w(TAG, "", e)
                }
            }
        }

        @JvmStatic
        fun getColor(context: Context, resId: Int): Int {
            val resources = context.resources
            //noinspection deprecation
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(resId, null)
            else resources.getColor(resId)
        }

        @Throws(IOException::class)
        fun copyFile(from: InputStream, toFile: String) {
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(toFile)
                val b = ByteArray(1024)

                var count: Int
                do {
                    count = from.read(b)
                    if (count != -1) {
                        outputStream.write(b, 0, count)
                    }
                } while (count != -1)

            } catch (t: Throwable) {
                throw t
            } finally {
                try {
                    from.close()
                } catch (e: IOException) {
                    Log.w(TAG, "", e)
                }

                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    Log.w(TAG, "", e)
                }

            }


        }

        @JvmStatic
        val language: String
            get() {
                // From API 24 this is the full tag list, and before that only the bare language
                // code such as "zh", which never starts with "zh-" and so is returned unchanged.
                // The checks run on the whole string. For example, "zh-Hant-TW" or "zh-HK" become
                // "zh-HK", "zh-Hans-CN" becomes "zh-CN", and non-Chinese tags pass through.
                var ret: String?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ret = LocaleList.getDefault().toLanguageTags()
                } else {
                    ret = Locale.getDefault().language
                }

                if (!TextUtils.isEmpty(ret)) {
                    if (ret!!.startsWith("zh-")) {
                        if (!ret!!.lowercase(Locale.getDefault()).endsWith("tw")) {
                            if (!ret!!.lowercase(Locale.getDefault()).endsWith("hk")) {
                                ret = "zh-CN"
                            } else {
                                ret = "zh-HK"
                            }
                        } else {
                            ret = "zh-HK"
                        }
                    }
                }
                return ret!!
            }

        @JvmStatic
        fun isDeviceRooted(): Boolean {
            // The first call runs the checks and caches the result; later calls return the cached
            // value without running them again.
            if (!isDetected) {
                // Short-circuit order means the su process starts only if the tag check and the
                // file checks both find nothing.
                isRoot = checkTestKeys() || checkSuBinaries() || checkSuCommand()
                isDetected = true
            }

            return isRoot
        }

        @JvmStatic
        fun handleEmoji(context: Context, text: Spannable, textSize: Int, emojiSize: Int) {
            EmojiHelper.addEmojis(context, text, textSize, 1, emojiSize, false)

        }

        @JvmStatic
        fun handleEmoji(context: Context, text: Spannable, tv: TextView) {
            handleEmoji(context, text, tv.textSize.toInt(),tv.textSize.toInt())
        }

        @JvmStatic
        fun getNavigationBarHeight(context: Context): Int {
            val resources = context.resources
            // getIdentifier returns 0 when the platform has no such dimen, which leads to the 0
            // fallback.
            val resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android")
            //获取NavigationBar的高度
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

        /**
         * @param activity 为null时不继续处理
         *
         */
        @JvmStatic
        fun maybeStopOtherMusic(activity: Context?) {
            if (activity == null) {
                Log.w(TAG, "activity is null do not continue")
                return
            }

            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            var music = audioManager.isMusicActive
            Log.i(TAG, "is music active:" + music)
            // Stored before the early return, so a stop that found nothing playing makes the next
            // resume a no-op.
            otherMusicStopped = music

            if (!music) {
                Log.w(TAG, "not playing so we do not need stop it")
                return
            }

            // A transient gain request with no listener; the result of the request is not checked.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)


        }

        @JvmStatic
        fun maybeResumeOtherMusic(activity: Context?) {
            if (activity == null) {
                Log.w(TAG, "activity is null resume other music failed")
                return
            }


            // Focus is abandoned only if the matching stop call saw music playing, and clearing
            // the flag makes repeated resume calls harmless.
            if (!otherMusicStopped) {
                Log.w(TAG, "we do not stop it so we do not resume it")
                return
            }

            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
            otherMusicStopped = false

        }

        @JvmStatic
        fun getTextWidth(paint: TextPaint, str: String): Int {
            // Measures the tight pixel bounds of the drawn glyphs, which can be narrower than the
            // advance width from measureText.
            val r = Rect()
            paint.getTextBounds(str, 0, str.length, r)
            return r.width()
        }
    }
}
