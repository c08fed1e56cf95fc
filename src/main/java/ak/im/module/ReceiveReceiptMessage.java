/*
 * Wraps a received Smack XMPP stanza along with receipt details: message id, message type, an
 * offline timestamp and a sequence number. The constructor stores only the stanza, so the other
 * fields stay null or 0 until their setters are called.
 */
package ak.im.module;

import org.jivesoftware.smack.packet.Stanza;

public class ReceiveReceiptMessage {
    Stanza mMsg;
    private  String messageID;//消息id
    private String messageType;//消息类型
    private String timestamp;//离线消息的时间戳
    /**
     * mSeqNO is public, so it can be read or changed directly as well as through the getter and
     * setter.
     */
    public long mSeqNO;


    public ReceiveReceiptMessage(Stanza mMsg){
        this.mMsg = mMsg;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }
}
