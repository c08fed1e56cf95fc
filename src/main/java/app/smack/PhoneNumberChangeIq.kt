/*
 * Builds and parses the phone-number-change IQ. An outgoing set request packs the request id, SMS
 * code, number, region and calling code into a PhoneNumberChangeSubRequest protobuf. It
 * Base64-encodes that into a req element and takes its to and from addresses from the given
 * JidPair. The nested provider reads replies: it creates an empty instance and hands each text
 * event to parseResults, which decodes a PhoneNumberChangeSubResponse. getIQChildElementBuilder
 * writes the request form when isRequest is set and otherwise echoes any stored reply text.
 */
package app.smack

import ak.im.doc.Base64Codec
import ak.im.uitls.AKTools
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PhoneNumberChangeIq : AkeyIQ {
    companion object {
        private const val PHONE_TAG_NAME = "phonenumberchange"
        private const val PHONE_NAME_SPACE = "http://akey.im/protocol/xmpp/iq/phonenumberchange"
    }
    private var responseText:String?=null
    var mResponse: Akeychat.PhoneNumberChangeSubResponse?=null
    /**
     * Non-null with an empty default. Only the request branch reads it, passing it through
     * AKTools.removeLeadingZeros.
     */
    private var phoneNumber:String =""
    private var isRequest =false
    private var reqId:String?=null
    private var smsCode:String?=null
    private var regionCode:String?=null
    private var callingCode:String?=null
    constructor() : super(PHONE_TAG_NAME, PHONE_NAME_SPACE){
        isRequest =false
    }
    /**
     * The raw Base64 reply is logged only after decoding succeeds. On any exception the reply text
     * stays set while mResponse keeps its earlier value.
     */
    private fun parseResults(parser: XmlPullParser ){
        try{
            responseText =  parser.text
            mResponse = Akeychat.PhoneNumberChangeSubResponse.parseFrom(Base64Codec.decode(responseText))
            mResponse =IqResponseUtils.dealIqResponseParam(mResponse?.result,mResponse)
            Log.debug("ChangePhoneIQ","result:"+responseText)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("ChangePhoneIQ","encounter excp in parse results"+e.message)
        }
    }
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val builder = Akeychat.PhoneNumberChangeSubRequest.newBuilder()
            builder.reqid = reqId
            builder.smscode = smsCode
            // The stored phoneNumber itself is left unchanged; the stripping is applied afresh
            // each time the element is serialized.
            builder.nn = AKTools.removeLeadingZeros(phoneNumber)
            builder.cc = regionCode
            builder.ccc = callingCode
            xml.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()))
            // Calls build() a second time only to log the request's text form; the encoded payload
            // above comes from the first build.
            Log.debug("ChangePhoneIQ","req:"+builder.build().toString())
        }else if(responseText!=null){
            xml.optElement("result",responseText)
        }
        return xml
    }
    constructor(fromTo:JidPair,reqId:String,smsCode:String,purePhone:String,region:String,code:String):super(PHONE_TAG_NAME, PHONE_NAME_SPACE){
        type = IQ.Type.set
        to =  fromTo.to
        from =fromTo.from
        isRequest =true
        this.reqId = reqId
        this.smsCode = smsCode
        this.phoneNumber = purePhone
        this.regionCode = region
        this.callingCode = code
    }

    class PhoneNumberChangeProvider : IQProvider<IQ>(){
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = PhoneNumberChangeIq()
            var done = false
            while(!done){
                when(parser.next()){
                    XmlPullParser.START_TAG->{
                        //nothing to do
                    }
                    XmlPullParser.END_TAG->{
                        // Only the end tag of this IQ's own element stops the loop; end tags of
                        // any nested elements fall through.
                        if(PHONE_TAG_NAME == parser.name){
                            done =true
                        }
                    }
                    XmlPullParser.TEXT->{
                        iq.parseResults(parser)
                    }

                }
            }
            return iq
        }

    }
}
