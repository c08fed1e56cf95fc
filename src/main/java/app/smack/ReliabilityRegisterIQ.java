/*
 * Builds a "set" IQ to the server domain, sent from the connection's current user. Its child
 * element holds a JSON object with a single "operation" key. Only the one-argument constructor
 * sets hasRequest, so an instance from the no-argument constructor serializes an empty child
 * element. The operation defaults to "add". The class defines no reply parsing.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReliabilityRegisterIQ extends AkeyIQ {
    private final String tag = "ReliabilityRegisterExtension";
    private final String operationKey = "operation";
    private String operation = "add";

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (hasRequest) {
            // Example: with the default operation, the req text is {"operation":"add"}.
            JSONObject json_r = new JSONObject();
            try {
                // If put throws, the exception is logged and the JSON is still written, possibly
                // without the key.
                json_r.put(operationKey, operation);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(tag, "illegal group params,create group failed.");
            }
            xml.optElement("req", json_r.toString());
        }
        return xml;
    }

    public ReliabilityRegisterIQ() {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is read from the connection when the IQ is constructed, not when it is sent.
        setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
        setType(Type.set);
    }

    boolean hasRequest;

    public ReliabilityRegisterIQ(String operation) {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        this.hasRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
        setType(Type.set);
        this.operation = operation;
    }

}
