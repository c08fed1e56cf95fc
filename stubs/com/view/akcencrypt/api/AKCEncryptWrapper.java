// Stands in for the app's native message cipher (com.view.akcencrypt.api.AKCEncryptWrapper, a JNI
// library that is not in the tree and can't load on a desktop JVM). The same calls, done with the
// JVM's own crypto: AES-256-CBC (PKCS#7) for data, HKDF-SHA256 for key material, HMAC-SHA256 for
// message MACs and chain keys, X25519 agreements for the root and head keys, RSA (PKCS#1) for the
// server's public key. Signatures are ECDSA (SHA-256, deterministic k) on Curve25519 through Bouncy
// Castle: the signer's X25519 private scalar signs, and its X25519 public key (a u-coordinate) verifies,
// mapped to the curve's Weierstrass form. Failures return null.
package com.view.akcencrypt.api;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public class AKCEncryptWrapper {
    private static final int KEY_LEN = 32;
    private static final int IV_LEN = 16;
    private static final int MAC_LEN = 32;
    private static final int FILE_BLOCK_LEN = 4096;
    private static final X9ECParameters X9 = CustomNamedCurves.getByName("curve25519");
    private static final ECDomainParameters CURVE = new ECDomainParameters(X9);
    /** Montgomery u to Weierstrass x of Curve25519: x = u + A/3, A = 486662. */
    private static final BigInteger A_THIRD = BigInteger.valueOf(486662)
            .multiply(BigInteger.valueOf(3).modInverse(X9.getCurve().getField().getCharacteristic()))
            .mod(X9.getCurve().getField().getCharacteristic());

    private static AKCEncryptWrapper instance;

    private AKCEncryptWrapper() {
    }

    public static synchronized AKCEncryptWrapper getInstance() {
        if (instance == null)
            instance = new AKCEncryptWrapper();
        return instance;
    }

    public int NativeEncryptKeyLen() {
        return KEY_LEN;
    }

    public int NativeEncryptIvLen() {
        return IV_LEN;
    }

    /** Length of a file key: the AES key and its IV. */
    public long totalLen() {
        return KEY_LEN + IV_LEN;
    }

    /** Plain bytes per block when a file is encrypted block by block (each block grows by at most 16). */
    public int NativeFileBlockLen() {
        return FILE_BLOCK_LEN;
    }

    public byte[] NativeEncryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, len, key, iv);
    }

    public byte[] NativeDecryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, len, key, iv);
    }

    /** Key material of the given length derived from the input (HKDF-SHA256, no salt). */
    public byte[] NativeHKDF(byte[] input, long length) {
        if (input == null || length <= 0)
            return null;
        return hkdf(input, new byte[0], (int) length);
    }

    /** The same, from a text's UTF-8 bytes. */
    public byte[] NativeHKDF(String input, long length) {
        return input == null ? null : NativeHKDF(input.getBytes(java.nio.charset.StandardCharsets.UTF_8), length);
    }

    public byte[] NativeMessageHMAC(byte[] data, byte[] macKey) {
        return hmac(macKey, data);
    }

    /** A message's master factor: the SHA-256 of the seed the caller gives. */
    public byte[] NativeMessageMF(byte[] seed) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(seed);
        } catch (Exception e) {
            return null;
        }
    }

    /** Message key, IV and MAC key, one after another, from the chain key and the message's master factor. */
    public byte[] NativeMessageKeyAndIVAndMac(byte[] chainKey, byte[] messageMF) {
        if (chainKey == null || messageMF == null)
            return null;
        return hkdf(concat(chainKey, messageMF), "MessageKeys".getBytes(), KEY_LEN + IV_LEN + MAC_LEN);
    }

    /** The chain key after count steps of the ratchet from the root key. */
    public byte[] NativeChainKey(byte[] rootKey, int count) {
        byte[] chain = hmac(rootKey, new byte[]{0x01});
        for (int i = 1; chain != null && i < count; i++)
            chain = NativeChainKeyNext(chain);
        return chain;
    }

    public byte[] NativeChainKeyNext(byte[] chainKey) {
        return hmac(chainKey, new byte[]{0x02});
    }

    /**
     * Root key on the sending side: agreements of the sender's identity and one-time keys with the
     * receiver's signed, identity and one-time keys.
     */
    public byte[] NativeSenderRootKey(byte[] myIdentityPrivate, byte[] myOtkPrivate, byte[] theirSignedPublic,
                                      byte[] theirIdentityPublic, byte[] theirOtkPublic) {
        byte[] dh1 = dh(myIdentityPrivate, theirSignedPublic);
        byte[] dh2 = dh(myOtkPrivate, theirIdentityPublic);
        byte[] dh3 = dh(myOtkPrivate, theirSignedPublic);
        byte[] dh4 = dh(myOtkPrivate, theirOtkPublic);
        if (dh1 == null || dh2 == null || dh3 == null || dh4 == null)
            return null;
        return hkdf(concat(concat(dh1, dh2), concat(dh3, dh4)), "RootKey".getBytes(), KEY_LEN);
    }

    /** Root key on the receiving side: the same agreements as {@link #NativeSenderRootKey}, from the other end. */
    public byte[] NativeReceiverRootKey(byte[] theirIdentityPublic, byte[] theirOtkPublic, byte[] mySignedPrivate,
                                        byte[] myIdentityPrivate, byte[] myOtkPrivate) {
        byte[] dh1 = dh(mySignedPrivate, theirIdentityPublic);
        byte[] dh2 = dh(myIdentityPrivate, theirOtkPublic);
        byte[] dh3 = dh(mySignedPrivate, theirOtkPublic);
        byte[] dh4 = dh(myOtkPrivate, theirOtkPublic);
        if (dh1 == null || dh2 == null || dh3 == null || dh4 == null)
            return null;
        return hkdf(concat(concat(dh1, dh2), concat(dh3, dh4)), "RootKey".getBytes(), KEY_LEN);
    }

    /** Key and IV (KEY_LEN + IV_LEN bytes) for message heads between two identities. */
    public byte[] NativeMessageHeadKey(byte[] myIdentityPrivate, byte[] theirIdentityPublic) {
        byte[] shared = dh(myIdentityPrivate, theirIdentityPublic);
        if (shared == null)
            return null;
        return hkdf(shared, "HeadKey".getBytes(), KEY_LEN + IV_LEN);
    }

    /** 64 bytes (r and s) signing data with the X25519 private scalar signedPrivate. */
    public byte[] NativeSignature(byte[] data, byte[] signedPrivate, byte[] signedPublic) {
        if (data == null || signedPrivate == null || signedPrivate.length != KEY_LEN)
            return null;
        byte[] k = reverse(signedPrivate);
        k[KEY_LEN - 1] &= (byte) 248;
        k[0] = (byte) ((k[0] & 127) | 64);
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, new ECPrivateKeyParameters(new BigInteger(1, k).mod(CURVE.getN()), CURVE));
        BigInteger[] rs = signer.generateSignature(sha256(data));
        return concat(BigIntegers.asUnsignedByteArray(KEY_LEN, rs[0]), BigIntegers.asUnsignedByteArray(KEY_LEN, rs[1]));
    }

    /** 1 when the signature matches the data and the signer's X25519 public key, 0 when not, -1 on bad input. */
    public int NativeVerifySignature(byte[] data, byte[] signature, byte[] signedPublic) {
        if (data == null || signature == null || signedPublic == null)
            return -1;
        if (signature.length != 2 * KEY_LEN)
            return 0;
        try {
            byte[] pub = signedPublic.length == 33 ? Arrays.copyOfRange(signedPublic, 1, 33) : signedPublic;
            BigInteger p = CURVE.getCurve().getField().getCharacteristic();
            BigInteger x = new BigInteger(1, reverse(pub)).add(A_THIRD).mod(p);
            // The u-coordinate gives the point up to its sign; only the private key's owner can sign for either.
            ECPoint q = CURVE.getCurve().decodePoint(concat(new byte[]{2}, BigIntegers.asUnsignedByteArray(KEY_LEN, x)));
            BigInteger r = new BigInteger(1, Arrays.copyOf(signature, KEY_LEN));
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, KEY_LEN, 2 * KEY_LEN));
            for (ECPoint candidate : new ECPoint[]{q, q.negate()}) {
                ECDSASigner verifier = new ECDSASigner();
                verifier.init(false, new ECPublicKeyParameters(candidate, CURVE));
                if (verifier.verifySignature(sha256(data), r, s))
                    return 1;
            }
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Encrypts with the server's RSA public key (X.509 DER bytes). */
    public byte[] NativeEncryptWithPublicKey(byte[] data, int len, byte[] publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] data, int len, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null || len < 0 || len > data.length)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        if (key == null || key.length == 0 || data == null)
            return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hkdf(byte[] input, byte[] info, int length) {
        byte[] prk = hmac(new byte[MAC_LEN], input);
        if (prk == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = new byte[0];
        for (int i = 1; out.size() < length; i++) {
            t = hmac(prk, concat(concat(t, info), new byte[]{(byte) i}));
            if (t == null)
                return null;
            out.write(t, 0, t.length);
        }
        return Arrays.copyOf(out.toByteArray(), length);
    }

    /** X25519 agreement of a raw 32-byte private scalar with a raw public key (a leading type byte is dropped). */
    private static byte[] dh(byte[] privateKey, byte[] publicKey) {
        if (privateKey == null || publicKey == null)
            return null;
        try {
            byte[] pub = publicKey.length == 33 ? Arrays.copyOfRange(publicKey, 1, 33) : publicKey;
            byte[] u = new byte[pub.length];
            for (int i = 0; i < pub.length; i++)
                u[i] = pub[pub.length - 1 - i];
            KeyFactory factory = KeyFactory.getInstance("XDH");
            PrivateKey priv = factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey));
            PublicKey other = factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u)));
            KeyAgreement agreement = KeyAgreement.getInstance("XDH");
            agreement.init(priv);
            agreement.doPhase(other, true);
            return agreement.generateSecret();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] reverse(byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[a.length - 1 - i];
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
