/* Stand-in server: one bound XMPP session of an account. */
package server;

public abstract class Session {
    public final Account account;
    public final String resource;

    protected Session(Account account, String resource) {
        this.account = account;
        this.resource = resource;
    }

    /** Writes one stanza (whole XML) to this session's client. */
    public abstract void send(String stanzaXml);

    public String fullJid(StandInServer server) { return account.name + "@" + server.domain + "/" + resource; }
}
