/*
 * Requests an upload token and reads back the server's GetUploadToketResponse, both exchanged as
 * Base64-encoded protobuf in the uploadtoken element. The seven-argument constructor validates the
 * duration and stores the token parameters. getIQChildElementBuilder then turns them into a
 * GetUploadTokeRequest whose policy is a fastjson object naming the scope, disabling MIME
 * detection and embedding the return-body template. Replies come through UploadTokenIQProvider
 * into a no-arg instance, whose parseResults decodes the text and runs it through
 * IqResponseDelegate; the result is read via getmResponse.
 */
package app.smack

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.AttType
import com.asim.protobuf.Akeychat.ChatType
import com.asim.protobuf.Akeychat.GetUploadToketResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class UploadTokenIQ : AkeyIQ {
    private val returnBodyKey : String = "returnBody"
    private val scopeKey : String = "scope"
    private val detectMimeKey : String = "detectMime"
    /**
     * A template of $(...) placeholders for the body returned after upload. It is sent as one
     * string value inside the policy JSON, so its quotes are escaped there.
     */
    private val policyTemplate : String = "{\"key\":\$(key),\"hash\":\$(etag),\"size\":\$(fsize),"+
            "\"mimeType\":\$(mimeType),"+
            "\"width\":\$(imageInfo.width),"+
            "\"height\":\$(imageInfo.height)}"
    private var duration : Long = -1
    private var scope : String = ""
    private var response : GetUploadToketResponse? = null
    private var responseText : String? = null
    private var isRequest = false
    fun getmResponse(): GetUploadToketResponse? {
        return response
    }
    private var receiver : String? = ""
    private var chatType : ChatType? = null
    private var size : Long = 0
    /**
     * A negative value, such as the default -1, leaves attType out of the request; any other value
     * is mapped with AttType.valueOf.
     */
    private var attType:Int = -1

    constructor(duration: Long,scope : String,name:String? , chatType:ChatType? , size:Long,ft: JidPair, attType: Int):super("uploadtoken","http://im-vendor.example/protocol/xmpp/iq/uploadtoken") {
        // Zero is accepted, while a negative duration such as -5 throws IllegalArgumentException
        // before any field is set. Only the recipient from ft is set here; no sender address is
        // set.
        if (!(duration < 0)) {
            isRequest = true
            this.receiver = name
            this.chatType = chatType
            this.size = size
            this@UploadTokenIQ.duration = duration
            this.scope = scope
            setType(IQ.Type.get)
            setTo(ft.to)
            this.attType = attType
        } else {
            throw IllegalArgumentException("illegal params:"+duration)
        }
    }

    constructor():super("uploadtoken","http://im-vendor.example/protocol/xmpp/iq/uploadtoken"){

    }


    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val reqAkey = Akeychat.GetUploadTokeRequest.newBuilder()
            // Upload policy: storage scope, no MIME detection, and the JSON body returned after upload
            if(duration!=-1L&&!TextUtils.isEmpty(scope)){
                val policyJson = JSONObject()
                policyJson[this.scopeKey] = scope
                policyJson[this.detectMimeKey] = 0
                policyJson[this.returnBodyKey] = policyTemplate
                reqAkey.setPolicy(policyJson.toJSONString())
                // Integer division drops the remainder; for example, 90500 becomes 90.
                reqAkey.setDuration(duration/1000)
                // Receiver, chat type and size are sent together, and only when a receiver name
                // was given.
                if (!TextUtils.isEmpty(receiver)){
                    reqAkey.setReceiver(receiver);
                    reqAkey.setType(chatType);
                    reqAkey.setSize(size);
                }
                if (attType >= 0){
                    reqAkey.setAttType(AttType.valueOf(attType));
                }
            }
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqAkey.build().toByteArray()))
        }else{
            xml.optElement("result",responseText)
        }
        return xml
    }
    fun parseResults(parser: XmlPullParser){
        try {
            responseText = parser.text
            response = GetUploadToketResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText))
            // The delegate's return value replaces the decoded response, and may be null.
            response = IqResponseDelegate.dealIqResponseParam(response?.result,response)
        } catch (e:Exception){
            e.printStackTrace();
        }
    }
    class UploadTokenIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = UploadTokenIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG ->  {

                    }
                    XmlPullParser.TEXT -> {
                        returnIQ.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "uploadtoken") {
                        done = true
                    }
                    else->{}

                }
            }
            return returnIQ
        }

    }

    companion object
}
