/*
 * Turns channel and bot subscription changes, which the server pushes as presence stanzas, into
 * calls on ChannelManager and BotManager. register installs one parser per namespace, all for the
 * element "x", and attaches the listener; processStanza then looks each namespace up in turn and
 * hands any extension found to the matching handler. A presence carrying none of these extensions
 * passes through with no effect.
 */
package ak.im.listener;

import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import app.smack.BotInfoUpdateExtension;
import app.smack.BotSubscribeExtension;
import app.smack.SubscribeChannelExtension;
import app.smack.UnsubscribeBotExtension;
import app.smack.UnsubscribeChannelExtension;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The server's word that a channel or bot was followed, left or changed (a presence carrying the
 * extension "x" of that namespace): handed to ChannelManager and BotManager, which keep their
 * lists, databases and version numbers and tell the open screens.
 */
public class SubscriptionPresenceListener implements StanzaListener {

    /**
     * The parsers are registered before the listener is attached so that the extensions arrive
     * parsed as these types; calling register again registers them anew under the same element and
     * namespace.
     */
    public static void register(XMPPTCPConnection connection) {
        ProviderManager.addExtensionProvider("x", SubscribeChannelExtension.namespace, new SubscribeChannelExtension.SubscribeChannelExtensionProvider());
        ProviderManager.addExtensionProvider("x", UnsubscribeChannelExtension.namespace, new UnsubscribeChannelExtension.UnsubscribeChannelExtensionProvider());
        ProviderManager.addExtensionProvider("x", BotSubscribeExtension.namespace, new BotSubscribeExtension.BotSubscribeExtensionProvider());
        ProviderManager.addExtensionProvider("x", UnsubscribeBotExtension.namespace, new UnsubscribeBotExtension.UnsubscribeBotExtensionProvider());
        ProviderManager.addExtensionProvider("x", BotInfoUpdateExtension.namespace, new BotInfoUpdateExtension.BotInfoUpdateExtensionProvider());
        // Unlike the message listener this one is asynchronous, so handling does not hold up the
        // connection's reading thread and the order of arrival is not kept.
        connection.addAsyncStanzaListener(new SubscriptionPresenceListener(), StanzaTypeFilter.PRESENCE);
    }

    @Override
    public void processStanza(Stanza presence) {
        // No branch returns early: all five extensions are checked on every presence, so one
        // carrying several is handed to each manager in this fixed order.
        SubscribeChannelExtension followChannel = presence.getExtension("x", SubscribeChannelExtension.namespace);
        if (followChannel != null) ChannelManager.getSingleton().handleFollowPresence(followChannel);
        UnsubscribeChannelExtension leftChannel = presence.getExtension("x", UnsubscribeChannelExtension.namespace);
        if (leftChannel != null) ChannelManager.getSingleton().handleUnFollowPresence(leftChannel);
        BotSubscribeExtension followBot = presence.getExtension("x", BotSubscribeExtension.namespace);
        if (followBot != null) BotManager.getSingleton().handleFollowPresence(followBot);
        UnsubscribeBotExtension leftBot = presence.getExtension("x", UnsubscribeBotExtension.namespace);
        if (leftBot != null) BotManager.getSingleton().handleUnFollowPresence(leftBot);
        BotInfoUpdateExtension updatedBot = presence.getExtension("x", BotInfoUpdateExtension.namespace);
        if (updatedBot != null) BotManager.getSingleton().handleUpdatePresence(updatedBot);
    }
}
