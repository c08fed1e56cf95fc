package app.api

import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import redpacket.CheckRedPocket
import redpacket.FortuneInfo
import redpacket.PocketDetail
import redpacket.RedPackageTheme
import redpacket.SendPocketResult
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The wallet (red packet) service, on the base URL WealedgerApiFactory gives: the packet themes,
 * the check before sending, sending, opening and the detail of a packet, the user's fortune and
 * the transaction password.
 */
interface RedPacketApi {

    @GET("pocket/theme")
    fun getPocketTheme(): Observable<RedPackageTheme>

    /** Checks an amount and a number of packets before sending; the answer carries the transid. */
    @FormUrlEncoded
    @POST("pocket/check")
    fun checkRedPocket(@Field("total") total: String, @Field("num") num: String): Observable<CheckRedPocket>

    @FormUrlEncoded
    @POST("pocket/send")
    fun sendPocket(@FieldMap map: MutableMap<String, String>): Observable<SendPocketResult>

    @FormUrlEncoded
    @POST("pocket/receive")
    fun pocketReceive(@Field("walletid") walletId: String): Observable<ApiResponse>

    @GET("pocket/detail")
    fun getPocketDetail(@Query("walletid") walletId: String): Observable<PocketDetail>

    @GET("fortune")
    fun obtainFortuneData(): Observable<FortuneResponse>

    @FormUrlEncoded
    @POST("user/set_trans_pwd")
    fun setTransPWD(@Field("username") userName: String, @Field("transpwd") transPWD: String,
                    @Field("confirm_transpwd") confirmTransPWD: String): Observable<ApiResponse>
}

/** The user's fortune; data is missing when the service gives none. */
class FortuneResponse(@SerializedName("data") val data: FortuneInfo? = null) : ApiResponse()
