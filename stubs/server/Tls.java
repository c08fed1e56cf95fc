/*
 * Stand-in server: its TLS (not a real server's key). The key and certificate are in standin-server.pem beside
 * this file, signed by the stand-in's own CA, whose certificate the app trusts through res/raw/trusted.pem.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
    private Tls() {}

    /** The file: -Dstandin.pem=PATH, else stubs/server/standin-server.pem under the working directory. */
    static File pemFile() {
        return new File(System.getProperty("standin.pem", "stubs/server/standin-server.pem"));
    }

    /** A client's TLS that trusts only the stand-in's CA (the last certificate of the file), as the app does. */
    static SSLContext clientContext() throws Exception {
        String pem = new String(Files.readAllBytes(pemFile().toPath()), StandardCharsets.US_ASCII);
        Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                pem.substring(pem.lastIndexOf("-----BEGIN CERTIFICATE-----")).getBytes(StandardCharsets.US_ASCII)));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in ca", ca);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    static SSLContext serverContext() throws Exception {
        String pem = new String(Files.readAllBytes(pemFile().toPath()), StandardCharsets.US_ASCII);
        String key = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
        int certs = pem.indexOf("-----BEGIN CERTIFICATE-----");
        Collection<? extends Certificate> chain = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pem.substring(certs).getBytes(StandardCharsets.US_ASCII)));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "standin".toCharArray();
        store.setKeyEntry("server", privateKey, password, chain.toArray(new Certificate[0]));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
