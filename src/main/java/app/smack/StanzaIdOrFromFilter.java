package app.smack;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaIdOrFromFilter implements StanzaFilter {
  private String stanzaId;
  private String from;
  /**
   * Accepts IQs with the given stanza id and messages from the given sender.
   *
   * @param stanzaId the IQ stanza id to match.
   * @param from the message sender to match.
   */
  public StanzaIdOrFromFilter(String stanzaId,String from) {
    this.stanzaId = stanzaId;
    this.from = from;
  }


  /**
   * IQs match on stanza id and messages on sender. Any other stanza type is rejected.
   */
  @Override
  public boolean accept(Stanza packet) {
    if (packet instanceof IQ) {
      return ((IQ) packet).getStanzaId().equals(stanzaId);
    } else if (packet instanceof Message) {
      Object sender = ((Message) packet).getFrom();
      return sender != null && sender.equals(from);
    }
    return false;

  }
}
