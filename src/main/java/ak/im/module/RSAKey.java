/*
 * Generates an RSA key pair in the constructor and keeps its modulus n, public exponent e and
 * private exponent d as hexadecimal strings. getPublicKey joins n and e, and getPrivateKey joins n
 * and d, reversing the byte order of both for the "akey.usb" label. Both return null when
 * generation did not complete.
 */
package ak.im.module;

import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA密钥类
 */
public class RSAKey {
	public static final String COMMON_KEY_PADDING = "00";
    private final static String TAG = "RSAKey";
	private String e;
	private String n;
	private String d;
	public static final String CIP_ALGO = "RSA";

	/**
	 * 构造方法
	 * 
	 * @param keySize
	 *            RSA密钥的长度
	 */
	public RSAKey(int keySize) {
		KeyPairGenerator kpg;
        //generate key size illegal, need regenerate
        boolean regenerate = true;
        // The loop repeats until n and d each have exactly keySize/4 hex digits. toString(16)
        // drops leading zeros, so a value whose top hex digit would be 0 comes out shorter and
        // triggers another try. For keySize 2048, the target is 2048 / 8 * 2 = 512 characters.
        while (regenerate) {
            try {
                kpg = KeyPairGenerator.getInstance(CIP_ALGO);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Without an RSA provider, the constructor ends early and e, n and d stay null.
                return;
            }
            kpg.initialize(keySize);
            KeyPair kp = kpg.generateKeyPair();

            RSAPublicKey pbkey = (RSAPublicKey) kp.getPublic();
            RSAPrivateKey prkey = (RSAPrivateKey) kp.getPrivate();
            BigInteger publicExponent = pbkey.getPublicExponent();
            BigInteger modulus = pbkey.getModulus();
            BigInteger pri = prkey.getPrivateExponent();

            byte[] bs = publicExponent.toByteArray();
            // e is taken from the two's-complement bytes rather than from toString(16), and it is
            // not part of the length check.
            e = StringUtils2.getHexString(bs);
            n = modulus.toString(16);
            d = pri.toString(16);
            int eByteLen = keySize / 8 * 2;
            if (n.length() != eByteLen || d.length() != eByteLen) {
                regenerate = true;
                Log.w(TAG, "generate key size illegal, regenerate it.");
            }else
                regenerate = false;
        }
        Log.e(TAG, "generate RSA keys");
	}

	public String getD() {
		return d;
	}

	public String getE() {
		return e;
	}

	public String getN() {
		return n;
	}

	/**
	 * 获取私钥, 格式：N+D
	 * @param keyLabel 密钥串的KeyLabel, "akey.usb" 需要n和d的16进制字串按字节倒序
	 * */
	public String getPrivateKey(String keyLabel) {
		if (n == null || e == null || d == null)
			return null;
		String n1 = n;
		String d1 = d;
		// Because n and d have a fixed length, the loop can take two hex digits at a time from the
		// end; for example, "a1b2c3" becomes "c3b2a1". keyLabel must not be null, since equals is
		// called on it.
		if(keyLabel.equals("akey.usb")){
			n1 = "";
			String restN = n;
			// reverse n
			while (restN.length() > 0) {
				String lastByte = restN.substring(restN.length() - 2);
				n1 += lastByte;
				restN = restN.substring(0, restN.length() - 2);
			}
		}

		if (keyLabel.equals("akey.usb")){
			d1 = "";
			String restD = d;
			// reverse d
			while (restD.length() > 0) {
				String lastByte = restD.substring(restD.length() - 2);
				d1 += lastByte;
				restD = restD.substring(0, restD.length() - 2);
			}
		}

		return new StringBuffer(n1).append(d1).toString();
	}
	
	/**
	 * 获取公钥, 格式：N+E
	 */
	public String getPublicKey() {
		return (n == null || e == null || d == null) ? null
				: new StringBuffer(n).append(e).toString();
	}

}
