/*
 * Requests the feedback sessions that changed after a given timestamp and parses the server's
 * reply. The timestamp constructor builds an outgoing get IQ whose child holds a serialized
 * ChangedFeedbackSessionRequest in a req element. The nested provider builds an instance with the
 * no-argument constructor and passes each text event of the reply to parseResults, which decodes
 * it into the response returned by getmMessageSyncResponse.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * IQ that syncs feedback sessions changed since a given timestamp.
 */
public class ChangedFeedbackSyncIQ extends AkeyIQ
{
    private long lastTimeStamp;
    /**
     * Only the timestamp constructor sets this, so instances built by the provider write no req
     * element.
     */
    private boolean withRequest;
    Akeychat.ChangedFeedbackSessionResponse response;
    private String responseText;
    private final String tag="ChangedFeedbackSyncIQ";
    public ChangedFeedbackSyncIQ(long lastTimeStamp) {
        super("changed_feedback_session", "http://messaging.example/protocol/xmpp/iq/changed_feedback_session",UserManager.getIQFromTo());
        this.setType(Type.get);
        withRequest = true;
        this.lastTimeStamp = lastTimeStamp;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the child element's opening tag so that req is written inside it.
        xml.append(">");
        if (this.withRequest) {
            Akeychat.ChangedFeedbackSessionRequest.Builder b = Akeychat.ChangedFeedbackSessionRequest.newBuilder();
            b.setLastTimeStamp(lastTimeStamp);
            Log.debug(tag,"changedMessageSyncRequestBuilder "+b.build());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChangedFeedbackSessionResponse getmMessageSyncResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception
    {
        try
        {
            // The raw text is stored in responseText before decoding, and the value returned by
            // dealIqResponseParam then replaces response.
            response = Akeychat.ChangedFeedbackSessionResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText = parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.debug(tag,"changed_feedback_session:"+response);
        }
        catch (Exception e)
        {
            // Any decoding failure leaves response null, so callers must check
            // getmMessageSyncResponse for null.
            response = null;
            e.printStackTrace();
        }
    }

    public ChangedFeedbackSyncIQ() {
        super("changed_feedback_session", "http://messaging.example/protocol/xmpp/iq/changed_feedback_session",null);
    }


    public static class ChangedFeedbackSyncIQProvider extends IQProvider
    {
        public ChangedFeedbackSyncIQProvider() {
        }



        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception
        {
            ChangedFeedbackSyncIQ iq = new ChangedFeedbackSyncIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Event 4 is XmlPullParser.TEXT and 3 is END_TAG. Every text event before the
                // closing changed_feedback_session tag is parsed, so the last one decides
                // response.
                if (eventType == 4) {
                    iq.parseResults(parser);
                } else if ((eventType == 3) && (parser.getName().equals("changed_feedback_session"))) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
