/*
 * Stand-in server: the discovery service (a stand-in, not the real one). GET /discovery/server?serverId= answers
 * {return_code, description, return_ob} with the server description Server.loads reads, made from the stand-in's
 * own settings: its XMPP address and domain, its app server, its id and name.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Discovery {
    /** Sections other parts add to the answer (a name and how it is made for the server). */
    static final Map<String, java.util.function.Function<StandInServer, Object>> SECTIONS = new java.util.concurrent.ConcurrentHashMap<>();

    private Discovery() {}

    static void register() {
        Handlers.HTTP.putIfAbsent("/discovery/server", call -> {
            StandInServer s = call.server;
            Map<String, Object> answer = new LinkedHashMap<>();
            if (call.param("serverId") == null || call.param("serverId").isEmpty()) {
                answer.put("return_code", 1);
                answer.put("description", "serverId missing");
                return HttpCall.Reply.json(answer);
            }
            Map<String, Object> server = new LinkedHashMap<>();
            server.put("xmpp", section("ip", StandInServer.HOST, "domain", s.domain, "port", s.xmppPort));
            // Server.loads requires a sip section; the stand-in has no SIP service.
            server.put("sip", section("ip", StandInServer.HOST, "domain", s.domain));
            server.put("appserver", section("ip", StandInServer.HOST, "port", s.appServerPort));
            server.put("serverinfo", section("id", s.typedAddress(), "name", s.name, "description", s.name, "logo_url", ""));
            // A video MCU of the tee3 kind ("three"): its rooms are the app's tee3 stand-in's, the invites go through Calls.
            server.put("functioninfo", section("smsmessage", true, "pushmessage", false, "register_user", true,
                    "videomcu", true, "videomcu_provider", "three"));
            SECTIONS.forEach((name, make) -> server.put(name, make.apply(s)));
            answer.put("return_code", 0);
            answer.put("description", "");
            answer.put("return_ob", server);
            return HttpCall.Reply.json(answer);
        });
    }

    static Map<String, Object> section(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
