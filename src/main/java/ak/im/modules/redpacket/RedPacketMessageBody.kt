package ak.im.modules.redpacket

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * @property creater 红包创建人
 * @property reciver 领取人
 * @property status 红包状态
 * @property themeid 主题id
 * @property groupRedpocketType "ave" 普通, 其他为拼手气
 * @property title 标题
 * @property walletid 我的红包在中心标识
 * @property mRedPacketSessionType 会话类型
 *
 */
@Parcelize
data class RedPacketMessageBody(
    @SerializedName("creater")var creater:String="",
    @SerializedName("groupRedpocketType")var groupRedpocketType:String?="",
    @SerializedName("reciver")var reciver:String="",
    @SerializedName("status")var status:String="",
    @SerializedName("themeid")var themeid:String="",
    @SerializedName("title")var title:String="",
    @SerializedName("type")var mRedPacketSessionType:String="",
    @SerializedName("walletid")var walletid:String="",
    @SerializedName("number")var number:Int?=1
):Parcelable
