/*
 * Gathers static helpers: turning language ids and codes into display names, formatting counts,
 * IPs and URIs, checking passwords, turning protobuf stranger and group lists into ContentValues
 * in parallel, dumping OkHttp responses to JSON, and pushing two per-friend settings through
 * UserManager. The complaint-cancel flow holds the state: cancelComplaint shows a dialog, a click
 * on the code button records a timestamp in AppConfigManager's complaintCodeTimeHashMap and
 * fetches a request id over XMPP, and the submit button sends that id with the typed code through
 * onSubmitClick. The countdown on the code button uses one companion-level disposable and one
 * counter, shared by every dialog, so only one countdown is tracked at a time.
 */
package ak.im.uitls

import ak.application.AKApplication
import ak.im.module.ComplaintCodeTime
import ak.im.module.LanResourceData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.smack.BulkCanceledComplainReqIQ
import app.smack.CanceledComplainIq
import app.smack.CanceledComplainReqIdIq
import ak.view.AKeyDialog
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.text.InputType
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import com.uber.autodispose.AutoDisposeConverter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import io.reactivex.disposables.Disposable
import ak.im.event.ToastEvent
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import observer.ResultObserver
import okhttp3.Response
import org.jetbrains.anko.doAsync
import io.reactivex.Observable
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import ak.im.schedule.Schedulers
import app.util.gone
import app.util.visible

class AKTools {
    companion object {
        /**
         * Holds the timer of the most recently started countdown; resetVerifyCodeButton disposes
         * whatever is stored here, whichever button started it.
         */
        private var smsTimerDisposable: Disposable? = null
        /**
         * Counter that the timer decrements on an io thread and the main thread reads;
         * startSmsCountdown overwrites it each time, so the initial 10 is never shown.
         */
        private var smsCountdownSeconds: Int = 10

        /**
         * Looks up the name in three tiers: the hard-coded id table, then a server string keyed by
         * lanCode, then the configured language resources, ending with lanCode itself. Ids with no
         * table entry yield an empty string first, which triggers the fallbacks.
         */
        @JvmStatic
        fun getLanCurrentName(context: Context, language: Int, lanCode: String): String {
            var result = when (language) {
                1 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_CN)
                2 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_HK)
                3 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_en_US)
                4 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_vi_VN)
                93023040 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_ar_AE)
                96747053 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_es_ES)
                97640813 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_fr_FR)
                99994381 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_id_ID)
                100828572 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_ja_JP)
                108812813 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_ru_RU)
                106935481 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_pt_BR)
                95406413 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_de_DE)
                110570541 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_tr_TR)
                100471053 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_it_IT)
                102050044 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_kk_KZ)
                109766140 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_sv_SE)
                111732429 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_uz_UZ)
                109795683 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_sw_KE)
                111285539 -> LocalizedStringUtil.getString(context, StringIds.lng_langname_uk_UA)
                else -> ""
            }
            if (result.isEmpty()) {
                result = "";
                if (AKApplication.localizationManager != null) {
                    // Builds the server key from the code, e.g. lanCode "pt-BR" becomes
                    // "lng_langname_pt_BR".
                    val name = "lng_langname_" + lanCode.replace("-", "_")
                    val serverString = AKApplication.localizationManager!!.getServerString(name)
                    if (serverString != null) {
                        result = serverString
                    }
                }
                // The last fallback matches the numeric id against the hashCode of each resource's
                // lng_code; the first match wins, and with no match the raw lanCode is returned.
                if (result.isEmpty()) {
                    var reslut: LanResourceData? = null
                    for (curData in AppConfigManager.getInstance().lanResourceDatas) {
                        Log.i("AKTools", "index:current:" + curData.lng_code)
                        if (curData.lng_code.hashCode() == language) {
                            reslut = curData
                            break
                        }
                    }
                    return reslut?.lng_nativename ?: lanCode
                }
            }
            return result
        }

        /**
         * Builds a new insertion-ordered map on every access, so callers may change the result
         * freely; it is never null despite the nullable type. The order of insertion is the order
         * callers see when iterating.
         */
        @JvmStatic
        val integerStringHashMap: LinkedHashMap<Int, String>?
            get() {
                val map = LinkedHashMap<Int, String>()
                map[3] = "en"
                map[1] = "zh-Hans"
                map[2] = "zh-Hant"
                map[4] = "vi"
                map[108812813] = "ru-RU"
                map[93023040] = "ar-AE"
                map[96747053] = "es-ES"
                map[99994381] = "id-ID"
                map[100828572] = "ja-JP"
                map[97640813] = "fr-FR"
                map[106935481] = "pt-BR"
                map[95406413] = "de-DE"
                map[102050044] = "kk-KZ"
                map[109766140] = "sv-SE"
                map[111732429] = "uz-UZ"
                map[109795683] = "sw-KE"
                map[111285539] = "uk-UA"
                map[100471053] = "it-IT"
                map[110570541] = "tr-TR"
                return map;
            }

        /**
         * Id 0 maps to the system-language label. Known ids map to a localized label or a fixed
         * native name. Unknown ids fall through to the configured resources, and then to the
         * English label.
         */
        @JvmStatic
        fun getChoseLanName(context: Context, language: Int): String {
            val lanMap = this.integerStringHashMap!!
            var resultCode = ""
            if (language == 0) {
                resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_sys)
            } else if (lanMap.containsKey(language)) {
                // Only some languages have localized resource strings here; the others get their
                // native name as a literal, so that label looks the same in every UI language.
                when (lanMap[language]!!) {
                    "zh-Hans" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_cn)
                    "zh-Hant" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_scn)
                    "en" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_en)
                    "vi" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_vi)
                    "ar-AE" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_ar)
                    "de-DE" -> resultCode = "Deutsch"
                    "es-ES" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_es)
                    "fr-FR" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_fr)
                    "id-ID" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_id)
                    "it-IT" -> resultCode = "Italiano"
                    "ja-JP" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_ja)
                    "kk-KZ" -> resultCode = "Қазақ тілі"
                    "pt-BR" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_pt)
                    "ru-RU" -> resultCode = LocalizedStringUtil.getString(context, StringIds.multilingual_ru)
                    "sv-SE" -> resultCode = "Svenska"
                    "sw-KE" -> resultCode = "Kiswahili"
                    "tr-TR" -> resultCode = "Türkçe"
                    "uk-UA" -> resultCode = "Українська"
                    "uz-UZ" -> resultCode = "Oʻzbek"
                    else -> {}
                }
            }
            // Reached for unknown ids and for any mapped code the when leaves empty; if no
            // resource's lng_code hash equals the id, the English label is returned.
            if (resultCode.isEmpty()) {
                var reslut: LanResourceData? = null
                for (curData in AppConfigManager.getInstance().lanResourceDatas) {
                    Log.i("AKTools", "index:current:" + curData.lng_code)
                    if (curData.lng_code.hashCode() == language) {
                        reslut = curData
                        break
                    }
                }
                resultCode = reslut?.lng_nativename
                    ?: LocalizedStringUtil.getString(context, StringIds.multilingual_en)
            }
            return resultCode
        }

        /**
         * Values under 1000, including negatives, are returned as they are. Larger ones are
         * divided by 1000 to one decimal, always rounded up: 1234 gives 1.234, then "1.3K"; 1000
         * gives "1.0K"; 1001 gives "1.1K".
         */
        @JvmStatic
        fun getUnreadNum(num: Long): String {
            if (num < 1000) return num.toString()
            val kNum = BigDecimal(num).divide(BigDecimal(1000), 1, RoundingMode.UP)
            return kNum.toPlainString() + "K"
        }

        @JvmStatic
        @Throws(UnknownHostException::class)
        fun intToIp(ip: Int): String {
            return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(ip)).array()).hostAddress
        }

        /**
         * Appends each entry to any query already in the url. HashMap iteration order is
         * unspecified, so parameter order in the result is not fixed, and a key already in the url
         * gets a second value, not a replacement.
         */
        @JvmStatic
        fun addUriParam(url: String, map: HashMap<String, String>): String {
            val uri = Uri.parse(url)
            val uriBuilder = uri.buildUpon()
            for (key in map.keys) {
                uriBuilder.appendQueryParameter(key, map[key])
            }
            return uriBuilder.build().toString()
        }

        /**
         * Turns the type into an int and asks AkeyChatUtils for the matching "lng_report_type_"
         * string. A non-numeric type throws inside the try and is ignored, so, as with an empty
         * lookup, the lng_report_type_8 text is returned.
         */
        @JvmStatic
        fun getStrForNewComplaint(context: Context, type: String): String {
            var result = ""
            try {
                result = AkeyChatUtils.getLocalErrorByReturnCode(type.toInt(), "", "lng_report_type_")
            } catch (e: Throwable) {
            }
            if (TextUtils.isEmpty(result)) {
                result = LocalizedStringUtil.getString(context, StringIds.lng_report_type_8)
            }
            return result
        }

        /**
         * 取消举报：弹出验证码输入框
         */
        @JvmStatic
        fun cancelComplaint(
            phone: String, list: List<String>, context: Activity, isBulk: Boolean = false,
            one: (cancelResponse: Akeychat.CanceledComplainResponse) -> Unit
        ): Disposable? {
            // In single mode only the first id is used, so the list must be non-empty. In bulk
            // mode the ids are joined with no separator, e.g. ["a","b"] becomes "ab". This string
            // is the key into complaintCodeTimeHashMap and the fallback id on submit.
            val iq = if (!isBulk) {
                list[0]
            } else {
                val stringBuilder = StringBuilder()
                for (item in list) {
                    stringBuilder.append(item)
                }
                stringBuilder.toString()
            }
            Log.debug(context.localClassName, "iq is $iq")
            val aKeyDialog = AKeyDialog(context)
            val view = context.layoutInflater.inflate(LayoutRes2.complaint_submit_layout, null)
            val getCode = view.findViewById<TextView>(ViewIds.btn)
            val code = view.findViewById<EditText>(ViewIds.code)
            // A mutable cell shared by the code-click handler, the resume branch below and
            // onSubmitClick, so whatever request id is there when submit is pressed is the one
            // sent. An empty value makes submit fall back to iq.
            val req = Ref.ObjectRef<String>()
            req.element = ""
            val countryBeanByPhone = AppConfigManager.getInstance().getCountryBeanByPhone(phone)
            view.findViewById<TextView>(ViewIds.phone).text =
                LocalizedStringUtil.getString(context, StringIds.ca_phone) +
                        AkeyChatUtils.newShowPhone(phone, countryBeanByPhone)
            // The countdown starts on the main thread before the request is sent. The timestamp is
            // stored before sending, so a failed request still counts toward the one-minute resume
            // window.
            getCode.setOnClickListener {
                startSmsCountdown(it as TextView, context)
                context.doAsync {
                    val complaintCodeTimeHashMap = AppConfigManager.getInstance().complaintCodeTimeHashMap
                    // Each click replaces the entry with a fresh time and an empty req, dropping
                    // any request id from an earlier click until the new response arrives.
                    complaintCodeTimeHashMap[iq] = ComplaintCodeTime(System.currentTimeMillis(), "", iq)
                    try {
                        if (isBulk) {
                            val keyResponse = (XMPPConnectionManager.getInstance()
                                .sendIQDirectly(BulkCanceledComplainReqIQ(list)) as BulkCanceledComplainReqIQ).mResponse!!
                            // A bulk success with a reqid updates both the map entry and the
                            // shared cell. A non-zero return code posts the server description as
                            // a toast, and req stays empty.
                            if (keyResponse.result.returnCode == 0) {
                                if (keyResponse.hasReqid()) {
                                    AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]?.req = keyResponse.reqid
                                    req.element = keyResponse.reqid
                                }
                            } else {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(keyResponse.result.description))
                                Log.e(context.localClassName, "BulkCancelComplaintIQ failed ,$keyResponse")
                            }
                        } else {
                            val response = (XMPPConnectionManager.getInstance()
                                .sendIQDirectly(CanceledComplainReqIdIq(iq)) as CanceledComplainReqIdIq).getmResponse()
                            Log.i(context.localClassName, "result is $response")
                            // The single request changes state only when it succeeds and carries a
                            // reqid; any other result is only logged, and submit will use iq.
                            if (response.result.returnCode == 0 && response.hasReqid()) {
                                AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]?.req = response.reqid
                                req.element = response.reqid
                            }
                        }
                    } catch (e: Exception) {
                        Log.i(context.localClassName, "$isBulk CancelComplaintIQ failed," + e.message)
                        e.printStackTrace()
                        EventBusUtils.sendEvent(
                            ToastEvent.newToastEvent(
                                LocalizedStringUtil.getString(context, StringIds.add_new_user_failure)
                            )
                        )
                    }
                }
            }
            // 一分钟内已获取过验证码时继续倒计时
            if (AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)) {
                val time = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]!!
                val elapsed = System.currentTimeMillis() - time.time
                // Worked example: an entry stored 15,500 ms ago gives 15 whole seconds, so the
                // countdown resumes at 45 and the stored req is restored. Entries older than 59 s
                // are removed, so the button starts enabled.
                if (elapsed <= 59000L) {
                    req.element = time.req
                    startSmsCountdown(getCode, context, 60 - (elapsed / 1000).toInt())
                } else {
                    AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
                }
            }
            // Closing the dialog in any way stops the shared timer and restores the button, so a
            // countdown never outlives its dialog.
            aKeyDialog.setOnDismissListener { resetVerifyCodeButton(getCode) }
            view.findViewById<TextView>(ViewIds.cancel).setOnClickListener { aKeyDialog.dismiss() }
            val errorHint = view.findViewById<TextView>(ViewIds.error_hint)
            val submit = view.findViewById<Button>(ViewIds.submit)
            // The submit handler gets the cell itself, not its value, so a request id that arrives
            // after the dialog opens is still used.
            submit.setOnClickListener { onSubmitClick(code, context, req, iq, aKeyDialog, errorHint, one) }
            errorHint.gone()
            aKeyDialog.setContentView(view)
            aKeyDialog.setViewWidth(270)
            aKeyDialog.show()
            // Returns the shared disposable as it stands now: set if a countdown was resumed above
            // or one was started before, otherwise null. Later clicks replace the field but do not
            // change this returned value.
            return smsTimerDisposable
        }

        /**
         * 取消举报
         */
        private fun onSubmitClick(
            phoneEdt: EditText, context: Activity,
            complaintID: Ref.ObjectRef<String>, iq: String, dialog: AKeyDialog, error: TextView?,
            complaintCallBack: (cancelResponse: Akeychat.CanceledComplainResponse) -> Unit
        ) {
            // An empty code makes the submit button do nothing, with no request and no message.
            val pin = phoneEdt.text
            if (pin == null || pin.isEmpty()) {
                return
            }
            context.doAsync {
                try {
                    // Sends the request id if one was obtained, otherwise the joined or single
                    // complaint id, together with the typed code.
                    val cancelIQ = CanceledComplainIq(
                        complaintID.element.ifEmpty { iq },
                        pin.toString()
                    )
                    val response =
                        (XMPPConnectionManager.getInstance().sendIQDirectly(cancelIQ) as CanceledComplainIq).getmResponse()
                    //返回result
                    val result = response.result
                    context.runOnUiThread {
                        // Return code 0 or 20113 hides the error and closes the dialog. Code 20112
                        // closes it too. Any other code keeps it open and shows the server
                        // description. The callback gets the response in each of these cases, on
                        // the UI thread.
                        if (result.returnCode == 0 || result.returnCode == 20113) {
                            error?.gone()
                            dialog.dismiss()
                        } else if (result.returnCode == 20112) {
                            dialog.dismiss()
                        } else {
                            if (error != null) {
                                error.visible()
                                error.text = result.description
                            }
                        }
                        complaintCallBack(response)
                    }
                } catch (e: Exception) {
                    // On an exception the dialog is closed and a generic toast is posted, but the
                    // callback is not called.
                    context.runOnUiThread {
                        dialog.dismiss()
                    }
                    Log.e(context.localClassName, "CancelComplaintSubmitIQ failed error is " + e.message)
                    EventBusUtils.sendEvent(
                        ToastEvent.newToastEvent(
                            LocalizedStringUtil.getString(context, StringIds.add_new_user_failure)
                        )
                    )
                }
            }
        }

        /**
         * get display name of a translation language
         */
        @JvmStatic
        fun getTranslateLanCurrentName(context: Context, language: String): String {
            // Known codes return their localized name at once; "en" and "en-US" share one string,
            // as do the short and region Chinese and Vietnamese codes. Other codes try a server
            // string keyed like "lng_langname_xx_YY". Without a localization manager or a string,
            // the result is "".
            var result = ""
            when (language) {
                "symbol" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_symbol)
                "zh-Hans" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_CN)
                "zh-Hant" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_HK)
                "en" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_en_US)
                "vi" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_vi_VN)
                "ar-AE" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_ar_AE)
                "de-DE" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_de_DE)
                "en-US" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_en_US)
                "es-ES" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_es_ES)
                "fr-FR" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_fr_FR)
                "id-ID" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_id_ID)
                "it-IT" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_it_IT)
                "ja-JP" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_ja_JP)
                "kk-KZ" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_kk_KZ)
                "pt-BR" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_pt_BR)
                "ru-RU" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_ru_RU)
                "sv-SE" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_sv_SE)
                "sw-KE" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_sw_KE)
                "tr-TR" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_tr_TR)
                "uk-UA" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_uk_UA)
                "uz-UZ" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_uz_UZ)
                "vi-VN" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_vi_VN)
                "zh-CN" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_CN)
                "zh-HK" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_HK)
                "zh-TW" -> return LocalizedStringUtil.getString(context, StringIds.lng_langname_zh_TW)
            }
            if (AKApplication.localizationManager != null) {
                val name = "lng_langname_" + language.replace("-", "_")
                val serverString = AKApplication.localizationManager!!.getServerString(name)
                if (serverString != null) {
                    result = serverString
                }
            }
            return result
        }

        /**
         * 密码显示/隐藏切换
         */
        @JvmStatic
        fun addClickListenerForPasswordSwitch(passwordInput: EditText, displayHideSwitch: ImageView) {
            displayHideSwitch.apply {
                setOnClickListener {
                    val passCode = passwordInput.text.toString().trim()
                    // Only the exact class-text plus password combination counts as hidden; any
                    // other inputType, such as a numeric password field, is switched to a hidden
                    // text password on the first tap.
                    if (passwordInput.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        passwordInput.inputType =
                            InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        displayHideSwitch.setImageResource(DrawableRes2.ic_pwd_display_gray)
                    } else {
                        displayHideSwitch.setImageResource(DrawableRes2.ic_pwd_hide_gray)
                        passwordInput.inputType =
                            InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    }
                    // Puts the caret at the trimmed text's length, which is the end of the text
                    // unless it has leading or trailing spaces; this is skipped for blank input.
                    if (!TextUtils.isEmpty(passCode)) passwordInput.setSelection(passCode.length, passCode.length)
                }
            }
        }

        /**
         * Runs the checks in order and each failure overwrites the last, so the digit-and-letter
         * rule outranks illegal characters, which outrank length; -1 means every check passed.
         * Example: "abc" is too short but has no digit, so pwd_must_include_number_and_letter is
         * returned.
         */
        @JvmStatic
        fun checkAKPwd(pwd: String): Int {
            TextUtils.isEmpty(pwd)
            var returnCode: Int = -1
            if (pwd.length < 8 || pwd.length > 30) {
                returnCode = StringIds.pwd_length_less
            }
            val p =
                Pattern.compile("[^\\x21-\\xff]", Pattern.CASE_INSENSITIVE)
            val m = p.matcher(pwd)
            if (m.find()) {
                returnCode = StringIds.pwd_contains_illegal_chars
            }
            val pDigit =
                Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE)
            val mDigit: Matcher = pDigit.matcher(pwd)
            val isDigit = mDigit.find()

            val pLow =
                Pattern.compile("[a-z]+", Pattern.CASE_INSENSITIVE)
            val mLow: Matcher = pLow.matcher(pwd)
            val isLow = mLow.find()
            if (!isDigit || !isLow) {
                returnCode = StringIds.pwd_must_include_number_and_letter
            }
            return returnCode
        }

        /**
         * 获取陌生人的content values
         */
        @JvmStatic
        fun getStrangerList(strangerInfos: List<Akeychat.StrangerInfo>): List<ContentValues> = runBlocking(
            Dispatchers.Default
        ) {
            strangerInfos.map { strangerInfo ->
                async {
                    UserManager.getInstance().generateAStrangerToSave(strangerInfo)
                }
            }.awaitAll().filterNotNull()
        }
        /**
         * 获取群聊列表的content values
         */
        @JvmStatic
        fun getGroupList(roomInfos: List<Akeychat.MucRoomInfo>, set: HashSet<String>, isReset: Boolean): List<ContentValues> = runBlocking(
            Dispatchers.Default
        ){
            // Without reset, each room goes through generateAGroupToSave and nulls are dropped.
            // With reset, each room is built as a group, its name is added to the caller's set, it
            // is added to the in-memory cache, and its ContentValues are returned.
            if (!isReset)
                roomInfos.map { groupInfo ->
                    async {
                        GroupManager.getInstance().generateAGroupToSave(groupInfo, true)
                    }
                }.awaitAll().filterNotNull()
            else
                roomInfos.map { mucInfo ->
                    async {
                        val chatGroup = GroupManager.getInstance().generateAGroup(mucInfo,true)
                        // The coroutines run in parallel on Default threads and HashSet is not
                        // thread-safe, so additions are serialized on the set itself.
                        synchronized(set) { set.add(chatGroup.name) }
                        GroupManager.getInstance().addGroupToRam(chatGroup)
                        GroupManager.getInstance().getGroupContentValues(chatGroup)
                    }
                }.awaitAll().filterNotNull()
        }

        /**
         * Disables the button and shows the starting count, e.g. time 45 shows 45 at once. The
         * interval fires right away and then each second; each tick sleeps a second on io, then
         * decrements the shared counter. The main thread shows 44, 43… and at 0 restores the label
         * and disposes the timer.
         */
        private fun startSmsCountdown(obtainSmsCodeTv: TextView, mContext: Activity, time: Int = 60) {
            smsCountdownSeconds = time
            obtainSmsCodeTv.isEnabled = false
            obtainSmsCodeTv.text = LocalizedStringUtil.getString(
                mContext,
                StringIds.get_sms_again,
                smsCountdownSeconds
            )
            smsTimerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map {
                    Thread.sleep(1000)
                    smsCountdownSeconds--
                    return@map smsCountdownSeconds
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it == 0) {
                        obtainSmsCodeTv.text = LocalizedStringUtil.getString(
                            mContext,
                            StringIds.get_verify_code
                        )
                        obtainSmsCodeTv.isEnabled = true
                        resetVerifyCodeButton(obtainSmsCodeTv)
                    } else {
                        obtainSmsCodeTv.text = LocalizedStringUtil.getString(
                            mContext,
                            StringIds.get_sms_again,
                            it
                        )
                    }
                }
        }

        /**
         * Disposes whichever countdown is stored in the shared field, then puts back the "get
         * code" label and enables the button; it is called when the count reaches zero and when a
         * dialog is dismissed.
         */
        private fun resetVerifyCodeButton(obtainSmsCodeTv: TextView) {
            smsTimerDisposable?.dispose()
            obtainSmsCodeTv.text = LocalizedStringUtil.getString(
                obtainSmsCodeTv.context,
                StringIds.get_verify_code
            )
            obtainSmsCodeTv.isEnabled = true
        }

        /**
         * Finds the key's position in desc and takes the string at the same position in IDs, e.g.
         * "gamble" is at 1, giving complain_submit_2. Keys not in the list are returned unchanged.
         * This uses Context.getString directly, not LocalizedStringUtil.
         */
        @JvmStatic
        fun getStrForComplaint(des: String, c: Context): String {
            var string = des
            val IDs = arrayOf(
                StringIds.complain_submit_1,
                StringIds.complain_submit_2,
                StringIds.complain_submit_3,
                StringIds.complain_submit_4,
                StringIds.complain_submit_5,
                StringIds.complain_submit_6,
                StringIds.complain_submit_7,
                StringIds.complain_submit_8
            )
            val desc =
                arrayOf("cheat", "gamble", "porn", "violent", "politic", "tort", "masquerade", "other")
            val pos = desc.indexOf(des)
            if (pos >= 0 && IDs.size > pos) {
                string = c.getString(IDs[pos])
            }
            return string
        }

        /**
         * Strips only leading '0' characters: "00120" gives "120" and "000" gives "".
         */
        @JvmStatic
        fun removeLeadingZeros(a: String): String {
            if (a.isEmpty()) {
                return ""
            }
            return a.dropWhile { it == '0' }.ifEmpty { "" }
        }

        /**
         * Collects status, URL, protocol and headers in insertion order, with each header's list
         * of values stored as a JSON array string. Text, JSON and XML bodies are read in full with
         * string(), which consumes the body, so the caller cannot read it again. Other types, or
         * no content type at all, get a size placeholder; OkHttp reports -1 when the length is
         * unknown. Any exception is logged, and the fields collected so far are returned.
         */
        @JvmStatic
        fun responseToDetailString(response: Response): JSONObject {
            val map = LinkedHashMap<String, Any>()
            try {
                map["code"] = response.code()
                map["message"] = response.message()
                map["url"] = response.request().url().toString()
                map["protocol"] = response.protocol().toString()
                val headers = LinkedHashMap<String, String>()
                response.headers().toMultimap().forEach {
                    headers[it.key] = JSON.toJSONString(it.value)
                }
                map["headers"] = headers
                val body = response.body()
                if (body != null) {
                    val contentType = body.contentType()?.toString() ?: ""
                    map["contentType"] = contentType
                    if (!contentType.startsWith("text/") && !contentType.contains("json") && !contentType.contains("xml")) {
                        map["body"] = "BINARY_DATA (size=" + body.contentLength() + ")"
                    } else {
                        map["body"] = body.string()
                    }
                }
            } catch (e: Throwable) {
                AkeyChatUtils.logException(e)
            }
            return JSONObject(map)
        }

        @JvmStatic
        fun setIosFileScreen(
            name: String, value: Boolean,
            auto: AutoDisposeConverter<Akeychat.UserPublicSetResponse>,
            ak: ResultObserver<Akeychat.UserPublicSetResponse>
        ) {
            // Wraps a username and flag message in a map under key 36, sends it through
            // updateUserPublicInfoWithRX on the io scheduler, and delivers the response to the
            // observer on the main thread; the converter ties the subscription to the caller's
            // lifecycle.
            val map = HashMap<Int, Any>()
            val builder = Akeychat.FriendReadonlyScreenshotPunish.newBuilder()
            builder.setUsername(name)
            builder.setValue(value)
            val build = builder.build()
            map[36] = build
            UserManager.getInstance().updateUserPublicInfoWithRX(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(auto)
                .subscribe(ak)
        }

        @JvmStatic
        fun setIosScreen(
            name: String, value: Boolean,
            auto: AutoDisposeConverter<Akeychat.UserPublicSetResponse>,
            ak: ResultObserver<Akeychat.UserPublicSetResponse>
        ) {
            // Same flow as setIosFileScreen, but builds the other screenshot message and stores it
            // under key 35.
            val map = HashMap<Int, Any>()
            val builder = Akeychat.FriendScreenshotPunish.newBuilder()
            builder.setUsername(name)
            builder.setValue(value)
            val build = builder.build()
            map[35] = build
            UserManager.getInstance().updateUserPublicInfoWithRX(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(auto)
                .subscribe(ak)
        }
    }
}
