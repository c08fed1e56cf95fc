/*
 * Builds the changed-message sync IQ: the request instance turns a map of local sessions into a
 * ChangedMessageSyncRequest protobuf, and the provider instance decodes the server's answer. On
 * the request side, each session with a session id becomes one ChangedChatSessionInfo entry, and
 * the whole request is Base64-encoded into a "req" child element. On the reply side, the provider
 * feeds each text event to parseResults, which decodes a ChangedMessageSyncResponse and passes it
 * through IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.module.AKSessionBean;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChangedMessageSyncIQ extends AkeyIQ {
    private final String logTag = "ChangedMessageSyncIQ";
    /**
     * Only the two-argument constructor sets this; the parser-side instance leaves it false, so
     * its child element holds nothing after the ">".
     */
    private boolean request;
    /**
     * Only the values are read when building; the keys appear just in the log line for skipped
     * sessions.
     */
    private ConcurrentMap<String, AKSessionBean> sessions;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.ChangedMessageSyncRequest.Builder changedMessageSyncRequestBuilder = Akeychat.ChangedMessageSyncRequest.newBuilder();
            // A null or empty map still produces a request, with no session entries but with the
            // three enable flags set.
            if (sessions != null && sessions.size() > 0) {
                for (String jid : sessions.keySet()) {
                    AKSessionBean sessionBean = sessions.get(jid);
                    // skip sessions that have no session id
                    if(StringUtils2.isEmptyString(sessionBean.getSessionId())){
                        Log.i(logTag,"old session without session id:"+jid);
                        continue;
                    }
                    Akeychat.ChangedChatSessionInfo.Builder sessionBuilder = Akeychat.ChangedChatSessionInfo.newBuilder();
                    sessionBuilder.setSessionId(sessionBean.getSessionId());
                    sessionBuilder.setUnReadCount(sessionBean.getUnread());
                    sessionBuilder.setFirstMessageSeqNo(sessionBean.getFirstMessageSeqNo());
                    sessionBuilder.setLastMessageSeqNo(sessionBean.getLastMessageSeqNo());

                    // real seq of the last message, taken from the stored last message or the session
                    String lastMessage = sessionBean.getLastMessage();
                    // -1 stands for "not known yet"; it stays negative unless the stored last
                    // message or the fallback below yields a positive seq.
                    long actualSeq = -1;
                    if(!TextUtils.isEmpty(lastMessage)) {
                        // Only non-empty text containing "message" is handed to
                        // SessionManager.getMsgSeq; any other last-message text keeps actualSeq at
                        // -1.
                        if (lastMessage.contains("message")) {
                            actualSeq = SessionManager.getMsgSeq(lastMessage);
                        }
                    }
                    // The seq fallback and the read seq apply only to chat types for which
                    // useOldLoadMsg returns false.
                    if (!AkeyChatUtils.useOldLoadMsg(sessionBean.getChatType())){
                        if(actualSeq <= 0)  {
                            // Example: with actualSeq still -1, getLastMsgSeqReal() 0 and
                            // getLastMessageSeqNo() 57, the field becomes 57; with
                            // getLastMsgSeqReal() 60 it becomes 60.
                            actualSeq = sessionBean.getLastMsgSeqReal() > 0 ? sessionBean.getLastMsgSeqReal() : sessionBean.getLastMessageSeqNo();
                        }
                        long readSeq = sessionBean.getReadServerSeq();
                        // A read seq of zero or less leaves LastReadSeqNo unset in the protobuf.
                        if(readSeq > 0){
                            sessionBuilder.setLastReadSeqNo(readSeq);
                        }
                    }
                    // In old-load chat types where no seq could be parsed, actualSeq is still -1,
                    // so ActualMessageSeqNo is left unset.
                    if(actualSeq > 0) {
                        sessionBuilder.setActualMessageSeqNo(actualSeq);
                    }
                    Akeychat.ChangedChatSessionInfo info = sessionBuilder.build();
                    changedMessageSyncRequestBuilder.addChangedSessionList(info);
                }
            }
            changedMessageSyncRequestBuilder.setEnableChannel(true);
            changedMessageSyncRequestBuilder.setEnableBot(true);
            changedMessageSyncRequestBuilder.setEnableNotifycation(true);
            Log.debug(logTag, "changedMessageSyncRequestBuilder " + changedMessageSyncRequestBuilder.build());
            Akeychat.ChangedMessageSyncRequest req = changedMessageSyncRequestBuilder.build();

            // The payload travels as Base64 text of the serialized protobuf bytes.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.toByteArray()));
        }
        return xml;
    }

    /**
     * Null before a reply has been parsed, and also after parsing failed.
     */
    public Akeychat.ChangedMessageSyncResponse getmMessageSyncResponse() {
        return response;
    }

    Akeychat.ChangedMessageSyncResponse response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            // The text event holds the Base64 body; it is decoded into protobuf bytes and then
            // parsed.
            response = Akeychat.ChangedMessageSyncResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
        } catch (Exception e) {
            // Any decode or parse failure drops the whole response, so callers see null rather
            // than a partial result.
            response = null;
            e.printStackTrace();
        }

    }

    private String responseText;

    public ChangedMessageSyncIQ() {
        super("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync", null);
    }

    /**
     * Marks the instance as a request, sent as a get IQ to the given JidPair, carrying the given
     * session map.
     */
    public ChangedMessageSyncIQ(ConcurrentHashMap<String, AKSessionBean> sessions, JidPair jidPair) {
        super("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync", jidPair);
        setType(Type.get);
        request = true;
        this.sessions = sessions;
    }


    public static class ChangedMessageSyncProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadyReadDepth) throws Exception {
            ChangedMessageSyncIQ vcard = new ChangedMessageSyncIQ();
            boolean done = false;
            // Reads events until the closing changedmessagesync tag; every text event in between
            // is passed to parseResults, so a later one overwrites an earlier result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    vcard.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("changedmessagesync")) {
                    done = true;
                }
            }
            return vcard;
        }
    }
}
