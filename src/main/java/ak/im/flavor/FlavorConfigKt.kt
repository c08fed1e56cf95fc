/*
 * Answers flavor-dependent questions by forwarding top-level functions and properties to one
 * FlavorConfig instance, which is created when the file is initialised. These cover the login
 * mode, display switches, and the addresses of the agreement, privacy and introduction pages. Each
 * FlavorConfig member compares one fixed flavor string literal against other literals, so every
 * answer is constant for a given build. The getters rerun their comparison chains on each access
 * instead of caching. The login category is derived from two other members, but none of them
 * depend on call order.
 */
@file:JvmName("FlavorConfigKt")

package ak.im.flavor

import androidx.annotation.NonNull

/**
 * The single shared instance that every top-level accessor below forwards to. Java callers reach
 * these accessors as static members of the class named by the JvmName annotation.
 */
val impl = FlavorConfig();

/**
 * Returns false in this build, because the built-in flavor literal is not in the delegate's
 * two-item list.
 */
fun defaultUseAkeyIDLogin() : Boolean = impl.defaultUseAkeyIDLogin()

/**
 * True only when the argument exactly equals the built-in flavor literal, with case-sensitive
 * comparison.
 */
fun isFlavor(@NonNull flavorName : String) : Boolean = impl.isFlavor(flavorName)

val defaultUserAgreement : String get() = impl.defaultUserAgreement

val defaultProductIntroduction : String get() = impl.defaultProductIntroduction

val defaultEnterpriseIntroduction : String get() = impl.defaultEnterpriseIntroduction

val defaultPrivacy : String get() = impl.defaultPrivacy

fun needHideRemote() : Boolean = impl.needHideRemote()

/**
 * Forwards to the member of the same name, which returns true with the current literal.
 */
fun CantShowUnstable() : Boolean = impl.CantShowUnstable()

/**
 * Resolves to 1 with the current literal; the trace is given at the getter.
 */
val defaultLoginCategory : Int get() = impl.defaultLoginCategory

class FlavorConfig {
    ///
    /// 不可显示不稳定数据
    ///
    fun CantShowUnstable() :Boolean{
        // Always true here: one operand compares the built-in flavor literal with itself, so the
        // || chain is true whatever the other comparisons give.
        return "ansimixin" == "bonchat"
                || "carrot" == "bonchat"
                || "boxtalk" == "bonchat"
                || "zenchat" == "bonchat"
                || "bonchat" == "bonchat"
                || "enterprise" == "bonchat"
    }


    fun defaultUseAkeyIDLogin(): Boolean {
        // Membership test on a fixed two-item list. The built-in literal is not in it, so the
        // result is false, which keeps defaultLoginCategory from being 2.
        return listOf("brit", "jwmx").contains("bonchat")
    }

    fun isFlavor(@NonNull flavorName: String): Boolean {
        // Plain string equality against the built-in literal. defaultLoginCategory calls this with
        // "sis".
        return "bonchat" == flavorName
    }

    fun needHideRemote(): Boolean{
        // Unconditional true, independent of the flavor.
        return true
    }

    /**
     * Each access walks the chain top to bottom and returns the first address whose comparison
     * holds. With the current literal, the branch comparing it with itself is taken, so the final
     * fallback is never reached.
     */
    val defaultUserAgreement: String
        get() {
            // A branch may cover several flavors by or-ing comparisons. defaultPrivacy lists the
            // same flavors, grouped and ordered the same way with the same kind of fallback, which
            // keeps each flavor's agreement and privacy pages paired.
            return if ("bonchat" == "anmitong") {
                "http://pages.vendor.example/agreement_anmitong.html"
            } else if ("bonchat" == "ansimixin") {
                "http://pages.vendor.example/agreement_ansimixin.html"
            } else if ("bonchat" == "anxintong" || "bonchat" == "calculatorH1"
                || "bonchat" == "calculatorH2" || "bonchat" == "anxintongBnH2" || "bonchat" == "calculator"
            ) {
                "http://pages.vendor.example/agreement_anxintong.html"
            } else if ("bonchat" == "beepchat") {
                "http://pages.vendor.example/agreement_beepchat.html"
            } else if ("bonchat" == "carrot") {
                "https://pub.partner-one.example/agreement_carrot.html"
            } else if ("bonchat" == "dunpaizuo") {
                "http://pages.vendor.example/agreement_dunpaizuo.html"
            } else if ("bonchat" == "kcollege") {
                "http://pages.vendor.example/agreement_dunpaizuoLite.html"
            } else if ("bonchat" == "enterprise") {
                "http://pages.vendor.example/agreement_ent.html"
            } else if ("bonchat" == "gov") {
                "http://pages.vendor.example/agreement_gov.html"
            } else if ("bonchat" == "jct") {
                "http://pages.vendor.example/agreement_juncaitong.html"
            } else if ("bonchat" == "mixuntong") {
                "http://pages.vendor.example/agreement_mixuntong.html"
            } else if ("bonchat" == "wxt") {
                "http://pages.vendor.example/agreement_wangxintong.html"
            } else if ("bonchat" == "brit") {
                "http://pages.vendor.example/agreement_yaoceyun.html"
            } else if ("bonchat" == "yiliantong") {
                "http://pages.vendor.example/agreement_yiliantong.html"
            } else if ("bonchat" == "mimotalk") {
                "http://pages.vendor.example/agreement_mimoChat.html"
            } else if ("bonchat" == "mdvee") {
                "http://pages.vendor.example/agreement_MdVee.html"
            } else if ("bonchat" == "teleme") {
                "http://pages.partner-two.example/agreement_dianchuan.html"
            } else if ("bonchat" == "gzone") {
                "http://pages.vendor.example/agreement_GZONE.html"
            } else if ("bonchat" == "chato") {
                "http://pages.vendor.example/agreement_chato.html"
            } else if ("bonchat" == "boxtalk") {
                "http://pages.vendor.example/agreement_boxtalk.html"
            } else if ("bonchat" == "sis") {
                "http://pages.vendor.example/agreement_sis.html"
            }else if("bonchat" == "zenchat"){
                "https://pub.partner-three.example/zenchat-agreement.html"
            }else if("bonchat" == "bonchat"){
                "https://pub.partner-four.example/bonchat-tos.html"
            } else {
                "http://pages.vendor.example/agreement_ent.html"
            }
        }

    /**
     * Only five flavors have their own introduction page. The built-in literal is not among them,
     * so the generic fallback address is returned.
     */
    val defaultProductIntroduction: String
        get() {
            return if ("bonchat" == "beepchat") {
                "http://pages.partner-five.example/gnjs-android.html"
            } else if ("bonchat" == "carrot") {
                "http://file.app.vendor-files.example/gnjs-android-carrot.html"
            } else if ("bonchat" == "chato") {
                "http://pages.vendor.example/gnjs-chato-android.html"
            } else if ("bonchat" == "boxtalk") {
                "http://pages.vendor.example/gnjs-boxtalk-android.html"
            } else if ("bonchat" == "sis") {
                "http://pages.vendor.example/gnjs-sis-android.html"
            } else {
                "http://vendor.example/guide/features-android.html"
            }
        }

    /**
     * Two special cases plus a fallback. With the current literal, the fallback is returned on
     * every access.
     */
    val defaultEnterpriseIntroduction: String
        get() {
            return if ("bonchat" == "carrot") {
                "http://pages.vendor.example/serverid_carrot.html"
            } else if ("bonchat" == "chato") {
                "http://pages.vendor.example/serverid_chato.html"
            } else {
                "http://pages.vendor.example/serverid_ent.html"
            }
        }

    /**
     * Mirrors defaultUserAgreement branch for branch, returning the privacy page instead. Here
     * too, the self-comparison branch is taken before the fallback.
     */
    val defaultPrivacy: String
        get() {
            return if ("bonchat" == "anmitong") {
                "http://pages.vendor.example/anmitongyszc.html"
            } else if ("bonchat" == "ansimixin") {
                "http://pages.vendor.example/ansimixinyszc.html"
            } else if ("bonchat" == "anxintong" || "bonchat" == "calculatorH1"
                || "bonchat" == "calculatorH2" || "bonchat" == "anxintongBnH2" || "bonchat" == "calculator"
            ) {
                "http://pages.vendor.example/anxintongyszc.html"
            } else if ("bonchat" == "beepchat") {
                "http://pages.vendor.example/beepchatyszc.html"
            } else if ("bonchat" == "carrot") {
                "https://pub.partner-one.example/carrotyszc.html"
            } else if ("bonchat" == "dunpaizuo") {
                "http://pages.vendor.example/dunpaizuoyszc.html"
            } else if ("bonchat" == "kcollege") {
                "http://pages.vendor.example/dunpaizuoLiteyszc.html"
            } else if ("bonchat" == "enterprise") {
                "http://pages.vendor.example/enterpriseyszc.html"
            } else if ("bonchat" == "gov") {
                "http://pages.vendor.example/govyszc.html"
            } else if ("bonchat" == "jct") {
                "http://pages.vendor.example/juncaitongyszc.html"
            } else if ("bonchat" == "mixuntong") {
                "http://pages.vendor.example/mixuntongyszc.html"
            } else if ("bonchat" == "wxt") {
                "http://pages.vendor.example/wangxintongyszc.html"
            } else if ("bonchat" == "brit") {
                "http://pages.vendor.example/yaoceyunyszc.html"
            } else if ("bonchat" == "yiliantong") {
                "http://pages.vendor.example/yiliantongyszc.html"
            } else if ("bonchat" == "mimotalk") {
                "http://pages.vendor.example/mimoChatyszc.html"
            } else if ("bonchat" == "mdvee") {
                "http://pages.vendor.example/MdVeeyszc.html"
            } else if ("bonchat" == "teleme") {
                "http://pages.partner-two.example/dianchuanyszc.html"
            } else if ("bonchat" == "gzone") {
                "http://pages.vendor.example/GZONEyszc.html"
            } else if ("bonchat" == "chato") {
                "http://pages.vendor.example/chatoyszc.html"
            } else if ("bonchat" == "boxtalk") {
                "http://pages.vendor.example/boxtalkyszc.html"
            } else if ("bonchat" == "sis") {
                "http://pages.vendor.example/sisyszc.html"
            }else if("bonchat" == "zenchat"){
                "https://pub.partner-three.example/zenchat-privacy.html"
            }else if("bonchat" == "bonchat"){
                "https://pub.partner-four.example/bonchat-privacy.html"
            } else {
                "http://pages.vendor.example/enterpriseyszc.html"
            }
        }

    /**
     * Derived on each access: 2 when AkeyID login is the default or the flavor is sis, otherwise
     * 1. Tracing the current literal, defaultUseAkeyIDLogin() is false and isFlavor("sis") is
     * false, so the result is 1.
     */
    val defaultLoginCategory: Int
        get() {
            return if (defaultUseAkeyIDLogin() || isFlavor("sis")) {
                2
            } else 1
        }
}
