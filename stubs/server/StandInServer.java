/*
 * Stand-in for the servers the app talks to (discovery, app server, ops centre and XMPP with the app's own
 * IQs): a small working server, data in memory, listening on 127.0.0.1 only. Not the real server: it answers
 * only what the app's jobs send, each answer computed from what it holds and what it was sent.
 * Handlers live in one table (Handlers); each part registers its own there.
 */
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";

    /** The XMPP domain. */
    public final String domain;
    /** Ports; 0 asks for a free one at start (tests). */
    public int discoveryPort, appServerPort, xmppPort;

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, List<Session>> sessions = new ConcurrentHashMap<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();

    public StandInServer(String domain, int discoveryPort, int appServerPort, int xmppPort) {
        this.domain = domain;
        this.discoveryPort = discoveryPort;
        this.appServerPort = appServerPort;
        this.xmppPort = xmppPort;
        Handlers.registerAll();
    }

    public Account addAccount(String name, String password) {
        Account account = new Account(name, password);
        accounts.put(name, account);
        return account;
    }

    public Account account(String name) { return name == null ? null : accounts.get(name); }

    /** A part's server-wide state, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> make) { return (T) state.computeIfAbsent(key, k -> make.get()); }

    public List<Session> sessions(String account) { return sessions.getOrDefault(account, List.of()); }

    public boolean online(String account) { return !sessions(account).isEmpty(); }

    /** Writes a stanza to every session of the account; false when it has none (offline). */
    public boolean send(String account, String stanzaXml) {
        List<Session> list = sessions(account);
        for (Session session : list) session.send(stanzaXml);
        return !list.isEmpty();
    }

    /** Called by the transport when a session is bound, and when it ends. */
    void bound(Session session) {
        sessions.computeIfAbsent(session.account.name, k -> new CopyOnWriteArrayList<>()).add(session);
        for (java.util.function.Consumer<Session> hook : Handlers.SIGNED_IN) hook.accept(session);
    }

    void ended(Session session) {
        List<Session> list = sessions.get(session.account.name);
        if (list != null) list.remove(session);
    }
}
