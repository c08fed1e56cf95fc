/*
 * Builds the bot-sync IQ request and reads its reply. The two-argument constructor marks the
 * packet as an outgoing get request that holds the caller's bot list, and getIQChildElementBuilder
 * serializes that list as a Base64-encoded protobuf under a req element. The nested provider
 * creates an instance through the no-argument constructor, feeds each text event inside the
 * element to parseResults, and stops at the closing allbotsinfosync tag. Callers then read the
 * decoded reply through getSyncResponse.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AllBotSyncIQ extends AkeyIQ
{
    private final String logTag = "AllBotSyncIQ";

    /**
     * 是否发送AllBotSyncIQ请求
     */
    private boolean                        sendRequest;

    /**
     * 自己的客服列表
     */
    private List<Akeychat.BotSyncInfo> bots;

    /**
     * 收到的服务器请求回复
     */
    private String                            resultText;

    /**
     * Decoded reply; it is null until parseResults succeeds and is reset to null whenever decoding
     * fails.
     */
    Akeychat.AllBotsInfoSyncResponse syncResponse;

    /**
     * Used by the provider for incoming replies: sendRequest stays false, so serializing this
     * instance writes an empty child element.
     */
    public AllBotSyncIQ()
    {
        super("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", null);
    }

    /**
     * 构造函数
     * @param bots 自己的客服列表
     * @param jidPair 用户JID对
     */
    public AllBotSyncIQ(List<Akeychat.BotSyncInfo> bots, JidPair jidPair) {
        super("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", jidPair);

        setType(Type.get);

        this.sendRequest = true;
        this.bots = bots;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the half-open child element tag that the Smack builder starts with; child
        // elements can only follow it.
        xml.append(">");
        if (sendRequest){
            Akeychat.AllBotsInfoSyncRequest.Builder    builder = Akeychat.AllBotsInfoSyncRequest.newBuilder();

            builder.addAllMyBot(bots);

            Akeychat.AllBotsInfoSyncRequest   req     = builder.build();

            // The Base64 text lets the binary protobuf travel as XML character data inside the req
            // element.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));
        }

        return xml;
    }

    public Akeychat.AllBotsInfoSyncResponse getSyncResponse(){
        return syncResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception
    {
        try
        {
            resultText = parser.getText();
            // The text is expected to be Base64 of an AllBotsInfoSyncResponse; a decode or parse
            // error falls through to the catch.
            syncResponse   = Akeychat.AllBotsInfoSyncResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            syncResponse = IqResponseUtils.dealIqResponseParam(syncResponse.getResult(),syncResponse);
        }
        catch (Exception e)
        {
            syncResponse = null;
            e.printStackTrace();
        }
    }

    /**
     * IQ接收处理器
     */
    public static class AllBotSyncProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception
        {
            AllBotSyncIQ iq = new AllBotSyncIQ();
            boolean done = false;
            int eventType;
            while (!done)
            {
                eventType = parser.next();

                // 4 is XmlPullParser.TEXT and 3 is END_TAG; end tags with other names are ignored.
                if (eventType == 4)
                {
                    iq.parseResults(parser);
                }
                else if (eventType == 3)
                {
                    if (parser.getName().equals("allbotsinfosync"))
                    {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

}
