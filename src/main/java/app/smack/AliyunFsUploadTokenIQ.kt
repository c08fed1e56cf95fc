/*
 * Builds and parses the upload-token query. The request constructor stores the key, duration, HTTP
 * method, record type, receiver, chat type, size, attachment type and avatar flag.
 * getIQChildElementBuilder packs these into a GetAliyunfsUploadTokenRequest protobuf and sends it
 * Base64-encoded as the req element. For replies, the nested provider creates an instance with the
 * no-argument constructor and feeds each text node to parseResults, which decodes it into a
 * GetAliyunfsUploadTokenResponse and passes it through IqResponseDelegate. isRequest is set by the
 * constructors and picks the builder branch; callers read the parsed reply through getmResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AliyunFsUploadTokenIQ : AkeyIQ {
    private var responseText: String? = null
    private var isRequest: Boolean = false
    private var response: Akeychat.GetAliyunfsUploadTokenResponse? = null
    private var key = ""
    private var duration: Long = 0
    private var httpMethod: String = ""
    private var recordType: Akeychat.RecordType? = null
    private var receiver: String? = null
    private var chatType: Akeychat.ChatType? = null
    private var size:Long = 0
    /**
     * -1 means no attachment type; getIQChildElementBuilder sets attType on the request only when
     * this is zero or more.
     */
    private var attType: Int = -1
    private var avatarImage = false

    /**
     * ft中存放的是to,from JID
     */
    constructor(
        key: String, duration: Long, httpMethod: String, recordType: Akeychat.RecordType, receiver: String?,
        chatType: Akeychat.ChatType?, size:Long, ft: JidPair, attType: Int, isHead: Boolean = false
    )
        : super("aliyunfsuploadtoken", "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken") {
        isRequest = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType
        // A receiver of the form name#serverId is split: with "bob#s2", receiver becomes "bob" and
        // the IQ is addressed to the domain JID of server s2. Without the separator, the receiver
        // is kept whole and the IQ goes to ft.to.
        if(StringUtils2.isContainsSplicer(receiver)){
            val arr = receiver!!.split("#")
            this.receiver = arr[0]
            val serverId = arr[1]
            val s = AppConfigManager.getInstance().getServerById(serverId)
            if(s != null){
                setTo(UserManager.getDomainJid(s.domain))
            }else {
                // When no server matches the id, the receiver is blanked and this constructor sets
                // no recipient.
                this.receiver = ""
                Log.i("GetAliyunfsUploadTokenIQ", "serverById is null")
            }
        } else {
            this.receiver = receiver
            setTo(ft.to)
        }
        this.chatType = chatType
        this.size = size
        type = IQ.Type.get
        this.attType = attType
        this.avatarImage = isHead
    }

    constructor() : super("aliyunfsuploadtoken", "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken") {
        isRequest = false
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag so that req or result is written as its content.
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.GetAliyunfsUploadTokenRequest.newBuilder()
            reqBuilder.key = key
            reqBuilder.duration = duration
            reqBuilder.httpMethod = httpMethod
            reqBuilder.type = recordType
            reqBuilder.receiver = receiver
            reqBuilder.chatType = chatType
            reqBuilder.size = size
            if (attType >= 0) {
                // Looks up the AttType constant by its protobuf number.
                reqBuilder.attType = Akeychat.AttType.valueOf(attType)
            }
            if (avatarImage) {
                reqBuilder.isAvatarImage = true
            }
            xml.optElement(
                "req", ak.im.doc.Base64Codec.encodeBytes(reqBuilder.build().toByteArray())
            )
        } else {
            // A parsed reply is written back unchanged as result; Smack's optElement writes
            // nothing when responseText is null.
            xml.optElement("result", responseText)
        }
        return xml
    }

    fun getmResponse(): Akeychat.GetAliyunfsUploadTokenResponse? {
        return response
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            val responseData: String? = parser.text
            responseText = responseData
            // A Base64 decode or protobuf parse failure falls into the catch below, so response
            // keeps its earlier value.
            val base64bytes = ak.im.doc.Base64Codec.decode(responseText)
            val gresponse = Akeychat.GetAliyunfsUploadTokenResponse.parseFrom(base64bytes)
            response = gresponse
            // Keeps the delegate's return value.
            response = IqResponseDelegate.dealIqResponseParam(gresponse?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AliyunFsUploadTokenProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            var done = false
            val iq = AliyunFsUploadTokenIQ()
            while (!done) {
                // Reads events until the closing aliyunfsuploadtoken tag; each text node goes to
                // parseResults, so a later text node overwrites an earlier one.
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name.equals("aliyunfsuploadtoken")) {
                        done = true
                    }
                }
            }
            return iq
        }
    }

    companion object
}
