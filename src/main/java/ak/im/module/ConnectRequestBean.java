/*
 * Maps the JSON keys notice and server_id onto its fields; getNotice returns null when the notice
 * key is absent.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Another box's latest request to connect to this one: its notice names the asking server.
 */
public class ConnectRequestBean {
    @SerializedName("notice")
    private Notice notice;

    public Notice getNotice() {
        return notice;
    }

    public static class Notice {
        @SerializedName("server_id")
        private String serverId;

        public String getServerId() {
            return serverId;
        }
    }
}
