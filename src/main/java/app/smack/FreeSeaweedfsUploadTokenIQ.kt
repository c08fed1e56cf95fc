/*
 * Builds and parses an XMPP get IQ that asks the server for an upload token for chunked Seaweedfs
 * storage, with protobuf messages carried as encoded text inside the child element. The
 * four-argument constructor makes an outgoing request, and getIQChildElementBuilder packs its
 * record type, size, chunk size and avatar flag into a "req" element. On the way back, the
 * provider creates an instance with the no-argument constructor and passes each text event of the
 * reply to parseResults. parseResults decodes the text into a GetSeaweedfsUploadTokenResponse,
 * which callers read through getmResponse.
 */
package app.smack

import ak.im.uitls.AKCAppConfiguration
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class FreeSeaweedfsUploadTokenIQ : AkeyIQ {
    private var mResponse: Akeychat.GetSeaweedfsUploadTokenResponse? = null
    private var rawResult: String? = null
    /**
     * Chooses which branch getIQChildElementBuilder writes. It is true only through the request
     * constructor, so a parsed reply writes its raw result back out instead.
     */
    private var isRequest: Boolean = false
    private var recordType: Akeychat.RecordType? = null
    private var size: Long = 0
    private var isHead: Boolean = false

    /**
     * isHead defaults to false; when true the request flags the file as an avatar image. The IQ is
     * sent as a get, addressed to ft.to.
     */
    constructor(type: Akeychat.RecordType, size: Long, ft: Id, isHead: Boolean = false) : super(ELEMENT_NAME, NAMESPACE) {
        this.isRequest = true
        this.recordType = type
        this.size = size
        this.type = IQ.Type.get
        to = ft.to
        this.isHead = isHead
    }

    constructor() : super(ELEMENT_NAME, NAMESPACE) {
        this.isRequest = false
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening child tag before the body is appended, so the req or result element
        // is written as content and not inside the tag.
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.GetFreeSeaweedfsUploadTokenRequest.newBuilder()
            builder.type = recordType
            builder.size = size
            // The chunk size is read from app configuration when the XML is built, not when the IQ
            // is constructed.
            builder.setChunksizeWithBytes(AKCAppConfiguration.seaweedChunkSize())
            if (isHead) {
                builder.isAvatarImage = true
            }
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // A reply whose text never decoded still has a null rawResult here; optElement writes
            // nothing for a null value.
            xml.optElement("result", rawResult)
        }

        return xml
    }

    fun getmResponse(): Akeychat.GetSeaweedfsUploadTokenResponse? {
        return mResponse
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            // Keeps the encoded text so the reply can be written back out unchanged. If decoding
            // throws, the exception is only printed and mResponse keeps its last value, which is
            // null for a fresh instance.
            this.rawResult = parser.text
            this.mResponse = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResult))
            // The decoded response and its result field go through
            // IqResponseUtils.dealIqResponseParam, and mResponse is replaced by what it returns.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    class FreeSeaweedfsUploadTokenProvider : IQProvider<IQ>() {

        @Throws(XmlPullParserException::class, IOException::class, SmackException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val sweedfsUploadTokenIQ = FreeSeaweedfsUploadTokenIQ()
            var done = false
            // Reads events until the end tag named ELEMENT_NAME. Every TEXT event before that,
            // including text inside nested elements, goes to parseResults, so the last text that
            // decodes wins.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> sweedfsUploadTokenIQ.parseResults(parser)

                    XmlPullParser.END_TAG -> if (ELEMENT_NAME == parser.name) {
                        done = true
                    }
                }
            }
            return sweedfsUploadTokenIQ
        }
    }

    companion object {
        const val ELEMENT_NAME = "freeseaweedfschunksuploadtoken"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/" + ELEMENT_NAME
    }
}
