/*
 * Builds the "allinfocheck" IQ, in which the client sends a set of numbered category flags, and
 * decodes the AllInfoCheckResponse the server returns. A request instance takes a
 * SparseBooleanArray of flags. getIQChildElementBuilder maps the flags onto an AllInfoCheckRequest
 * protobuf, encodes it with Base64Codec and writes it as the req element of a get. Replies are
 * read by AllInfoCheckIQProvider, which creates an instance through the private constructor and
 * passes each text node to parseResults. Callers then read the decoded reply through
 * getmAllCheckResponse.
 */
package app.smack;

import ak.im.utils.Log;

import android.util.SparseBooleanArray;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AllInfoCheckIQ extends AkeyIQ {
    private static final String LOG_TAG = "i";
    private boolean isRequest;
    /**
     * Flags keyed by category number. Only keys 1 to 5 reach the request; the switch below passes
     * over any other key.
     */
    private SparseBooleanArray syncInfo;
    private Akeychat.AllInfoCheckResponse response;
    private String resultText;

    /**
     * Used only by the provider. It leaves isRequest false and syncInfo null, so serializing a
     * parsed reply writes the raw result text instead of a req element.
     */
    private AllInfoCheckIQ() {
        super("allinfocheck", "http://akey.im/protocol/xmpp/iq/allinfocheck", null);
    }

    public AllInfoCheckIQ(SparseBooleanArray syncInfo, JidPair jidPair) {
        super("allinfocheck", "http://akey.im/protocol/xmpp/iq/allinfocheck", jidPair);
        // A null flag array is rejected at construction, so a request instance always has flags to
        // encode.
        if (syncInfo == null) {
            throw new IllegalArgumentException("sync info shouldnot be null");
        }
        isRequest = true;
        this.syncInfo = syncInfo;
        this.setType(IQ.Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        Akeychat.AllInfoCheckRequest.Builder builder = Akeychat.AllInfoCheckRequest.newBuilder();
        if (syncInfo != null) {
            //set the file descriptor
            builder.setFileDescriptorProto(
                    Akeychat.getDescriptor().toProto().toByteString()
            );
            // Walks the stored entries by index, so only keys actually put into the array are set.
            // For example, {1: true, 4: false} sets publicInfo to true and friends to false, and
            // leaves the other three fields at their protobuf defaults.
            for (int i = 0; i < syncInfo.size(); i++) {
                int key = syncInfo.keyAt(i);
                // 1 public, 2 private, 3 akey xiaomi, 4 friends, 5 muc rooms
                switch (key) {
                    case 1:
                        builder.setPublicInfo(syncInfo.get(key));
                        break;
                    case 2:
                        builder.setPrivateInfo(syncInfo.get(key));
                        break;
                    case 3:
                        builder.setAkeyXiaomiInfo(syncInfo.get(key));
                        break;
                    case 4:
                        builder.setFriends(syncInfo.get(key));
                        break;
                    case 5:
                        builder.setMucrooms(syncInfo.get(key));
                        break;
                }

            }
        }
        if (isRequest) {
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.AllInfoCheckResponse getmAllCheckResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The text is decoded with Base64Codec, parsed as a protobuf, and then replaced by
            // whatever IqResponseUtils.dealIqResponseParam returns for its result field. Any
            // failure is caught and logged, so response keeps its earlier value, which is null on
            // a first failure.
            resultText = parser.getText();
            this.response = Akeychat.AllInfoCheckResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), response);
            Log.i(LOG_TAG, "we get result:" + this.response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "encounter exception when parse result:" + this.resultText);
        }
    }

    public static class AllInfoCheckIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            AllInfoCheckIQ allInfoCheckIQ = new AllInfoCheckIQ();

            boolean done = false;
            // Reads events until the closing allinfocheck tag. Every text node is handed to
            // parseResults, so if there are several, the last one that parses determines the
            // response.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    allInfoCheckIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("allinfocheck")) {
                    done = true;
                }
            }
            return allInfoCheckIQ;
        }

    }
}
