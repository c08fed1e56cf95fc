/*
 * Builds outgoing add-friend requests and parses the server's replies as an XMPP IQ. A request is
 * a set IQ whose child holds a Base64-encoded protobuf AddFriendRequest carrying either a phone
 * number or a username, chosen by addType. Replies go through the nested provider, which creates
 * an empty instance and feeds every text node to parseResults until the closing addfriend tag.
 * parseResults stores the decoded response's result in mResult, which isSuccess then checks.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class AddFriendIQ : IQ {
    companion object {
        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/addfriend"
        val ELEMENT = "addfriend"
    }

    class AddFriendProvider: IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = AddFriendIQ()
            var done = false

            while (!done) {
                val eventType = parser.next()

                when (eventType) {

                    // Only the closing addfriend tag ends the loop; other end tags are skipped.
                    XmlPullParser.END_TAG -> if (parser.name == ELEMENT) {
                        done = true
                    }
                    // Every text node inside the element is handed to parseResults, and decoding
                    // failures are caught there, so non-payload text cannot break parsing.
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                }
            }
            return iq
        }
    }

    private val logTag = "AddFriendExtension"

    var mResult: Akeychat.OpBaseResult?=null
    private var isRequest = false

    private var phone: String?=null
    private var username: String?=null
    /**
     * Exactly "phone" selects the phone number; any other value sends the username.
     */
    private lateinit var addType: String //add type, "phone" or username

    constructor() : super(ELEMENT, NAMESPACE) {

    }

    constructor(ft: Id, phone: String?, un: String?, addType: String) : super(ELEMENT, NAMESPACE) {
        isRequest = true
        this.phone = phone
        // For a value like "name#s2", the part before '#' becomes the username and "s2" is looked
        // up as a server id to address the IQ to that server's domain; if the lookup fails, the
        // username is blanked and `to` is left unset.
        if(StringUtils2.isContainsSplicer(un)){
            Log.i(logTag,"# username is "+un)
            val domainNameAndServerId = un!!.split("#") //format: username#serverId
            username = domainNameAndServerId[0]
            val server = AppConfigManager.getInstance().getServerById(domainNameAndServerId[1])
            if(server != null) {
                to = UserManager.getDomainJid(server.domain)
            }else {
                username = ""
                Log.i(logTag,"serverById is null")
            }
        }else{
            to = ft.to
            username = un
        }
        this.addType = addType
        this.type = IQ.Type.set
        this.from = ft.from
    }

    /**
     * 消息体
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag so nested elements can follow; without it the XML
        // would be malformed.
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.AddFriendRequest.newBuilder()
            if ("phone" == addType) { //if type is phone
                request.setPhonenumber(phone)
            } else {
                request.setUsername(username)
            }
            val requestBytes = request.build().toByteArray()
            xml.optElement("req", Base64Codec.encodeBytes(requestBytes))
        } else {
            // Reply instances write the string form of the parsed result; optElement omits the
            // element while mResult is null.
            xml.optElement("result",mResult)
        }
        return xml
    }

    fun isSuccess():Boolean{
        // False both when no reply was decoded and when the server returned a non-zero code.
        return mResult != null && mResult!!.returnCode ==0
    }

    protected fun parseResults(parser: XmlPullParser) {
        try {
            // Decoding failures, including a failed cast of the processed response, are swallowed,
            // leaving mResult as it was.
            val addFriendRes = Akeychat.AddFriendResponse.parseFrom(Base64Codec.decode(parser.text))
            val afr = IqResponseUtils.dealIqResponseParam(addFriendRes?.result, addFriendRes)
                    as Akeychat.AddFriendResponse
            mResult = afr.result
            Log.i(logTag, "we get add friend request result:" + mResult.toString()
                    + ",des:" + mResult!!.description)
        }catch (e: Exception){
            e.printStackTrace()
        }


    }
}
