/*
 * Stand-in server: the calls part (see Handlers). It keeps the voice and video call sessions and the
 * conferences in memory and hands each invite, answer and hang-up to the other accounts as the app's
 * voip ctrl messages (body: call id, caller, video, conference, members, subject, SIP-like status).
 * No media passes here: the app's pjsip and tee3 stand-ins carry none.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Calls {
    private Calls() {}

    static final String AK = "http://akey.im/protocol/xmpp/iq/";
    /** Return codes of a refused invite; the description names the callee. */
    static final int NO_USER = 30100, OFFLINE = 30101, BUSY = 30102, NO_CALL = 30103;

    /** One call: a point-to-point call (caller and callee) or a conference; who has joined so far. */
    static final class Call {
        final String id, caller;
        final boolean video, conference;
        final List<String> members = new ArrayList<>();
        final Set<String> joined = ConcurrentHashMap.newKeySet();
        String subject = "", group = "";

        Call(String id, String caller, boolean video, boolean conference) {
            this.id = id;
            this.caller = caller;
            this.video = video;
            this.conference = conference;
            members.add(caller);
            joined.add(caller);
        }
    }

    static Map<String, Call> calls(StandInServer server) { return server.state("calls.sessions", ConcurrentHashMap::new); }

    public static void register() {
        Handlers.iq("voipinviterequest", AK + "voipinviterequest", Calls::invite);
        Handlers.iq("voipreadyrequest", AK + "voipreadyrequest", Calls::ready);
        Handlers.iq("voipend", AK + "voipend", Calls::end);
        Handlers.iq("voipusersessionquery", AK + "voipusersessionquery",
                c -> IqCall.result(Akeychat.VoipUserSessionQueryResponse.newBuilder().setResult(ok()).build()));
        Handlers.iq("mcuinviterequest", AK + "mcuinviterequest", Calls::mcuInvite);
        Handlers.iq("mcuinvitelistrequest", AK + "mcuinvitelistrequest", Calls::mcuMembers);
        Handlers.iq("mcuaction", "http://im-vendor.example/protocol/xmpp/iq/mcuaction", Calls::mcuAction);
        // The discovery answer gains an mcu section (the app sets up its conference account from it);
        // the stand-in has no MCU service: the conferences' signalling goes through the IQs above.
        Discovery.SECTIONS.put("mcu", s -> Discovery.section("ip", StandInServer.HOST, "domain", s.domain));
    }

    static Akeychat.OpBaseResult ok() { return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build(); }

    static Akeychat.OpBaseResult failed(int code, String text) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(text).build();
    }

    static String name(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** The account's current call, or null. */
    static Call callOf(StandInServer server, String account) {
        for (Call call : calls(server).values()) {
            if (call.members.contains(account)) return call;
        }
        return null;
    }

    /** Pushes one voip ctrl message to the account's sessions; false when it is offline. */
    static boolean push(StandInServer server, String to, String ctrlType, Call call, int status) {
        JSONObject body = new JSONObject();
        body.put("callId", call.id);
        body.put("caller", call.caller);
        body.put("video", call.video);
        body.put("conference", call.conference);
        body.put("callees", call.members);
        body.put("subject", call.subject);
        body.put("groupname", call.group);
        body.put("status", status);
        String id = UUID.randomUUID().toString();
        String xml = "<message type=\"chat\" id=\"" + id + "\" from=\"" + server.domain + "\" to=\"" + to + "@" + server.domain + "\">"
                + "<body>" + escape(body.toJSONString()) + "</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + property("message.prop.id", id) + property("message.prop.type", "message.prop.type.ctrl")
                + property("message.prop.ctrl.msgtype", ctrlType) + property("message.prop.time", String.valueOf(System.currentTimeMillis()))
                + "</properties></message>";
        return server.send(to, xml);
    }

    static String property(String name, String value) {
        return "<property><name>" + name + "</name><value type=\"string\">" + escape(value) + "</value></property>";
    }

    static String escape(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A point-to-point invite: the callee must exist, be online and be free; it then gets voip_invite_start. */
    static String invite(IqCall c) throws Exception {
        Akeychat.VoipInviteRequest request = Akeychat.VoipInviteRequest.parseFrom(c.req());
        String caller = c.account().name, callee = name(request.getPeerJid());
        Akeychat.VoipInviteResponse.Builder answer = Akeychat.VoipInviteResponse.newBuilder().setSupportDestkop("true");
        // a point-to-point call whose side has gone offline is over
        calls(c.server).values().removeIf(call -> !call.conference && !call.members.stream().allMatch(c.server::online));
        if (c.server.account(callee) == null) {
            answer.setResult(failed(NO_USER, "no user " + callee));
        } else if (!c.server.online(callee)) {
            answer.setResult(failed(OFFLINE, callee + " is offline"));
        } else if (callOf(c.server, callee) != null || callOf(c.server, caller) != null) {
            answer.setResult(failed(BUSY, callee + " is in another call"));
        } else {
            Call call = new Call(request.getVoipSessionId(), caller, request.getType() == Akeychat.VoIPType.VideoCall, false);
            call.members.add(callee);
            calls(c.server).put(call.id, call);
            push(c.server, callee, "voip_invite_start", call, 180);
            answer.setResult(ok());
        }
        return IqCall.result(answer.build());
    }

    /** A member answered (is ready in the call): the others get voip_notify 200. */
    static String ready(IqCall c) throws Exception {
        Akeychat.VoipReadyRequest request = Akeychat.VoipReadyRequest.parseFrom(c.req());
        Call call = calls(c.server).get(request.getVoipSessionId());
        String me = c.account().name;
        if (call == null || !call.members.contains(me)) throw new IqCall.Failure("item-not-found", "no call " + request.getVoipSessionId());
        call.joined.add(me);
        for (String other : call.members) {
            if (!other.equals(me)) push(c.server, other, "voip_notify", call, 200);
        }
        return null;
    }

    /**
     * A member hangs up. A point-to-point call ends for both: the other side gets voip_end_notify with
     * 200 after an answer, 603 when the callee declined, 487 when the caller cancelled. A conference
     * member only leaves; the conference ends with its caller.
     */
    static String end(IqCall c) throws Exception {
        Akeychat.VoipEndRequest request = Akeychat.VoipEndRequest.parseFrom(c.req());
        Call call = calls(c.server).get(request.getVoipSessionId());
        String me = c.account().name;
        if (call == null || !call.members.contains(me)) {
            return IqCall.result(Akeychat.VoipEndResponse.newBuilder().setResult(failed(NO_CALL, "no call " + request.getVoipSessionId())).build());
        }
        if (call.conference && !me.equals(call.caller)) {
            call.members.remove(me);
            call.joined.remove(me);
        } else {
            calls(c.server).remove(call.id);
            int status = call.joined.size() > 1 ? 200 : me.equals(call.caller) ? 487 : 603;
            for (String other : call.members) {
                if (!other.equals(me)) push(c.server, other, "voip_end_notify", call, status);
            }
        }
        return IqCall.result(Akeychat.VoipEndResponse.newBuilder().setResult(ok()).build());
    }

    /** Opens a conference (or adds members to it): each new member that is online gets voip_invite_start. */
    static String mcuInvite(IqCall c) throws Exception {
        Akeychat.McuInviteRequest request = Akeychat.McuInviteRequest.parseFrom(c.req());
        Call call = calls(c.server).computeIfAbsent(request.getCallId(), id -> new Call(id, c.account().name,
                request.getType() != Akeychat.McuType.AudioMcu, true));
        if (!call.members.contains(c.account().name)) throw new IqCall.Failure("forbidden", "not in call " + call.id);
        call.subject = request.getSubject();
        call.group = request.getGroupname();
        List<String> invited = new ArrayList<>();
        for (String member : request.getMemberlistList()) {
            if (c.server.account(member) != null && !call.members.contains(member)) {
                call.members.add(member);
                invited.add(member);
            }
        }
        for (String member : invited) {
            if (request.getPushlistList().contains(member)) push(c.server, member, "voip_invite_start", call, 180);
        }
        return IqCall.result(Akeychat.McuInviteResponse.newBuilder().setResult(ok()).build());
    }

    /** The members in the conference now (those who joined); none once it has ended. */
    static String mcuMembers(IqCall c) throws Exception {
        Akeychat.McuInviteListRequest request = Akeychat.McuInviteListRequest.parseFrom(c.req());
        Call call = calls(c.server).get(request.getCallId());
        Akeychat.McuInviteListResponse.Builder answer = Akeychat.McuInviteListResponse.newBuilder().setResult(ok());
        if (call != null) {
            for (String member : call.members) {
                if (call.joined.contains(member)) answer.addMemberlist(member);
            }
        }
        return IqCall.result(answer.build());
    }

    /** A member leaves a conference (McuActionType.Leave), told by that member or by the conference's caller. */
    static String mcuAction(IqCall c) throws Exception {
        Akeychat.McuActionRequest request = Akeychat.McuActionRequest.parseFrom(c.req());
        Call call = calls(c.server).get(request.getCallId());
        String me = c.account().name;
        if (call != null && call.conference && (me.equals(request.getUsername()) || me.equals(call.caller))) {
            call.joined.remove(request.getUsername());
        }
        return IqCall.result(Akeychat.McuActionResponse.newBuilder().setResult(ok()).build());
    }
}
