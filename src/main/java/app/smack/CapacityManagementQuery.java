/*
 * Builds and reads a capacitymanagement IQ whose payload is a Base64-encoded protobuf message. The
 * six-argument constructor marks the instance as a request, stores the query fields and addresses
 * a get IQ to the configured XMPP domain. getIQChildElementBuilder then packs those fields into a
 * CapacityManagementGetRequest inside a req element. For replies, the nested provider creates an
 * instance with the no-argument constructor and feeds each text node to parseResults, which
 * decodes a CapacityManagementGetResponse for getResponse to return.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CapacityManagementQuery extends AkeyIQ {
    private String name;
    private String type;
    private long index;
    private long len;
    private String filter;
    private Akeychat.ResultSortType sortType;
    /**
     * Selects the branch in getIQChildElementBuilder; only the six-argument constructor sets it,
     * so parsed replies write their raw result text back out instead of a request.
     */
    private boolean isRequest;
    private String resultXml;
    private Akeychat.CapacityManagementGetResponse response;
    private final String queryName;

    public CapacityManagementQuery() {
        super("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement");
        this.queryName = "CapacityManageAttachQuery";
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag before any nested req or result element is
        // appended.
        xml.append(">");
        if (this.isRequest) {
            // name and sortType go to protobuf setters that reject null, so both must be set
            // before serializing; filter is optional and guarded.
            Akeychat.CapacityManagementGetRequest.Builder builder = Akeychat.CapacityManagementGetRequest.newBuilder();
            builder.setName(this.name);
            // Only session_groupchat and session_singlechat map to a chat type; any other value,
            // null included, leaves the type unset in the request.
            if ("session_groupchat".equals(this.type))
                builder.setType(Akeychat.ChatType.GroupChat);
            else if ("session_singlechat".equals(this.type))
                builder.setType(Akeychat.ChatType.SingleChat);
            builder.setIndex(this.index);
            builder.setLen(this.len);
            if (this.filter != null) {
                builder.setFilter(this.filter);
            }
            builder.setSortType(this.sortType);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", this.resultXml);
        }
        return xml;
    }

    public Akeychat.CapacityManagementGetResponse getResponse() {
        return this.response;
    }

    /**
     * Keeps the raw text, then Base64-decodes and parses it. Any failure is printed and swallowed,
     * so getResponse can return null or the last value that parsed.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.resultXml = parser.getText();
            this.response = Akeychat.CapacityManagementGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(this.resultXml));
            // The response is replaced by whatever dealIqResponseParam returns for its result
            // field.
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CapacityManagementQuery(String name2, String type2, long index2, long len2, String filter2, Akeychat.ResultSortType sortType2) {
        super("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement");
        this.queryName = "CapacityManageAttachQuery";
        this.name = name2;
        this.type = type2;
        this.index = index2;
        this.len = len2;
        this.filter = filter2;
        this.sortType = sortType2;
        this.isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class CapacityManagementProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CapacityManagementQuery IQResult = new CapacityManagementQuery();
            boolean done = false;
            // Reads events until the end tag named capacitymanagement. Event 4 is TEXT and 3 is
            // END_TAG; every text node is parsed, so with several the last one wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == 4) {
                    IQResult.parseResults(parser);
                } else if (eventType == 3 && parser.getName().equals("capacitymanagement")) {
                    done = true;
                }
            }
            return IQResult;
        }
    }
}
