/*
 * Builds and parses the multi-user-chat sign-in IQ. A request carries a MucSignInRequest protobuf,
 * Base64-encoded, inside a req element. The reply text is Base64-decoded into a MucSignInResponse.
 * The two-argument constructor creates an outgoing set request. The nested provider instead starts
 * from the no-argument constructor and fills that instance through parseResults as text events
 * arrive. Serialization branches on isRequest, so an instance writes either req or result, never
 * both.
 */
package app.smack

import ak.im.doc.Base64Codec

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class MucSignInIq : AkeyIQ {
       companion object {
            /**
             * The provider stops parsing at an end tag with this name, so it must match the
             * element name passed to super.
             */
            private const val SIGNIN_TAG_NAME = "mucsignin"
            private const val SIGNIN_NAME_SPACE = "http://akey.im/protocol/xmpp/iq/mucsignin#set"
    }
    private var responseText:String?=null
    var mResponse: Akeychat.MucSignInResponse?=null
    private var isRequest =false
    private var mucRoomName:String?=null
    private var autoSignin =false
    constructor() : super(SIGNIN_TAG_NAME, SIGNIN_NAME_SPACE){
        isRequest =false
    }
    /**
     * Any decode or parse failure is logged and swallowed. Because responseText is assigned first,
     * a bad reply leaves responseText set while mResponse keeps its earlier value, which is null
     * on a fresh instance.
     */
    private fun parseResults(parser: XmlPullParser ){
        try{
            responseText =  parser.text
            mResponse = Akeychat.MucSignInResponse.parseFrom(Base64Codec.decode(responseText))
                mResponse =IqResponseUtils.dealIqResponseParam(mResponse?.result,mResponse)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("SignIQ","encounter excp in parse results"+e.message)
        }
    }
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before the payload. With neither a request nor
        // stored responseText, the element is written empty.
        xml.append(">")
        if(isRequest){
            val builder = Akeychat.MucSignInRequest.newBuilder()
            builder.mucroomname = mucRoomName
            builder.isAutoSignin = autoSignin
            xml.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()))
        }else if(responseText!=null){
            xml.optElement("result",responseText)
        }
        return xml
    }

    constructor(mucroomname:String, isAuto:Boolean):super(SIGNIN_TAG_NAME, SIGNIN_NAME_SPACE){
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().getJID())
        isRequest =true
        mucRoomName = mucroomname
        autoSignin = isAuto
    }
    class MucSignInProvider :IQProvider<IQ>(){
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = MucSignInIq()
            var done = false
            while(!done){
                // Each TEXT event before the closing tag calls parseResults, which overwrites the
                // earlier values, so the last text chunk decides the result.
                when(parser.next()){
                    XmlPullParser.START_TAG->{
                        //nothing to do
                    }
                    XmlPullParser.END_TAG->{
                        if(SIGNIN_TAG_NAME == parser.name){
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
