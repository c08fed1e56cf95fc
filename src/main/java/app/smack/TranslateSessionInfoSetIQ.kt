/*
 * Sends a set IQ that changes one part of a session's translation settings and records the change
 * as an app action. The constructor stores the session's TranslateConfigData, a changedNum
 * selecting which setting changes, and a value whose type depends on changedNum.
 * getIQChildElementBuilder then builds a TranslateSessionInfoSet from the peer name and chat type,
 * applies that one change, encodes the bytes with Base64Codec into req, and passes a string map
 * describing the change to AKCCheckPoint for logging. The reply is parsed by
 * TranslateSessionInfoSetProvider into a TranslateSessionInfoSetReponse, just like the other IQs
 * in this package.
 */
package app.smack

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.ChatType
import com.asim.protobuf.Akeychat.TranslateSessionInfoSet
import com.asim.protobuf.Akeychat.TranslateSessionInfoSetReponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import java.util.HashMap

class TranslateSessionInfoSetIQ() : AkeyIQ("translate_session_info_set", NAMESPACE)  {

    private var translateConfig:TranslateConfigData?=null
    private var outgoing = false
    private var response: TranslateSessionInfoSetReponse?=null
    private var responseText:String?=null
    /**
     * Selects the branch in getIQChildElementBuilder. Values other than 1, 2 and 3 send only the
     * peer name and chat type, and are logged as action 85 without a tex entry.
     */
    var changedNum = 1
    /**
     * Its runtime type must match changedNum: Boolean for 1, Long for 2, String for 3. A mismatch
     * throws ClassCastException only when the XML is built, not here.
     */
    var value: Any?=null
    var defaultLan = ""

    fun setMResponse(response: TranslateSessionInfoSetReponse?) {
        this.response = response
    }

    /**
     * 更新会话翻译配置
     * @param data TranslateConfigData 翻译配置
     * @param value Any 要更改的值
     * @param changedNum Int  :1 changeSendMsgTranslate 2 changeReceiveMsgTranslate 3 changeSendMsgTranslateLang
     * @param defaultLan String 默认语言，changedNum为1且不为空时作为发送翻译语言
     */
    constructor(data: TranslateConfigData, changedNum: Int, value: Any,defaultLan:String) : this() {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.outgoing = true
        this.translateConfig=data
        this.changedNum = changedNum
        this.value = value
        this.defaultLan=defaultLan
        Log.i(TAG,  "${data.toString()} $changedNum $value $defaultLan")
    }

    /**
     * Stores the raw text first, so a reply that fails to decode still keeps its responseText for
     * echoing.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText=parser.text
            val temp=ak.im.doc.Base64Codec.decode(this.responseText)
            this.response=TranslateSessionInfoSetReponse.parseFrom(temp)
            this.response=IqResponseUtils.dealIqResponseParam(this.response?.result,this.response)
            Log.w(TAG, "changeSessionTranslateConfig:$response")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.outgoing) {
            Log.debug(TAG,this.translateConfig.toString())
            val builder=TranslateSessionInfoSet.newBuilder()
            // Keeps the part of with before the first @, for example name@domain becomes name. A
            // value with no @ is used whole.
            builder.peername=this.translateConfig!!.with.split("@")[0]
            // chatType is an int compared against the protobuf enum numbers. Any number that
            // matches none of the three listed types is sent as SingleChat.
            builder.type=when(this.translateConfig!!.chatType){
                ChatType.GroupChat.number ->{
                    ChatType.GroupChat
                }
                ChatType.FeedbackChat.number ->{
                    ChatType.FeedbackChat
                }
                ChatType.MassSend.number ->{
                    ChatType.MassSend
                }
                else ->{
                    ChatType.SingleChat
                }
            }
            val map=HashMap<String,String>()
            map["pn"]= this.translateConfig!!.with.split("@")[0]
            // Log codes for the same chat types: GroupChat 1, MassSend 2, FeedbackChat 3, and
            // anything else 0.
            map["pt"]=when(this.translateConfig!!.chatType){
                ChatType.GroupChat.number ->{
                    "1"
                }
                ChatType.FeedbackChat.number ->{
                    "3"
                }
                ChatType.MassSend.number ->{
                    "2"
                }
                else ->{
                    "0"
                }
            }
            map["t"]=when(this.changedNum){
                1 ->{
                    AppAction.APP_ACTION_84.value
                }
                2 ->{
                    AppAction.APP_ACTION_82.value
                }
                3 ->{
                    AppAction.APP_ACTION_85.value
                }
                else ->{
                    AppAction.APP_ACTION_85.value
                }
            }.toString()
            // Exactly one setting is written per request, so fields for the other settings stay
            // unset in the message.
            when(this.changedNum){
                1 ->{
                    builder.sendMsgTranslate=value as Boolean
                    // An empty defaultLan leaves the send language untouched, so only the on/off
                    // flag is sent.
                    if(this.defaultLan.isNotEmpty()){
                        builder.sendMsgTranslateLang=defaultLan
                    }
                    map["tex"]= if(builder.sendMsgTranslate==true) "1" else "0"
                }
                2 ->{
                    // The Long works as both flag and position. For example, -1 gives
                    // receiveMsgTranslate false, seqno 0 and tex 0, while 42 gives true, seqno 42
                    // and tex 1.
                    val temp=(value as Long)>-1
                    builder.receiveMsgTranslate=temp
                    builder.seqno=if(builder.receiveMsgTranslate==true) {
                        value as Long
                    }else 0L
                    map["tex"]= if(builder.receiveMsgTranslate==true) "1" else "0"
                }
                3 ->{
                    builder.sendMsgTranslateLang=value as String
                    // For a language change the log records the language string itself instead of
                    // 0 or 1.
                    map["tex"]= (value as String)
                }
            }
            val temp=builder.build()
            Log.debug(TAG,"send:$temp")
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(temp.toByteArray()))
            // This runs every time the outgoing XML is built, so building it twice records the
            // action twice. It also runs after the req element is already written.
            AKCCheckPoint.aliyunLog(map,AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    fun getMResponse(): TranslateSessionInfoSetReponse? {
        return this.response
    }

    class TranslateSessionInfoSetProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val qusIQ = TranslateSessionInfoSetIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    // Parsing stops at this closing tag, and the last text event before it decides
                    // the stored response.
                    XmlPullParser.END_TAG -> if ("translate_session_info_set" == tag) {
                        done = true
                    }
                    XmlPullParser.TEXT -> qusIQ.parseResults(parser)
                    else -> {
                    }
                }
            }
            return qusIQ
        }

    }
    companion object {

        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/translate_session_info_set"
        private const val TAG = "UpdateSessionTranslateConfigIQ"
    }

}
