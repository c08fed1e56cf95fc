/*
 * Stand-in server: approvals made from the workflow definitions (see Handlers). The definitions are the ones
 * the sign-in part answers at sign-in (SignIn.WORKFLOWS: JSON maps with id, name, fields); each
 * approval made from one is kept here with its record of steps, and every list, detail and outcome is computed
 * from those records; the approver whose turn it is, and the author at the end, get the approval notice. The
 * caller of an app-server path is the account whose access token the request carries.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps approvals in the server's shared state as a map whose ids w1, w2, … come from a counter,
 * and serves the app's approval paths through Handlers.http. Each path first finds the caller by
 * comparing the X-Access-Token header with the token kept in each account's data at sign-in. An
 * approval holds its approvers in order, with the index next pointing at the one whose turn it is:
 * accept moves that index on and ends the approval accepted after the last approver, reject ends
 * it, and forward inserts the named account just after the current approver and passes the turn to
 * it. Each change appends a step, raises seqNo and sends a notice to the approver now due, or to
 * the author once the approval has ended. Requests on one approval run under that approval's lock.
 */
public final class Workflows {
    private Workflows() {}

    /** Account data: the access token the app sends as X-Access-Token (made at sign-in by the transport). */
    public static final String TOKEN = "access_token";
    public static final int NOT_SIGNED_IN = 1, NOT_FOUND = 2, NOT_ALLOWED = 3, BAD_REQUEST = 4;

    /** One approval: the definition it was made from, its author, filled-in data, approvers in order and steps. */
    static final class Approval {
        final String id, defineId, author, approveType;
        final JSONObject data;
        final List<String> approvers;
        int next;
        volatile String status = "processing";
        long seqNo = 1, updateTime = System.currentTimeMillis();
        final List<Map<String, Object>> steps = new ArrayList<>();
        /** The sequence number of the approval notice each account got last, in its approval notice session. */
        final Map<String, Long> notices = new ConcurrentHashMap<>();

        Approval(String id, String defineId, String author, String approveType, JSONObject data, List<String> approvers) {
            this.id = id;
            this.defineId = defineId;
            this.author = author;
            this.approveType = approveType;
            this.data = data;
            this.approvers = approvers;
        }

        String nextApprover() { return "processing".equals(status) && next < approvers.size() ? approvers.get(next) : ""; }

        boolean concerns(String name) {
            Object cc = data.get("cc");
            return author.equals(name) || approvers.contains(name) || (cc instanceof List && ((List<?>) cc).contains(name));
        }

        void step(String operator, String operate, String reason) {
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("operator", operator);
            step.put("operate", operate);
            step.put("operatetime", String.valueOf(System.currentTimeMillis()));
            if (reason != null) step.put("reason", reason);
            step.put("nextoperator", nextApprover());
            steps.add(step);
            seqNo++;
            updateTime = System.currentTimeMillis();
        }

        Map<String, Object> listItem() {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("workflowid", id);
            item.put("workflowdefineid", defineId);
            item.put("author", author);
            item.put("status", status);
            item.put("updatetime", String.valueOf(updateTime));
            item.put("data", data);
            return item;
        }

        Map<String, Object> details() {
            Map<String, Object> item = listItem();
            item.remove("updatetime");
            item.put("approveType", approveType);
            item.put("seqNo", seqNo);
            item.put("opRecord", new ArrayList<>(steps));
            return item;
        }
    }

    static Map<String, Approval> approvals(StandInServer server) {
        return server.state("workflows.approvals", () -> new ConcurrentHashMap<String, Approval>());
    }

    /** The definition of that id among the sign-in part's, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> definition(StandInServer server, String id) {
        List<Object> list = server.state(SignIn.WORKFLOWS, java.util.concurrent.CopyOnWriteArrayList::new);
        for (Object each : list) {
            Map<String, Object> map = (Map<String, Object>) JSON.toJSON(each);
            if (id != null && id.equals(String.valueOf(map.get("id")))) return map;
        }
        return null;
    }

    static Account caller(HttpCall c) {
        String token = c.headers.get("x-access-token");
        if (token == null || token.isEmpty()) return null;
        for (Account account : c.server.accounts.values()) if (token.equals(account.data.get(TOKEN))) return account;
        return null;
    }

    static Map<String, Object> answer(int code, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("description", description);
        return answer;
    }

    /** Runs a request of a signed-in caller on one approval it may see. */
    interface OnApproval { Object run(Account me, Approval approval); }

    private static HttpCall.Reply withApproval(HttpCall c, OnApproval then) {
        Account me = caller(c);
        if (me == null) return HttpCall.Reply.json(answer(NOT_SIGNED_IN, "not signed in"));
        Approval approval = approvals(c.server).get(String.valueOf(c.param("workflowid")));
        if (approval == null || !approval.concerns(me.name)) return HttpCall.Reply.json(answer(NOT_FOUND, "no such approval"));
        synchronized (approval) {
            return HttpCall.Reply.json(then.run(me, approval));
        }
    }

    /** The approvers of the filled-in data: "approvers" (a list) or "approver" (one name). */
    static List<String> approversOf(JSONObject data) {
        List<String> list = new ArrayList<>();
        Object many = data.get("approvers"), one = data.get("approver");
        if (many instanceof JSONArray) for (Object name : (JSONArray) many) list.add(String.valueOf(name));
        else if (one != null) list.add(String.valueOf(one));
        return list;
    }

    /** An approver's decision: accept passes the approval to the next approver (or ends it accepted), reject ends it. */
    static Object operate(Approval a, Account me, String operate, String reason, String nextOperator, StandInServer server) {
        if (!me.name.equals(a.nextApprover())) return answer(NOT_ALLOWED, "not yours to approve now");
        switch (String.valueOf(operate)) {
            case "accept":
                a.next++;
                if (a.next >= a.approvers.size()) a.status = "accepted";
                break;
            case "reject":
                a.status = "rejected";
                break;
            case "forward":
                if (nextOperator == null || server.account(nextOperator) == null) return answer(BAD_REQUEST, "forward to whom?");
                a.approvers.add(a.next + 1, nextOperator);
                a.next++;
                break;
            default:
                return answer(BAD_REQUEST, "unknown operate " + operate);
        }
        a.step(me.name, operate, reason);
        // The approver's own notice is done with: his approval notice session gives it as deleted.
        Long mine = a.notices.get(me.name);
        if (mine != null) Messages.mark(server, noticeSession(me.name), mine, Akeychat.MessageStatus.Deleted);
        notice(server, a, "processing".equals(a.status) ? a.nextApprover() : a.author, me.name);
        return answer(0, "ok");
    }

    /** An account's approval notice session, as the app names it: by its name and notification_workflow's. */
    static String noticeSession(String name) { return Messages.sessionId(name, "notification_workflow"); }

    /** The approval notice to an account (its approval notice session, numbered there): the approval's state, from notification_workflow. */
    static void notice(StandInServer server, Approval a, String to, String operator) {
        Account account = server.account(to);
        if (account == null) return;
        JSONObject body = new JSONObject(new LinkedHashMap<>());
        body.put("workflowid", a.id);
        body.put("workflowdefineid", a.defineId);
        body.put("author", a.author);
        body.put("operator", operator);
        body.put("status", a.status);
        body.put("data", a.data);
        String from = "notification_workflow@notification." + server.domain, id = java.util.UUID.randomUUID().toString().replace("-", "");
        long seq = Messages.next(server, noticeSession(to));
        StringBuilder xml = new StringBuilder("<message type='chat' id='" + id + "' from='" + from + "' to='" + to + "@" + server.domain
                + "'><body>" + Xmpp.escape(body.toJSONString()) + "</body><properties xmlns='" + Messages.PROPS + "'>");
        for (String[] p : new String[][]{{"type", "message.prop.type.chat"}, {"chattype", "approval_notice"}, {"im.msgtype", "text"},
                {"with", from}, {"id", id}, {"timestamp", String.valueOf(System.currentTimeMillis())}, {"seqno", String.valueOf(seq)}}) {
            xml.append("<property><name>message.prop.").append(p[0]).append("</name><value type='string'>").append(p[1]).append("</value></property>");
        }
        Messages.keep(server, noticeSession(to), xml + "</properties></message>");
        a.notices.put(to, seq);
        Messages.deliver(server, account, xml + "</properties></message>");
    }

    public static void register() {
        Handlers.http("/app/workflowcreate", c -> {
            Account me = caller(c);
            if (me == null) return HttpCall.Reply.json(answer(NOT_SIGNED_IN, "not signed in"));
            Map<String, Object> definition = definition(c.server, c.param("workflowdefineid"));
            if (definition == null) return HttpCall.Reply.json(answer(NOT_FOUND, "no such workflow"));
            JSONObject data = JSON.parseObject(c.param("data") == null ? "{}" : c.param("data"));
            Object fields = definition.get("fields");
            if (fields instanceof List) for (Object f : (List<?>) fields) {
                Map<?, ?> field = (Map<?, ?>) f;
                Object value = data.get(String.valueOf(field.get("id")));
                if (Boolean.TRUE.equals(field.get("required")) && (value == null || String.valueOf(value).isEmpty()
                        || value instanceof List && ((List<?>) value).isEmpty()))
                    return HttpCall.Reply.json(answer(BAD_REQUEST, field.get("name") + " is required"));
            }
            List<String> approvers = approversOf(data);
            if (approvers.isEmpty()) return HttpCall.Reply.json(answer(BAD_REQUEST, "an approval needs an approver"));
            for (String name : approvers)
                if (c.server.account(name) == null) return HttpCall.Reply.json(answer(NOT_FOUND, "no such approver: " + name));
            String id = "w" + c.server.state("workflows.ids", AtomicLong::new).incrementAndGet();
            String type = c.param("approvetype") == null ? "serial" : c.param("approvetype");
            Approval a = new Approval(id, String.valueOf(definition.get("id")), me.name, type, data, approvers);
            a.step(me.name, "create", null);
            approvals(c.server).put(id, a);
            notice(c.server, a, a.nextApprover(), me.name);
            Map<String, Object> answer = answer(0, "ok");
            answer.put("id", id);
            return HttpCall.Reply.json(answer);
        });
        // The workspace: one category of apps, one for each workflow definition, each opening that workflow's form (app type 1).
        Handlers.http("/app/workspace", c -> {
            if (caller(c) == null) return HttpCall.Reply.json(answer(NOT_SIGNED_IN, "not signed in"));
            List<Object> apps = new ArrayList<>();
            for (Object each : c.server.state(SignIn.WORKFLOWS, java.util.concurrent.CopyOnWriteArrayList::new)) {
                Map<?, ?> definition = (Map<?, ?>) JSON.toJSON(each);
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("id", String.valueOf(definition.get("id")));
                app.put("appType", 1);
                app.put("name", String.valueOf(definition.get("name")));
                app.put("platform", "android");
                app.put("priority", apps.size() + 1);
                app.put("workflowType", String.valueOf(definition.get("id")));
                apps.add(app);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("id", 2);
            category.put("name", "Approvals");
            category.put("sort", 1);
            category.put("column", 4);
            category.put("apps", apps);
            Map<String, Object> answer = answer(0, "ok");
            answer.put("categories", apps.isEmpty() ? List.of() : List.of(category));
            return HttpCall.Reply.json(answer);
        });
        Handlers.http("/app/workflowlist", c -> {
            Account me = caller(c);
            if (me == null) return HttpCall.Reply.json(answer(NOT_SIGNED_IN, "not signed in"));
            String type = String.valueOf(c.param("type"));
            List<Approval> mine = new ArrayList<>();
            for (Approval a : approvals(c.server).values()) {
                boolean in;
                switch (type) {
                    case "processing": in = me.name.equals(a.nextApprover()); break;
                    case "my_approval": in = a.approvers.contains(me.name); break;
                    case "created": in = a.author.equals(me.name); break;
                    case "cced": in = a.concerns(me.name) && !a.author.equals(me.name) && !a.approvers.contains(me.name); break;
                    default: in = false;
                }
                if (in) mine.add(a);
            }
            mine.sort((x, y) -> Long.compare(Long.parseLong(y.id.substring(1)), Long.parseLong(x.id.substring(1))));
            int from = 0;
            String first = c.param("firstworkflowid");
            for (int i = 0; i < mine.size(); i++) if (mine.get(i).id.equals(first)) from = i + 1;
            int count = c.param("count") == null ? 10 : Integer.parseInt(c.param("count"));
            List<Object> page = new ArrayList<>();
            for (Approval a : mine.subList(from, Math.min(mine.size(), from + count))) page.add(a.listItem());
            Map<String, Object> answer = answer(0, "ok");
            answer.put("count", mine.size());
            answer.put("workflowlist", page);
            return HttpCall.Reply.json(answer);
        });
        Handlers.http("/app/workflowquery", c -> withApproval(c, (me, a) -> {
            Map<String, Object> answer = answer(0, "ok");
            answer.put("workflow", a.details());
            return answer;
        }));
        Handlers.http("/app/getworkflowpermission", c -> withApproval(c, (me, a) -> {
            Map<String, Object> answer = me.name.equals(a.nextApprover()) ? answer(0, "ok") : answer(NOT_ALLOWED, "not yours to sign now");
            answer.put("seqno", a.seqNo);
            return answer;
        }));
        Handlers.http("/app/workflowoperatorprocess", c -> withApproval(c, (me, a) ->
                operate(a, me, c.param("operate"), c.param("reason"), c.param("nextoperator"), c.server)));
        Handlers.http("/app/workflowoperatorprocessnormalsequence", c -> withApproval(c, (me, a) ->
                operate(a, me, c.param("operate"), c.param("reason"), null, c.server)));
        Handlers.http("/app/workflowcreatorprocess", c -> withApproval(c, (me, a) -> {
            if (!a.author.equals(me.name)) return answer(NOT_ALLOWED, "only the author");
            if (!"processing".equals(a.status)) return answer(NOT_ALLOWED, "the approval has ended");
            if ("cancel".equals(c.param("operate"))) {
                a.status = "canceled";
                a.step(me.name, "cancel", null);
            } else if (!"notify".equals(c.param("operate"))) {
                return answer(BAD_REQUEST, "unknown operate " + c.param("operate"));
            }
            return answer(0, "ok");
        }));
    }
}
