/* Stand-in server: one HTTP request to the app server, discovery or ops centre, as a handler sees it. */
package server;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpCall {
    public final StandInServer server;
    public final String method;
    public final String path;
    /** Query parameters, and the fields of a url-encoded form body. */
    public final Map<String, String> params;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;
    /** The file parts of a multipart body by field name (their file names are in params as NAME.filename). */
    public final Map<String, byte[]> files = new java.util.HashMap<>();

    public HttpCall(StandInServer server, String method, String path, Map<String, String> params,
                    Map<String, String> headers, byte[] body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.body = body;
    }

    public String param(String name) { return params.get(name); }

    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
