/*
 * Get IQ that asks the server for a friend's end-to-end key bundle and decodes the reply. The
 * outgoing form takes a username, which may carry a server id after '#'; that id is resolved to a
 * domain, and the request is sent as a Base64 protobuf in a req element. The provider creates an
 * instance through the no-argument constructor, passes each text node of the reply to
 * parseResults, and stops at this element's end tag. Callers then read the decoded response
 * through getProtoResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

public class FriendKeyBundleQueryIQ extends AkeyIQ {
    /**
     * Chooses the content of the child element: a req element when sending, or the raw result text
     * for an instance built from a reply.
     */
    private boolean isRequest = true;
    String username;
    String domain;
    private String result;
    public static final String ELEMENT = "friendkeysbundlequery";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery";
    /**
     * Holds the decoded reply; it stays null if no text arrived or decoding failed.
     */
    private Akeychat.FriendE2EKeyBundleQueryResponse response;

    public FriendKeyBundleQueryIQ(String username) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        try {
            // Addresses the stanza from the current user to the server's XMPP domain. A JID that
            // fails stringprep is only printed, and that address is left unset.
            setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
            setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        // A spliced name such as "alice#42" splits into "alice" and "42". If the id maps to a
        // known server, the request carries the bare name plus that server's domain.
        if(StringUtils2.isContainsSplicer(username)){
            Log.i("QueryUGKeyBundleIQ","# username is "+username);
            String[] spilt = username.split("#");
            String domainId = spilt[1];
            Akeychat.ServerSyncResponseV2 server = AppConfigManager.getInstance().getServerById(domainId);
            if(server != null){
                this.username = spilt[0];
                domain = server.getDomain();
            }else {
                // An unknown server id leaves an empty username and no domain, so the spliced name
                // is never sent as is.
                this.username = "";
                Log.i("QueryUGKeyBundleIQ","serverById is null");
            }
        }else
            this.username = username;
        isRequest = true;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag before any content is appended.
        xml.append(">");

        if (!isRequest) {
            if (result != null)
                xml.optElement("result", result);
        } else {
            Akeychat.FriendE2EKeyBundleQueryRequest.Builder req = Akeychat.FriendE2EKeyBundleQueryRequest.newBuilder();
            req.setUsername(username);
            // A domain is set only when a spliced name was resolved to a known server.
            if(!TextUtils.isEmpty(domain))
                req.setDomain(domain);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.build().toByteArray()));
        }
        return xml;
    }
    public Akeychat.FriendE2EKeyBundleQueryResponse getProtoResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // Each text node is treated as the whole Base64 payload, so a later node overwrites
            // both result and response.
            Akeychat.FriendE2EKeyBundleQueryResponse response = Akeychat.FriendE2EKeyBundleQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            this.response = response;
            // The decoded response is stored before post-processing. If
            // IqResponseUtils.dealIqResponseParam throws, the plain decoded response is kept;
            // otherwise its return value replaces it.
            Akeychat.FriendE2EKeyBundleQueryResponse newRes = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            this.response = newRes;

        } catch (Exception e) {
            e.printStackTrace();
            // Errors are logged and swallowed, so the returned IQ may carry a null response.
            Log.w("QueryUGKeyBundleIQ","encounter excp in parse results" +e.getMessage() );
        }
    }

    public static class FriendKeyBundleQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            // This constructor marks the instance as not a request, so writing it out would emit
            // result instead of req.
            FriendKeyBundleQueryIQ iq = new FriendKeyBundleQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT)) {
                    done = true;
                }
            }
            return iq;
        }
    }
    /**
     * Used for parsed replies; it sets no addresses.
     */
    public FriendKeyBundleQueryIQ() {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        isRequest = false;
    }
}
