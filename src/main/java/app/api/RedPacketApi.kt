/*
 * A Retrofit interface: each method maps one server path to an Rx Observable of its reply type,
 * and nothing is sent until that Observable is subscribed. Arguments go out as query parameters,
 * and each entry of sendPocket's map becomes one parameter as given. setTransPWD is the exception:
 * it posts a form. Replies typed ApiResponse carry only the common return code and description.
 */
package app.api

import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import redpacket.CheckRedPocket
import redpacket.FortuneInfo
import redpacket.PocketDetail
import redpacket.PocketListResult
import redpacket.RedPackageTheme
import redpacket.SendPocketResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The wallet server's red packet calls (base URL: the YLT base URL, see WealedgerApiFactory).
 */
interface RedPacketApi {

    /** Checks a packet of total money split num ways before paying; gives its transaction id. */
    @POST("redpocket/check")
    fun checkRedPocket(@Query("total") total: String, @Query("num") num: String): Observable<CheckRedPocket>

    /**
     * Takes no arguments; the reply type is RedPackageTheme.
     */
    @GET("redpocket/theme")
    fun getPocketTheme(): Observable<RedPackageTheme>

    /** Sends a packet: transid, type, theme, title, num, total and the payment password. */
    @POST("redpocket/send")
    fun sendPocket(@QueryMap params: Map<String, String>): Observable<SendPocketResult>

    /** One page of the user's sent, opened and returned packets, newest first. */
    @GET("redpocket/list")
    fun getPocketList(@Query("page") page: Int): Observable<PocketListResult>

    /**
     * walletid names one packet, the same kind of id that pocketReceive takes.
     */
    @GET("redpocket/detail")
    fun getPocketDetail(@Query("walletid") walletId: String): Observable<PocketDetail>

    /** Opens (claims) the packet walletId. */
    @POST("redpocket/receive")
    fun pocketReceive(@Query("walletid") walletId: String): Observable<ApiResponse>

    /** The user's income, expense, balance, points and coupons. */
    @GET("fortune")
    fun obtainFortuneData(): Observable<FortuneResponse>

    /**
     * FormUrlEncoded puts the three fields in the request body instead of the URL's query.
     */
    @FormUrlEncoded
    @POST("user/set_trans_pwd")
    fun setTransPWD(@Field("username") userName: String, @Field("transpwd") transPWD: String,
                    @Field("confirm_transpwd") confirmTransPWD: String): Observable<ApiResponse>
}

/** The user's fortune; data is missing when the service gives none. */
class FortuneResponse(@SerializedName("data") val data: FortuneInfo? = null) : ApiResponse()
