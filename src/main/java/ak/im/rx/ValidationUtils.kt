/*
 * Validates identity codes and phone numbers with regular expressions. Each phone check is a
 * whole-string match against a precompiled pattern, and the patterns differ only in how many
 * digits they accept or in a leading "u". The identity check goes further: after its format check
 * it computes a weighted checksum over the first seventeen characters and compares the result,
 * ignoring case, with the eighteenth.
 */
package ak.im.rx

import java.util.Locale
import java.util.regex.Pattern

/**
 * Checks validation of IDNo[identification code] and phone numbers
 */
object ValidationUtils {
    private val mobilePattern = Pattern.compile("\\d{11}")
    private val mobileNewPattern = Pattern.compile("\\d{6,11}")
    /**
     * Accepts five or more digits, with no upper limit.
     */
    private val countryMobilePattern = Pattern.compile("\\d{5,}")
    /**
     * Requires a literal lowercase "u" followed by at least five digits.
     */
    private val imagePhonePattern = Pattern.compile("[u]\\d{5,}")


    /**
     * checkIDNo validation of identification code
     * @return true means valid
     */
    fun checkIDNo(s: String): Boolean {
        // Requires exactly 18 characters: a non-zero first digit, five more digits, a year
        // starting with 18, 19 or 20, a month from 01 to 12, a two-digit day, three digits, and a
        // final digit or x/X.
        val p = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9xX]$")
        val m = p.matcher(s)
        var b = m.matches()
        if (b) {
            val ch = s.toCharArray() //18 bit

            val weight = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
            val key = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")

            var tmp = 0
            // The regex guarantees that the first seventeen characters are digits, so toInt cannot
            // fail here.
            for (i in 0..16) {
                val c = (ch[i].toString() + "").toInt()
                val wg = weight[i]
                tmp += c * wg
            }
            val sm = ch[17]

            // tmp % 11 falls in 0..10, which fits key's eleven entries; for example, a remainder
            // of 2 selects "X".
            val ssm = key[tmp % 11]
            // Comparing uppercase forms lets a lowercase final "x" match "X".
            b = ssm.uppercase(Locale.getDefault()) == (sm.toString() + "").uppercase(Locale.getDefault())
        }

        return b

    }

    fun isCountryMobileNumber(s: String):Boolean{
        return countryMobilePattern.matcher(s).matches()
    }


    fun isImagePhoneNumber(s: String):Boolean{
        return imagePhonePattern.matcher(s).matches()
    }

    fun isMobileNumber(s: String): Boolean {
        return mobilePattern.matcher(s).matches()
    }

    fun isMobileNumberNew(s: String): Boolean {
        return mobileNewPattern.matcher(s).matches()
    }

}
