/*
 * Gson target for a response with an address, description, host, return code, signature and
 * timestamp string; each field binds to the JSON key in its SerializedName.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class ImageTokenResult {

    @SerializedName("address")
    private String address;
    @SerializedName("description")
    private String description;
    /**
     * The key is the capitalised "Host", so a response using a lower-case key leaves host null.
     */
    @SerializedName("Host")
    private String host;
    /**
     * Stays 0 when the key is absent, because Gson leaves missing fields at their Java defaults.
     */
    @SerializedName("return_code")
    private int return_code;
    @SerializedName("sign")
    private String sign;
    @SerializedName("ts")
    private String ts;

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getHost() {
        return host;
    }

    public int getReturn_code() {
        return return_code;
    }

    public String getSign() {
        return sign;
    }

    public String getTs() {
        return ts;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
