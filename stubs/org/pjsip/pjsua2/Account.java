package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a SIP account,
 * the owner of its calls. With no SIP stack here, registering succeeds locally at once (200, one
 * hour) once the account is created, and un-registering reports expiration 0; the stack's
 * callbacks onRegState, onIncomingCall and onInstantMessage are for subclasses to override.
 */
public class Account {
    private AccountConfig config;
    private boolean registered;
    private boolean deleted;

    /**
     * This stub only checks and keeps cfg, and only setRegistration registers; pjsua2 also
     * registers on create when a registrar URI is set, since registerOnAdd defaults to true.
     */
    public void create(AccountConfig cfg) throws Exception {
        if (cfg == null || cfg.getIdUri() == null || cfg.getIdUri().isEmpty()) {
            throw new Exception("account needs an id URI");
        }
        config = cfg;
    }

    public boolean isValid() {
        return config != null && !deleted;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistration(boolean renew) throws Exception {
        if (!isValid()) {
            throw new Exception("account not created");
        }
        registered = renew;
        onRegState(new OnRegStateParam(200, "OK", renew ? 3600 : 0));
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void delete() {
        deleted = true;
        registered = false;
    }
}
