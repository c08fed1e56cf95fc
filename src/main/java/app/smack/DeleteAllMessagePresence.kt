/*
 * Defines an empty presence extension, an x element in its own namespace that has no attributes or
 * children besides xmlns, together with the provider that reads it back. The element carries no
 * data, so its presence alone is the signal, and parsing only has to consume events up to its
 * closing tag.
 */
package app.smack

import ak.im.utils.Log
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 功能：告诉服务端 立即清空所有消息
 */
class DeleteAllMessagePresence : ExtensionElement {

    //自定义节点的xml格式
    override fun toXML(): String {
        // Produces an opening and closing x tag pair with the namespace attribute, built from
        // getElementName and getNamespace so that the output follows them.
        val sb = StringBuilder("<")
        sb.append(elementName).append(" ")
                .append("xmlns").append("=").append("\"")
                .append(namespace).append("\"")
                .append(">").append("</").append(elementName).append(">")
        return sb.toString()
    }

    override fun getElementName(): String {
        return "x"
    }

    override fun getNamespace(): String {
        return "http://chat.example/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun"
    }


    class DeleteAllMessagePresenceProvider : ExtensionElementProvider<DeleteAllMessagePresence>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): DeleteAllMessagePresence {
            val answer = DeleteAllMessagePresence()
            var done = false
            // Advances until the closing x tag. The element has no content, so every other event
            // is ignored.
            while (!done) {
                try {
                    val eventType = parser.next()
                    val tag = parser.name
                    if (eventType == XmlPullParser.END_TAG && tag == "x") {
                        done = true
                    }
                } catch (e: Exception) {
                    // On a parser error the loop stops early, but a new instance is still
                    // returned, so callers always receive an object.
                    Log.w(tag, "parse excp")
                    e.printStackTrace()
                    break
                }

            }
            return answer
        }

    }

    companion object{
        private val tag = "DeleteAllMessagePresence"
    }
}
