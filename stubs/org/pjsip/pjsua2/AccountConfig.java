package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): an account's
 * settings: its SIP id URI, its registrar URI, its credentials and its video settings.
 */
public class AccountConfig {
    private String idUri = "";
    private String registrarUri = "";
    private String username = "";
    private String password = "";
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The digest credentials the account registers with.
     */
    public void setCredentials(String username, String password) {
        // pjsua2 has no such setter: credentials are AuthCredInfo entries in
        // getSipConfig().getAuthCreds(), and the registrar URI sits under getRegConfig().
        this.username = username;
        this.password = password;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }
}
