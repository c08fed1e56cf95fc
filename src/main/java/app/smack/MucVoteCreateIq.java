/*
 * Creates a vote in a group room. The six-argument constructor stores the room name, subject,
 * option texts, the maximum number of options one user may pick, attachments and visible
 * personnel. The builder packs these into a MucVoteCreateRequest and sends it Base64-encoded in a
 * "req" element of a set IQ addressed to the server domain. The provider builds an instance with
 * the no-argument constructor and passes every text event of the reply to parseResults, which
 * decodes a MucVoteCreateResponse. It stops at the end tag that carries the element name.
 * getmResult exposes the raw reply text and getmResponse the decoded message.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteCreateIq extends AkeyIQ {
    private String mucRoomName;
    private String subject;
    private List<String> optionList;
    private Akeychat.VisiblePersonnel visiblePersonnel;
    /**
     * Upper limit on how many options one voter may choose. The no-argument constructor sets it to
     * 1.
     */
    private int maxUserOptionCount;

    private String result;
    private Akeychat.MucVoteCreateResponse response;
    private boolean success;
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            // The raw Base64 text is stored before decoding, so getmResult still returns it when
            // the decode or parse below fails and is only printed.
            result=xpp.getText();
            response = Akeychat.MucVoteCreateResponse.parseFrom(Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private List<Akeychat.AttachmentInfo> attachmentList;
    /**
     * Set true only by the six-argument constructor. It selects protobuf request encoding in the
     * builder.
     */
    private boolean useRequest;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(useRequest) {
            Akeychat.MucVoteCreateRequest.Builder requestBuilder =  Akeychat.MucVoteCreateRequest.newBuilder();
            // Generated protobuf setters reject null, so the room name, subject and
            // visiblePersonnel must be non-null for the request to build.
            requestBuilder.setMucroomname(mucRoomName);
            requestBuilder.setSubject(subject);
            requestBuilder.addAllOptionList(optionList);
            requestBuilder.setMaxUserOptionCount(maxUserOptionCount);
            requestBuilder.setVisiblePersonnel(visiblePersonnel);
            // Attachments are optional. A null list simply leaves the request without any.
            if(attachmentList!=null)
                requestBuilder.addAllAttachmentList(attachmentList);
            // Base64 turns the serialized request bytes into text that fits inside the req
            // element.
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else{
            xml.optElement("req",result);
        }
        return xml;
    }


    public static class MucVoteCreateProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            MucVoteCreateIq iq = new MucVoteCreateIq();
            boolean done = false;

            // Loops until the end tag that matches the IQ's element name. Every text event before
            // it goes to parseResults.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }
    /**
     * Reply holder used by the provider. It keeps the default of a single choice per voter and
     * sets no type or destination.
     */
    public MucVoteCreateIq() {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create");
        maxUserOptionCount = 1;
    }

    public MucVoteCreateIq(String mucRoomName, String subject, List<String> optionList, int maxUserOptionCount, List<Akeychat.AttachmentInfo> attrList, Akeychat.VisiblePersonnel visiblePersonnel) {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create");
        this.mucRoomName = mucRoomName;
        this.subject = subject;
        this.optionList = optionList;
        this.maxUserOptionCount = maxUserOptionCount;
        this.attachmentList = attrList;
        this.visiblePersonnel = visiblePersonnel;
        // Marks the instance as a request, so the builder encodes the stored fields rather than
        // echoing the result.
        useRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public boolean isSuccess() {
        return success;
    }

    public String getmResult() {
        return result;
    }

    /**
     * Null until a reply has been decoded.
     */
    public Akeychat.MucVoteCreateResponse getmResponse() {
        return response;
    }
}
