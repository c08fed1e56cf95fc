/*
 * Asks the server for an AWS signed URL for an upload, using one get IQ, and keeps the decoded
 * GetAWSUploadUrlResponse. The request constructor records the key, method, record and chat types,
 * size and attachment details, and it picks the IQ recipient from the receiver string.
 * getIQChildElementBuilder then encodes these fields into a Base64 protobuf req element. The
 * nested provider creates an empty instance and passes text nodes to parseResults until the
 * aws_signed_url end tag. Callers read the result through getmResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.ChatType
import com.asim.protobuf.Akeychat.GetAWSUploadUrlRequest
import com.asim.protobuf.Akeychat.GetAWSUploadUrlResponse
import com.asim.protobuf.Akeychat.RecordType
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取aws上传链接的地址的IQ
 */
class GetAwsUploadIQ : AkeyIQ {
    //请求还是返回包
    private var isRequest = false
    private var responseText: String? = null
    private var response: GetAWSUploadUrlResponse? = null

    /**
     * Empty strings and -1 fill the fields that a parsed response never uses, so the lateinit
     * fields are initialized and attType stays in its unset state.
     */
    constructor() : super("aws_signed_url", "http://chat.example/protocol/xmpp/iq/aws_signed_url") {
        key = ""
        httpMethod = ""
        isRequest = false
        attType = -1
    }

    constructor(key: String, duration: Long, httpMethod: String, recordType: RecordType, receiver: String?,
                chatType: Akeychat.ChatType?, size: Long, ft: Id, attType: Int, isHead: Boolean = false)
            : super("aws_signed_url", "http://chat.example/protocol/xmpp/iq/aws_signed_url") {
        isRequest = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType
        //接收者中带有server信息时需要找到对应的server
        if (StringUtils2.isContainsSplicer(receiver)) {
            val split = receiver!!.split("#")
            this.to = split[0]
            val serverInfo = AppConfigManager.getInstance().getServerById(split[1])
            if (serverInfo != null) {
                setTo(UserManager.getDomainJid(serverInfo.domain))
            } else {
                // With no matching server, the receiver is blanked and the IQ address is left as
                // the base class set it.
                this.to = ""
                Log.i("GetAwsUploadIQ", "serverById is null")
            }
        } else {
            // A plain receiver is sent unchanged, and the IQ goes to ft.to.
            this.to = receiver
            setTo(ft.to)
        }
        this.chatType = chatType
        this.size = size
        type = Type.get
        this.attType = attType
        isAvatarImage = isHead
    }


    /**
     * Declared after the constructors, but still initialized before either constructor body runs,
     * because Kotlin runs property initializers right after the super call.
     */
    private lateinit var key: String
    private var duration: Long = 0
    private lateinit var httpMethod: String
    private var recordType: RecordType? = null
    private var to: String? = null
    private var chatType: ChatType? = null
    private var size: Long = 0
    /**
     * -1 means no attachment type. Only values of 0 or more are mapped through
     * Akeychat.AttType.valueOf.
     */
    private var attType = -1
    private var isAvatarImage: Boolean = false

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = GetAWSUploadUrlRequest.newBuilder()
            builder.key = key
            builder.duration = duration
            builder.httpMethod = httpMethod
            builder.type = recordType
            builder.receiver = to
            builder.chatType = chatType
            builder.size = size
            // Leaves attType unset in the protobuf when the caller gave no type.
            if (attType >= 0) {
                builder.attType = Akeychat.AttType.valueOf(attType)
            }
            // The avatar flag is set only when true, so otherwise the field stays at its protobuf
            // default.
            if (isAvatarImage) {
                builder.isAvatarImage = true
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // On a parsed instance this writes back the raw reply text received in parseResults.
            xml.optElement("result", responseText)
        }
        return xml
    }

    /**
     * Returns null until a reply is parsed, and also after a parse that failed.
     */
    fun getmResponse(): GetAWSUploadUrlResponse? {
        return response
    }

    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            // A decode or parse failure lands in the catch, which only prints the stack trace and
            // does not log through Log, unlike the sibling IQs.
            response = GetAWSUploadUrlResponse.parseFrom(Base64Codec.decode(responseText))

            // response is replaced by whatever IqResponseUtils.dealIqResponseParam returns for the
            // result and the response.
            response = IqResponseUtils.dealIqResponseParam(response?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**格式工厂 */
    class GetAwsUploadIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val awsUploadIQ = GetAwsUploadIQ()
            var done = false

            while (!done) {
                when (parser.next()) {
                    /*信息体的开始*/
                    XmlPullParser.START_TAG -> {
                    }
                    /*信息体的实体*/
                    XmlPullParser.TEXT -> awsUploadIQ.parseResults(parser)
                    /*信息体的结束*/
                    XmlPullParser.END_TAG -> {
                        // Only the closing tag of this IQ's own element stops the loop.
                        if ("aws_signed_url" == parser.name) {
                            done = true
                        }
                    }
                }
            }
            return awsUploadIQ
        }

    }

}
