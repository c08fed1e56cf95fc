/*
 * Pages through the messages in one directory. The five-argument constructor stores the directory
 * id, start index, page length, optional filter and sort type, and getIQChildElementBuilder packs
 * them into a MiyunMessageDirectoryQueryRequest sent base64-encoded in a req element. The provider
 * creates a bare instance and hands each text node of the reply to parseResults. parseResults
 * decodes a MiyunMessageDirectoryQueryResponse, which getResponse then returns.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 分页查询秘云文件夹中的消息
 */
public class MiyunMessageDirectoryQueryIq extends AkeyIQ {

    private final String displayName = "MiYunMessageDirectoryQuery";
    private long directoryId;
    /**
     * index and length are sent exactly as given, with no range check. For example, index 40 with
     * length 20 goes out as index 40, len 20.
     */
    private long index;

    private long length;
    private Akeychat.ResultSortType sortType;
    String filter;

    private String resultXml;
    private boolean isRequest;
    private Akeychat.MiyunMessageDirectoryQueryResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MiyunMessageDirectoryQueryRequest.Builder builder = Akeychat.MiyunMessageDirectoryQueryRequest.newBuilder();
            builder.setDirectoryId(directoryId);
            builder.setIndex(index);
            builder.setLen(length);
            // A null or empty filter leaves the protobuf field unset instead of sending it, and
            // only a warning is logged.
            if (!TextUtils.isEmpty(filter))
                builder.setFilter(filter);
            else {
                Log.w(displayName, "filer is null");
            }

            // sortType is passed straight to the generated builder, whose setters reject null, so
            // callers must supply a value.
            builder.setSortType(sortType);


            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply-role instances echo the stored raw result text.
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.MiyunMessageDirectoryQueryResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.MiyunMessageDirectoryQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class MiyunMessageDirectoryQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiyunMessageDirectoryQueryIq iq = new MiyunMessageDirectoryQueryIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    // Only the end tag of the outer element stops the loop.
                    if (parser.getName().equals("miyunmessagedirectoryquery")) {
                        done = true;
                    }
                }
            }
            return iq;
        }

    }

    public MiyunMessageDirectoryQueryIq() {
        super("miyunmessagedirectoryquery", "http://akey.im/protocol/xmpp/iq/" + "miyunmessagedirectoryquery");
    }

    public MiyunMessageDirectoryQueryIq(long directoryId, long index, long length, String filter, Akeychat.ResultSortType sortType) {
        super("miyunmessagedirectoryquery", "http://akey.im/protocol/xmpp/iq/" + "miyunmessagedirectoryquery");
        this.directoryId = directoryId;
        this.index = index;
        this.length = length;
        this.sortType = sortType;
        this.filter = filter;
        isRequest = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

}
