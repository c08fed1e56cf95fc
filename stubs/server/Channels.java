/*
 * Stand-in server: the channels and bots part (see Handlers). Channels with their articles and bots live in
 * server-wide state, each account's subscriptions in its data; every answer is read from them. A bot answers a
 * chat message sent to it (name@bot.DOMAIN) with a message computed from what it was sent.
 */
package server;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Channels {
    private Channels() {}

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";
    /** Return code for a channel or bot the server does not have (the app drops it locally on 200107). */
    public static final int NOT_FOUND = 200107;
    public static final int ALREADY = 200108;

    public static final class Channel {
        public final String innerId, name, channelId, description;
        public final long createTime = System.currentTimeMillis();
        public volatile long version = 1;
        public final List<Akeychat.Article> articles = new ArrayList<>();

        Channel(String innerId, String name, String channelId, String description) {
            this.innerId = innerId;
            this.name = name;
            this.channelId = channelId;
            this.description = description;
        }

        Akeychat.ChannelInfo info() {
            return Akeychat.ChannelInfo.newBuilder().setInnerId(innerId).setVersioncode(version).setName(name)
                    .setChannelId(channelId).setDescription(description).setCreateTime(createTime)
                    .setUpdateTime(createTime).setIsDefault(false).build();
        }
    }

    public static final class Bot {
        public final String innerId, name, botId, description;
        public final long createTime = System.currentTimeMillis();

        Bot(String innerId, String name, String botId, String description) {
            this.innerId = innerId;
            this.name = name;
            this.botId = botId;
            this.description = description;
        }

        Akeychat.BotInfo info() {
            return Akeychat.BotInfo.newBuilder().setInnerId(innerId).setVersioncode(1).setName(name).setBotId(botId)
                    .setDescription(description).setCreateTime(createTime).setUpdateTime(createTime)
                    .setIsPublic(true).setIsDefault(false).setEnable(true).setIsCustomerBot(false).build();
        }
    }

    public static Map<String, Channel> channels(StandInServer server) {
        return server.state("channels.channels", () -> new ConcurrentHashMap<String, Channel>());
    }

    public static Map<String, Bot> bots(StandInServer server) {
        return server.state("channels.bots", () -> new ConcurrentHashMap<String, Bot>());
    }

    /** Makes a channel (the server's console or a test does: the app has no screen that creates one). */
    public static Channel addChannel(StandInServer server, String innerId, String name, String description) {
        return channels(server).computeIfAbsent(innerId, k -> new Channel(innerId, name, "c" + (channels(server).size() + 1), description));
    }

    /** Publishes an article in a channel; the newest comes first in its history. */
    public static Akeychat.Article publish(StandInServer server, String innerId, String title, String digest) {
        Channel channel = channels(server).get(innerId);
        AtomicLong ids = server.state("channels.articleIds", AtomicLong::new);
        Akeychat.Article article = Akeychat.Article.newBuilder().setArticleId("a" + ids.incrementAndGet())
                .setInnerId(innerId).setChannelInnerId(innerId).setChannelName(channel.name).setTitle(title)
                .setDigest(digest).setUpdateTime(System.currentTimeMillis()).setAllowForwarding(true).build();
        synchronized (channel.articles) {
            channel.articles.add(0, article);
        }
        return article;
    }

    public static Bot addBot(StandInServer server, String innerId, String name, String description) {
        return bots(server).computeIfAbsent(innerId, k -> new Bot(innerId, name, "b" + (bots(server).size() + 1), description));
    }

    /** The inner ids of the channels (or bots) the account subscribed, in order. */
    @SuppressWarnings("unchecked")
    public static Set<String> subscribed(Account account, String kind) {
        return (Set<String>) account.data.computeIfAbsent("channels.subscribed." + kind,
                k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>()));
    }

    /** The version of the account's channel list; it goes up on each subscribe and unsubscribe. */
    public static long channelsVersion(Account account) {
        return ((AtomicLong) account.data.computeIfAbsent("channels.version", k -> new AtomicLong())).get();
    }

    /**
     * The channels section of allinfosync: when the app's version is behind, the subscribed channels are added
     * and those the account left are deleted.
     */
    public static Akeychat.ChannelsSyncResponse channelsSync(StandInServer server, Account account, long appVersion) {
        Akeychat.ChannelsSyncResponse.Builder b = Akeychat.ChannelsSyncResponse.newBuilder().setVersioncode(channelsVersion(account));
        if (appVersion < channelsVersion(account)) {
            Set<String> mine = subscribed(account, "channel");
            for (String id : new ArrayList<>(mine)) {
                Channel channel = channels(server).get(id);
                if (channel != null) b.addAddChannels(channel.info());
            }
            for (String id : new ArrayList<>(subscribed(account, "channel.ever"))) if (!mine.contains(id)) b.addDeleteChannels(id);
        }
        return b.build();
    }

    /** The bots an account follows, kept where the sign-in part's allbotsinfosync reads them (by inner id). */
    @SuppressWarnings("unchecked")
    static Map<String, Akeychat.BotInfo> followedBots(Account account) {
        return (Map<String, Akeychat.BotInfo>) account.data.computeIfAbsent(SignIn.BOTS, k -> new ConcurrentHashMap<String, Akeychat.BotInfo>());
    }

    static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("success").build();
    }

    static Akeychat.OpBaseResult fail(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    private static boolean matches(String filter, String... values) {
        if (filter == null || filter.isEmpty()) return true;
        for (String v : values) if (v != null && v.toLowerCase().contains(filter.toLowerCase())) return true;
        return false;
    }

    private static Akeychat.OpBaseResult subscribe(StandInServer server, Account account, String kind, String innerId, boolean on) {
        boolean channel = "channel".equals(kind);
        if (channel ? !channels(server).containsKey(innerId) : !bots(server).containsKey(innerId))
            return fail(NOT_FOUND, "no such " + kind + ": " + innerId);
        boolean changed;
        if (channel) {
            Set<String> set = subscribed(account, kind);
            changed = on ? set.add(innerId) : set.remove(innerId);
            if (changed) {
                subscribed(account, "channel.ever").add(innerId);
                ((AtomicLong) account.data.computeIfAbsent("channels.version", k -> new AtomicLong())).incrementAndGet();
            }
        } else {
            Map<String, Akeychat.BotInfo> bots = followedBots(account);
            changed = on ? bots.putIfAbsent(innerId, bots(server).get(innerId).info()) == null : bots.remove(innerId) != null;
        }
        if (!changed) return fail(ALREADY, on ? "already subscribed" : "not subscribed");
        tell(server, account, kind, innerId, on);
        return ok();
    }

    /** The account's sessions hear of the change: a presence from the channel or bot carrying what changed. */
    private static void tell(StandInServer server, Account account, String kind, String innerId, boolean on) {
        com.google.protobuf.MessageLite news;
        if ("channel".equals(kind)) {
            news = on ? Akeychat.ChannelSubscribePrecense.newBuilder().setChannelInfo(channels(server).get(innerId).info())
                    .setSubscriberChannelsVersioncode(channelsVersion(account)).build()
                    : Akeychat.ChannelUnSubscribePrecense.newBuilder().setChannelInnerId(innerId)
                    .setSubscriberChannelsVersioncode(channelsVersion(account)).build();
        } else {
            news = on ? Akeychat.BotSubscribePresence.newBuilder().setBotInfo(bots(server).get(innerId).info()).build()
                    : Akeychat.BotUnSubscribePresence.newBuilder().setBotInnerId(innerId).build();
        }
        server.send(account.name, "<presence from='" + xml(innerId + "@" + kind + "." + server.domain) + "' to='"
                + xml(account.name + "@" + server.domain) + "'><x xmlns='http://akey.im/protocol/xmpp/iq/" + (on ? "" : "un")
                + "subscribe" + kind + "'>" + java.util.Base64.getEncoder().encodeToString(news.toByteArray()) + "</x></presence>");
    }

    private static List<Akeychat.Article> page(List<Akeychat.Article> all, long index, long len) {
        int from = (int) Math.max(0, Math.min(index, all.size()));
        int to = (int) Math.min(all.size(), from + Math.max(0, len));
        return all.subList(from, to);
    }

    private static boolean joined;

    private static synchronized void joinOtherParts() {
        if (joined) return;
        joined = true;
        Handlers.IQ.computeIfPresent("allinfosync " + AK + "allinfosync", (key, signIn) -> c -> {
            String answer = signIn.answer(c);
            Akeychat.AllSyncRequest req = Akeychat.AllSyncRequest.parseFrom(c.req());
            if (answer == null || !req.hasChannelsSync()) return answer;
            String base64 = answer.substring(answer.indexOf('>') + 1, answer.lastIndexOf('<'));
            Akeychat.AllSyncResponse res = Akeychat.AllSyncResponse.parseFrom(java.util.Base64.getMimeDecoder().decode(base64));
            return IqCall.result(res.toBuilder().setChannelsSyncResponse(
                    channelsSync(c.server, c.account(), req.getChannelsSync().getVersioncode())).build());
        });
        Handlers.MESSAGE.compute("chat", (key, relay) -> c -> {
            if (relay != null) relay.take(c);
            String to = c.attr("to");
            if (to.contains("@bot.")) answer(c, to.split("/")[0]);
        });
    }

    /** A bot's answer to a chat message sent to it (only to an account that follows it), computed from the message. */
    static void answer(StanzaCall c, String botJid) {
        Bot bot = bots(c.server).get(botJid.substring(0, botJid.indexOf('@')));
        if (bot == null || !followedBots(c.session.account).containsKey(bot.innerId)) return;
        org.w3c.dom.NodeList bodies = c.stanza.getElementsByTagName("body");
        String text = bodies.getLength() == 0 ? "" : bodies.item(0).getTextContent().trim();
        Map<String, String> props = new java.util.HashMap<>();
        org.w3c.dom.NodeList names = c.stanza.getElementsByTagName("name");
        for (int i = 0; i < names.getLength(); i++) {
            org.w3c.dom.Node value = names.item(i).getNextSibling();
            props.put(names.item(i).getTextContent(), value == null ? null : value.getTextContent());
        }
        // only a text answers (not the receipts and other control messages the app sends the bot)
        if (!"message.prop.type.chat".equals(props.get("message.prop.type"))) return;
        boolean plain = props.get("message.prop.security") == null || "plain".equals(props.get("message.prop.security"));
        String reply = text.isEmpty() || !plain ? bot.name + ": " + bot.description
                : "help".equalsIgnoreCase(text) ? bot.name + ": " + bot.description
                : bot.name + " got \"" + text + "\" (" + text.length() + " characters)";
        String id = java.util.UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        StringBuilder properties = new StringBuilder();
        String[][] values = {{"message.prop.id", id}, {"message.prop.type", "message.prop.type.chat"}, {"message.prop.chattype", "bot"},
                {"message.prop.with", botJid}, {"message.prop.security", "plain"}, {"message.prop.timestamp", String.valueOf(now)}};
        for (String[] v : values)
            properties.append("<property><name>").append(v[0]).append("</name><value type='string'>").append(xml(v[1])).append("</value></property>");
        c.server.send(c.session.account.name, "<message type='chat' id='" + id + "' from='" + xml(botJid) + "' to='"
                + xml(c.session.account.name + "@" + c.server.domain) + "'><body>" + xml(reply) + "</body><properties xmlns='"
                + "http://www.jivesoftware.com/xmlns/xmpp/properties'>" + properties + "</properties></message>");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    public static void register() {
        // allinfosync (sign-in part) gets its channels section, and chat messages to a bot its answer, here:
        // joined to the other parts' handlers once all are registered (at the first session).
        Handlers.SIGNED_IN.add(session -> joinOtherParts());
        Handlers.iq("querychannel", AK + "querychannel", c -> {
            Akeychat.ChannelQueryRequest req = Akeychat.ChannelQueryRequest.parseFrom(c.req());
            Akeychat.ChannelQueryResponse.Builder b = Akeychat.ChannelQueryResponse.newBuilder().setResult(ok());
            for (Channel channel : channels(c.server).values()) {
                boolean hit = req.getQueryType() == Akeychat.ChannelQueryRequestType.ChannelInnerIdType
                        ? channel.innerId.equals(req.getFilter()) : matches(req.getFilter(), channel.name, channel.channelId);
                if (hit) b.addChannels(channel.info());
            }
            return IqCall.result(b.build());
        });
        Handlers.iq("subscribechannel", AK + "subscribechannel", c -> {
            String id = Akeychat.SubscribeChannelRequest.parseFrom(c.req()).getInnerId();
            return IqCall.result(Akeychat.SubscribeChannelResponse.newBuilder()
                    .setResult(subscribe(c.server, c.account(), "channel", id, true)).build());
        });
        Handlers.iq("unsubscribechannel", AK + "unsubscribechannel", c -> {
            String id = Akeychat.UnSubscribeChannelRequest.parseFrom(c.req()).getInnerId();
            return IqCall.result(Akeychat.UnSubscribeChannelResponse.newBuilder()
                    .setResult(subscribe(c.server, c.account(), "channel", id, false)).build());
        });
        Handlers.iq("channelarticlehistory", AK + "channelarticlehistory", c -> {
            Akeychat.ChannelArticleHistoryQueryRequest req = Akeychat.ChannelArticleHistoryQueryRequest.parseFrom(c.req());
            Channel channel = channels(c.server).get(req.getChannelInnerId());
            Akeychat.ChannelArticleHistoryQueryResponse.Builder b = Akeychat.ChannelArticleHistoryQueryResponse.newBuilder();
            if (channel == null) return IqCall.result(b.setResult(fail(NOT_FOUND, "no such channel")).build());
            List<Akeychat.Article> all;
            synchronized (channel.articles) {
                all = new ArrayList<>(channel.articles);
            }
            return IqCall.result(b.setResult(ok()).addAllArticles(page(all, req.getIndex(), req.getLen()))
                    .setTotalCount(all.size()).build());
        });
        Handlers.iq("toparticle", AK + "toparticle", c -> {
            Akeychat.TopArticleQueryRequest req = Akeychat.TopArticleQueryRequest.parseFrom(c.req());
            List<Akeychat.Article> all = new ArrayList<>();
            for (String id : new ArrayList<>(subscribed(c.account(), "channel"))) {
                Channel channel = channels(c.server).get(id);
                if (channel != null) synchronized (channel.articles) {
                    if (!channel.articles.isEmpty()) all.add(channel.articles.get(0));
                }
            }
            all.sort((a, b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));
            return IqCall.result(Akeychat.TopArticleQueryResponse.newBuilder().setResult(ok())
                    .addAllArticles(page(all, req.getIndex(), req.getLen())).setTotalCount(all.size()).build());
        });
        Handlers.iq("querybot", AK + "querybot", c -> {
            Akeychat.BotQueryRequest req = Akeychat.BotQueryRequest.parseFrom(c.req());
            Akeychat.BotQueryResponse.Builder b = Akeychat.BotQueryResponse.newBuilder().setResult(ok());
            for (Bot bot : bots(c.server).values()) {
                boolean hit = req.getQueryType() == Akeychat.BotQueryRequestType.BotInnerIdType
                        ? bot.innerId.equals(req.getFilter()) : matches(req.getFilter(), bot.name, bot.botId);
                if (hit) b.addBots(bot.info());
            }
            return IqCall.result(b.build());
        });
        Handlers.iq("subscribebot", AK + "subscribebot", c -> {
            String id = Akeychat.SubscribeBotRequest.parseFrom(c.req()).getInnerId();
            return IqCall.result(Akeychat.SubscribeBotResponse.newBuilder()
                    .setResult(subscribe(c.server, c.account(), "bot", id, true)).build());
        });
        Handlers.iq("unsubscribebot", AK + "unsubscribebot", c -> {
            String id = Akeychat.UnSubscribeBotRequest.parseFrom(c.req()).getInnerId();
            return IqCall.result(Akeychat.UnSubscribeBotResponse.newBuilder()
                    .setResult(subscribe(c.server, c.account(), "bot", id, false)).build());
        });
    }
}
