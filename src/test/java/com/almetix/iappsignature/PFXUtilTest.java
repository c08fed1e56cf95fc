/*
 * Checks that PFXUtil signs bytes with the key in a PKCS#12 file and returns a PKCS#7 blob that
 * SignatureTask can read and verify. Each test generates a fresh key pair and builds a self-signed
 * certificate with Bouncy Castle's ASN.1 classes. It stores key and certificate in a
 * password-protected PKCS#12 file in a temporary folder, points the PFXUtil instance at that file
 * with setPFXInfo, and calls signP1. One test covers RSA with a SHA1 certificate, including a
 * wrong password; the other covers an EC key with a SHA256 certificate.
 */
package com.almetix.iappsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.io.ByteArrayInputStream;
import java.util.Date;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.ASN1Integer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PFXUtilTest {
    /**
     * The rule deletes the PFX files once each test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Signing with a PFX gives a PKCS#7 whose signer is the PFX's certificate and that verifies only over the signed bytes. */
    @Test
    public void signP1WrapsAVerifyingSignatureWithTheCertificate() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Certificate cert = selfSigned(keys, "CN=Signer");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with a null stream and a null password gives an empty PKCS#12 store, ready for
        // setKeyEntry.
        ks.load(null, null);
        // The key entry and the whole store are protected by the same password, so the single
        // password passed to setPFXInfo opens both.
        ks.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[]{cert});
        File pfx = tmp.newFile("signer.pfx");
        try (FileOutputStream out = new FileOutputStream(pfx)) {
            ks.store(out, "secret".toCharArray());
        }
        PFXUtil util = PFXUtil.getInstance(RuntimeEnvironment.getApplication());
        byte[] source = "digest of the document".getBytes("UTF-8");

        // With an empty password the file can't be opened, and signP1 is expected to return null
        // rather than throw.
        util.setPFXInfo(pfx.getPath(), "");
        assertNull(util.signP1(source));

        // Calling setPFXInfo again on the same instance switches it to the right password before
        // the second signP1.
        util.setPFXInfo(pfx.getPath(), "secret");
        byte[] p7 = util.signP1(source);

        // Issuer and subject are both CN=Signer in the self-signed certificate, so element 3 of
        // the certificate info matches whichever of the two it holds.
        assertEquals("CN=Signer", SignatureTask.getSignatureCertficateInfo(p7)[3]);
        // verifyP7SignData returns 0 when the signature covers the given bytes, and -1 for any
        // other content, here a different string.
        assertEquals(0, SignatureTask.getInstance().verifyP7SignData(p7, source));
        assertEquals(-1, SignatureTask.getInstance().verifyP7SignData(p7, "another document".getBytes("UTF-8")));
    }

    /** A PFX with an EC key whose certificate is signed with SHA256 gives a signature that verifies too. */
    @Test
    public void signP1WithAnEcKeyVerifies() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        // The OID and the JCA name must name the same algorithm: the OID goes into the certificate
        // and the JCA name is what actually signs it.
        Certificate cert = selfSigned(keys, "CN=Signer", new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256), "SHA256withECDSA");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new Certificate[]{cert});
        File pfx = tmp.newFile("ec.pfx");
        try (FileOutputStream out = new FileOutputStream(pfx)) {
            ks.store(out, "secret".toCharArray());
        }
        PFXUtil util = PFXUtil.getInstance(RuntimeEnvironment.getApplication());
        util.setPFXInfo(pfx.getPath(), "secret");
        byte[] source = "digest of the document".getBytes("UTF-8");

        assertEquals(0, SignatureTask.getInstance().verifyP7SignData(util.signP1(source), source));
    }

    /** A SHA1withRSA certificate. */
    private static Certificate selfSigned(KeyPair keys, String dn) throws Exception {
        return selfSigned(keys, dn, new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption), "SHA1withRSA");
    }

    /**
     * Builds a version 3 certificate by hand. The to-be-signed part is encoded and signed with the
     * key pair's private key. It is then wrapped, together with the algorithm identifier and the
     * signature bits, in a DER sequence, which CertificateFactory parses. The identifier placed in
     * the TBS part is the same one used in the outer sequence, as X.509 requires.
     */
    private static Certificate selfSigned(KeyPair keys, String dn, AlgorithmIdentifier alg, String algName) throws Exception {
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        gen.setIssuer(new X500Name(dn));
        gen.setSubject(new X500Name(dn));
        // Validity runs from one minute before now (60,000 ms) to one day after (86,400,000 ms),
        // so the certificate is current when signP1 runs.
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60_000)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000)));
        gen.setSignature(alg);
        // getEncoded on the public key gives SubjectPublicKeyInfo DER, so it can be parsed
        // straight into the generator.
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        TBSCertificate tbs = gen.generateTBSCertificate();
        Signature s = Signature.getInstance(algName);
        s.initSign(keys.getPrivate());
        s.update(tbs.getEncoded());
        byte[] der = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{tbs, alg, new DERBitString(s.sign())}).getEncoded();
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
