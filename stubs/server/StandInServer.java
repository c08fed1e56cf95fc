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
    /** Defaults of the command: the discovery port is the one the app uses for a typed address without a port. */
    public static final String DOMAIN = "standin.local";
    public static final int DISCOVERY_PORT = 30149, APP_PORT = 30150, XMPP_PORT = 30151;

    /** The XMPP domain. */
    public final String domain;
    /** The name the discovery answer gives the server (the enterprise name the chooser shows). */
    public volatile String name = "Stand-in server";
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

    /** The account a sign-in names: by user name, else by its account id (Settings.AKEYID) or the phone number a part keeps as data "phone". */
    public Account findAccount(String key) {
        if (key == null || key.isEmpty()) return null;
        Account a = accounts.get(key);
        if (a != null) return a;
        for (Account each : accounts.values()) if (key.equals(each.data.get("phone")) || key.equals(each.data.get(Settings.AKEYID))) return each;
        return null;
    }

    private Xmpp xmpp;
    private Https discovery, appServer;

    /** Opens the ports (0: a free one, read back from the port fields once started). */
    public synchronized StandInServer start() throws Exception {
        javax.net.ssl.SSLContext tls = Tls.serverContext();
        Xmpp.defaults();
        Discovery.register();
        xmpp = new Xmpp(this, tls, xmppPort);
        xmppPort = xmpp.port();
        appServer = new Https(this, tls, appServerPort);
        appServerPort = appServer.port();
        discovery = discoveryPort == appServerPort && appServerPort != 0 ? appServer : new Https(this, tls, discoveryPort);
        discoveryPort = discovery.port();
        return this;
    }

    public synchronized void stop() {
        try {
            if (xmpp != null) xmpp.close();
        } catch (java.io.IOException ignored) {
        }
        if (appServer != null) appServer.close();
        if (discovery != null && discovery != appServer) discovery.close();
        xmpp = null;
        appServer = discovery = null;
    }

    /** For tests: a server on free ports with accounts given as "NAME:PASSWORD", started. */
    public static StandInServer start(String domain, String... accounts) throws Exception {
        StandInServer server = new StandInServer(domain, 0, 0, 0);
        for (String account : accounts) {
            int colon = account.indexOf(':');
            server.addAccount(account.substring(0, colon), account.substring(colon + 1));
        }
        return server.start();
    }

    /**
     * For tests: a plain Smack client of this server (the second account of a job), connected over the
     * stand-in's TLS and signed in with PLAIN (so not with the app's ASIM-E, even where the app registered it).
     */
    public org.jivesoftware.smack.tcp.XMPPTCPConnection client(String name, String password) throws Exception {
        org.jivesoftware.smack.tcp.XMPPTCPConnection c = new org.jivesoftware.smack.tcp.XMPPTCPConnection(
                org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain).setHost(HOST)
                        .setPort(xmppPort).setUsernameAndPassword(name, password).setResource("standin-client")
                        .setCustomSSLContext(clientTls()).addEnabledSaslMechanism("PLAIN")
                        .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.required).build());
        c.connect().login();
        return c;
    }

    /** For tests: TLS that trusts the stand-in's CA only (for a test's own HTTPS calls to it). */
    public static javax.net.ssl.SSLContext clientTls() throws Exception { return Tls.clientContext(); }

    /** The address to type in the app's enterprise chooser: 127.0.0.1:DISCOVERYPORT. */
    public String typedAddress() { return HOST + ":" + discoveryPort; }

    /**
     * java server.StandInServer [--account NAME:PASSWORD]... [--workflow ID:NAME]... [--domain D] [--discovery-port P]
     * [--app-port P] [--xmpp-port P]
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = command(args).start();
        System.out.println("Stand-in server for domain " + server.domain + ": discovery https://" + HOST + ":" + server.discoveryPort
                + ", app server https://" + HOST + ":" + server.appServerPort + ", XMPP " + HOST + ":" + server.xmppPort
                + ", accounts " + server.accounts.keySet() + ". Type " + server.typedAddress() + " in the enterprise chooser"
                + (server.discoveryPort == DISCOVERY_PORT ? " (or " + HOST + ")." : "."));
        Thread.currentThread().join();
    }

    /**
     * The server the command's arguments give, not started. Each --account NAME:PASSWORD gets a user name of the
     * app's form, "u" + NAME (as registration makes them), and NAME as its account id: the key typed at sign-in.
     * Each --workflow ID:NAME is a workflow definition of the sign-in part's: a reason and the approvers to fill in.
     */
    public static StandInServer command(String... args) {
        String domain = DOMAIN;
        int discovery = DISCOVERY_PORT, app = APP_PORT, xmppPort = XMPP_PORT;
        java.util.List<String> accounts = new java.util.ArrayList<>(), workflows = new java.util.ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--account": accounts.add(value); i++; break;
                case "--workflow": workflows.add(value); i++; break;
                case "--domain": domain = value; i++; break;
                case "--discovery-port": discovery = Integer.parseInt(value); i++; break;
                case "--app-port": app = Integer.parseInt(value); i++; break;
                case "--xmpp-port": xmppPort = Integer.parseInt(value); i++; break;
                default:
                    System.err.println("usage: [--account NAME:PASSWORD]... [--workflow ID:NAME]... [--domain D] [--discovery-port P] [--app-port P] [--xmpp-port P]");
                    System.exit(2);
            }
        }
        StandInServer server = new StandInServer(domain, discovery, app, xmppPort);
        for (String account : accounts) {
            int colon = account == null ? -1 : account.indexOf(':');
            if (colon <= 0) throw new IllegalArgumentException("--account NAME:PASSWORD, not " + account);
            server.addAccount("u" + account.substring(0, colon), account.substring(colon + 1))
                    .data.put(Settings.AKEYID, account.substring(0, colon));
        }
        for (String workflow : workflows) {
            int colon = workflow == null ? -1 : workflow.indexOf(':');
            if (colon <= 0) throw new IllegalArgumentException("--workflow ID:NAME, not " + workflow);
            server.<List<Object>>state(SignIn.WORKFLOWS, CopyOnWriteArrayList::new).add(Map.of("id", workflow.substring(0, colon), "name", workflow.substring(colon + 1),
                    "fields", List.of(Map.of("id", "reason", "name", "Reason", "type", "input", "required", true),
                            Map.of("id", "approvers", "name", "Approvers", "type", "user", "required", true, "multiple", true))));
        }
        return server;
    }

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
        // a closed connection leaves the device list, unless the device is still signed in on another
        if (sessions(session.account.name).stream().noneMatch(s -> s.resource.equals(session.resource))) Settings.devices(session.account).remove(session.resource);
    }
}
