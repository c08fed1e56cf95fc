/*
 * Extends ApiResponse with a password-reset request id, phone and new password, each empty by
 * default.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

import app.api.ApiResponse

class ResetPwdData : ApiResponse() {
    @SerializedName("reqid")
    var reqId: String = ""

    //用户手机号
    var phone: String = ""

    //用户新密码
    var newPassword: String = ""
}
