/*
 * Stand-in server: the red packets part (see Handlers), the app server's wallet calls `redpocket/*`
 * and `user/set_trans_pwd`. It keeps each account's wallet (a balance, in cents, that starts at
 * START_BALANCE, and the payment password the app sets), the checks made before paying and the
 * packets sent, with the shares taken from each. The caller is the account whose access token the
 * request carries (Workflows.caller). The red packet message itself goes between the accounts as
 * any other message (Messages). The discovery answer gains the `yilian` section naming this
 * server as the red packets' base address.
 */
package server;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RedPackets {
    private RedPackets() {}

    /** Each account's wallet starts with this many cents. */
    static final long START_BALANCE = 20000;
    /** An unopened packet's rest goes back to its sender after this time. */
    static final long LIFETIME = 24 * 60 * 60 * 1000L;
    static final String BALANCE = "redpackets.balance", PAY_PASSWORD = "redpackets.paypassword";
    /** Refusals carry codes 61001..61004 (the app shows the description of a code it has no text for). */
    static final String[] THEMES = {"Best wishes", "Happy new year", "Thank you"};

    /** A check made before paying: who, how much and into how many shares. */
    static final class Check {
        final String owner;
        final long total;
        final int num;

        Check(String owner, long total, int num) {
            this.owner = owner;
            this.total = total;
            this.num = num;
        }
    }

    /** A packet sent: the shares still in it and those taken (by whom, how much, when). */
    static final class Packet {
        final int id;
        final String walletId, sender, title, type;
        final int theme, num;
        final long total, time = System.currentTimeMillis();
        final List<Long> left = new ArrayList<>();
        final List<Object[]> taken = new ArrayList<>();
        boolean returned;

        Packet(int id, String sender, Check check, String title, String type, int theme) {
            this.id = id;
            this.walletId = UUID.randomUUID().toString().replace("-", "");
            this.sender = sender;
            this.total = check.total;
            this.num = check.num;
            this.title = title;
            this.type = type;
            this.theme = theme;
            long rest = total;
            for (int i = num; i > 1; i--) {
                // "ave" splits evenly; otherwise each share is at random, at least a cent, at most twice the mean
                long share = "ave".equals(type) ? total / num
                        : Math.max(1, Math.min(rest - (i - 1), (long) (Math.random() * 2 * rest / i)));
                left.add(share);
                rest -= share;
            }
            left.add(rest);
        }
    }

    static Map<String, Check> checks(StandInServer s) { return s.state("redpackets.checks", ConcurrentHashMap::new); }

    static Map<String, Packet> packets(StandInServer s) { return s.state("redpackets.packets", ConcurrentHashMap::new); }

    public static void register() {
        Handlers.http("/user/set_trans_pwd", c -> signedIn(c, RedPackets::setPayPassword));
        Handlers.http("/redpocket/theme", c -> signedIn(c, (me, call) -> ok(themes(call.server))));
        Handlers.http("/redpocket/check", c -> signedIn(c, RedPackets::check));
        Handlers.http("/redpocket/send", c -> signedIn(c, RedPackets::send));
        Handlers.http("/redpocket/receive", c -> signedIn(c, RedPackets::receive));
        Handlers.http("/redpocket/detail", c -> signedIn(c, RedPackets::detail));
        Handlers.http("/redpocket/list", c -> signedIn(c, RedPackets::list));
        Handlers.http("/fortune", c -> signedIn(c, RedPackets::fortune));
        Discovery.SECTIONS.put("yilian", s -> Discovery.section("red_evenlope_base_url",
                "https://" + StandInServer.HOST + ":" + s.appServerPort + "/"));
    }

    interface Request { Object run(Account me, HttpCall call); }

    static HttpCall.Reply signedIn(HttpCall c, Request request) {
        Account me = Workflows.caller(c);
        if (me == null) return HttpCall.Reply.json(Workflows.answer(401, "not signed in"));
        synchronized (RedPackets.class) {
            return HttpCall.Reply.json(request.run(me, c));
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = Workflows.answer(0, "");
        answer.put("data", data);
        return answer;
    }

    static long balance(Account a) { return (Long) a.data.computeIfAbsent(BALANCE, k -> START_BALANCE); }

    static String yuan(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    /** Cents of an amount in yuan, or -1 when it is no amount of whole cents. */
    static long cents(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static Object setPayPassword(Account me, HttpCall c) {
        String pwd = c.param("transpwd");
        if (pwd == null || pwd.isEmpty() || !pwd.equals(c.param("confirm_transpwd")))
            return Workflows.answer(61001, "the two payment passwords differ");
        me.data.put(PAY_PASSWORD, pwd);
        return Workflows.answer(0, "");
    }

    /** The themes' pictures: x1 the open control's (with its word), x2 and x3 the unopened and opened backgrounds. */
    static final String[][] PICTURES = {{"x1", "redpacket-open"}, {"x2", "redpacket-unopened"}, {"x3", "redpacket-opened"}};

    /** The themes; their pictures' addresses are file keys, as an avatar's: placeholders beside the key file, served with the uploaded files. */
    static List<Object> themes(StandInServer s) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < THEMES.length; i++) {
            Map<String, Object> url = new LinkedHashMap<>();
            for (String[] picture : PICTURES) {
                Messages.files(s).computeIfAbsent(picture[1], RedPackets::picture);
                url.put(picture[0], picture[1]);
            }
            Map<String, Object> theme = new LinkedHashMap<>();
            theme.put("id", i + 1);
            theme.put("title", THEMES[i]);
            theme.put("position", i);
            theme.put("status", 1);
            theme.put("url", url);
            list.add(theme);
        }
        return list;
    }

    static byte[] picture(String name) {
        try {
            return java.nio.file.Files.readAllBytes(new java.io.File(Tls.pemFile().getParentFile(), name + ".png").toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Before paying: the amount must split into shares of at least a cent and be within the balance. */
    static Object check(Account me, HttpCall c) {
        long total = cents(String.valueOf(c.param("total")));
        int num;
        try {
            num = Integer.parseInt(String.valueOf(c.param("num")).trim());
        } catch (NumberFormatException e) {
            num = 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("transid", "");
        data.put("dcnAmount", yuan(balance(me)));
        Map<String, Object> answer;
        if (num < 1 || total < num) answer = Workflows.answer(61001, "each share must be at least 0.01");
        else if (total > balance(me)) answer = Workflows.answer(61002, "the balance is not enough");
        else {
            String transId = UUID.randomUUID().toString().replace("-", "");
            checks(c.server).put(transId, new Check(me.name, total, num));
            data.put("transid", transId);
            answer = Workflows.answer(0, "");
        }
        answer.put("data", data);
        return answer;
    }

    /** Pays a checked packet with the payment password; the packet's wallet id is the answer. */
    static Object send(Account me, HttpCall c) {
        Check check = checks(c.server).get(String.valueOf(c.param("transid")));
        if (check == null || !check.owner.equals(me.name)) return Workflows.answer(61001, "no such payment");
        if (me.data.get(PAY_PASSWORD) == null) return Workflows.answer(61002, "set a payment password first");
        if (!me.data.get(PAY_PASSWORD).equals(c.param("pwd"))) return Workflows.answer(61003, "wrong payment password");
        if (check.total > balance(me)) return Workflows.answer(61004, "the balance is not enough");
        checks(c.server).remove(c.param("transid"));
        int theme;
        try {
            theme = Integer.parseInt(String.valueOf(c.param("theme")));
        } catch (NumberFormatException e) {
            theme = 1;
        }
        Packet packet = new Packet(packets(c.server).size() + 1, me.name, check, String.valueOf(c.param("title")),
                String.valueOf(c.param("type")), theme);
        me.data.put(BALANCE, balance(me) - check.total);
        packets(c.server).put(packet.walletId, packet);
        return ok(packet.walletId);
    }

    /** Gives an unopened packet's rest back to its sender once its time is over. */
    static void expire(StandInServer s, Packet p) {
        if (p.returned || System.currentTimeMillis() - p.time < LIFETIME) return;
        long rest = 0;
        for (long share : p.left) rest += share;
        p.left.clear();
        p.returned = true;
        Account sender = s.account(p.sender);
        if (sender != null) sender.data.put(BALANCE, balance(sender) + rest);
    }

    /** Opens a packet: one share per account, while shares are left and the packet has not expired. */
    static Object receive(Account me, HttpCall c) {
        Packet p = packets(c.server).get(String.valueOf(c.param("walletid")));
        if (p == null) return Workflows.answer(61001, "no such red packet");
        expire(c.server, p);
        for (Object[] t : p.taken) if (me.name.equals(t[0])) return Workflows.answer(61002, "already opened");
        if (p.returned) return Workflows.answer(61003, "the red packet has expired");
        if (p.left.isEmpty()) return Workflows.answer(61004, "the red packet is empty");
        long share = p.left.remove(0);
        p.taken.add(new Object[]{me.name, share, System.currentTimeMillis()});
        me.data.put(BALANCE, balance(me) + share);
        return Workflows.answer(0, "");
    }

    static Object detail(Account me, HttpCall c) {
        Packet p = packets(c.server).get(String.valueOf(c.param("walletid")));
        if (p == null) return Workflows.answer(61001, "no such red packet");
        expire(c.server, p);
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        long opened = 0, mine = 0;
        for (Object[] t : p.taken) {
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("username", t[0]);
            share.put("money", new BigDecimal(yuan((Long) t[1])));
            share.put("update_time", date((Long) t[2]));
            list.add(share);
            opened += (Long) t[1];
            if (me.name.equals(t[0])) mine = (Long) t[1];
        }
        data.put("id", p.id);
        data.put("pocket_no", p.walletId);
        data.put("from", p.sender);
        data.put("title", p.title);
        data.put("type", "ave".equals(p.type) ? 1 : 2);
        data.put("num", p.num);
        data.put("money", new BigDecimal(yuan(p.total)));
        data.put("toMoney", new BigDecimal(yuan(mine)));
        data.put("back", p.returned ? 1 : 0);
        data.put("uncheck", p.num - p.taken.size());
        data.put("create_time", date(p.time));
        if (!p.taken.isEmpty()) data.put("update_time", date((Long) p.taken.get(p.taken.size() - 1)[2]));
        data.put("time", (int) (p.time / 1000));
        data.put("span_time", p.taken.isEmpty() ? 0 : (int) (((Long) p.taken.get(p.taken.size() - 1)[2] - p.time) / 1000));
        data.put("theme", themes(c.server).get(Math.max(0, Math.min(THEMES.length, p.theme) - 1)));
        data.put("list", list);
        return ok(data);
    }

    /** The caller's packets sent and shares taken, newest first, ten a page. */
    static Object list(Account me, HttpCall c) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Packet p : packets(c.server).values()) {
            expire(c.server, p);
            if (p.sender.equals(me.name)) items.add(item(p.walletId, p.total, 1, p.time, p.num, p.taken.size()));
            for (Object[] t : p.taken)
                if (me.name.equals(t[0])) items.add(item(p.walletId, (Long) t[1], 2, (Long) t[2], p.num, p.taken.size()));
        }
        items.sort((a, b) -> Long.compare((Long) b.get("sort"), (Long) a.get("sort")));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(String.valueOf(c.param("page"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(items.size(), page * 10); i++) {
            items.get(i).remove("sort");
            list.add(items.get(i));
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total", items.size());
        pagination.put("count", list.size());
        pagination.put("per_page", 10);
        pagination.put("current_page", page);
        pagination.put("total_pages", (items.size() + 9) / 10);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("pagination", pagination);
        return ok(data);
    }

    /** A time as the app's detail screen reads it. */
    static String date(long time) { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time)); }

    static Map<String, Object> item(String walletId, long cents, int type, long time, int num, int count) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("transid", walletId);
        item.put("money", new BigDecimal(yuan(cents)));
        item.put("type", type);
        item.put("id", time);
        item.put("time", String.valueOf(time));
        item.put("dates", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)));
        item.put("sum_transfrom_send", type == 1 ? new BigDecimal(yuan(cents)) : 0);
        item.put("sum_transto", type == 2 ? new BigDecimal(yuan(cents)) : 0);
        item.put("sum_transfrom_back", 0);
        item.put("sum_transfrom", type == 1 ? new BigDecimal(yuan(cents)) : 0);
        item.put("num", num);
        item.put("span_time", 0);
        item.put("count", count);
        item.put("sort", time);
        return item;
    }

    /** The caller's income (shares taken), expense (packets sent) and balance. */
    static Object fortune(Account me, HttpCall c) {
        long in = 0, out = 0;
        for (Packet p : packets(c.server).values()) {
            if (p.sender.equals(me.name)) out += p.total;
            for (Object[] t : p.taken) if (me.name.equals(t[0])) in += (Long) t[1];
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("income", yuan(in));
        data.put("expend", yuan(out));
        data.put("balance", yuan(balance(me)));
        return ok(data);
    }
}
