/*
 * Both fields are null until set, and getCert returns the stored array itself, so changing it
 * changes this object.
 */
package com.almetix.signatureserver;

/**
 * A PFX certificate handed out by the signature server for a key (see
 * SignatureServer#getCertByKeySN): the PFX bytes and their password.
 */
public class PfxInfo {
	private byte[] cert;
	private String password;

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
