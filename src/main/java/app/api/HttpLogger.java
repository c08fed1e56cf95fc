/*
 * Gathers the lines from OkHttp's logging interceptor into one buffer and pretty-prints JSON
 * bodies. When the end line arrives, it writes the whole exchange as a single info log.
 */
package app.api;

import ak.im.utils.JsonFormatUtil;
import ak.im.utils.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private StringBuilder buffer = new StringBuilder();

    @Override
    public void log(String message) {
        // Only POST request lines clear the buffer here; for other methods the buffer relies on
        // being cleared after each END HTTP line.
        if (message.startsWith("--> POST")) {
            buffer.setLength(0);
        }
        // Request Body Or Response Body
        if ((message.startsWith("{") && message.endsWith("}"))
                || (message.startsWith("[") && message.endsWith("]"))) {
            message = JsonFormatUtil.formatJson(message);
        }

        buffer.append(message.concat("\n"));

        // End of HTTP Log
        if (message.startsWith("<-- END HTTP")) {
            Log.i("HttpLogger",buffer.toString());
            buffer.setLength(0);
        }
    }

}
