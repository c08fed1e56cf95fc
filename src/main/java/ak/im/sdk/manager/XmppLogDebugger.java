/*
 * Hooks into Smack's connection streams to write the raw XML sent and received to the app log
 * under tag AK-SMACK, split into pieces of at most 4000 characters. installObservers wraps the
 * reader and writer in observable streams whose listeners feed logIncoming and logOutgoing; when
 * Smack swaps streams, the newConnection methods move those listeners to new wrappers. Outgoing
 * SASL auth and response data is replaced by a fixed text, and the masking state carries across
 * writer callbacks until the closing element is seen.
 */
package ak.im.sdk.manager;

import ak.im.utils.Log;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;
import org.jxmpp.jid.EntityFullJid;

public class XmppLogDebugger extends AbstractDebugger {
    private ReaderListener readerLogListener;
    private WriterListener writerLogListener;
    private StanzaListener readerStanzaListener = null;
    private StanzaListener writerStanzaListener = null;
    private Reader reader;
    private Writer writer;
    private XMPPConnection connection;
    /**
     * Static, so it switches logging for every instance at once; each constructor turns it back
     * on.
     */
    public static boolean logEnabled;
    /**
     * True while an outgoing SASL element is still being written; it spans several writer
     * callbacks when the element arrives in pieces.
     */
    private boolean saslMasking = false;
    private void logIncoming(String message) {
        if(logEnabled)
            this.logMessage(message, true);
    }

    private void logOutgoing(String message) {
        if(logEnabled)
            this.logMessage(message, false);
    }
    String tag = "AK-SMACK";
    private void logMessage(String message, boolean incoming) {
        String logAll = message;
        try {
            // Masking starts when outgoing text has the SASL namespace and opens an auth or
            // response element.
            if (!incoming && message.contains("urn:ietf:params:xml:ns:xmpp-sasl") && (message.contains("<auth") || message.contains("<response"))) {
                saslMasking = true;
            }
            if (!incoming && saslMasking) {//to prevent that print login info to logcat
                logAll = "this is our login-info";
                // The piece that closes the element is masked too, and masking ends after it; a
                // single write holding a whole auth element is masked and clears the flag in the
                // same call.
                if (message.contains("</auth>") || message.contains("</response>") || message.trim().endsWith("/>")) {
                    saslMasking = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int length = logAll.length();
        int lastPosition = 0;
        String flag = "SENT";
        if (incoming) {
            flag = "RCV";
        }
        // Example: 9000 characters are logged as 0-4000, 4000-8000 and 8000-9000, three lines.
        while(lastPosition< length) {
            String logInfo;
            if(logAll.length() > lastPosition + 4000)
                logInfo = logAll.substring(lastPosition, lastPosition + 4000);
            else
                logInfo = logAll.substring(lastPosition);
            // The connection's hash code marks which connection each line came from.
            Log.i(tag, flag + " (" + this.connection.hashCode() + "): " + logInfo);
            lastPosition += 4000;
        }

    }

    /**
     * Output routed to AbstractDebugger's log methods is dropped; only logMessage writes to the
     * log.
     */
    @Override
    protected void log(String message) {
    }

    @Override
    protected void log(String message, Throwable throwable) {
    }

    public XmppLogDebugger(XMPPConnection connection, Writer writer, Reader reader) {
        super(connection, writer, reader);
        this.connection = connection;
        this.writer = writer;
        this.reader = reader;
        logEnabled = true;
        // Runs after the fields are set, since it wraps the reader and writer just stored.
        this.installObservers();
    }

    @Override
    public Reader getReader() {
        return this.reader;
    }

    @Override
    public StanzaListener getReaderListener() {
        return this.readerStanzaListener;
    }

    @Override
    public Writer getWriter() {
        return this.writer;
    }

    @Override
    public StanzaListener getWriterListener() {
        return this.writerStanzaListener;
    }

    @Override
    public Reader newConnectionReader(Reader newReader) {
        ((ObservableReader)this.reader).removeReaderListener(this.readerLogListener);
        ObservableReader observableReader = new ObservableReader(newReader);
        observableReader.addReaderListener(this.readerLogListener);
        this.reader = observableReader;
        return this.reader;
    }

    @Override
    public Writer newConnectionWriter(Writer newWriter) {
        ((ObservableWriter)this.writer).removeWriterListener(this.writerLogListener);
        ObservableWriter observableWriter = new ObservableWriter(newWriter);
        observableWriter.addWriterListener(this.writerLogListener);
        this.writer = observableWriter;
        return this.writer;
    }

    @Override
    public void userHasLogged(EntityFullJid jid) {
        String user = jid.toString();
        boolean isEmpty = "".equals(user);
        String s="User logged (" + this.connection.hashCode() + "): ";
        s+= (isEmpty ? "" : user) + "@" + this.connection.getServiceName() + ":" + this.connection.getPort();
        s += "/"+user;
        Log.i(tag,s);
    }

    private void installObservers() {
        ObservableReader observableReader = new ObservableReader(this.reader);
        ObservableWriter observableWriter = new ObservableWriter(this.writer);
        this.reader = observableReader;
        this.writer = observableWriter;
        this.readerLogListener = this::logIncoming;
        this.writerLogListener = this::logOutgoing;
        // These stanza listeners are handed to Smack but do nothing; all logging comes from the
        // character stream listeners.
        this.readerStanzaListener = XmppLogDebugger::handleIncomingStanza;

        this.writerStanzaListener = XmppLogDebugger::handleOutgoingStanza;
    }

    private static void handleIncomingStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
    }

    private static void handleOutgoingStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
    }
}
