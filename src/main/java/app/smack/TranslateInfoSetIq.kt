/*
 * Builds and parses the IQ that sets the language used to translate received messages. The
 * one-argument constructor makes a set request from the current user's JID to the configured
 * server domain. Serialization encodes lan into a TranslateInfoSet protobuf and sends it
 * Base64-encoded in a req element. The nested provider reads the reply text into a
 * TranslateInfoSetReponse through parseResults. Rendering a request's XML also sends an app-action
 * checkpoint log that carries the chosen language.
 */
package app.smack

import ak.im.doc.Base64Codec

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class TranslateInfoSetIq : AkeyIQ {
    companion object {
        private const val TRANSLATE_TAGNAME = "translate_info_set"
        private const val TRANSLATE_NAMESPACE = "http://akey.im/protocol/xmpp/iq/translate_info_set"
    }
    private var responseText:String?=null
    var mResponse:Akeychat.TranslateInfoSetReponse ?=null
    var value:Any?=null
    /**
     * Public, with an empty default. Only the request constructor sets it, and the serializer
     * writes it unchanged into the protobuf.
     */
    var lan = ""
    private var isRequest =false
    private var translateConfig:TranslateConfigData ? =null
    constructor() : super(TRANSLATE_TAGNAME, TRANSLATE_NAMESPACE){
        isRequest =false
    }
    private fun parseResults(parser: XmlPullParser ){
        try{
            responseText = parser.text
            mResponse = Akeychat.TranslateInfoSetReponse.parseFrom(Base64Codec.decode(responseText))
            // Passes the decoded result field together with the whole response to
            // IqResponseUtils.dealIqResponseParam and keeps the value it returns.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("ChangeRcvTranslateLanIQ","encounter excp in parse results"+e.message)
        }
    }
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val builder = Akeychat.TranslateInfoSet.newBuilder()
            builder.receiveMsgTranslateLang = lan
            xml.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()))
            // Runs inside serialization, so the checkpoint is logged once per XML rendering of the
            // stanza rather than once per constructed IQ. The entry pairs the action code with the
            // language under the keys t and tex.
            AKCCheckPoint.aliyunLog(hashMapOf("t" to AppAction.APP_ACTION_83.value.toString(),"tex" to lan), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)
        }else if(responseText!=null){
            xml.optElement("result",responseText)
        }
        return xml
    }
    constructor(lan:String):super(TRANSLATE_TAGNAME, TRANSLATE_NAMESPACE){
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().getJID())
        isRequest =true
        this.translateConfig = translateConfig
        this.lan = lan
    }
    class TranslateInfoSetProvider : IQProvider<IQ>(){
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            // A fresh instance has isRequest false, so if it is re-serialized it writes the
            // received text back under result.
            val info = TranslateInfoSetIq()
            var done = false
            while(!done){
                when(parser.next()){
                    XmlPullParser.START_TAG->{
                        //nothing to do
                    }
                    XmlPullParser.END_TAG->{
                        if(TRANSLATE_TAGNAME == parser.name){
                            done =true
                        }
                    }
                    XmlPullParser.TEXT->{
                        info.parseResults(parser)
                    }

                }
            }
            return info
        }
    }
}
