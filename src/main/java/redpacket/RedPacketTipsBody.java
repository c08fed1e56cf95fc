/*
 * A plain holder mapped by Gson: the SerializedName keys tie each field to the tip's JSON, so a
 * field can be renamed freely, but changing a key changes which JSON property fills it.
 */
package redpacket;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a "red packet opened" tip: who created the packet, who opened it, the id of the red
 * packet message it belongs to and the packet's wallet id.
 */
public class RedPacketTipsBody {
    /**
     * Each field starts as an empty string, and that value remains when the JSON lacks the key.
     */
    @SerializedName("creater")
    private String creater = "";
    @SerializedName("receiver")
    private String receiver = "";
    @SerializedName("messageId")
    private String messageId = "";
    @SerializedName("walletid")
    private String walletid = "";

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getWalletid() {
        return walletid;
    }

    public void setWalletid(String walletid) {
        this.walletid = walletid;
    }
}
