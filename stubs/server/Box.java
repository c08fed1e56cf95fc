/*
 * Stand-in server: the box part (a stand-in, not the real box). The discover answer of the box at a typed
 * address (GET /discover) and the box's information (POST /app/box_info), made from the stand-in's own
 * settings and its accounts. No licence: the box reports none (no end time, no licensed users).
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Box {
    private Box() {}

    public static void register() {
        Handlers.http("/discover", Box::discover);
        Handlers.http("/app/box_info", Box::info);
    }

    private static Map<String, Object> answer(int code, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("description", description);
        return answer;
    }

    /** The box answers who it is and how it is reached: its id (the typed address), name and discovery port. */
    private static HttpCall.Reply discover(HttpCall c) {
        StandInServer s = c.server;
        Map<String, Object> net = new LinkedHashMap<>();
        net.put("node_id", s.typedAddress());
        net.put("public_ip", StandInServer.HOST);
        net.put("boxnet_ip", StandInServer.HOST);
        net.put("discovery_port", String.valueOf(s.discoveryPort));
        net.put("server_id", s.typedAddress());
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("network_type", "lan");
        box.put("out_ip", StandInServer.HOST);
        box.put("server_id", s.typedAddress());
        box.put("server_name", s.name);
        box.put("server_net_info", net);
        Map<String, Object> answer = answer(0, "");
        answer.put("return_ob", box);
        return HttpCall.Reply.json(answer);
    }

    /** The box's id and how many accounts it holds. */
    private static HttpCall.Reply info(HttpCall c) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("server_id", c.server.typedAddress());
        info.put("current_user_count", c.server.accounts.size());
        info.put("last_connect_req_count", 0);
        info.put("license_endtime", 0);
        info.put("license_max_user_count", 0);
        info.put("license_innerconnect_open", false);
        Map<String, Object> answer = answer(0, "");
        answer.put("server_info", info);
        return HttpCall.Reply.json(answer);
    }
}
