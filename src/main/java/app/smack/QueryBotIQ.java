/*
 * Sends a bot query made of a search filter and a query type, and decodes the BotQueryResponse.
 * The three-argument constructor marks the instance as a request and sends it as a get, addressed
 * through the JidPair passed to the parent constructor. getIQChildElementBuilder encodes a
 * BotQueryRequest with Base64Codec as the req element. QueryBotIQProvider creates an instance with
 * the no-argument constructor, a null JidPair, and passes each text node to parseResults. Callers
 * read the result with getmResponse.
 */
package app.smack;

import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryBotIQ extends AkeyIQ {
    private String searchKey;
    private String resultText;
    private boolean isRequest;
    Akeychat.BotQueryRequestType queryType;
    private Akeychat.BotQueryResponse response;

    public QueryBotIQ() {
        super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", null);
    }

    public QueryBotIQ(String searchKey, Akeychat.BotQueryRequestType type, JidPair jidPair) {
        super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", jidPair);
        this.setType(IQ.Type.get);
        this.searchKey = searchKey;
        this.queryType = type;
        isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.BotQueryRequest.Builder builder = Akeychat.BotQueryRequest.newBuilder();
            String filter = searchKey;
            // A null or empty key becomes an empty filter, because the protobuf setter rejects
            // null. A missing key is therefore sent as an empty search.
            if (TextUtils.isEmpty(searchKey)) {
                Log.i("QueryBotIQ", "we set null search key");
                filter = "";
            }
            builder.setFilter(filter);
            // The protobuf enum setter throws on null, so the request needs a non-null query type.
            builder.setQueryType(this.queryType);

            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Parsed replies echo their raw text, and only once text has actually been received.
            if (resultText != null) {
                xml.optElement("result", resultText);
            }
        }
        return xml;
    }


    public Akeychat.BotQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.resultText = parser.getText();
            // Decodes with Base64Codec, parses the protobuf, and keeps what
            // IqResponseUtils.dealIqResponseParam returns for its result field. On any exception
            // the message is logged and response keeps its earlier value, which is null on a first
            // failure.
            this.response = Akeychat.BotQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryBotIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class QueryBotIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            QueryBotIQ queryBotIQ = new QueryBotIQ();

            boolean done = false;
            // Loops until the closing querybot tag, passing each text event to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    queryBotIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("querybot")) {
                    done = true;
                }
            }
            return queryBotIQ;
        }

    }
}
