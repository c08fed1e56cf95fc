/*
 * Stand-in server: a group's votes, reviews and check-ins (see Handlers). Each group's tasks are kept in
 * server-wide state by the group's simple name; every answer (results, rankings) is computed from the votes,
 * reviews and check-ins the members sent.
 */
package server;

import com.asim.protobuf.Akeychat;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class GroupTools {
    private GroupTools() {}

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";
    public static final int NOT_FOUND = 200201, CLOSED = 200202, NOT_ALLOWED = 200203, BAD_REQUEST = 200204;

    /** One vote or review of a group: its request as created, its state and each member's answer. */
    static final class Task {
        final long id;
        final String room, originator;
        final com.google.protobuf.GeneratedMessage created;
        volatile boolean running = true;
        final Map<String, com.google.protobuf.GeneratedMessage> answers = new java.util.LinkedHashMap<>();

        Task(long id, String room, String originator, com.google.protobuf.GeneratedMessage created) {
            this.id = id;
            this.room = room;
            this.originator = originator;
            this.created = created;
        }
    }

    static Map<Long, Task> tasks(StandInServer server, String kind) {
        return server.state("grouptools." + kind, () -> new ConcurrentHashMap<Long, Task>());
    }

    /** Check-ins of each member, by group: group -> member -> day -> time of the check-in. */
    static Map<String, Map<String, TreeMap<LocalDate, Long>>> checkIns(StandInServer server) {
        return server.state("grouptools.checkins", () -> new ConcurrentHashMap<String, Map<String, TreeMap<LocalDate, Long>>>());
    }

    private static Akeychat.OpBaseResult ok() { return Channels.ok(); }

    private static Akeychat.OpBaseResult fail(int code, String text) { return Channels.fail(code, text); }

    private static String room(String name) { return name == null ? "" : name.split("@")[0]; }

    /** The group as the groups' part keeps it (the sign-in part's, by simple name), or null. */
    static Akeychat.MucRoomInfo group(StandInServer server, String name) {
        return SignIn.rooms(server).get(room(name));
    }

    /** The caller must be a member of the group (its owner or a manager when managing is asked). */
    static void member(IqCall c, String name, boolean manager) throws IqCall.Failure {
        Akeychat.MucRoomInfo g = group(c.server, name);
        String me = c.account().name;
        boolean ok = g != null && (manager ? me.equals(g.getOwner()) || g.getMucroomManagersList().contains(me)
                : g.getMemberinfolistList().stream().anyMatch(m -> me.equals(m.getUsername())));
        if (!ok) throw new IqCall.Failure("forbidden", "{\"description\":\"" + (manager ? "only the owner or a manager" : "not a member") + "\"}");
    }

    private static Task task(IqCall c, String kind, String room, long id) throws IqCall.Failure {
        Task t = tasks(c.server, kind).get(id);
        if (t == null || !t.room.equals(room(room))) throw new IqCall.Failure("item-not-found", "{\"description\":\"no such " + kind + "\"}");
        return t;
    }

    private static Task create(IqCall c, String kind, String room, com.google.protobuf.GeneratedMessage req) {
        long id = c.server.state("grouptools.ids", AtomicLong::new).incrementAndGet();
        Task t = new Task(id, room(room), c.account().name, req);
        tasks(c.server, kind).put(id, t);
        return t;
    }

    /**
     * Every member of the group, its originator too, hears of a new vote or review: a group message from its originator
     * (numbered and kept as the group's texts are), of that type, its body the app's message info (base64 protobuf).
     */
    private static void tell(IqCall c, Task t, String type, com.google.protobuf.MessageLite info) {
        String group = t.room + "@conference." + c.server.domain, id = java.util.UUID.randomUUID().toString().replace("-", "");
        StringBuilder xml = new StringBuilder("<message type='groupchat' id='" + id + "' from='" + Xmpp.escape(group + "/" + t.originator + "@"
                + c.server.domain) + "'><body>" + java.util.Base64.getEncoder().encodeToString(info.toByteArray()) + "</body><properties xmlns='"
                + Messages.PROPS + "'>");
        long seq = Messages.next(c.server, t.room);
        for (String[] p : new String[][]{{"type", "message.prop.type.ctrl"}, {"ctrl.msgtype", type}, {"chattype", "group"}, {"with", group},
                {"id", id}, {"timestamp", String.valueOf(System.currentTimeMillis())}, {"security", "plain"}, {"seqno", String.valueOf(seq)}}) {
            xml.append("<property><name>message.prop.").append(p[0]).append("</name><value type='string'>").append(Xmpp.escape(p[1])).append("</value></property>");
        }
        String message = xml + "</properties></message>";
        Messages.keep(c.server, t.room, message);
        for (String member : Messages.groupMembers.apply(c.server, group)) {
            Account account = c.server.account(member);
            if (account != null) Messages.deliver(c.server, account, message);
        }
    }

    /** Whether the asker sees every member's answer (ALL, or the originator); others see only their own. */
    private static boolean seesAll(Task t, Akeychat.VisiblePersonnel visible, String asker) {
        return visible == Akeychat.VisiblePersonnel.ALL || t.originator.equals(asker);
    }

    static Akeychat.MucVoteInfo voteInfo(Task t, String asker) {
        Akeychat.MucVoteCreateRequest req = (Akeychat.MucVoteCreateRequest) t.created;
        int[] counts = new int[req.getOptionListCount()];
        Akeychat.MucVoteResult.Builder result = Akeychat.MucVoteResult.newBuilder();
        synchronized (t.answers) {
            for (Map.Entry<String, com.google.protobuf.GeneratedMessage> e : t.answers.entrySet()) {
                Akeychat.UserMucVoteResult vote = (Akeychat.UserMucVoteResult) e.getValue();
                for (int index : vote.getOptionIndexList()) if (index >= 0 && index < counts.length) counts[index]++;
                if (e.getKey().equals(asker)) result.setMyVotedResult(vote);
                if (seesAll(t, req.getVisiblePersonnel(), asker)) result.addUserVoteResultList(vote);
            }
            result.setTotalCount(t.answers.size());
        }
        for (int n : counts) result.addOptionCount(n);
        return Akeychat.MucVoteInfo.newBuilder().setMucVoteId(t.id).setMucroomname(t.room).setOriginator(t.originator)
                .setSubject(req.getSubject()).addAllOptionList(req.getOptionListList())
                .setMaxUserOptionCount((int) req.getMaxUserOptionCount()).setVisiblePersonnel(req.getVisiblePersonnel())
                .addAllAttachmentList(req.getAttachmentListList()).setResult(result)
                .setStatus(t.running ? Akeychat.TaskStatus.Running : Akeychat.TaskStatus.Closed).build();
    }

    static Akeychat.MucReviewInfo reviewInfo(Task t, String asker) {
        Akeychat.MucReviewCreateRequest req = (Akeychat.MucReviewCreateRequest) t.created;
        Akeychat.MucReviewResult.Builder result = Akeychat.MucReviewResult.newBuilder();
        synchronized (t.answers) {
            for (Map.Entry<String, com.google.protobuf.GeneratedMessage> e : t.answers.entrySet()) {
                Akeychat.UserMucReviewResult review = (Akeychat.UserMucReviewResult) e.getValue();
                if (e.getKey().equals(asker)) result.setMyReviewResult(review);
                if (seesAll(t, req.getVisiblePersonnel(), asker)) result.addUserReviewResultList(review);
            }
        }
        // Each item's total: the sum of the scores the reviewers gave it.
        for (Akeychat.MucReviewItem item : req.getMucReviewItemListList()) {
            long sum = 0;
            for (Akeychat.UserMucReviewResult review : result.getUserReviewResultListList())
                for (Akeychat.MucReviewItem scored : review.getMucReviewItemListList())
                    if (scored.getItemId() == item.getItemId()) sum += score(scored.getCurrentScore());
            result.addTotal(sum);
        }
        return Akeychat.MucReviewInfo.newBuilder().setMucReviewId(t.id).setOriginator(t.originator)
                .setSubject(req.getSubject()).addAllMucReviewItemList(req.getMucReviewItemListList())
                .setVisiblePersonnel(req.getVisiblePersonnel()).addAllAttachmentList(req.getAttachmentListList())
                .setResult(result).setStatus(t.running ? Akeychat.TaskStatus.Running : Akeychat.TaskStatus.Closed).build();
    }

    private static long score(String text) {
        try {
            return Math.round(Double.parseDouble(text.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Closing: only the originator, and only a running task. */
    private static Akeychat.OpBaseResult close(Task t, String asker) {
        if (!t.originator.equals(asker)) return fail(NOT_ALLOWED, "only the originator closes it");
        if (!t.running) return fail(CLOSED, "already closed");
        t.running = false;
        return ok();
    }

    private static Akeychat.OpBaseResult answer(Task t, String asker, com.google.protobuf.GeneratedMessage answer) {
        if (!t.running) return fail(CLOSED, "closed");
        synchronized (t.answers) {
            // a vote sent again with the same options changes only its feedback (the app's feedback change)
            if (t.answers.containsKey(asker) && !(answer instanceof Akeychat.UserMucVoteResult && ((Akeychat.UserMucVoteResult) answer)
                    .getOptionIndexList().equals(((Akeychat.UserMucVoteResult) t.answers.get(asker)).getOptionIndexList())))
                return fail(BAD_REQUEST, "already answered");
            t.answers.put(asker, answer);
        }
        return ok();
    }

    static LocalDate today() { return LocalDate.now(ZoneId.systemDefault()); }

    /** Days in a row up to today (or yesterday, when today has no check-in yet). */
    static int continuous(TreeMap<LocalDate, Long> days) {
        LocalDate day = days.containsKey(today()) ? today() : today().minusDays(1);
        int n = 0;
        while (days.containsKey(day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    public static void register() {
        Handlers.iq("mucvote", AK + "mucvote#create", c -> {
            Akeychat.MucVoteCreateRequest req = Akeychat.MucVoteCreateRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Akeychat.MucVoteCreateResponse.Builder b = Akeychat.MucVoteCreateResponse.newBuilder();
            if (req.getSubject().trim().isEmpty() || req.getOptionListCount() < 2
                    || req.getMaxUserOptionCount() < 1 || req.getMaxUserOptionCount() > req.getOptionListCount())
                return IqCall.result(b.setResult(fail(BAD_REQUEST, "a vote needs a subject and at least two options")).build());
            Task t = create(c, "vote", req.getMucroomname(), req);
            tell(c, t, "muc_vote", Akeychat.MucVoteMessageInfo.newBuilder().setSubject(req.getSubject())
                    .addAllOptionList(req.getOptionListList()).setMucVoteId(t.id).setName(t.originator).build());
            return IqCall.result(b.setResult(ok()).setMucVoteId(t.id).build());
        });
        Handlers.iq("mucvote", "http://messaging.example/protocol/xmpp/iq/mucvote#vote", c -> {
            Akeychat.MucVoteRequest req = Akeychat.MucVoteRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "vote", req.getMucroomname(), req.getMucVoteId());
            Akeychat.MucVoteCreateRequest vote = (Akeychat.MucVoteCreateRequest) t.created;
            List<Integer> picked = req.getMyVotedResult().getOptionIndexList();
            Akeychat.UserMucVoteResult mine = req.getMyVotedResult().toBuilder().setVoter(c.account().name).build();
            Akeychat.OpBaseResult r = picked.isEmpty() || picked.size() > vote.getMaxUserOptionCount()
                    || picked.stream().anyMatch(i -> i < 0 || i >= vote.getOptionListCount())
                    ? fail(BAD_REQUEST, "pick from 1 to " + vote.getMaxUserOptionCount() + " options") : answer(t, c.account().name, mine);
            Akeychat.MucVoteResponse.Builder b = Akeychat.MucVoteResponse.newBuilder().setResult(r);
            if (r.getReturnCode() == 0) b.setMyVotedResult(mine);
            return IqCall.result(b.build());
        });
        Handlers.iq("mucvote", AK + "mucvote#query", c -> {
            Akeychat.MucVoteInfoQueryRequest req = Akeychat.MucVoteInfoQueryRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "vote", req.getMucroomname(), req.getMucVoteId());
            return IqCall.result(Akeychat.MucVoteInfoQueryResponse.newBuilder().setResult(ok())
                    .setMucVoteInfo(voteInfo(t, c.account().name)).build());
        });
        Handlers.iq("mucvote", AK + "mucvote#list", c -> {
            String room = room(Akeychat.MucVoteInfoListRequest.parseFrom(c.req()).getMucroomname());
            member(c, room, false);
            Akeychat.MucVoteInfoListResponse.Builder b = Akeychat.MucVoteInfoListResponse.newBuilder().setResult(ok());
            for (Task t : newestFirst(tasks(c.server, "vote")))
                if (t.room.equals(room)) b.addMucVoteList(voteInfo(t, c.account().name));
            return IqCall.result(b.build());
        });
        Handlers.iq("mucvote", AK + "mucvote#optionresult", c -> {
            Akeychat.MucVoteOptionResultRequest req = Akeychat.MucVoteOptionResultRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "vote", req.getMucroomname(), req.getMucVoteId());
            Akeychat.MucVoteOptionResultResponse.Builder b = Akeychat.MucVoteOptionResultResponse.newBuilder().setResult(ok());
            if (seesAll(t, ((Akeychat.MucVoteCreateRequest) t.created).getVisiblePersonnel(), c.account().name)) {
                synchronized (t.answers) {
                    t.answers.forEach((voter, v) -> {
                        if (((Akeychat.UserMucVoteResult) v).getOptionIndexList().contains(req.getOptionIndex())) b.addVoterList(voter);
                    });
                }
            }
            return IqCall.result(b.build());
        });
        Handlers.iq("mucvote", AK + "mucvote#close", c -> {
            Akeychat.MucVoteCloseRequest req = Akeychat.MucVoteCloseRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "vote", req.getMucroomname(), req.getMucVoteId());
            return IqCall.result(Akeychat.MucVoteCloseResponse.newBuilder().setResult(close(t, c.account().name)).build());
        });
        Handlers.iq("mucvote", AK + "mucvote#delete", c -> {
            Akeychat.MucVoteDeleteRequest req = Akeychat.MucVoteDeleteRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "vote", req.getMucroomname(), req.getMucVoteId());
            Akeychat.OpBaseResult r = t.originator.equals(c.account().name) ? ok() : fail(NOT_ALLOWED, "only the originator deletes it");
            if (r.getReturnCode() == 0) tasks(c.server, "vote").remove(t.id);
            return IqCall.result(Akeychat.MucVoteDeleteResponse.newBuilder().setResult(r).build());
        });

        Handlers.iq("mucreview", "http://messenger.example/protocol/xmpp/iq/mucreview#create", c -> {
            Akeychat.MucReviewCreateRequest req = Akeychat.MucReviewCreateRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Akeychat.MucReviewCreateResponse.Builder b = Akeychat.MucReviewCreateResponse.newBuilder();
            if (req.getSubject().trim().isEmpty())
                return IqCall.result(b.setResult(fail(BAD_REQUEST, "a review needs a subject")).build());
            Task t = create(c, "review", req.getMucroomname(), req);
            tell(c, t, "muc_review", Akeychat.MucReviewMessageInfo.newBuilder().setSubject(req.getSubject())
                    .addAllAttachmentList(req.getAttachmentListList()).setMucReviewId(t.id).build());
            return IqCall.result(b.setResult(ok()).setMucReviewId(t.id).build());
        });
        Handlers.iq("mucreview", AK + "mucreview#review", c -> {
            Akeychat.MucReviewRequest req = Akeychat.MucReviewRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "review", req.getMucroomname(), req.getMucReviewId());
            Akeychat.UserMucReviewResult mine = req.getMyReviewedResult().toBuilder().setReviewer(c.account().name).build();
            return IqCall.result(Akeychat.MucReviewResponse.newBuilder().setResult(answer(t, c.account().name, mine)).build());
        });
        Handlers.iq("mucreview", AK + "mucreview#query", c -> {
            Akeychat.MucReviewInfoQueryRequest req = Akeychat.MucReviewInfoQueryRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "review", req.getMucroomname(), req.getMucReviewId());
            return IqCall.result(Akeychat.MucReviewInfoQueryResponse.newBuilder().setResult(ok())
                    .setMucReviewInfo(reviewInfo(t, c.account().name)).build());
        });
        Handlers.iq("mucreview", AK + "mucreview#list", c -> {
            String room = room(Akeychat.MucReviewInfoListRequest.parseFrom(c.req()).getMucroomname());
            member(c, room, false);
            Akeychat.MucReviewInfoListResponse.Builder b = Akeychat.MucReviewInfoListResponse.newBuilder().setResult(ok());
            for (Task t : newestFirst(tasks(c.server, "review")))
                if (t.room.equals(room)) b.addMucReviewList(reviewInfo(t, c.account().name));
            return IqCall.result(b.build());
        });
        Handlers.iq("mucreview", AK + "mucreview#close", c -> {
            Akeychat.MucReviewCloseRequest req = Akeychat.MucReviewCloseRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "review", req.getMucroomname(), req.getMucReviewId());
            return IqCall.result(Akeychat.MucReviewCloseResponse.newBuilder().setResult(close(t, c.account().name)).build());
        });
        Handlers.iq("mucreview", AK + "mucreview#delete", c -> {
            Akeychat.MucReviewDeleteRequest req = Akeychat.MucReviewDeleteRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            Task t = task(c, "review", req.getMucroomname(), req.getMucReviewId());
            Akeychat.OpBaseResult r = t.originator.equals(c.account().name) ? ok() : fail(NOT_ALLOWED, "only the originator deletes it");
            if (r.getReturnCode() == 0) tasks(c.server, "review").remove(t.id);
            return IqCall.result(Akeychat.MucReviewDeleteResponse.newBuilder().setResult(r).build());
        });

        Handlers.iq("mucsignin", AK + "mucsignin#set", c -> {
            Akeychat.MucSignInRequest req = Akeychat.MucSignInRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            TreeMap<LocalDate, Long> days = checkIns(c.server).computeIfAbsent(room(req.getMucroomname()), k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(c.account().name, k -> new TreeMap<>());
            Akeychat.MucSignInResponse.Builder b = Akeychat.MucSignInResponse.newBuilder();
            long now = System.currentTimeMillis();
            synchronized (days) {
                if (days.putIfAbsent(today(), now) != null)
                    return IqCall.result(b.setResult(fail(BAD_REQUEST, "already checked in today")).build());
            }
            return IqCall.result(b.setResult(ok()).setSigninTime(now).build());
        });
        Handlers.iq("mucsignin", "http://chat.example/protocol/xmpp/iq/mucsignin#record", c -> {
            Akeychat.MucSignInRecordRequest req = Akeychat.MucSignInRecordRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            TreeMap<LocalDate, Long> days = checkIns(c.server).getOrDefault(room(req.getMucroomname()), Map.of())
                    .getOrDefault(req.getUsername(), new TreeMap<>());
            Akeychat.MucSignInRecordResponse.Builder b = Akeychat.MucSignInRecordResponse.newBuilder().setResult(ok());
            synchronized (days) {
                for (long time : days.values()) b.addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(time));
                b.setAllSigninCount(days.size()).setContinuousSigninCount(continuous(days));
            }
            return IqCall.result(b.build());
        });
        Handlers.iq("mucsignin", AK + "mucsignin#ranking", c -> {
            Akeychat.MucSignInRankingQueryRequest req = Akeychat.MucSignInRankingQueryRequest.parseFrom(c.req());
            member(c, req.getMucroomname(), false);
            List<Akeychat.UserMucSignInInfo> list = new ArrayList<>();
            checkIns(c.server).getOrDefault(room(req.getMucroomname()), Map.of()).forEach((user, days) -> {
                synchronized (days) {
                    list.add(Akeychat.UserMucSignInInfo.newBuilder().setUsername(user).setAllSigninCount(days.size())
                            .setContinuousSigninCount(continuous(days)).build());
                }
            });
            boolean all = req.getRankingType() == Akeychat.RankingType.AllSignInCountDescType;
            list.sort((a, b) -> all ? b.getAllSigninCount() - a.getAllSigninCount() : b.getContinuousSigninCount() - a.getContinuousSigninCount());
            return IqCall.result(Akeychat.MucSignInRankingResult.newBuilder().setResult(ok()).addAllUserRankingList(list).build());
        });
        Handlers.iq("mucsigninreset", AK + "mucsigninreset#set", c -> {
            String room = room(Akeychat.MucSignInResetRequest.parseFrom(c.req()).getMucroomname());
            member(c, room, true);
            checkIns(c.server).remove(room);
            return IqCall.result(Akeychat.MucSignInResetResponse.newBuilder().setResult(ok()).build());
        });
    }

    /** A group's tasks newest first. */
    private static List<Task> newestFirst(Map<Long, Task> map) {
        List<Task> list = new ArrayList<>(map.values());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }
}
