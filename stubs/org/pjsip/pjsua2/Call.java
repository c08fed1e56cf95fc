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

    public CallInfo getInfo() throws Exception {
        if (deleted) {
            throw new Exception("call deleted");
        }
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
