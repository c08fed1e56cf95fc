/*
 * Queries the server, page by page, for public group chats that match a search filter and turns
 * the reply into Group objects. The four-argument constructor fixes the filter, page index, page
 * length and a public-switch flag. getIQChildElementBuilder encodes these as a Base64
 * PublicMucGetRequest in a req element. The provider builds a response-mode instance and passes
 * text nodes to parseResults. On return code 0, parseResults records the total count and converts
 * each listed room through GroupManager and UserManager, for callers to read via getTotalCount and
 * getmPublicGroups.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import ak.im.doc.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PublicGroupQueryIq extends AkeyIQ {

    private final String searchKey;
    private int index;//翻页参数
    private int length;//翻页参数
    private final boolean checkPublicSwitch;

    private boolean requestMode;
    private List<Group> publicGroups;
    private long totalCount;
    private String responseText;
    private Akeychat.PublicMucGetResponse publicMucResponse;

    public PublicGroupQueryIq(String key, int index, int len, boolean checkPublicSwitch) {
        super(PublicGroupQueryProvider.mPublicGroupsChildElement, PublicGroupQueryProvider.mPublicGroupsNamespace);
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the current user's JID, read once when the IQ is constructed.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.searchKey = key;
        this.index = index;
        this.length = len;
        requestMode = true;
        this.checkPublicSwitch = checkPublicSwitch;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode){
            Akeychat.PublicMucGetRequest.Builder builder = Akeychat.PublicMucGetRequest.newBuilder();
            String tmpSearch = searchKey;
            // A null or empty key becomes an empty string so trim and the protobuf setter get a
            // non-null value. For example, null gives "" and "  cafe " is sent as "cafe".
            if (TextUtils.isEmpty(tmpSearch)){
                Log.i("QueryPublicGroupExtension", "we set null search key");
                tmpSearch = "";
            }
            builder.setFilter(tmpSearch.trim());
            builder.setCheckPublicSwitch(checkPublicSwitch);
            builder.setIndex(index);
            builder.setLen(length);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            // A response-mode instance only emits a result element once text has been received.
            if (responseText != null){
                xml.optElement("result", responseText);
            }
        }
        return xml;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public List<Group> getmPublicGroups() {
        return publicGroups;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            publicMucResponse = Akeychat.PublicMucGetResponse.parseFrom(Base64Codec.decode(responseText));
            publicMucResponse = IqResponseUtils.dealIqResponseParam(publicMucResponse.getResult(), publicMucResponse);
            // Only a decoded response with return code 0 fills the list. Any other code, or a null
            // response, leaves publicGroups and totalCount unchanged.
            if (publicMucResponse != null && publicMucResponse.getResult().getReturnCode() ==0) {
                // The list is created on first use and then appended to. If several text nodes
                // arrive, their groups accumulate in one list while totalCount takes the latest
                // value.
                if (publicGroups == null)
                    publicGroups = new ArrayList<>();
                totalCount = publicMucResponse.getTotalCount();
                for (Akeychat.MucroomBasicSearchInfo item : publicMucResponse.getPublicMucListList()) {
                    // Exceptions are caught per item, so one bad room entry is skipped while the
                    // remaining entries are still added.
                    try {
                        if (item == null) {
                            continue;
                        }
                        // Each Group is built from the room data, then given the owner as a
                        // stranger user and the member flag taken directly from the search item.
                        Group group = GroupManager.getInstance().generateAGroup(item.getMucroom());
                        group.setmOwner(UserManager.getInstance().generateAStranger(item.getOwner(),null));
                        group.setMember(item.getIsMember());
                        publicGroups.add(group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch covers decode failures. publicGroups stays null if no successful
            // response was ever parsed.
            e.printStackTrace();
            Log.w("QueryPublicGroupExtension", "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Response-mode constructor used by the provider. Like the request constructor, it looks up
     * the server domain and the current user's JID.
     */
    public PublicGroupQueryIq(){
        super(PublicGroupQueryProvider.mPublicGroupsChildElement, PublicGroupQueryProvider.mPublicGroupsNamespace);
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        searchKey=null;
        requestMode =false;
        checkPublicSwitch = false;
    }

    public static class PublicGroupQueryProvider extends IQProvider {

        static final String mPublicGroupsNamespace = "http://messenger.example/protocol/xmpp/iq/publicmuc";
        static final String mPublicGroupsChildElement = "publicmuc";

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            PublicGroupQueryIq publicGroupsResult = new PublicGroupQueryIq();
            int eventType;
            boolean done = false;
            while (!done) {
                eventType = parser.next();
                // Every text event before the closing publicmuc tag is passed to parseResults.
                if (eventType == XmlPullParser.TEXT){
                    publicGroupsResult.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(mPublicGroupsChildElement)) {
                        done = true;
                    }
                }
            }
            return publicGroupsResult;
        }
    }
}
