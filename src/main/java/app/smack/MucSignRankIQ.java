/*
 * Queries the sign-in ranking of a group chat room. The request side packs the room name and
 * ranking type into a MucSignInRankingQueryRequest and Base64-encodes it under "req". The provider
 * builds a non-request instance and passes each text event to parseResults. parseResults decodes a
 * MucSignInRankingResult and runs it through dealIqResponseParam. The namespace carries a
 * "#ranking" suffix on the mucsignin element.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucSignRankIQ extends AkeyIQ {
    private final String roomName;
    /**
     * Package-private and false by default; only the public constructor sets it.
     */
    boolean request;
    private Akeychat.MucSignInRankingResult result;
    private final String logTag = "SignRankExtension";
    private Akeychat.RankingType rankingType;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.MucSignInRankingQueryRequest.Builder builder = Akeychat.MucSignInRankingQueryRequest.newBuilder();
            builder.setMucroomname(roomName);
            builder.setRankingType(rankingType);
            Akeychat.MucSignInRankingQueryRequest req = builder.build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));

        } else {
            // The non-request branch writes the parsed result object into a "result" element.
            xml.optElement("result", result);
        }

        return xml;
    }

    public Akeychat.MucSignInRankingResult getmResult() {
        return result;
    }

    /**
     * The log call reads the return code after processing; any exception from decoding or logging
     * is caught and logged, and result then keeps its last assigned value.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = Akeychat.MucSignInRankingResult.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            Akeychat.OpBaseResult rankingResult = result.getResult();
            result = IqResponseUtils.dealIqResponseParam(rankingResult, result);

            Log.i(logTag, "update reuslt:" + result.getResult().getReturnCode());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }

    }

    /**
     * Used only by the provider; roomName is final, so it must be assigned here and is set to
     * null.
     */
    private MucSignRankIQ() {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        roomName = null;
    }

    public MucSignRankIQ(String room_jid, Akeychat.RankingType rankingType) {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        setType(Type.get);
        request = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the current user's JID, so getUserMe() must be available when a request is
        // built.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        roomName = room_jid;
        this.rankingType = rankingType;
    }

    public static class MucSignRankProvider extends IQProvider {


        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            MucSignRankIQ rankEntry = new MucSignRankIQ();
            boolean done = false;
            // Reads until the closing mucsignin tag, parsing each text event into result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    rankEntry.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucsignin")) {
                    done = true;
                }
            }

            return rankEntry;

        }
    }
}
