/*
 * Every accessor converts its entry on each call through the typed readers bool, long, int, str
 * and list. A replaced value is therefore seen at once, and a value of the wrong type falls back
 * to the default instead of failing. Both maps are concurrent because a background task fills them
 * while others read, and the volatile flags show when filling has ended. Language pack lists are
 * turned from parsed JSON into LanResourceData through Gson.
 */
package ak.im.uitls

import ak.im.module.LanResourceData
import java.util.Locale
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * The app's remote configuration: a map of switches and addresses that InitConfigTask fills from
 * the configuration file of the app's version (and from the copy cached on the last run). Each
 * accessor reads its key from that map and falls back to the app's default while no
 * configuration has arrived.
 */
object AKCAppConfiguration {

    @JvmField
    val instance: AKCAppConfiguration = this

    /** The configuration as loaded, key to value (numbers arrive as Double from the JSON). */
    @JvmField
    val config: MutableMap<String, Any> = ConcurrentHashMap()

    /** True once the configuration step has ended, with or without a remote file. */
    @Volatile
    @JvmField
    var configed = false

    /** The banner and notice texts (InitHintConfigTask fills it from its own file). */
    @JvmField
    val hintConfig: MutableMap<String, Any> = ConcurrentHashMap()

    /** True once the hint file has been loaded. */
    @Volatile
    @JvmField
    var hintConfigSuccess = false

    /**
     * A value of the hint file; with localized, a text given per language ("zh-CN", "zh", "en",
     * ...) is taken in the app's language, else in English, else the first one.
     */
    fun getFromHint(key: String, localized: Boolean): Any? {
        val v = hintConfig[key] ?: return null
        // A value that is not a map, or a request that is not localized, is returned as stored.
        if (!localized || v !is Map<*, *>) return v
        val locale = Locale.getDefault()
        // Tries the most specific key first. On a zh-CN device, a map holding "zh" and "en" gives
        // the "zh" text. On a French device it gives "en", and a map with neither gives its first
        // value.
        return v[locale.toLanguageTag()] ?: v[locale.language] ?: v["en"] ?: v.values.firstOrNull()
    }

    /** True while no other task works on the language resources. */
    @Volatile
    @JvmField
    var canDealLan = true

    /**
     * A string counts as true only if it equals "true", ignoring case. A number is truncated
     * first, so 0.5 gives 0 and reads as false, while 2.0 reads as true.
     */
    private fun bool(key: String, def: Boolean): Boolean = when (val v = config[key]) {
        is Boolean -> v
        is String -> v.toBoolean()
        is Number -> v.toInt() != 0
        else -> def
    }

    /**
     * Numbers are truncated toward zero, so 1.9 gives 1. A string that is not a whole number, such
     * as "1.5", gives the default.
     */
    private fun long(key: String, def: Long): Long = when (val v = config[key]) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: def
        else -> def
    }

    /**
     * Reads through long and then narrows; a value beyond Int range wraps, so 4294967297 gives 1.
     */
    private fun int(key: String, def: Int): Int = long(key, def.toLong()).toInt()

    /**
     * Any non-null value becomes its text, so a number stored as Double 3 comes back as "3.0".
     */
    private fun str(key: String, def: String): String = config[key]?.toString() ?: def

    @Suppress("UNCHECKED_CAST")
    private fun list(key: String): List<String> = (config[key] as? List<Any>)?.map { it.toString() } ?: emptyList()

    val netCheck: String get() = str("netCheck", "")
    val countryDownloadUrl: String get() = str("countryDownloadUrl", "")
    /** The language packs on offer (a list in the configuration file). */
    val lngPatch: List<LanResourceData> get() = langList("lngPatch")

    /** The diffs of the language packs on offer. */
    val lngDiffPatch: List<LanResourceData> get() = langList("lngDiffPatch")

    private fun langList(key: String): List<LanResourceData> {
        val v = config[key] as? List<*> ?: return emptyList()
        val gson = Gson()
        // Each item of the parsed list is written back into a JSON tree and read as
        // LanResourceData; null items are skipped.
        return v.mapNotNull { item -> item?.let { gson.fromJson(gson.toJsonTree(it), LanResourceData::class.java) } }
    }

    fun canProxy() = bool("canProxy", false)
    fun forwardResume() = bool("forwardResume", true)
    fun CanDnsResolve() = bool("CanDnsResolve", false)
    fun CanLogBn() = bool("CanLogBn", false)
    fun ossIp() = str("ossIp", "")
    fun oss() = str("oss", "")
    fun ossNew() = str("ossNew", "")
    fun ossIpNew() = str("ossIpNew", "")
    fun informationOne() = str("informationOne", "")
    fun informationTwo() = str("informationTwo", "")
    fun hotline() = str("hotline", "")
    fun downloadDesktopPage() = str("downloadDesktopPage", "")
    fun stats() = str("stats", "")
    fun stats2() = str("stats2", "")
    fun ReportGCMKey() = str("ReportGCMKey", "")
    fun ReportGCMNonce() = str("ReportGCMNonce", "")
    /** Address of the web page of one pending report; "reportId=..." is appended. */
    fun ReportPending() = str("ReportPending", "")
    /** Address of the web page listing the reports on a target; "type=...&orgId=...&targetId=..." is appended. */
    fun ReportPeerList() = str("ReportPeerList", "")

    /** Milliseconds to wait between two forwarded messages; 0 for none. */
    fun forwardInterval() = long("forwardInterval", 0L)

    /** Milliseconds after the last call message before a call left running in front is stopped. */
    fun stopFrontTaskTime() = long("stopFrontTaskTime", 10L * 60 * 1000)
    fun canShowTest() = bool("canShowTest", false)
    /** Whether a sync that finds local friends or groups out of step with the server fetches them again. */
    fun dataRepair() = bool("dataRepair", true)
    /** The address of the file listing the ID-resolving nodes (its node list comes encrypted). */
    fun ossFile() = str("ossFile", "")

    /**
     * Opens data sealed with a key split in two shares: the configuration holds one share per
     * key id ("secretShares"), the file the other; the key is the two shares XORed, the data is
     * AES-CBC under that key and the IV. Shares, IV and data are Base64. Null when the key id is
     * unknown or the data does not open.
     */
    fun decrypBySecretShares(kid: String, share: String, iv: String, data: String): ByteArray? {
        // The stored share may be of any type and is read as its text.
        val localShare = (config["secretShares"] as? Map<*, *>)?.get(kid)?.toString() ?: return null
        return try {
            val decoder = java.util.Base64.getDecoder()
            val a = decoder.decode(localShare)
            val b = decoder.decode(share)
            // Shares of different length cannot form a key. Equal shares of 16, 24 or 32 bytes
            // give an AES-128, -192 or -256 key; any other length fails in init and ends as null.
            if (a.size != b.size) return null
            // Each key byte is the XOR of the two shares' bytes at that index, so 0x0F and 0xF0
            // give 0xFF.
            val key = ByteArray(a.size) { (a[it].toInt() xor b[it].toInt()).toByte() }
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(key, "AES"),
                javax.crypto.spec.IvParameterSpec(decoder.decode(iv)))
            // doFinal also checks the PKCS5 padding, so a wrong share or IV usually fails here.
            cipher.doFinal(decoder.decode(data))
        } catch (e: Exception) {
            // Any failure, including bad Base64, which throws IllegalArgumentException, ends as
            // null.
            null
        }
    }
    fun canInAppUpgrade() = bool("canInAppUpgrade", true)
    fun canIgnoreGroupForbiden() = bool("canIgnoreGroupForbiden", false)
    fun canIgnoreGroupBan() = bool("canIgnoreGroupBan", false)
    fun canGroupMuc() = bool("canGroupMuc", true)
    fun canLeave() = bool("canLeave", false)
    fun unableRosterRemove() = bool("unableRosterRemove", false)
    fun supportTranslate() = bool("supportTranslate", false)
    /** Fewest and most characters of a user's own akey id. */
    fun akeyidMin() = int("akeyidMin", 6)
    fun akeyidMax() = int("akeyidMax", 20)
    fun oldauthfallbackenable() = bool("oldauthfallbackenable", false)
    fun newTopMessageProvider() = bool("newTopMessageProvider", true)
    fun canShowAccessInfo() = bool("canShowAccessInfo", false)
    fun serverCertVerify() = bool("serverCertVerify", true)
    fun hideScan() = bool("hideScan", false)
    fun reportOldStats() = bool("reportOldStats", false)
    fun useNewAnti() = bool("useNewAnti", false)
    fun useWebReport() = bool("useWebReport", false)
    fun mTLSIsValid() = bool("mTLSIsValid", true)
    fun mtlsIsExpires() = bool("mtlsIsExpires", false)

    /** Groups with at least this many members get no read receipts. */
    fun supportGroupReceiptMaxSize() = int("supportGroupReceiptMaxSize", 500)
    /**
     * 4 MiB, 4194304 bytes, unless the configuration sets another size.
     */
    fun seaweedChunkSize() = long("seaweedChunkSize", 4L * 1024 * 1024)
    /** Minutes before the old sign-in is tried again. */
    fun authfallbackinterval() = long("authfallbackinterval", 30L)
    /** Milliseconds in the background before the app locks again. */
    fun leaveTime() = long("leaveTime", 0L)
    fun getTranslateContentLengthLimit() = int("translateContentLengthLimit", 5000)
    /** Seconds a voice message may last. */
    fun audioMaxDuration() = int("audioMaxDuration", 60)
    fun imgMsgMultiLimit() = int("imgMsgMultiLimit", 9)

    /** Servers that do not take screenshots blocking. */
    fun isSecure(serverId: String?) = serverId != null && list("secureServers").contains(serverId)

    /** Servers whose certificate use is written to the log. */
    fun checkCert(serverId: String) = list("checkCertServers").contains(serverId)

    /**
     * True only for codes listed under "recordCodes"; with no such list, no code is recorded.
     */
    fun needRecord(code: String) = list("recordCodes").contains(code)

    /** A nickname holding a word the configuration bans. */
    fun isNickBan(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        // Matches substrings, ignoring case, so the word "abc" also bans "xABCy". Blank entries
        // are skipped because an empty word would match every name.
        return list("nickBan").any { it.isNotEmpty() && name.contains(it, ignoreCase = true) }
    }

    /**
     * Compiled anew on every call; a configured pattern that is not valid throws
     * PatternSyntaxException here.
     */
    fun registEmailRegEx(): Pattern =
        Pattern.compile(str("registEmailRegEx", "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))

    /** Drops mainland China (+86) from a country list, where the configuration says so. */
    /** Downloads a language pack to savePath; false when there is no url or nothing came back. */
    fun downloadLanResource(url: String?, savePath: String): Boolean {
        if (url.isNullOrEmpty()) return false
        return try {
            val connection = java.net.URL(url).openConnection()
            // Allows 3 seconds to connect and 30 to read. The file is written only after the whole
            // body has arrived, so a failed read leaves any earlier file as it was.
            connection.connectTimeout = 3000
            connection.readTimeout = 30000
            val bytes = connection.getInputStream().use { it.readBytes() }
            val file = java.io.File(savePath)
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
            true
        } catch (e: java.io.IOException) {
            // Network and file errors, including a malformed url, give false; other exceptions
            // pass up to the caller.
            false
        }
    }

    fun remove86(countries: MutableList<MutableList<String>>) {
        // Off unless the configuration turns remove86 on.
        if (!bool("remove86", false)) return
        // Removes in place every row whose second element is "86" or "+86"; rows shorter than two
        // elements are kept.
        countries.removeAll { it.size > 1 && (it[1] == "86" || it[1] == "+86") }
    }
}
