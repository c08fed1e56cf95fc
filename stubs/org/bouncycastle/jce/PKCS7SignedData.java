/*
 * Stand-in for the PKCS7SignedData class the signature SDK brought with it (the served Bouncy
 * Castle has no class of this name or form). It wraps a raw (PKCS#1) signature made elsewhere -
 * by a PFX key or a hardware key - in a detached PKCS#7 SignedData with the signer's certificate
 * chain, and reads such an envelope back: its signing certificate, and whether its signature
 * verifies over given content. Built on Bouncy
 * Castle's ASN.1 classes.
 */
package org.bouncycastle.jce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PKCS7SignedData {
    private Certificate[] certs;
    private AlgorithmIdentifier digestAlgorithm;
    private X509Certificate signingCert;
    private byte[] encryptedDigest;
    private final java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();

    /** An envelope for the given chain (signer's certificate first) and digest name. */
    public PKCS7SignedData(Certificate[] certs, String hashAlgorithm) throws NoSuchAlgorithmException {
        if (certs == null || certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
            throw new SecurityException("no signing certificate");
        }
        this.certs = certs;
        this.signingCert = (X509Certificate) certs[0];
        this.digestAlgorithm = new AlgorithmIdentifier(digestOid(hashAlgorithm));
    }

    /** Reads a DER-encoded PKCS#7 SignedData. */
    public PKCS7SignedData(byte[] encoded) throws IOException, CertificateException {
        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(encoded));
        if (!PKCSObjectIdentifiers.signedData.equals(info.getContentType())) {
            throw new IOException("not a PKCS#7 SignedData");
        }
        SignedData sd = SignedData.getInstance(info.getContent());
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ASN1Set set = sd.getCertificates();
        int n = set == null ? 0 : set.size();
        certs = new Certificate[n];
        for (int i = 0; i < n; i++) {
            certs[i] = cf.generateCertificate(new ByteArrayInputStream(
                    set.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER)));
        }
        Enumeration<?> signers = sd.getSignerInfos().getObjects();
        if (signers.hasMoreElements()) {
            SignerInfo si = SignerInfo.getInstance(signers.nextElement());
            digestAlgorithm = si.getDigestAlgorithm();
            encryptedDigest = si.getEncryptedDigest().getOctets();
            IssuerAndSerialNumber isn = si.getIssuerAndSerialNumber();
            for (Certificate c : certs) {
                X509Certificate x = (X509Certificate) c;
                if (x.getSerialNumber().equals(isn.getCertificateSerialNumber().getValue())) {
                    signingCert = x;
                    break;
                }
            }
        }
        if (signingCert == null && n > 0) {
            signingCert = (X509Certificate) certs[0];
        }
    }

    public X509Certificate getSigningCertificate() {
        return signingCert;
    }

    /** Adds signed content, for verify(). */
    public void update(byte[] buf, int off, int len) {
        content.write(buf, off, len);
    }

    /** True when the envelope's signature verifies over the content given with update(). */
    public boolean verify() throws java.security.GeneralSecurityException {
        if (signingCert == null || encryptedDigest == null) {
            return false;
        }
        String keyAlgorithm = signingCert.getPublicKey().getAlgorithm();
        java.security.Signature sig = java.security.Signature.getInstance(
                digestName(digestAlgorithm.getAlgorithm()) + "with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
        sig.initVerify(signingCert.getPublicKey());
        sig.update(content.toByteArray());
        return sig.verify(encryptedDigest);
    }

    /** DER bytes of the detached SignedData carrying the given raw signature. */
    public byte[] getEncoded(byte[] signature) {
        try {
            ASN1EncodableVector certVector = new ASN1EncodableVector();
            for (Certificate c : certs) {
                certVector.add(ASN1Primitive.fromByteArray(c.getEncoded()));
            }
            org.bouncycastle.asn1.x509.Certificate signer =
                    org.bouncycastle.asn1.x509.Certificate.getInstance(signingCert.getEncoded());
            AlgorithmIdentifier keyAlgorithm = signer.getSubjectPublicKeyInfo().getAlgorithm();
            SignerInfo si = new SignerInfo(new ASN1Integer(1),
                    new IssuerAndSerialNumber(signer.getIssuer(), signer.getSerialNumber().getValue()),
                    digestAlgorithm, null, keyAlgorithm, new DEROctetString(signature), null);
            SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(digestAlgorithm),
                    new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(certVector), null,
                    new DERSet(si));
            return new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER);
        } catch (IOException | CertificateEncodingException e) {
            throw new SecurityException(e.toString());
        }
    }

    private static String digestName(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        for (String name : new String[]{"SHA1", "SHA256", "SHA384", "SHA512", "MD5"}) {
            if (digestOid(name).equals(oid)) {
                return name;
            }
        }
        throw new NoSuchAlgorithmException("unknown digest " + oid);
    }

    private static ASN1ObjectIdentifier digestOid(String name) throws NoSuchAlgorithmException {
        String n = name == null ? "" : name.replace("-", "").toUpperCase();
        switch (n) {
            case "SHA1":
                return new ASN1ObjectIdentifier("1.3.14.3.2.26");
            case "SHA256":
                return NISTObjectIdentifiers.id_sha256;
            case "SHA384":
                return NISTObjectIdentifiers.id_sha384;
            case "SHA512":
                return NISTObjectIdentifiers.id_sha512;
            case "MD5":
                return PKCSObjectIdentifiers.md5;
            default:
                throw new NoSuchAlgorithmException("unknown digest " + name);
        }
    }
}
