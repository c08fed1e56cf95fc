/*
 * Stand-in server: the XMPP transport over TCP (a small stand-in, not a real XMPP server). Per connection: the
 * stream, STARTTLS, SASL (the app's ASIM-E, whose response carries a DIGEST-MD5 part checked by the JDK's
 * DIGEST-MD5 server, and PLAIN for plain Smack clients), resource bind, session, then each stanza handed to the
 * table (Handlers): IQs by child element and namespace, messages and presences by type.
 */
package server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Accepts TCP clients on a daemon thread and runs each connection on its own thread in a fixed
 * order: stream header, required STARTTLS, then SASL, then resource bind, then stanzas. SASL
 * offers PLAIN, or the app's ASIM-E, which is checked by the JDK's DIGEST-MD5 server and hands out
 * a new access token at each sign-in. After STARTTLS, and again after SASL success, the restart
 * flag makes run() open a fresh XML reader on the same socket. IQs go to Handlers.IQ by child name
 * and namespace, or are sent on to another account's sessions. Messages and presences go to
 * Handlers by type, stamped with the sender's full JID.
 */
public final class Xmpp {
    static final String TLS_NS = "urn:ietf:params:xml:ns:xmpp-tls";
    static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String STANZAS_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final StandInServer server;
    private final SSLContext tls;
    private final ServerSocket listener;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();

    Xmpp(StandInServer server, SSLContext tls, int port) throws IOException {
        this.server = server;
        this.tls = tls;
        listener = new ServerSocket(port, 50, InetAddress.getByName(StandInServer.HOST));
        Thread accept = new Thread(this::accept, "stand-in xmpp " + listener.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    int port() { return listener.getLocalPort(); }

    void close() throws IOException {
        listener.close();
        for (Connection c : connections) {
            c.write("</stream:stream>");
            c.close();
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c, "stand-in xmpp client " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) System.err.println("stand-in xmpp: " + e);
            }
        }
    }

    /** The default answers Smack waits for; a part's entry for the same key wins (the roster, for one). */
    static void defaults() {
        Handlers.IQ.putIfAbsent("ping urn:xmpp:ping", c -> null);
        Handlers.IQ.putIfAbsent("session urn:ietf:params:xml:ns:xmpp-session", c -> null);
        Handlers.IQ.putIfAbsent("query jabber:iq:roster", c -> "");
        Handlers.IQ.putIfAbsent("query http://jabber.org/protocol/disco#items", c -> "");
        Handlers.IQ.putIfAbsent("query http://jabber.org/protocol/disco#info", c -> "<identity category='server' type='im'/>"
                + "<feature var='http://jabber.org/protocol/disco#info'/><feature var='urn:xmpp:ping'/>");
    }

    /** Text escaped for an element's content or an attribute value. */
    public static String escape(String text) {
        if (text == null) return "";
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }

    /** An element written back as XML (its namespace declared where it differs from its parent's). */
    public static String xml(Element element) {
        StringBuilder b = new StringBuilder();
        write(element, null, b);
        return b.toString();
    }

    private static void write(Element e, String parentNs, StringBuilder b) {
        String ns = e.getNamespaceURI();
        b.append('<').append(e.getTagName());
        if (ns != null && !ns.equals(parentNs)) {
            b.append(e.getPrefix() == null ? " xmlns='" : " xmlns:" + e.getPrefix() + "='").append(escape(ns)).append('\'');
        }
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            b.append(' ').append(a.getNodeName()).append("='").append(escape(a.getNodeValue())).append('\'');
        }
        if (!e.hasChildNodes()) {
            b.append("/>");
            return;
        }
        b.append('>');
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) write((Element) n, ns, b);
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) b.append(escape(n.getNodeValue()));
        }
        b.append("</").append(e.getTagName()).append('>');
    }

    static String md5Hex(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final XMLInputFactory XML = XMLInputFactory.newFactory();

    static {
        XML.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XML.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    /** One client connection; becomes a Session once its resource is bound. */
    private final class Connection implements Runnable {
        private Socket socket;
        private InputStream in;
        private OutputStream out;
        private final Document doc;
        private String domain;
        private boolean secure;
        private Account account;
        private String authName;
        private SaslServer sasl;
        private Map<String, String> asimFields;
        private XmppSession session;
        private boolean restart;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                doc = f.newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        synchronized void write(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    XMLStreamReader r = XML.createXMLStreamReader(in, "UTF-8");
                    if (!open(r)) break;
                    restart = false;
                    while (!restart) {
                        int event = r.next();
                        if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) {
                            write("</stream:stream>");
                            return;
                        }
                        if (event == XMLStreamConstants.START_ELEMENT) take(read(r));
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) System.err.println("stand-in xmpp: connection ended: " + e);
            } finally {
                if (session != null) server.ended(session);
                connections.remove(this);
                close();
            }
        }

        /** Reads the client's stream header and answers with the server's and its features. */
        private boolean open(XMLStreamReader r) throws Exception {
            while (r.hasNext()) {
                if (r.next() == XMLStreamConstants.START_ELEMENT) {
                    String to = r.getAttributeValue(null, "to");
                    if (domain == null) domain = to != null && !to.isEmpty() ? to : server.domain;
                    StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                            + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0' xml:lang='en' from='")
                            .append(escape(domain)).append("' id='").append(UUID.randomUUID()).append("'><stream:features>");
                    if (!secure) {
                        b.append("<starttls xmlns='" + TLS_NS + "'><required/></starttls>");
                    } else if (account == null) {
                        b.append("<mechanisms xmlns='" + SASL_NS + "'><mechanism>ASIM-E</mechanism><mechanism>PLAIN</mechanism></mechanisms>");
                    } else {
                        b.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'><optional/></session>");
                    }
                    write(b.append("</stream:features>").toString());
                    return true;
                }
            }
            return false;
        }

        /** The element the reader stands on, with all it holds, as DOM. */
        private Element read(XMLStreamReader r) throws Exception {
            Element e = element(r);
            Node current = e;
            int depth = 1;
            while (depth > 0) {
                int event = r.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    Element child = element(r);
                    current.appendChild(child);
                    current = child;
                    depth++;
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    current = current.getParentNode();
                    depth--;
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                        || event == XMLStreamConstants.SPACE) {
                    current.appendChild(doc.createTextNode(r.getText()));
                } else if (event == XMLStreamConstants.END_DOCUMENT) {
                    throw new IOException("stream ended inside a stanza");
                }
            }
            return e;
        }

        private Element element(XMLStreamReader r) {
            String ns = r.getNamespaceURI();
            String prefix = r.getPrefix();
            String name = prefix == null || prefix.isEmpty() ? r.getLocalName() : prefix + ":" + r.getLocalName();
            Element e = doc.createElementNS(ns == null || ns.isEmpty() ? null : ns, name);
            for (int i = 0; i < r.getAttributeCount(); i++) {
                String p = r.getAttributePrefix(i);
                String aNs = r.getAttributeNamespace(i);
                String aName = p == null || p.isEmpty() ? r.getAttributeLocalName(i) : p + ":" + r.getAttributeLocalName(i);
                e.setAttributeNS(aNs == null || aNs.isEmpty() ? null : aNs, aName, r.getAttributeValue(i));
            }
            return e;
        }

        private void take(Element e) throws Exception {
            String name = e.getLocalName();
            String ns = e.getNamespaceURI();
            if (!secure) {
                // Any element other than starttls before TLS, or any non-SASL element before
                // authentication, throws and drops the socket without a stream error, whereas an
                // RFC 6120 server sends a stream error before closing.
                if (!"starttls".equals(name)) throw new IOException("STARTTLS first");
                write("<proceed xmlns='" + TLS_NS + "'/>");
                SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(socket, StandInServer.HOST, socket.getPort(), true);
                s.setUseClientMode(false);
                s.startHandshake();
                socket = s;
                in = s.getInputStream();
                synchronized (this) {
                    out = s.getOutputStream();
                }
                secure = true;
                restart = true;
            } else if (SASL_NS.equals(ns)) {
                sasl(e);
            } else if (account == null) {
                throw new IOException("not authenticated: " + name);
            } else if ("iq".equals(name)) {
                iq(e);
            } else if (session == null) {
                throw new IOException("not bound: " + name);
            } else if ("message".equals(name) || "presence".equals(name)) {
                e.setAttribute("from", session.fullJid(server)); // stamped, as servers do: handlers may pass it on as it is
                String type = e.getAttribute("type");
                if (type.isEmpty()) type = "message".equals(name) ? "normal" : "available";
                // A message or presence whose type has no entry in Handlers is dropped without any
                // error stanza, unlike an RFC 6120 server, which routes or bounces what it cannot
                // handle.
                Handlers.Stanza h = ("message".equals(name) ? Handlers.MESSAGE : Handlers.PRESENCE).get(type);
                if (h != null) {
                    try {
                        h.take(new StanzaCall(server, session, e));
                    } catch (Exception x) {
                        System.err.println("stand-in xmpp: " + name + " " + type + ": " + x);
                        x.printStackTrace();
                    }
                }
            }
        }

        // --- SASL ---

        private void sasl(Element e) throws Exception {
            String name = e.getLocalName();
            if ("auth".equals(name)) {
                String mechanism = e.getAttribute("mechanism");
                if ("PLAIN".equals(mechanism)) {
                    String[] parts = new String(decode(e.getTextContent()), StandardCharsets.UTF_8).split("\0", -1);
                    Account a = parts.length == 3 ? server.findAccount(parts[1]) : null;
                    if (a != null && (parts[2].equals(a.password) || parts[2].equals(md5Hex(a.password)))) succeed(a, null);
                    else write("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
                } else if ("ASIM-E".equals(mechanism)) {
                    asimFields = new HashMap<>();
                    Map<String, String> props = new HashMap<>();
                    props.put(Sasl.QOP, "auth");
                    sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", domain, props, this::digestCallbacks);
                    challenge(sasl.evaluateResponse(new byte[0]));
                } else {
                    write("<failure xmlns='" + SASL_NS + "'><invalid-mechanism/></failure>");
                }
            } else if ("response".equals(name) && sasl != null) {
                String response = new String(decode(e.getTextContent()), StandardCharsets.UTF_8);
                // The app's response: the DIGEST-MD5 response, then ",asim-response=..." and the login's fields.
                int cut = response.indexOf(",asim-response=");
                asimFields = new HashMap<>();
                if (cut >= 0) {
                    for (String field : response.substring(cut + 1).split(",")) {
                        int eq = field.indexOf('=');
                        if (eq > 0) asimFields.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
                    }
                    response = response.substring(0, cut);
                }
                try {
                    sasl.evaluateResponse(response.getBytes(StandardCharsets.UTF_8));
                    if (account == null) throw new SaslException("no account");
                    Account a = account;
                    account = null;
                    // The access token the app then sends to the app server (X-Access-Token), one per sign-in.
                    String token = java.util.UUID.randomUUID().toString();
                    a.data.put("access_token", token);
                    succeed(a, "{\"username\":\"" + a.name.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"access_token\":\"" + token + "\"}");
                } catch (SaslException x) {
                    account = null;
                    // As the app's mechanism reads a refusal: errorinfo last, with a non-zero errorcode (9: not authorised).
                    challenge(("result=failed-notauth,errorinfo=\"{\"errorcode\":9,\"description\":\"wrong account or password\"}\"")
                            .getBytes(StandardCharsets.UTF_8));
                } finally {
                    sasl.dispose();
                    sasl = null;
                }
            } else if ("abort".equals(name)) {
                sasl = null;
                write("<failure xmlns='" + SASL_NS + "'><aborted/></failure>");
            }
        }

        private void digestCallbacks(Callback[] callbacks) {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    authName = ((NameCallback) c).getDefaultName();
                    String key = asimFields.get("akeyid");
                    if (key == null || key.isEmpty() || "null".equals(key)) key = asimFields.get("phonenumber");
                    Account a = server.findAccount(key);
                    account = a != null ? a : server.findAccount(authName);
                } else if (c instanceof PasswordCallback) {
                    // The app sends the MD5 (hex) of the typed password as its password.
                    ((PasswordCallback) c).setPassword(account == null ? new char[0] : md5Hex(account.password).toCharArray());
                } else if (c instanceof AuthorizeCallback) {
                    ((AuthorizeCallback) c).setAuthorized(account != null);
                } else if (c instanceof RealmCallback) {
                    RealmCallback rc = (RealmCallback) c;
                    rc.setText(rc.getDefaultText());
                }
            }
        }

        private void challenge(byte[] data) {
            write("<challenge xmlns='" + SASL_NS + "'>" + Base64.getEncoder().encodeToString(data) + "</challenge>");
        }

        private void succeed(Account a, String data) {
            account = a;
            write("<success xmlns='" + SASL_NS + "'>"
                    + (data == null ? "" : Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))) + "</success>");
            restart = true;
        }

        private byte[] decode(String text) {
            text = text == null ? "" : text.trim();
            return text.isEmpty() || "=".equals(text) ? new byte[0] : Base64.getMimeDecoder().decode(text);
        }

        // --- IQs ---

        private void iq(Element iq) {
            String type = iq.getAttribute("type");
            String id = iq.getAttribute("id");
            String to = iq.getAttribute("to");
            Element child = null;
            for (Node n = iq.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    child = (Element) n;
                    break;
                }
            }
            if ("result".equals(type) || "error".equals(type)) {
                forward(iq, to);
                return;
            }
            if (child == null) {
                reply(id, to, null, null, "bad-request", "no child");
                return;
            }
            String key = child.getLocalName() + " " + child.getNamespaceURI();
            if ("bind urn:ietf:params:xml:ns:xmpp-bind".equals(key)) {
                bind(id, child);
                return;
            }
            Handlers.Iq handler = Handlers.IQ.get(key);
            if (handler == null && to.contains("@")) {
                if (!forward(iq, to)) reply(id, to, child, null, "service-unavailable", "");
                return;
            }
            if (handler == null || session == null) {
                reply(id, to, child, null, "service-unavailable", "");
                return;
            }
            try {
                String inner = handler.answer(new IqCall(server, session, type, id, child));
                reply(id, to, child, inner, null, null);
            } catch (IqCall.Failure f) {
                reply(id, to, child, null, f.condition, f.getMessage());
            } catch (Exception x) {
                System.err.println("stand-in xmpp: iq " + key + ": " + x);
                x.printStackTrace();
                reply(id, to, child, null, "internal-server-error", String.valueOf(x.getMessage()));
            }
        }

        private void bind(String id, Element bind) {
            String resource = null;
            for (Node n = bind.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "resource".equals(n.getLocalName())) resource = n.getTextContent().trim();
            }
            if (resource == null || resource.isEmpty()) resource = UUID.randomUUID().toString().substring(0, 8);
            session = new XmppSession(account, resource, this);
            write("<iq type='result' id='" + escape(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                    + escape(session.fullJid(server)) + "</jid></bind></iq>");
            server.bound(session);
        }

        /** An IQ to another account (or its answer): sent on to that account's sessions, from this one. */
        private boolean forward(Element iq, String to) {
            if (session == null || !to.contains("@")) return false;
            String bare = to.contains("/") ? to.substring(0, to.indexOf('/')) : to;
            String name = bare.substring(0, bare.indexOf('@'));
            iq.setAttribute("from", session.fullJid(server));
            String xml = xml(iq);
            boolean sent = false;
            // An IQ addressed to a bare JID is sent here to every session of that name, whereas
            // under RFC 6120 a server answers such an IQ itself on the account's behalf rather
            // than passing it on to the resources.
            for (Session s : server.sessions(name)) {
                if (to.contains("/") && !to.equals(s.fullJid(server))) continue;
                s.send(xml);
                sent = true;
            }
            return sent;
        }

        private void reply(String id, String to, Element child, String inner, String condition, String text) {
            StringBuilder b = new StringBuilder("<iq type='").append(condition == null ? "result" : "error").append("' id='").append(escape(id)).append('\'');
            if (!to.isEmpty()) b.append(" from='").append(escape(to)).append('\'');
            if (session != null) b.append(" to='").append(escape(session.fullJid(server))).append('\'');
            b.append('>');
            if (condition != null) {
                // Every error is written with type='cancel' whatever the condition, while RFC 6120
                // pairs some conditions with other types, such as modify for bad-request.
                b.append("<error type='cancel'><").append(condition).append(" xmlns='" + STANZAS_NS + "'/>");
                if (text != null && !text.isEmpty()) {
                    // Quotes stay as they are: the app's ErrorTextParser reads the text up to the next '<'.
                    b.append("<text xmlns='" + STANZAS_NS + "'>").append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</text>");
                }
                b.append("</error>");
            } else if (inner != null && child != null) {
                String tag = child.getLocalName();
                b.append('<').append(tag).append(" xmlns='").append(escape(child.getNamespaceURI())).append("'>").append(inner).append("</").append(tag).append('>');
            }
            write(b.append("</iq>").toString());
        }
    }

    private static final class XmppSession extends Session {
        private final Connection connection;

        XmppSession(Account account, String resource, Connection connection) {
            super(account, resource);
            this.connection = connection;
        }

        @Override
        public void send(String stanzaXml) { connection.write(stanzaXml); }
    }
}
