/*
 * Reports the client's risk status to the server and decodes the acknowledgement. The status
 * constructor builds a set IQ addressed to the configured XMPP domain and sent from the current
 * user's JID, and serialization encodes a protobuf SetRiskStatusRequest in Base64 under req. The
 * nested provider creates a reply instance and passes each text node to parseResults until the
 * closing report_risk_status tag. There the raw text is kept in result and the decoded response,
 * after the shared handler, in mResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ReportRiskStatusIQ : AkeyIQ {
    companion object

    class ReportRiskStatusProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = ReportRiskStatusIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "report_risk_status") {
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

    private var isRequest = false
    private var result: String?=null
    /**
     * Replies keep this default, but they never serialize it because isRequest stays false.
     */
    private var riskStatus:Akeychat.RiskStatus=Akeychat.RiskStatus.surveillance

    var mResponse: Akeychat.SetRiskStatusResponse?=null

    constructor() : super(
            "report_risk_status",
            "http://akey.im/protocol/xmpp/iq/report_risk_status") {
        this.isRequest=false
    }

    constructor(key: Akeychat.RiskStatus) : super("report_risk_status",
        "http://akey.im/protocol/xmpp/iq/report_risk_status")  {
        this.type = IQ.Type.set
        // Domain and JID are resolved when the IQ is constructed, so both must be available at
        // that point.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.isRequest = true
        this.riskStatus=key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // Decoding or handler failures are logged and leave mResponse at its previous value.
            mResponse = Akeychat.SetRiskStatusResponse.parseFrom(Base64Codec.decode(result))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("ReportRiskIQ", "encounter excp in parse results"
                    + e.message)
        }


    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val request=Akeychat.SetRiskStatusRequest.newBuilder()
            request.setRiskStatus(riskStatus)
            val requestBytes=request.build().toByteArray()

            xml.optElement("req",Base64Codec.encodeBytes(requestBytes))
        }else{
            // A reply with no text serializes as an empty child element.
            if(result!=null){
                xml.optElement("result",result)
            }

        }
        return  xml

    }

}
