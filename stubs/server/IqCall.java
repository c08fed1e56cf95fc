/* Stand-in server: one IQ a signed-in session sent, as a handler sees it. */
package server;

import com.google.protobuf.MessageLite;

import org.w3c.dom.Element;

import java.util.Base64;

public final class IqCall {
    public final StandInServer server;
    public final Session session;
    /** "get" or "set". */
    public final String type;
    public final String id;
    /** The IQ's child element. */
    public final Element child;

    public IqCall(StandInServer server, Session session, String type, String id, Element child) {
        this.server = server;
        this.session = session;
        this.type = type;
        this.id = id;
        this.child = child;
    }

    public Account account() { return session.account; }

    /** Text of the child's first element of that name, or null. */
    public String text(String name) {
        org.w3c.dom.NodeList list = child.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    /** The base64-decoded bytes of the app's <req> element (protobuf), or null when there is none. */
    public byte[] req() {
        String text = text("req");
        return text == null ? null : Base64.getMimeDecoder().decode(text.trim());
    }

    /** The reply frame the app's IQ parsers read: <result> holding the base64 protobuf. */
    public static String result(MessageLite answer) {
        return "<result>" + Base64.getEncoder().encodeToString(answer.toByteArray()) + "</result>";
    }

    /** Thrown by a handler: the server answers with an IQ error whose text the app's ErrorTextParser reads. */
    public static final class Failure extends Exception {
        public final String condition;

        public Failure(String condition, String text) {
            super(text);
            this.condition = condition;
        }
    }
}
