/*
 * Blocks or unblocks a list of users with one set IQ, and parses the server's
 * ChangeBlockUserResponse from the reply. The request constructor stores the usernames and flag,
 * and getIQChildElementBuilder then protobuf-encodes them and Base64-wraps them into a req
 * element. The nested provider creates an empty instance and passes every text node to
 * parseResults until the change_block_user end tag, which fills mResponse. getResult exposes only
 * the result part of that response.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.ChangeBlockUserRequest
import com.asim.protobuf.Akeychat.ChangeBlockUserResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 屏蔽/非屏蔽用户的IQ包
 */
class ChangeBlockUserIQ : AkeyIQ {
    /**获取结果*/
     var mResponse: ChangeBlockUserResponse? = null
    /**
     * Raw Base64 reply text, written back as a result element when a parsed instance is
     * serialized.
     */
    private var responseText: String? = null
    //是否是请求
    private var isRequest = false
    //用户名列表
    private var usernames:List<String>? = null
    /**
     * Only read when writing a request, and the request constructor always overwrites it.
     */
    private var block = true


    /**
     * Response-side constructor, used by the provider, with no recipient, sender or usernames.
     */
    constructor() : super("change_block_user", "http://chat.example/protocol/xmpp/iq/change_block_user") {
        isRequest = false
    }
    /**
     * 请求构造函数
     * @param key 封禁列表
     * @param block true-屏蔽；false-非屏蔽
     */
    constructor(key:List<String>, block:Boolean) : super("change_block_user", "http://chat.example/protocol/xmpp/iq/change_block_user"){
        // Uses the set IQ type, which XMPP uses for requests that change state, unlike the get
        // queries in the sibling IQs.
        type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.usernames = key
        this.block = block
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = ChangeBlockUserRequest.newBuilder()
            // All usernames share one block flag, so a single request either blocks every listed
            // user or unblocks every one.
            builder.addAllUsername(usernames)
            builder.block = block
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    /**
     * Returns null both before a reply has been parsed and after a parse that failed.
     */
    fun getResult(): Akeychat.OpBaseResult? {
        return mResponse?.result
    }

    /**
     * 解析数据
     */
    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            val text = parser.text
            responseText = text
            // A decode or protobuf failure is caught below, so mResponse keeps its previous value,
            // which is null on a fresh instance.
            mResponse = ChangeBlockUserResponse.parseFrom(Base64Codec.decode(text))

            //判断结果

            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)

            Log.i("BlockUsersIQ", "result :" + mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("BlockUsersIQ", "encounter excp in parse results" + e.message)
        }

    }


    /**
     * 格式工厂
     */
    class ChangeBlockUserIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val iq = ChangeBlockUserIQ()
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
                        if ("change_block_user" == parser.name) {
                            done = true
                        }
                    }
                }
            }
            return iq
        }

    }



}
