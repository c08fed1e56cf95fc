/*
 * Stand-in for the app's servers (discovery, app server, ops centre, XMPP): the one table of handlers.
 * Each server issue's part registers its handlers in its own class (listed in PARTS) beside the others.
 */
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Handlers {
    private Handlers() {}

    /** Answers an IQ: returns the XML inside the reply's child element (same element and namespace), or null for none. */
    public interface Iq { String answer(IqCall call) throws Exception; }

    /** Answers an HTTP(S) request on the app server, the discovery service or the ops centre. */
    public interface Http { HttpCall.Reply answer(HttpCall call) throws Exception; }

    /** Takes a message or presence stanza a signed-in account sent. */
    public interface Stanza { void take(StanzaCall call) throws Exception; }

    /** IQ handlers by element + " " + namespace. */
    public static final Map<String, Iq> IQ = new ConcurrentHashMap<>();
    /** HTTP handlers by path, such as "/app/getdepartments". */
    public static final Map<String, Http> HTTP = new ConcurrentHashMap<>();
    /** Message handlers by type ("chat", "groupchat", "normal", ...), presence handlers by type ("subscribe", "available", ...). */
    public static final Map<String, Stanza> MESSAGE = new ConcurrentHashMap<>();
    public static final Map<String, Stanza> PRESENCE = new ConcurrentHashMap<>();
    /** Called after an account's session is bound (offline delivery and the like). */
    public static final List<Consumer<Session>> SIGNED_IN = new CopyOnWriteArrayList<>();

    public static void iq(String element, String namespace, Iq handler) { IQ.put(element + " " + namespace, handler); }

    public static void http(String path, Http handler) { HTTP.put(path, handler); }

    /** Each part's class has a static register(); they run once, at the first server's start. */
    static final String[] PARTS = {
            "server.SignIn",
            "server.Contacts",
            "server.Messages",
            "server.Settings",
            "server.Box",
            "server.Complaints",
            "server.Channels",
            "server.GroupTools",
            "server.Workflows",
            "server.Calls",
            "server.Licence",
            "server.RedPackets",
            "server.Miyun",
            "server.PublicGroups",
            "server.AccountSettings",
            "server.Stickers",
    };

    private static boolean registered;

    static synchronized void registerAll() {
        if (registered) return;
        registered = true;
        for (String part : PARTS) {
            try {
                Class.forName(part).getMethod("register").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("part " + part, e);
            }
        }
    }
}
