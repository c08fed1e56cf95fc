/*
 * Represents a received element in the server-receipts namespace that carries an id, a type and a
 * timestamp, all as strings. The provider reads the three values from the element's attributes,
 * while toXML writes only the id back.
 */
package app.smack;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ServerReceipt implements ExtensionElement {
    String id;
    private String timestamp;
    private String type;

    public ServerReceipt(String id, String type, String timestamp) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
    }

    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "http://akey.im/protocol/xmpp/extend/server-receipts";
    }

    @Override
    public String toXML() {
        return "<received xmlns='http://akey.im/protocol/xmpp/extend/server-receipts' id='" + this.id + "'/>";
    }

    public String getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static class ServerReceiptProvider extends EmbeddedExtensionProvider<ServerReceipt> {
        @Override
        protected ServerReceipt createReturnExtension(String s, String s1, Map<String, String> map, List<? extends ExtensionElement> list) {
            // EmbeddedExtensionProvider passes the element's attributes as the map. An absent
            // attribute comes back as null from map.get, so any of the three fields may be null.
            return new ServerReceipt(map.get("id"), map.get("type"), map.get("timestamp"));
        }
    }
}
