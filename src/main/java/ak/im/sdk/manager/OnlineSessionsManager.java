/*
 * Lists the user's desktop sessions and deletes one of them over XMPP, and turns a protobuf
 * session record into an OnlineSession model. Both network methods take the shared connection and
 * register a collector keyed on the outgoing IQ's stanza id before sending. They then block for up
 * to Smack's default reply timeout waiting for the matching reply. On no connection, a send or
 * parse exception, a timeout or an error reply, they log a warning and return null, so callers can
 * only tell success from null.
 */
package ak.im.sdk.manager;

import ak.im.module.OnlineSession;
import ak.im.module.OnlineSessionInfo;
import ak.im.utils.Log;
import app.smack.DesktopSessionDeleteIq;
import app.smack.QueryOnlineSessionsIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class OnlineSessionsManager {
    private static OnlineSessionsManager instance;
    private String logTag = "OnlineSessionsManager";
    private OnlineSessionsManager(){}

    /**
     * Creates the single instance lazily on the first call and returns the same object after that.
     */
    public static OnlineSessionsManager getInstance(){
        if (instance==null)
            instance = new OnlineSessionsManager();
        return instance;
    }

    /**
     * Copies only the fields that the protobuf message reports as present through its has checks,
     * so an absent field keeps OnlineSession's own default instead of the protobuf default value.
     * A null argument returns null.
     */
    public OnlineSession generateOneSession(Akeychat.DesktopDessionInfo desktopDessionInfo){
        if (desktopDessionInfo==null){
            Log.w(logTag,"info is null");
            return null;
        }
        OnlineSession session = new OnlineSession();
        if (desktopDessionInfo.hasSessionid())    session.setSessionid(desktopDessionInfo.getSessionid());
        if (desktopDessionInfo.hasUsername())     session.setUsername(desktopDessionInfo.getUsername());
        if (desktopDessionInfo.hasDevicename())   session.setDevicename(desktopDessionInfo.getDevicename());
        if (desktopDessionInfo.hasPlatform())     session.setPlatform(desktopDessionInfo.getPlatform());
        if (desktopDessionInfo.hasAppversion())   session.setAppversion(desktopDessionInfo.getAppversion());
        if (desktopDessionInfo.hasResource())     session.setResource(desktopDessionInfo.getResource());
        if (desktopDessionInfo.hasIp())           session.setIp(desktopDessionInfo.getIp());
        if (desktopDessionInfo.hasLastlogintime())session.setLastlogintime(desktopDessionInfo.getLastlogintime());
        return session;
    }

    public OnlineSessionInfo queryOnlineDesktopSessions(){
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection==null){
            Log.w(logTag,"connection is null, query-OnlineSessions failed");
            return null;
        }
        Stanza iq = new QueryOnlineSessionsIQ(true);
        // The collector is registered before the stanza is sent so that a reply arriving at once
        // is still captured; the filter matches only the reply carrying this IQ's stanza id.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        boolean rslt = false;
        try {
            connection.sendStanza(iq);
            rslt = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when query-OnlineSessions to server." );
        }
        if (!rslt)
            return null;
        QueryOnlineSessionsIQ queryIq = null;
        try {
            // nextResult returns null on timeout, which is handled below. A reply of another IQ
            // type fails the cast, and that exception is caught here and reported as a parse
            // failure.
            queryIq = (QueryOnlineSessionsIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when parse query-OnlineSessions result." );
            return null;
        }
        if (queryIq==null) {
            Log.w(logTag, "encounter excp (no resp) when send query-OnlineSessions info.");
            return null;
        }
        // A reply that arrived but carries an XMPP error is treated as a failure, the same as no
        // reply.
        if (queryIq.getError()!=null){
            Log.w(logTag,"encounter excp (err code) when send query-OnlineSessions info." + queryIq.getError().toString() );
            return null;
        }
        // The total count and the session list are passed on from the reply as they are, without
        // checking that they agree.
        OnlineSessionInfo info = new OnlineSessionInfo();
        info.setmTotalCount(queryIq.getmTotalCount());
        info.setmOnlineSessions(queryIq.getmOnlineSessions());
        return info;
    }

    /**
     * Returns the literal "success" only when the reply has no XMPP error and its response holds a
     * return code of 0; every other outcome returns null.
     */
    public String deleteDesktopSessions(String sessionID){
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection==null){
            Log.w(logTag,"connection is null, delete-DesktopSession failed");
            return null;
        }
        Stanza iq = new DesktopSessionDeleteIq(sessionID);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        boolean rslt = false;
        try {
            connection.sendStanza(iq);
            rslt = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when delete-DesktopSession to server." );
        }
        if (!rslt)
            return null;
        DesktopSessionDeleteIq deleteIq = null;
        try {
            deleteIq = (DesktopSessionDeleteIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when parse delete-DesktopSession result." );
            return null;
        }
        if (deleteIq==null) {
            Log.w(logTag, "encounter excp (no resp) when send delete-DesktopSession info.");
            return null;
        }
        if (deleteIq.getError()!=null){
            Log.w(logTag,"encounter excp (err code) when send delete-DesktopSession info." + deleteIq.getError().toString() );
            return null;
        }
        Akeychat.OpBaseResult result = deleteIq.getmResponse();
        // A missing response or a nonzero code fails the call; for example, a return code of 3
        // gives null and is logged at info level rather than as a warning.
        if (result==null||result.getReturnCode()!=0) {
            Log.i(logTag,"delete-DesktopSession failed");
            return null;
        }
        Log.i(logTag,"delete-DesktopSession successful");
        return "success";
    }
}
