/*
 * A mutable pair of strings, both null until set; nothing here parses or checks them, so they hold
 * exactly what the filling code gave.
 */
package com.almetix.signatureserver;

/**
 * The answer of the signature server to a certificate download (see
 * SignatureServer#downloadCertInfo): the certificate context and the sign result.
 */
public class CertificateInfo {
	private String certContext;
	private String signResult;

	public String getCertContext() {
		return certContext;
	}

	public void setCertContext(String certContext) {
		this.certContext = certContext;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}
}
