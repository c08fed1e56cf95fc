/*
 * Gson model of a response with a description, an integer return code and a nested object. The
 * nested object describes a server: its network type, outside IP, id, name and a server network
 * info object. Each field's @SerializedName gives the exact JSON key. Renaming a Java field is
 * therefore harmless, but changing an annotation value changes which key is read and written.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class BoxBean {
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public int getReturn_code() {
        return return_code;
    }

    public Return_ob getReturn_ob() {
        return return_ob;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setReturn_ob(Return_ob return_ob) {
        this.return_ob = return_ob;
    }

    /**
     * These fields are declared after the accessors, but their annotations still map them; where a
     * field sits in the class does not matter to Gson.
     */
    @SerializedName("return_code")
    private int return_code;
    @SerializedName("return_ob")
    private Return_ob return_ob;

    /**
     * A non-static inner class whose fields Gson fills from the "return_ob" JSON object, one per
     * annotated key.
     */
    public class Return_ob{
        @SerializedName("network_type")
        private String network_type;
        @SerializedName("out_ip")
        private String out_ip;
        @SerializedName("server_id")
        private String server_id;
        @SerializedName("server_name")
        private String server_name;
        @SerializedName("server_net_info")
        private ServerNetInfo server_net_info;

        public String getNetwork_type() {
            return network_type;
        }

        public String getOut_ip() {
            return out_ip;
        }

        public String getServer_id() {
            return server_id;
        }

        public String getServer_name() {
            return server_name;
        }

        public ServerNetInfo getServer_net_info() {
            return server_net_info;
        }

        public void setNetwork_type(String network_type) {
            this.network_type = network_type;
        }

        public void setOut_ip(String out_ip) {
            this.out_ip = out_ip;
        }

        public void setServer_id(String server_id) {
            this.server_id = server_id;
        }

        public void setServer_name(String server_name) {
            this.server_name = server_name;
        }

        public void setServer_net_info(ServerNetInfo server_net_info) {
            this.server_net_info = server_net_info;
        }
    }
}
