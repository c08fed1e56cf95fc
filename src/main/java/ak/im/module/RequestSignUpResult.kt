/*
 * Extends ApiResponse with sign-up request fields. Only reqId and userName have explicit Gson
 * keys; the other fields map by their property names.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

import app.api.ApiResponse

class RequestSignUpResult : ApiResponse() {
    @SerializedName("reqid")
    var reqId: String = ""

    @SerializedName("username")
    var userName: String = ""

    //用户手机号
    var phone: String = ""

    //用户昵称
    var nickname: String = ""

    //用户密码
    var password: String = ""

    var passcode: String = ""

    //用户邮箱地址
    var email: String = ""
}
