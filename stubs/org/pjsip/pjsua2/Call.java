package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a call of an
 * account. With no SIP stack here, a call holds its info and its media ports; the stack's
 * callbacks onCallState and onCallMediaState are for subclasses to override.
 */
public class Call {
    private final Account account;
    private final int id;
    private final CallInfo info = new CallInfo();
    private final List<Media> media = new ArrayList<>();
    private boolean deleted;

    public Call(Account account, int callId) {
        this.account = account;
        this.id = callId;
    }

    public int getId() {
        return id;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Places the call to dstUri: it is CALLING until answered or hung up.
     */
    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (deleted) {
            throw new Exception("call deleted");
        }
        if (dstUri == null || !dstUri.startsWith("sip:")) {
            throw new Exception("invalid URI " + dstUri);
        }
        // The call stays CALLING in this stub, while in pjsua2 the far end's replies move it on to
        // later states.
        changeState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, "CALLING", 0, "");
    }

    /**
     * Answers with prm's status: 180 rings (EARLY), 200 confirms the call, any other final code
     * refuses it (DISCONNECTED).
     */
    public void answer(CallOpParam prm) throws Exception {
        if (deleted) {
            throw new Exception("call deleted");
        }
        int code = prm.getStatusCode();
        if (code == 180) {
            changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, "EARLY", code, "Ringing");
        } else if (code == 200) {
            changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, "CONFIRMED", code, "OK");
        } else {
            changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "DISCONNCTD", code, "Declined");
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (deleted) {
            throw new Exception("call deleted");
        }
        // A zero code always becomes 200 in this stub; pjsua2 sends 603 Decline when a zero code
        // rejects an unanswered incoming call.
        int code = prm.getStatusCode() == 0 ? 200 : prm.getStatusCode();
        changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "DISCONNCTD", code, "Normal call clearing");
    }

    private void changeState(int state, String text, int code, String reason) {
        info.setState(state, text, code, reason);
        onCallState(new OnCallStateParam());
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && media.isEmpty()) {
            // the confirmed call's audio stream is active, as the engine reports it (no media carried here)
            info.getMedia().add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
            media.add(new AudioMedia());
            onCallMediaState(new OnCallMediaStateParam());
        }
    }

    public CallInfo getInfo() throws Exception {
        if (deleted) {
            throw new Exception("call deleted");
        }
        // This stub hands back the same live object every time, so an earlier result changes too;
        // pjsua2 returns a fresh snapshot on each call.
        return info;
    }

    /**
     * The media port of stream index, or null when the call has none there.
     */
    public Media getMedia(long index) {
        return index >= 0 && index < media.size() ? media.get((int) index) : null;
    }

    public boolean hasMedia() {
        return !media.isEmpty();
    }

    public void vidSetStream(int op, CallVidSetStreamParam param) throws Exception {
        // This stub changes no stream at all.
        if (deleted) {
            throw new Exception("call deleted");
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void delete() {
        deleted = true;
        media.clear();
    }
}
