/*
 * Gson request body describing this device along with a list of node marks for a server. Product
 * type and device system are preset, while the serial number and version are read from
 * AppConfigManager.
 */
package app.net2;

import ak.im.sdk.manager.AppConfigManager;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public class ServerConfigBody {
    @SerializedName("nodeData")
    private List<NodeMarker> nodeData;
    @SerializedName("productType")
    private String productType = "bonchat";
    @SerializedName("deviceSystem")
    private String deviceSystem = "android";
    /**
     * These initializers run at construction, so AppConfigManager must already hold a login
     * config; a null one throws a NullPointerException here.
     */
    @SerializedName("serialNumber")
    private String serialNumber = AppConfigManager.getInstance().getmLoginCfg().getUuid();
    @SerializedName("ver")
    private String ver = AppConfigManager.getInstance().getVersion();
    @SerializedName("url")
    private String url;

    /**
     * url and serverId start as null and stay null unless their setters are called; by default
     * Gson leaves null fields out of the JSON.
     */
    @SerializedName("serverId")
    private String serverId;
    public List<NodeMarker> getNodeData() {
        return nodeData;
    }

    public String getDeviceSystem() {
        return deviceSystem;
    }

    public String getProductType() {
        return productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }

    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }

    public void setNodeData(List<NodeMarker> nodeData) {
        this.nodeData = nodeData;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
