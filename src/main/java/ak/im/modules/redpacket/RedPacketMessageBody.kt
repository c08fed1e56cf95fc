package ak.im.modules.redpacket

import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c_2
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
    @c_2("creater")var creater:String="",
    @c_2("groupRedpocketType")var groupRedpocketType:String?="",
    @c_2("reciver")var reciver:String="",
    @c_2("status")var status:String="",
    @c_2("themeid")var themeid:String="",
    @c_2("title")var title:String="",
    @c_2("type")var mRedPacketSessionType:String="",
    @c_2("walletid")var walletid:String="",
    @c_2("number")var number:Int?=1
):Parcelable
