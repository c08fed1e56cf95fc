/*
 * Stand-in server: the sign-in part's handlers (see Handlers). Answers the IQs the app sends after SASL
 * (its key bundle, the all-info sync of its own info, friends and groups, the bot and message syncs) and
 * the app server's sign-in, registration and password-reset requests, from each account's data. It
 * stands in for the SMS gateway too: each code it "sends" is printed on the console and kept on the server.
 */
package server;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SignIn {
    private SignIn() {}

    /** Account data: the versions of its sync sections (PUBLIC, FRIENDS, GROUPS, PRIVATE), Map<String, AtomicLong>. */
    public static final String VERSIONS = "signin.versions";
    /** Account data: the names of its friends, Set<String>. */
    public static final String FRIENDS = "signin.friends";
    /** Account data: its nickname, phone number and department id (String each). */
    public static final String NICKNAME = "signin.nickname", PHONE = "phone", DEPARTMENT = "signin.department";
    /** Account data: the key bundle the server made for it (Akeychat.E2EKeysPrivateBundle). */
    public static final String KEYS = "signin.keys";
    /** Account data: the bots it follows by inner id, Map<String, Akeychat.BotInfo>. */
    public static final String BOTS = "signin.bots";
    /** Server state: the groups by simple name, Map<String, Akeychat.MucRoomInfo>; an account is in those listing it as a member. */
    public static final String ROOMS = "signin.rooms";
    /** Server state: departments (maps with the app's JSON keys) and workflow definitions (JSON maps). */
    public static final String DEPARTMENTS = "signin.departments", WORKFLOWS = "signin.workflows";
    /** Sync sections whose versions go up on each change. */
    public static final String PUBLIC = "public", PRIVATE = "private", FRIENDS_LIST = "friends", GROUPS_LIST = "groups";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register() {
        Handlers.iq("keysbundlequery", "http://akey.im/protocol/xmpp/iq/keysbundlequery", c ->
                IqCall.result(Akeychat.E2EKeyBundleQueryResponse.newBuilder().setResult(ok()).setKeybundle(keys(c.account())).build()));
        Handlers.iq("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync", SignIn::allInfo);
        Handlers.iq("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", SignIn::bots);
        // What the sessions the app lacks or has behind got reaches it as messages (Messages.changedSessions); the sync answers that it was taken.
        Handlers.iq("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync", c -> {
            Messages.changedSessions(c, Akeychat.ChangedMessageSyncRequest.parseFrom(c.req()));
            return IqCall.result(Akeychat.ChangedMessageSyncResponse.newBuilder().setResult(ok()).build());
        });
        Handlers.http("/app/getdepartments", c -> HttpCall.Reply.json(departments(c.server)));
        Handlers.http("/app/new_query_workflowdefine", SignIn::workflows);
        Handlers.http("/app/register_user", SignIn::register);
        Handlers.http("/app/register_verify_smscode", c -> HttpCall.Reply.json(checkCode(c, "signup")));
        Handlers.http("/app/reset_pwd_req", SignIn::resetRequest);
        Handlers.http("/app/reset_pwd_check_smscode", c -> HttpCall.Reply.json(checkCode(c, "reset")));
        Handlers.http("/app/new_reset_pwd", SignIn::newPassword);
    }

    /** A section of the account changed (PUBLIC, PRIVATE, FRIENDS_LIST, GROUPS_LIST): its version goes up; a public change raises its friends' lists too. */
    public static void changed(StandInServer server, Account account, String section) {
        version(account, section).incrementAndGet();
        if (!PUBLIC.equals(section)) return;
        for (Account other : server.accounts.values()) {
            if (friends(other).contains(account.name)) version(other, FRIENDS_LIST).incrementAndGet();
        }
    }

    /** The account's friends (live set: add or remove, then call changed(..., FRIENDS_LIST)). */
    @SuppressWarnings("unchecked")
    public static Set<String> friends(Account account) {
        return (Set<String>) account.data.computeIfAbsent(FRIENDS, k -> ConcurrentHashMap.newKeySet());
    }

    /** The groups (live map by simple name: put or remove, then call changed(..., GROUPS_LIST) for each member). */
    public static Map<String, Akeychat.MucRoomInfo> rooms(StandInServer server) {
        return server.state(ROOMS, ConcurrentHashMap::new);
    }

    /** The last SMS code sent for a phone number (registration or password reset), or null. */
    public static String lastCode(StandInServer server, String phone) { return codes(server).get(phone); }

    /** The account's public info as the app reads it (own info, a friend's, a search result). */
    public static Akeychat.UserPublicSyncResponse publicInfo(Account account) {
        Akeychat.UserPublicSyncResponse.Builder info = Akeychat.UserPublicSyncResponse.newBuilder()
                .setVersioncode(version(account, PUBLIC).get()).setUsername(account.name)
                .setNickname((String) account.data.getOrDefault(NICKNAME, account.name))
                .setPublicKeyBundle(publicKeys(account));
        Object phone = account.data.get(PHONE);
        if (phone != null) info.setPhonenumber((String) phone);
        Object akeyid = account.data.get(Settings.AKEYID);
        if (akeyid != null) info.setAkeyid((String) akeyid);
        Object photo = account.data.get(Settings.PHOTO), thumb = account.data.get(Settings.PHOTO_THUMB);
        if (photo != null) info.setPhotoOriginalUrl((String) photo);
        if (thumb != null) info.setPhotoThumbUrl((String) thumb);
        Object department = account.data.get(DEPARTMENT);
        if (department != null) info.setDepartmentId(Long.parseLong((String) department));
        return info.build();
    }

    /** The public half of the account's key bundle, as its friends get it. */
    public static Akeychat.E2EKeysPublicBundle publicKeys(Account account) {
        Akeychat.E2EKeysPrivateBundle keys = keys(account);
        Akeychat.E2EKeysPublicBundle.Builder pub = Akeychat.E2EKeysPublicBundle.newBuilder()
                .setIdentityKey(Akeychat.E2EIDKeyPublic.newBuilder().setPublicKey(keys.getIdentityKey().getPublicKey()))
                .setSignedKey(Akeychat.E2ESignedKeyPublic.newBuilder().setPublicKey(keys.getSignedKey().getPublicKey()));
        for (Akeychat.E2EOneTimeKey otk : keys.getOneTimePreKeysList()) {
            pub.addOneTimePreKeys(Akeychat.E2EOneTimeKeyPublic.newBuilder().setPublicKey(otk.getPublicKey()));
        }
        return pub.build();
    }

    /** The account's key bundle, made on first use and kept (X25519 keys: raw private scalar, little-endian public u). */
    public static Akeychat.E2EKeysPrivateBundle keys(Account account) {
        return (Akeychat.E2EKeysPrivateBundle) account.data.computeIfAbsent(KEYS, k -> {
            Akeychat.E2EKeysPrivateBundle.Builder bundle = Akeychat.E2EKeysPrivateBundle.newBuilder();
            KeyPair identity = keyPair(), signed = keyPair();
            bundle.setIdentityKey(Akeychat.E2ESignedKey.newBuilder().setPrivateKey(privateKey(identity)).setPublicKey(publicKey(identity)));
            bundle.setSignedKey(Akeychat.E2ESignedKey.newBuilder().setPrivateKey(privateKey(signed)).setPublicKey(publicKey(signed)));
            for (int i = 0; i < 20; i++) {
                KeyPair otk = keyPair();
                bundle.addOneTimePreKeys(Akeychat.E2EOneTimeKey.newBuilder().setPrivateKey(privateKey(otk)).setPublicKey(publicKey(otk)));
            }
            return bundle.build();
        });
    }

    /** The version of a sync section of the account (1 until its first change). */
    public static AtomicLong version(Account account, String section) {
        @SuppressWarnings("unchecked")
        Map<String, AtomicLong> versions = (Map<String, AtomicLong>) account.data.computeIfAbsent(VERSIONS, k -> new ConcurrentHashMap<>());
        return versions.computeIfAbsent(section, k -> new AtomicLong(1));
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok").build();
    }

    /** Own public and private info, friends, groups, blocks (the contacts part's) and stickers (the stickers part's): each section whole when the app's version is behind the account's. */
    private static String allInfo(IqCall c) throws Exception {
        Akeychat.AllSyncRequest req = Akeychat.AllSyncRequest.parseFrom(c.req());
        Account me = c.account();
        Akeychat.AllSyncResponse.Builder res = Akeychat.AllSyncResponse.newBuilder().setResult(ok());
        if (req.hasMyPublicSync()) {
            Akeychat.UserPublicSyncResponse own = publicInfo(me).toBuilder().addAllFriendScreenshotPunish(Settings.screenshots(me).values()).build();
            res.setUserPublicSyncResponse(req.getMyPublicSync().getVersioncode() < own.getVersioncode() ? own
                    : Akeychat.UserPublicSyncResponse.newBuilder().setVersioncode(own.getVersioncode()).build());
        }
        if (req.hasMyPrivateSync()) {
            long version = version(me, PRIVATE).get();
            Akeychat.UserPrivateSyncResponse.Builder own = Akeychat.UserPrivateSyncResponse.newBuilder().setVersioncode(version);
            if (req.getMyPrivateSync().getVersioncode() < version) AccountSettings.privateInfo(me, own.setUsername(me.name));
            res.setUserPrivateSyncResponse(own);
        }
        if (req.hasFriendsSyncRequest()) {
            Set<String> names = friends(me);
            long version = version(me, FRIENDS_LIST).get();
            Akeychat.FriendsSyncResponse.Builder friends = Akeychat.FriendsSyncResponse.newBuilder().setVersioncode(version).setFriendSize(names.size());
            if (req.getFriendsSyncRequest().getVersioncode() < version) {
                for (String name : names) {
                    Account friend = c.server.account(name);
                    if (friend != null) friends.addAddFriends(publicInfo(friend));
                }
            }
            res.setFriendsSyncResponse(friends);
        }
        // the customer-service assistant, which the app keeps among the friends and leaves out of their count and list
        if (req.hasAkeyXiaomiSync()) res.setAkeyXiaomiSyncResponse(Akeychat.AkeyXiaomiSyncResponse.newBuilder().setUsername("customerservice").setVersioncode(1));
        if (req.hasMucroomsSyncRequest()) {
            List<Akeychat.MucRoomInfo> mine = new ArrayList<>();
            for (Akeychat.MucRoomInfo room : rooms(c.server).values()) {
                for (Akeychat.MucMemberInfo member : room.getMemberinfolistList()) {
                    if (me.name.equals(member.getUsername())) mine.add(room);
                }
            }
            long version = version(me, GROUPS_LIST).get();
            Akeychat.MucRoomSyncResponse.Builder groups = Akeychat.MucRoomSyncResponse.newBuilder().setVersioncode(version).setMucSize(mine.size());
            if (req.getMucroomsSyncRequest().getVersioncode() < version) groups.addAllAddMucRooms(mine);
            res.setMucRoomSyncResponse(groups);
        }
        if (req.hasBlockUsersSyncRequest()) res.setBlockUsersSyncResponse(Contacts.blockSync(me, req.getBlockUsersSyncRequest()));
        if (req.hasFavouriteImagesSyncRequest()) res.setFavouriteImagesSyncResponse(Stickers.sync(me, req.getFavouriteImagesSyncRequest().getVersioncode()));
        return IqCall.result(res.build());
    }

    /** The bots the account follows against those the app holds: new ones added, newer ones updated, the rest deleted. */
    private static String bots(IqCall c) throws Exception {
        Akeychat.AllBotsInfoSyncRequest req = Akeychat.AllBotsInfoSyncRequest.parseFrom(c.req());
        @SuppressWarnings("unchecked")
        Map<String, Akeychat.BotInfo> followed = (Map<String, Akeychat.BotInfo>) c.account().data.computeIfAbsent(BOTS, k -> new ConcurrentHashMap<>());
        Map<String, Akeychat.BotInfo> left = new HashMap<>(followed);
        Akeychat.AllBotsInfoSyncResponse.Builder res = Akeychat.AllBotsInfoSyncResponse.newBuilder().setResult(ok());
        for (Akeychat.BotSyncInfo held : req.getMyBotList()) {
            Akeychat.BotInfo bot = left.remove(held.getInnerId());
            if (bot == null) res.addDeleteBots(held.getInnerId());
            else if (bot.getVersioncode() > held.getVersioncode()) res.addUpdateBots(bot);
        }
        res.addAllAddBots(left.values());
        return IqCall.result(res.build());
    }

    /** The departments (maps with the app's JSON keys); one root department (the server's domain) until others are added. */
    static List<Map<String, Object>> departmentList(StandInServer server) {
        return server.state(DEPARTMENTS, () -> {
            List<Map<String, Object>> made = new java.util.concurrent.CopyOnWriteArrayList<>();
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("department_id", "1");
            root.put("parent_department_id", "0");
            root.put("name", server.domain);
            root.put("priority", 0);
            root.put("is_virtual", false);
            made.add(root);
            return made;
        });
    }

    /** The departments with the number of accounts in each. */
    private static List<Map<String, Object>> departments(StandInServer server) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> department : departmentList(server)) {
            Map<String, Object> counted = new LinkedHashMap<>(department);
            long count = server.accounts.values().stream()
                    .filter(a -> department.get("department_id").equals(a.data.getOrDefault(DEPARTMENT, "1"))).count();
            counted.put("count", count);
            answer.add(counted);
        }
        return answer;
    }

    /** The workflow definitions, unless the app already holds them (same MD5). */
    private static HttpCall.Reply workflows(HttpCall c) throws Exception {
        List<Object> list = c.server.state(WORKFLOWS, java.util.concurrent.CopyOnWriteArrayList::new);
        String json = com.alibaba.fastjson.JSON.toJSONString(list);
        String md5 = md5(json);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", 0);
        answer.put("result_md5", md5);
        answer.put("is_same", md5.equals(c.param("result_md5")));
        answer.put("workflowdefinelist", list);
        return HttpCall.Reply.json(answer);
    }

    /**
     * Registration: a GET with the phone asks for a request id and sends the SMS code; the POST after the
     * code was checked makes the account (username, password, nickname).
     */
    private static HttpCall.Reply register(HttpCall c) {
        if ("GET".equals(c.method)) {
            String phone = c.param("phone");
            if (phone == null || phone.isEmpty()) return HttpCall.Reply.json(failure(1, "phone missing"));
            if (byPhone(c.server, phone) != null) return HttpCall.Reply.json(failure(5, "sign_up_user_exist"));
            // The new account's username comes with the request id; the app sends it back with the account.
            String name = "u" + phone.replaceAll("\\D", "");
            if (c.server.account(name) != null) return HttpCall.Reply.json(failure(5, "sign_up_user_exist"));
            Map<String, Object> answer = request(c.server, "signup", phone, name);
            answer.put("username", name);
            return HttpCall.Reply.json(answer);
        }
        Map<String, String> request = requests(c.server).get(String.valueOf(c.param("reqid")));
        if (request == null || !"signup".equals(request.get("purpose")) || !"true".equals(request.get("checked"))) {
            return HttpCall.Reply.json(failure(3, "request not verified"));
        }
        String name = c.param("username"), password = c.param("password");
        if (name == null || name.isEmpty()) name = request.get("account");
        if (password == null || password.isEmpty()) return HttpCall.Reply.json(failure(1, "password missing"));
        if (c.server.account(name) != null) return HttpCall.Reply.json(failure(2, "username " + name + " taken"));
        Account account = c.server.addAccount(name, password);
        account.data.put(PHONE, request.get("phone"));
        if (c.param("nickname") != null) account.data.put(NICKNAME, c.param("nickname"));
        requests(c.server).remove(c.param("reqid"));
        Map<String, Object> answer = success();
        answer.put("username", name);
        return HttpCall.Reply.json(answer);
    }

    /** Password reset, first step: the account of the phone gets an SMS code (a GET without a phone only asks for a request id). */
    private static HttpCall.Reply resetRequest(HttpCall c) {
        String phone = c.param("phone");
        if (phone == null) return HttpCall.Reply.json(request(c.server, "reset", null, null));
        Account account = byPhone(c.server, phone);
        if (account == null) return HttpCall.Reply.json(failure(4, "no account with phone " + phone));
        return HttpCall.Reply.json(request(c.server, "reset", phone, account.name));
    }

    private static HttpCall.Reply newPassword(HttpCall c) {
        Map<String, String> request = requests(c.server).get(String.valueOf(c.param("reqid")));
        if (request == null || !"reset".equals(request.get("purpose")) || !"true".equals(request.get("checked"))) {
            return HttpCall.Reply.json(failure(3, "request not verified"));
        }
        String password = c.param("password");
        if (password == null || password.isEmpty()) return HttpCall.Reply.json(failure(1, "password missing"));
        c.server.account(request.get("account")).password = password;
        requests(c.server).remove(c.param("reqid"));
        return HttpCall.Reply.json(success());
    }

    /** A new request id; with a phone, an SMS code for it is "sent" (printed) and kept. */
    private static Map<String, Object> request(StandInServer server, String purpose, String phone, String account) {
        String id = new BigInteger(64, RANDOM).toString(16);
        Map<String, String> request = new ConcurrentHashMap<>();
        request.put("purpose", purpose);
        if (phone != null) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            request.put("phone", phone);
            request.put("code", code);
            codes(server).put(phone, code);
            System.out.println("[stand-in SMS] to " + phone + ": code " + code + " (" + purpose + ")");
        }
        if (account != null) request.put("account", account);
        requests(server).put(id, request);
        Map<String, Object> answer = success();
        answer.put("reqid", id);
        if (phone != null) answer.put("phone", phone);
        return answer;
    }

    private static Map<String, Object> checkCode(HttpCall c, String purpose) {
        Map<String, String> request = requests(c.server).get(String.valueOf(c.param("reqid")));
        if (request == null || !purpose.equals(request.get("purpose"))) return failure(3, "unknown request");
        if (!String.valueOf(request.get("code")).equals(c.param("smscode"))) return failure(3, "wrong SMS code");
        request.put("checked", "true");
        Map<String, Object> answer = success();
        answer.put("reqid", c.param("reqid"));
        return answer;
    }

    private static Account byPhone(StandInServer server, String phone) {
        for (Account account : server.accounts.values()) {
            if (phone.equals(account.data.get(PHONE))) return account;
        }
        return null;
    }

    private static Map<String, Map<String, String>> requests(StandInServer server) { return server.state("signin.requests", ConcurrentHashMap::new); }

    private static Map<String, String> codes(StandInServer server) { return server.state("signin.codes", ConcurrentHashMap::new); }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", 0);
        answer.put("description", "ok");
        return answer;
    }

    private static Map<String, Object> failure(int code, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("description", description);
        return answer;
    }

    private static KeyPair keyPair() {
        try {
            return KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteString privateKey(KeyPair pair) {
        return ByteString.copyFrom(((XECPrivateKey) pair.getPrivate()).getScalar().orElseThrow());
    }

    private static ByteString publicKey(KeyPair pair) {
        byte[] big = ((XECPublicKey) pair.getPublic()).getU().toByteArray();
        byte[] little = new byte[32];
        for (int i = 0; i < 32 && i < big.length; i++) little[i] = big[big.length - 1 - i];
        return ByteString.copyFrom(little);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
