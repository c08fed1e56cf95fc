/*
 * The public constructor takes a filter and builds the request, addressed to the server's XMPP
 * domain. The private constructor is reachable only by the nested provider, which fills the reply
 * from each text node and returns it at the closing mucroombasic tag. The reply is read through
 * getStrangerMucroomsResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get-type IQ for the basic info of groups matching a filter (a group's simple name, or a search
 * text): each group with its owner and whether the user is a member. Request and reply are
 * Base64-encoded protobuf.
 */
public class GroupsInfoResult extends AkeyIQ {
    private static final String ELEMENT = "mucroombasic";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroombasic";

    private final String filter;
    private Akeychat.MucroomBasicGetResponse response;

    private GroupsInfoResult() {
        super(ELEMENT, NAMESPACE);
        // filter is final, so the reply form must fix it to null, and that null keeps
        // serialization from writing a req.
        filter = null;
    }

    public GroupsInfoResult(String filter) {
        super(ELEMENT, NAMESPACE);
        this.filter = filter;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Only a null filter leaves req out, so a parsed reply serializes with no child element.
        if (filter != null) {
            Akeychat.MucroomBasicGetRequest.Builder builder = Akeychat.MucroomBasicGetRequest.newBuilder();
            builder.setFilter(filter);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.MucroomBasicGetResponse getStrangerMucroomsResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.MucroomBasicGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            // The helper's result replaces the decoded response, and any failure is printed while
            // the response stays as it was.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider is typed to GroupsInfoResult, so callers of parse get the concrete class
     * without a cast.
     */
    public static class GroupsInfoResultProvider extends IQProvider<GroupsInfoResult> {

        @Override
        public GroupsInfoResult parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupsInfoResult iq = new GroupsInfoResult();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
