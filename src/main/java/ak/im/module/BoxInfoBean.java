/*
 * Gson model of a response with a description, a return code and a server info block. The block
 * holds the current user count, the last connection request count and time, the license end time,
 * the maximum licensed users, the inner-connect license flag and the server id. Time values are
 * kept as the long numbers received, with no unit conversion here.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class BoxInfoBean {
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public int getReturn_code() {
        return return_code;
    }

    public Server_info getServer_info() {
        return server_info;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setServer_info(Server_info server_info) {
        this.server_info = server_info;
    }

    @SerializedName("return_code")
    private int return_code;
    /**
     * This annotation applies to server_info below, despite the blank line in between.
     */
    @SerializedName("server_info")

    private Server_info server_info;

    /**
     * Some fields have getters but no setters. Gson writes fields by reflection, so those fields
     * still get their values from JSON.
     */
    public class Server_info {
        @SerializedName("current_user_count")
        private int current_user_count;
        @SerializedName("last_connect_req_count")
        private int last_connect_req_count;
        /**
         * Kept as the raw long from JSON; this class never interprets it as a date.
         */
        @SerializedName("last_connect_req_time")
        private long last_connect_req_time;
        @SerializedName("license_endtime")
        private long license_endtime;
        @SerializedName("license_innerconnect_open")
        private boolean license_innerconnect_open;

        public int getCurrent_user_count() {
            return current_user_count;
        }

        public int getLast_connect_req_count() {
            return last_connect_req_count;
        }

        public long getLast_connect_req_time() {
            return last_connect_req_time;
        }

        public long getLicense_endtime() {
            return license_endtime;
        }

        public int getLicense_max_user_count() {
            return license_max_user_count;
        }

        public String getServer_id() {
            return server_id;
        }

        public boolean isLicense_innerconnect_open() {
            return license_innerconnect_open;
        }

        public void setCurrent_user_count(int current_user_count) {
            this.current_user_count = current_user_count;
        }

        public void setLicense_endtime(long license_endtime) {
            this.license_endtime = license_endtime;
        }

        public void setLicense_max_user_count(int license_max_user_count) {
            this.license_max_user_count = license_max_user_count;
        }

        public void setServer_id(String server_id) {
            this.server_id = server_id;
        }

        /**
         * Declared after the accessors; the annotation still maps the JSON key to this field.
         */
        @SerializedName("license_max_user_count")
        private int license_max_user_count;
        @SerializedName("server_id")
        private String server_id;
    }
}
