package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器地址 地址,加速地址,主地址
 */
public class ServerListBean {
    /**
     * Each JsonKey value must match the key in the server response. The fields are package-private
     * and are also set directly.
     */
    @SerializedName("current_server")
    String current_server;
    @SerializedName("return_code")
    int return_code;
    @SerializedName("server_list")
    ServerAddresses server_list;
    @SerializedName("description")
    String description;


    /**
     * Instantiates a new Server list bean.
     *
     * @param current_server the current server
     * @param return_code    the return code
     * @param server_list    the server list
     * @param description    the description
     */
    public ServerListBean(String current_server, int return_code, ServerAddresses server_list, String description) {
        this.current_server = current_server;
        this.return_code = return_code;
        this.server_list = server_list;
        this.description = description;
    }

    /**
     * Instantiates a new Server list bean.
     */
    public ServerListBean() {
    }

    /**
     * Gets acceleration server.
     *
     * @return the acceleration server
     */
// 加速地址的获取
    public List<String> getAcceleration_server() {
        // Requires server_list to be set. With the no-arg constructor, or a response without
        // "server_list", this throws NullPointerException.
        return server_list.getAcceleration_server();
    }

    /**
     * Gets current server.
     *
     * @return the current server
     */
    public String getCurrent_server() {
        return current_server;
    }

    /**
     * Gets description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets main.
     *
     * @return the main
     */
    public String getMain() {
        // Has the same precondition as getAcceleration_server: server_list must not be null.
        return server_list.getMain_server();
    }

    /**
     * Gets return code.
     *
     * @return the return code
     */
    public int getReturn_code() {
        return return_code;
    }

    /**
     * Gets server list.
     *
     * @return the server list
     */
    public ServerAddresses getServer_list() {
        return server_list;
    }

    /**
     * Sets current server.
     *
     * @param current_server the current server
     */
    public void setCurrent_server(String current_server) {
        this.current_server = current_server;
    }

    /**
     * Sets description.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets return code.
     *
     * @param return_code the return code
     */
    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    /**
     * Sets server list.
     *
     * @param server_list the server list
     */
    public void setServer_list(ServerAddresses server_list) {
        this.server_list = server_list;
    }

    /**
     * Server_list
     */
    class ServerAddresses {
        @SerializedName("main_server")
        String main_server;
        @SerializedName("acceleration_server")
        List<String> acceleration_server;

        /**
         * Instantiates a new Server addresses.
         *
         * @param main_server         the main server
         * @param acceleration_server the acceleration server
         */
        public ServerAddresses(String main_server, List<String> acceleration_server) {
            this.main_server = main_server;
            // Keeps the caller's list itself rather than a copy, so later changes to it show
            // through the getters.
            this.acceleration_server = acceleration_server;
        }

        /**
         * Instantiates a new Server addresses.
         */
        public ServerAddresses() {
        }

        /**
         * Gets acceleration server.
         *
         * @return the acceleration server
         */
        public List<String> getAcceleration_server() {
            return acceleration_server;
        }

        /**
         * Gets main server.
         *
         * @return the main server
         */
        public String getMain_server() {
            return main_server;
        }

        /**
         * Sets acceleration server.
         *
         * @param acceleration_server the acceleration server
         */
        public void setAcceleration_server(List<String> acceleration_server) {
            this.acceleration_server = acceleration_server;
        }

        /**
         * Sets main server.
         *
         * @param main_server the main server
         */
        public void setMain_server(String main_server) {
            this.main_server = main_server;
        }
    }
}
