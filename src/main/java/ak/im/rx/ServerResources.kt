/*
 * Loads translated strings from XML files in app storage and serves them by resource entry name or
 * by key, as a Resources subclass built on the base resources' assets, metrics and configuration.
 * init fills the map in three layers: a main file, then a second file whose path swaps FileUtil.f
 * for FileUtil.g, then a third file resolved with FileUtil.h. Each later putAll overwrites keys
 * from the earlier layers. reInit reloads the first two layers only when the resolved file differs
 * from currentFilePath, and reInitDiff adds only the third layer. Lookups return null until a map
 * exists.
 */
package ak.im.rx

import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.os.ConfigurationCompat
import com.alibaba.fastjson.JSON
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringReader
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.apache.commons.lang3.StringEscapeUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class ServerResources(baseResources: Resources,val context:Context) :
    Resources(baseResources.assets, baseResources.displayMetrics, baseResources.configuration) {

    /**
     * Null until a load installs a map, and both getters return null while it is null.
     */
    var serverStrings: ConcurrentHashMap<String, String>? = null

    /**
     * Set by init, and by reInit only after its main file parses. reInit compares the newly
     * resolved file with this path to decide whether to reload.
     */
    var currentFilePath = ""

    /**
     * A tag without a hyphen, or whose directPath exists, keeps that path. For zh, any non-empty
     * subtag other than CN or Hans maps to zh-Hant (for example zh-TW), and anything else maps to
     * zh-Hans. Other languages fall back to the first file under filesDir/<language> whose name
     * ends with endWith; for example fr-CA with no direct file uses a match under filesDir/fr. If
     * there are several matches, listFiles order decides which one is used.
     */
    private fun resolveLangFilePath(
        lanTag: String,
        context: Context,
        directPath: String,
        endWith: String = FileUtil.f
    ): String {
        if (!lanTag.contains("-")) {
            return directPath
        }
        val list = lanTag.split("-")
        val language = list[0]
        val file = File(directPath)
        if (file.exists()) {
            return file.absolutePath
        }
        if ("zh" == language) {
            return if (list[1].isNotEmpty() && "CN" != list[1] && "Hans" != list[1]) {
                FileUtil.getLangResourceFilePathN("zh-Hant", context)
            } else {
                FileUtil.getLangResourceFilePathN("zh-Hans", context)
            }
        }
        val langDir = File(context.filesDir, language)
        if (!langDir.exists() || !langDir.isDirectory) {
            return directPath
        }
        val files = langDir.listFiles { dir, name ->
            matchesEnding(endWith, dir, name)
        }
        if (files.isNullOrEmpty()) {
            return directPath
        }
        return files[0].absolutePath
    }

    /**
     * The directory argument is ignored, so only the name suffix decides.
     */
    private fun matchesEnding(endWith: String, file: File, name: String): Boolean {
        return name.endsWith(endWith)
    }


    /**
     * Looks up by the Android entry name of the id, so a server entry with the same name as a
     * strings.xml key supplies its text. getResourceEntryName throws Resources.NotFoundException
     * for an unknown id.
     */
    fun getServerString(@StringRes id: Int): String? {
        if (serverStrings == null) {
            Log.i("ServerResources", "is null,")
            return null
        }
        val name = getResourceEntryName(id)
        return serverStrings!![name]
    }

    fun init(locale: Locale?) {
        if (serverStrings != null) {
            serverStrings = null
        }
        val config = AKCAppConfiguration
        val lngPatch = config.lngPatch
        val lngDiffPatch = config.lngDiffPatch
        // With both patch settings empty, the map stays null and no file is read.
        if (lngPatch.isNullOrEmpty() && lngDiffPatch.isNullOrEmpty()) {
            return
        }
        var lanTag = ""
        if (null != locale) {
            lanTag = locale.toLanguageTag()
        } else {
            val cfg = getSystem().configuration
              // With no locale given, the first system locale is used, and an empty locale list
              // gives an empty tag.
              lanTag = ConfigurationCompat.getLocales(cfg)[0]?.toLanguageTag()?:""
        }
        // Underscores become hyphens so that resolveLangFilePath can split the tag on hyphens.
        lanTag = lanTag.replace("_", "-")
        val defaultFile = FileUtil.getLangResourceFilePathN(lanTag, context)
        val file = resolveLangFilePath(lanTag, context, defaultFile)
        Log.i("ServerResources","xyzNewLan lanTag is $lanTag,file:$file")
        currentFilePath = file
        // 读取资源
        val map = parseStringsXmlFromAssets(file)
        // The main map is installed only when lngPatch is set. With only lngDiffPatch set, the map
        // stays null and the later safe-call putAll calls store nothing.
        if (map != null && !lngPatch.isNullOrEmpty()) {
            //初始化资源缓存值
            serverStrings = ConcurrentHashMap()
            serverStrings!!.putAll(map)
        }
        if (lngDiffPatch.isNullOrEmpty()) {
            return
        }

        val diffFile = file.replace(FileUtil.f, FileUtil.g)
        val nDiffMap = parseStringsXmlFromAssets(diffFile)
        if (nDiffMap != null && !lngPatch.isNullOrEmpty()) {
            serverStrings?.putAll(nDiffMap)
        }

        // The third layer is applied last, so its entries override both earlier files.
        val dFile = FileUtil.getLangResourceFilePathD(lanTag, context)
        val diffMap =
            parseStringsXmlFromAssets(resolveLangFilePath(lanTag, context, dFile, FileUtil.h))
        if (diffMap != null) {
            Log.debug("ServerResources", "diff:${JSON.toJSONString(diffMap)}")
            serverStrings?.putAll(diffMap)
        }
    }


    /**
     * Takes the first text event after each string start tag that has a name attribute. Other
     * tags, such as plurals or arrays, are skipped, and a repeated name keeps its last value. For
     * text split by a nested tag, only the part before that tag is kept. An empty string element
     * produces no text event, so the whitespace that follows it is stored under its name.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseStringsXml(xml: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        var currentName: String? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "string") {
                        currentName = parser.getAttributeValue(null, "name")
                    }
                }
                XmlPullParser.TEXT -> {
                    if (currentName != null) {
                        // Java escapes are undone first, then HTML entities, e.g. "\n" becomes a
                        // newline and "&amp;lt;" (read by the parser as "&lt;") becomes "<".
                        val t = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeJava(parser.text))
                        result[currentName] = t
                        currentName = null
                    }
                }
            }
            eventType = parser.next()
        }

        return result
    }

    /**
     * Reads the whole file as UTF-8 text. Any failure, such as a missing file or malformed XML, is
     * logged and returns null, and callers then skip that layer.
     */
    fun parseStringsXmlFromAssets(fileName: String): Map<String, String>? {
        Log.i("ServerResources","parseStringsXmlFromAssets:$fileName")
        return try {
            val inputStream = FileInputStream(File(fileName))
            val xmlString = inputStream.bufferedReader().use { it.readText() }
            val ret= parseStringsXml(xmlString)
            Log.i("ServerResources","xyzNewLan parseStringsXmlFromAssets ${xmlString.length}****${ret.size}")
            ret
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.i("ServerResources","xyzNewLan parseStringsXmlFromAssets failed,file:$fileName,e:${e.message}")
            null
        }
    }


    /**
     * Unlike init, this ignores the patch settings in AKCAppConfiguration and does not apply the
     * third layer.
     */
    fun reInit(locale: Locale?){
        val lanTag = if (null != locale) {
            locale.toLanguageTag()
        } else {
            val cfg = getSystem().configuration
            ConfigurationCompat.getLocales(cfg)[0]?.toLanguageTag() ?: ""
        }.replace("_", "-")
        val defaultFile = FileUtil.getLangResourceFilePathN(lanTag, context)
        val file = resolveLangFilePath(lanTag, context, defaultFile)
        Log.i("ServerResources","reInit xyzNewLan lanTag is $lanTag,file:$file,currentFilePath:$currentFilePath")
        try {
            // 拿到文件句柄
            val newFile = File(file)
            if(!newFile.exists()){
                return
            }
            val currentFile = File(currentFilePath)
            // Skips the reload when the current file exists with the same modification time and
            // length as the new one. A missing current file always forces a reload.
            if(!(!currentFile.exists() || currentFile.lastModified() != newFile.lastModified() || currentFile.length() != newFile.length())){
                return
            }
        }catch (e:Throwable){
            AkeyChatUtils.logException(e)
            return
        }
        // 读取资源

        val map = parseStringsXmlFromAssets(file)

        val diffFile = file.replace(FileUtil.f, FileUtil.g)
        val nDiffMap = parseStringsXmlFromAssets(diffFile)
        //初始化资源缓存值
        if(map!=null){
            currentFilePath = file
            serverStrings = ConcurrentHashMap()
            serverStrings!!.putAll(map)
        }

        if(nDiffMap!=null){
            serverStrings?.putAll(nDiffMap)
        }

    }
    /**
     * 加载差异补丁资源
     */
    fun reInitDiff(locale: Locale?){
        // Adds only the third layer on top of the existing map. When serverStrings is null, the
        // parsed entries are discarded.
        val lanTag = if (null != locale) {
            locale.toLanguageTag()
        } else {
            val cfg = getSystem().configuration
            ConfigurationCompat.getLocales(cfg)[0]?.toLanguageTag() ?: ""
        }.replace("_", "-")

        val dFile = FileUtil.getLangResourceFilePathD(lanTag, context)
        val file =  resolveLangFilePath(lanTag,context,dFile, FileUtil.h)

        Log.i("ServerResources","reInit xyzNewLan lanTag is $lanTag,file:$file,currentFilePath:$currentFilePath")

        // 读取资源
        val diffMap = parseStringsXmlFromAssets(file)


        if(diffMap!=null){
            Log.debug("ServerResources", "diff:${JSON.toJSONString(diffMap)}")
            serverStrings?.putAll(diffMap)
        }

    }

    /**
     * 根据key值获取动态资源文本
     */
    fun getServerString( key:String): String? {
        // Plain key lookup with no resource id translation, so it also reaches names that have no
        // Android resource.
        if(serverStrings == null){
            Log.i("ServerResources","is null,")
            return null
        }
        return serverStrings!![key]
    }
}
