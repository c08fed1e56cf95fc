/*
 * Asks the server for the user's own online desktop sessions and turns the reply into
 * OnlineSession objects with a total count. Every instance is a get IQ from the current user to
 * the server domain. The nested provider builds one with isSend false and passes each text node to
 * parseResults until the desktopsession end tag. parseResults decodes the
 * DesktopSessionGetResponse, and on a zero return code it converts each session through
 * OnlineSessionsManager into the list read by getmOnlineSessions. getmTotalCount returns the count
 * taken from the same reply.
 */
package app.smack

import ak.im.module.OnlineSession
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OnlineSessionsManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat.DesktopSessionGetResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import java.util.ArrayList

/**
 * 负责请求自己的在线会话
 */

class QueryOnlineSessionsIQ : AkeyIQ {

    private val tag = "QueryOnlineSessionsIQ"
    /**
     * Decides whether serialization includes the stored result text. Instances created by the
     * provider use false.
     */
    private val isSend: Boolean
    private var responseText: String? = null
    private var response: DesktopSessionGetResponse? = null
    private var totalCount: Long = 0
    private var onlineSessions: MutableList<OnlineSession>? = null

    /**
     * Every instance, parsed ones included, is typed get and addressed from the current user to
     * the server domain, so a signed-in user must exist even while a reply is being parsed.
     */
    constructor(isSend: Boolean) : super("desktopsession", "http://chat.example/protocol/xmpp/iq/onlinedesktopsessions") {
        this.isSend = isSend
        type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        // Appends the result only when isSend is true and some reply text has been stored.
        if (isSend) {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    /**获取在线会话列表*/
    fun getmOnlineSessions(): List<OnlineSession>? {
        // Returns null until a reply with return code 0 has been parsed. After that it is a list,
        // which may be empty.
        return onlineSessions
    }

    /**获取在线会话总数*/
    fun getmTotalCount(): Long {
        return totalCount
    }

    @Throws(Exception::class)
    protected fun parseResults(parser: XmlPullParser) {
        try {
            val text = parser.text
            responseText = text
            // The raw text is stored before decoding, so it stays set even when the Base64 or
            // protobuf step fails and is caught below.
            response = DesktopSessionGetResponse.parseFrom(Base64Codec.decode(text))

            //判断结果
            response = IqResponseUtils.dealIqResponseParam(response?.result, response)

            if (response != null) {
                // Sessions are collected only when the return code is 0. Any other code leaves the
                // list null and totalCount at 0.
                if(response!!.result.returnCode == 0) {

                    // The list is created lazily, so further text events would append to the same
                    // list.
                    if (onlineSessions == null) {
                        onlineSessions = ArrayList()
                    }

                    // The count is the number of sessions in the reply. For example, with 3
                    // sessions of which 1 fails to convert, totalCount is 3 while the list holds
                    // 2.
                    totalCount = response!!.desktopsessionsCount.toLong()
                    for (session in response!!.desktopsessionsList) {
                        if (session != null) {
                            try {
                                val one = OnlineSessionsManager.getInstance().generateOneSession(session)
                                // Sessions that OnlineSessionsManager cannot turn into an object
                                // come back null and are left out of the list.
                                if (one != null) {
                                    onlineSessions!!.add(one)
                                }
                            } catch (e: Exception) {
                                // A failure on one session is caught here, so the remaining
                                // sessions are still converted.
                                e.printStackTrace()
                            }

                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(tag, "encounter excp in parse results" + e.message)
        }

    }

    class QueryOnlineSessionsIQProvider : IQProvider<IQ>() {
        companion object {
            internal val tag = "QueryOnlineSessionsIQ"
        }

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val iq = QueryOnlineSessionsIQ(false)
            var done = false

            while (!done) {
                when (parser.next()) {
                    /*信息体的开始*/
                    XmlPullParser.START_TAG -> {
                    }
                    /*信息体的实体*/
                    XmlPullParser.TEXT -> iq.parseResults(parser)
                    /*信息体的结束*/
                    XmlPullParser.END_TAG -> {
                        // Only this IQ's own closing tag ends parsing, and closing tags of nested
                        // elements are ignored.
                        if ("desktopsession" == parser.name) {
                            done = true
                        }
                    }
                }
            }
            return iq
        }

    }
}
