/*
 * A Smack stanza listener that hands each Message or Presence it receives to the
 * MessageReliabilityManager singleton and ignores every other stanza type.
 */
package ak.im.module;

import ak.worker.MessageReliabilityManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class MessageInterceptor implements StanzaListener{
    /**
     * The manager instance is fetched once, when the interceptor is constructed.
     */
    private MessageReliabilityManager mRecvRecpWorker = MessageReliabilityManager.getInstance();
    @Override
    public void processStanza(Stanza stanza) {
        if(stanza instanceof Message){
            mRecvRecpWorker.addMessageForReliability((Message) stanza);
         }
        else if(stanza instanceof Presence) {
            mRecvRecpWorker.addPresenceForReliability((Presence) stanza);
        }
    }
}
