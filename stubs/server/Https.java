/*
 * Stand-in server: the HTTPS transport of the stand-in's discovery service and app server (with the ops centre),
 * not a real web server. Each request goes to the table (Handlers.HTTP) by its path; 404 when none answers.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Https {
    private final StandInServer server;
    private final HttpsServer http;

    Https(StandInServer server, SSLContext tls, int port) throws IOException {
        this.server = server;
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(StandInServer.HOST), port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in https " + port);
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    int port() { return http.getAddress().getPort(); }

    void close() { http.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        HttpCall.Reply reply;
        try {
            HttpCall call = call(exchange);
            Handlers.Http handler = Handlers.HTTP.get(call.path);
            reply = handler == null ? new HttpCall.Reply(404, "text/plain", ("no handler for " + call.path).getBytes(StandardCharsets.UTF_8))
                    : handler.answer(call);
        } catch (Exception e) {
            System.err.println("stand-in https: " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            reply = new HttpCall.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private HttpCall call(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String path = exchange.getRequestURI().getPath();
        HttpCall call = new HttpCall(server, exchange.getRequestMethod(), path, params, headers, body);
        String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(call.bodyText(), params);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(headers.get("content-type"), body, call);
        } else if (type.contains("json") || (body.length > 0 && call.bodyText().trim().startsWith("{"))) {
            try {
                JSONObject json = JSON.parseObject(call.bodyText());
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    if (e.getValue() != null) params.putIfAbsent(e.getKey(), String.valueOf(e.getValue()));
                }
            } catch (Exception ignored) {
                // not JSON after all: the handler reads the body
            }
        }
        return call;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A multipart/form-data body: text fields into params, file parts into files (by field name). */
    private static void multipart(String contentType, byte[] body, HttpCall call) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = headerParam(partHeaders, "name");
            String fileName = headerParam(partHeaders, "filename");
            if (name != null) {
                if (fileName != null) {
                    call.files.put(name, content);
                    call.params.put(name + ".filename", fileName);
                } else {
                    call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String headerParam(String headers, String name) {
        for (String piece : headers.split("[;\r\n]")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
