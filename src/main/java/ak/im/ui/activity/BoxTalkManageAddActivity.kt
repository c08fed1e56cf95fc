/*
 * Adds a member to the box from a form: checkData validates the name, account, password and phone
 * in that order and stops at the first failure, marking the field red; only when all pass does
 * addMember post the data. The country picker result sets tempName, tempCode and tempRegion, which
 * default to China, "86" and "CN" in onCreate, and addMember sends the code and region with the
 * phone. A shared TextWatcher clears error texts, resets the last red field and enables the add
 * button only while all four inputs are non-empty. On success a ListRefreshEvent is posted and the
 * screen closes.
 */
package ak.im.ui.activity

import ak.im.event.ListRefreshEvent
import ak.im.rx.ValidationUtils
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.EditText
import app.net2.BoxApi
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_boxtalk_manage_add.*
import java.util.regex.Pattern

class BoxTalkManageAddActivity : BoxTalkManagerBaseActivity() {
    /**
     * Last field marked red by setErrorColor; the text watcher turns it back to black on the next
     * edit. It is never cleared, so later edits keep recoloring the same view.
     */
    var currentView: EditText? = null
    var tempName: String = ""
    var tempCode: String = ""
    var tempRegion: String = ""

    @SuppressLint("CheckResult")
    fun addMember(name: String,
                  akey: String,
                  pwd: String,
                  phone: String,
                  sex: String) {
        // The progress dialog shown here is dismissed in both the success and error callbacks
        // below.
        iBaseActivity.showPGDialog("")
        val map = hashMapOf<String, Any>()
        // mobile joins tempCode with the raw phone through getWholePhone, while nn sends the same
        // phone with leading zeros removed by AKTools and ccc sends the code on its own.
        map["mobile"] = AkeyChatUtils.getWholePhone(tempCode, phone)
        map["akeyid"] = akey
        map["name"] = name
        map["sex"] = sex
        map["password"] = pwd
        map["cc"] = tempRegion
        map["ccc"] = tempCode
        map["nn"] = AKTools.removeLeadingZeros(phone)
        AkeyChatUtils
            .boxtalkBaseApi()
            .create(BoxApi::class.java)
            .boxMemberManager(AppConfigManager.getInstance().accessToken, "add", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.return_code == 0) {
                    // The refresh event is posted before finish() so listeners can reload the
                    // member list.
                    EventBusUtils.sendEvent(ListRefreshEvent())
                    finish()
                } else if (it.return_code == 50332202) {
                    // Offer the box expansion page
                    iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.box_add_4),
                        LocalizedStringUtil.getString(context, StringIds.box_add_5),
                        LocalizedStringUtil.getString(context, StringIds.know),
                        {
                            // The first lambda opens WebViewActivity with the "purpose" extra set
                            // to "Expansion-box"; the second lambda only closes the dialog.
                            val intent = Intent(this, WebViewActivity::class.java)
                            intent.putExtra("purpose","Expansion-box")
                            startActivity(intent)
                        },
                        {
                            iBaseActivity.dismissAlertDialog()
                        })
                } else {
                    // Any other non-zero code is routed by its errorfield to one of the two error
                    // labels.
                    val errorFiled = it.errorfield
                    val errorInfo = it.description
                    showErrorByField(errorFiled, errorInfo)

                }
            }, {
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.box_add_6))
                it.printStackTrace()
            })
    }

    fun checkData() {
        val name = this.input_name.text.toString()
        // Over 15 characters only turns the name red, with no message; an empty name cannot reach
        // here because the add button stays disabled.
        if (name.length > 15) {
            setErrorColor(this.input_name)
            return
        }
        val akeyid = this.input_account.text.toString()
        // A letter followed by 5 to 255 letters, digits, '.', '_' or '@', so 6 to 256 characters
        // in total, matching the "6-256" hint. "ab1234" passes; "1abcde" and "abcde" fail.
        val p = Pattern.compile("^[a-zA-Z][A-Za-z0-9._@]{5,255}$")
        val m = p.matcher(akeyid)
        if (!m.matches()) {
            this.error_account.text = LocalizedStringUtil.getString(context, StringIds.modify_asim_id_hint, "6-256")
            setErrorColor(this.input_account)
            return
        }
        val pwd: String = this.codeInput.text.toString()

        // A result above zero from checkAKPwd is treated as a rejected password.
        if (AKTools.checkAKPwd(pwd) > 0) {
            this.error_pwd.text = LocalizedStringUtil.getString(context, StringIds.box_add_2)
            setErrorColor(this.codeInput)
            return
        }
        val phone: String = this.input_phone.text.toString()
        // Whitespace is removed only for this check; addMember receives the phone text as typed.
        if (!ValidationUtils.isMobileNumberNew(phone.replace("\\s*".toRegex(), ""))) {
            setErrorColor(this.input_phone)
            this.error_phone.text = LocalizedStringUtil.getString(context, StringIds.box_add_3)
            return
        }
        // male is checked to choose "male"; otherwise "female" is sent, including when neither
        // button is checked.
        addMember(name, akeyid, pwd, phone, if (male.isChecked) "male" else "female")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Result of the country picker
                AkeyChatUtils.REQUEST_SELECT_COUNTRY -> {
                    // The country is replaced only when name, number and region are all present
                    // and non-empty; otherwise the previous selection stays.
                    if (data == null) return
                    val countryName = data.getStringExtra("countryName") ?: ""
                    val countryNum = data.getStringExtra("countryNumber") ?: ""
                    val countryRegion  = data.getStringExtra("countryRegion")?:""
                    if (countryName.isEmpty() || countryNum.isEmpty() || countryRegion.isEmpty()) return
                    tempName  = countryName
                    tempCode  = countryNum
                    tempRegion = countryRegion
                    country_code.text =tempCode
                    country_name.text = tempName
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_manage_add)
        AKTools.addClickListenerForPasswordSwitch(codeInput,displayHideSwitch)
        mIVBack.setOnClickListener { finish() }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                error_phone.text = ""
                error_account.text = ""
                error_pwd.text = ""
                // The add button is enabled only while all four inputs have text; any edit also
                // clears the three error labels.
                add.isEnabled = input_name.text.isNotEmpty() && input_account.text.isNotEmpty()
                    && codeInput.text.isNotEmpty() && input_phone.text.isNotEmpty()
                if (currentView != null) currentView?.setTextColor(resources.getColor(ColorRes2.black_33))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        this.input_name.addTextChangedListener(watcher)
        this.input_account.addTextChangedListener(watcher)
        this.codeInput.addTextChangedListener(watcher)
        this.input_phone.addTextChangedListener(watcher)
        this.add.setOnClickListener {
            checkData()
        }
        // The male and female buttons are kept mutually exclusive by hand: each click checks one
        // and unchecks the other.
        this.male.setOnClickListener {
            this.male.isChecked = true
            this.female.isChecked = false
        }
        this.female.setOnClickListener {
            this.female.isChecked = true
            this.male.isChecked = false
        }
        // Defaults used until the picker returns; startSelectCountry receives the current code and
        // name.
        tempName = LocalizedStringUtil.getString(context, StringIds.china_name)
        tempCode  = "86"
        tempRegion  = "CN"
        this.country_layout.setOnClickListener {
            AkeyChatUtils.startSelectCountry(this,tempCode,tempName)
        }
        country_code.text =tempCode
        country_name.text = tempName
    }

    fun setErrorColor(v: EditText) {
        v.setTextColor(resources.getColor(ColorRes2.red))
        currentView = v
    }

    fun showErrorByField(field: String, error: String) {
        // Server errors for "name" or "akeyid" appear under the account field; any other field,
        // including an unknown one, appears under the phone field.
        if (field == "name" || field == "akeyid")
            this.error_account.text = error
        else {
            this.error_phone.text = error
        }
    }
}
