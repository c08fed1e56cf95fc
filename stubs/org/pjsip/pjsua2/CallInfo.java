package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a snapshot of
 * a call: role, invite state, last status and its media.
 */
public class CallInfo {
    /**
     * Nothing in this stub sets the role, so every call reports 0, even an incoming one that
     * pjsua2 would mark as the answering side.
     */
    private int role;
    private int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String stateText = "NULL";
    private int lastStatusCode;
    private String lastReason = "";
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    public int getRole() {
        return role;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    /**
     * The stand-in call's state change: invite state, its text and the last SIP status.
     */
    void setState(int state, String stateText, int lastStatusCode, String lastReason) {
        this.state = state;
        this.stateText = stateText;
        this.lastStatusCode = lastStatusCode;
        this.lastReason = lastReason;
    }
}
