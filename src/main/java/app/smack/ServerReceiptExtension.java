/*
 * Packet extension holding a receipt id, which toXML writes as a received element in the
 * server-receipts namespace.
 */
package app.smack;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ServerReceiptExtension implements ExtensionElement {

    String receiptId = null;

    public ServerReceiptExtension(){

    }

    public String getId(){
        return receiptId;
    }

    public void setId(String trackingID){
        this.receiptId = trackingID;
    }

    @Override
    public String toXML() {
        // If no id has been set, string concatenation writes the literal text null into the id
        // attribute.
        return "<received xmlns='"+getNamespace()+"' id='" + receiptId + "'/>";
    }

    @Override
    public String getElementName() {
        return "request";
    }

    @Override
    public String getNamespace() {
        return "http://messenger.example/protocol/xmpp/extend/server-receipts";
    }
}
