/*
 * Matches phone numbers written with a 00 prefix against a table of country rows, where element 1
 * of each row is the dialing code. The rows are sorted once, lazily, by descending code length, so
 * the first prefix that matches is the longest. validatePhoneNumber reuses extractCountryCode and
 * splits off the local digits.
 */
package ak.im.sdk.manager

class CountryCodeExtractor(private val countryCodes: List<List<String>>) {

    // 延迟初始化的排序列表 (按code长度降序)
    private val sortedCountryCodes: List<List<String>> by lazy {
        // With codes "1" and "12", the number "0012345678" matches "12" because longer codes are
        // tested first.
        countryCodes
            .filter { it.isNotEmpty() } // 过滤无效数据
            .sortedByDescending { it[1].length }
    }

    /**
     * 提取国家码
     * @param fullPhone 完整电话号码 (如 "00" + 国家码 + 号码)
     * @return 匹配到的国家码信息或null
     */
    fun extractCountryCode(fullPhone: String): List<String>? {
        // 基本格式校验
        if (fullPhone.length < 4 || !fullPhone.startsWith("00")) {
            // Anything shorter than four characters or not starting with 00 is rejected.
            return null
        }

        // 提取去除"00"前缀后的内容
        val numberPart = fullPhone.substring(2)

        // 查找最长匹配的国家码
        val matchedCountry: List<String>? = sortedCountryCodes.firstOrNull {
            numberPart.startsWith(it[1])
        }

        // 验证后续位数 (至少4位)
        if (matchedCountry != null) {
            // At least four digits must follow the code. With code "12", "00123456" leaves "3456"
            // and passes, while "00123" leaves "3" and is rejected.
            val remaining = numberPart.substring(matchedCountry[1].length)
            if (remaining.isEmpty() || remaining.length < 4) return null
        }

        return matchedCountry
    }

    /**
     * 扩展功能：验证并返回完整电话号码信息
     */
    fun validatePhoneNumber(fullPhone: String): Pair<List<String>, String>? {
        val country = extractCountryCode(fullPhone) ?: return null
        // The substrings stay in range because extractCountryCode only returns a row after
        // checking both the 00 prefix and the code prefix.
        val numberPart = fullPhone.substring(2)
        val localNumber = numberPart.substring(country[1].length)
        return country to localNumber
    }
}
