/*
 * Requests an upload token from the server for file uploads and reads back the token response. The
 * full constructor checks the duration and stores the policy inputs; serialization builds a
 * protobuf GetFreeQiniuUploadTokenRequest in Base64 under req. The upload policy, duration, size,
 * type and avatar flag are filled in only when a duration was given and the scope is non-empty, so
 * otherwise an empty request is sent. Replies come through the nested provider into parseResults,
 * and callers read the decoded response through getmResponse.
 */
package app.smack

import android.text.TextUtils
import ak.im.doc.Base64Codec
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取七牛上传token
 * */
open class GetUploadTokenIQ : AkeyIQ {
    companion object

    class GetUploadTokenProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = GetUploadTokenIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {

                    XmlPullParser.END_TAG -> if (parser.name == "freeqiniuuploadtoken") {
                        done = true
                    }
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                }
            }
            return iq
        }
    }


    private var response: Akeychat.GetUploadToketResponse?=null

    private var result: String?=null
    /**
     * -1 marks "not set"; the no-argument reply constructor leaves it there, which also disables
     * policy building.
     */
    private var duration: Long = -1
    private var scope = ""
    private val returnBodyKey = "returnBody"//returnBody，传给后台的json
    private val scopeKey = "scope"
    private val detectMimeKey = "detectMime"//不根据文件内容检测，传入detectMime:0
    /**
     * Sent as literal text with $(...) placeholders; the client substitutes nothing into it.
     */
    private val policyTemplate = "{\"key\":\$(key),\"hash\":\$(etag),\"size\":\$(fsize)" +
            ",\"mimeType\":\$(mimeType),\"width\":\$(imageInfo.width),\"height\":\$(imageInfo.height)}"
    private var isRequest = false
    private var size: Long=0
    private lateinit var recordType: Akeychat.RecordType
    private var isHead: Boolean = false


    constructor(duration: Long, scope: String, recordType: Akeychat.RecordType,
                size: Long, ft: Id, isHead: Boolean = false)
            : super("freeqiniuuploadtoken", "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken") {
        // Only negative durations are rejected; zero is accepted and produces a zero-second
        // request.
        if (duration < 0) {
            throw IllegalArgumentException("illegal params:$duration")
        }
        isRequest = true
        this.recordType = recordType
        this.size = size
        this.duration = duration
        this.scope = scope
        this.type = IQ.Type.get
        this.to = ft.to
        this.isHead=isHead
    }

    constructor() : super("freeqiniuuploadtoken",
            "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken")

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.GetFreeQiniuUploadTokenRequest.newBuilder()

            // Both conditions must hold; with an empty scope, the request goes out with every
            // field unset.
            if (duration != -1L && !TextUtils.isEmpty(scope)) {
                // The policy is JSON holding the scope, detectMime set to 0, and the return-body
                // template.
                val policyInfo: JSONObject = JSONObject()
                policyInfo.put(scopeKey, scope)
                policyInfo.put(detectMimeKey, 0)
                policyInfo.put(returnBodyKey, policyTemplate)//把returnBody传给后台
                request.setPolicy(policyInfo.toJSONString())
                // Integer division truncates, e.g. 90500 ms becomes 90 and anything under 1000 ms
                // becomes 0.
                request.setDuration(duration/1000)//与后台保持一致到单位s
                request.setSize(size)
                request.setType(recordType)

                // 头像图片
                if (isHead) {
                    // Left unset rather than false when isHead is false, so the field keeps its
                    // protobuf default.
                    request.setIsAvatarImage(true)
                }
            }
            val requestBytes = request.build().toByteArray()
            xml.optElement("req", Base64Codec.encodeBytes(requestBytes))
        } else {
            // optElement omits result when no reply text was parsed.
            xml.optElement("result", result)
        }
        return xml
    }

    /**
     * Null until a reply has been decoded successfully.
     */
    fun getmResponse(): Akeychat.GetUploadToketResponse? {
        return response
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.GetUploadToketResponse
                    .parseFrom(Base64Codec.decode(result))
            // Exceptions are only printed, so the response stays at whatever the last successful
            // step stored.
            response = IqResponseUtils.dealIqResponseParam(response?.result, response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
