/*
 * Signs data with a private key read from a PKCS#12 file and can return that key's public half.
 * setPFXInfo stores the path and password on the one shared instance. getCert and signP1 then each
 * reopen the file, load it through loadKeyStore, pick an alias with loadKeyAlias and use the first
 * certificate of its chain. signP1 signs the bytes with SHA1 and the key's own algorithm, then
 * wraps the raw signature with the chain in PKCS#7 via parseP1ToP7. Both public methods return
 * null when the path or password is unset or any step fails, logging instead of throwing.
 */
package com.almetix.iappsignature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.PKCS7SignedData;

public class PFXUtil {

	private static final String TAG = "PFXUtil";
	private static PFXUtil pfxUtil;
	private Context context;

	private String pfx_path;
	private String pfx_pwd;

	private PFXUtil(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance lazily; the Context of the first call is kept.
	 */
	public static PFXUtil getInstance(Context context) {
		if (null == pfxUtil) {
			pfxUtil = new PFXUtil(context);
		}
		return pfxUtil;
	}

	/**
	 * 加载pfx key
	 * 
	 * @param ks
	 *            证书
	 */
	private String loadKeyAlias(KeyStore ks) {
		// Walks every alias and keeps the last one, so a file with several entries uses whichever
		// the KeyStore lists last. An empty store or a KeyStoreException yields the empty string.
		String keyAlias = "";
		try {
			Enumeration<String> as = ks.aliases();
			while (as.hasMoreElements()) {
				keyAlias = as.nextElement();
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return keyAlias;
	}

	/**
	 * 加载pfx 文件
	 * 
	 * @param pfx
	 * @param pwd
	 */
	private KeyStore loadKeyStore(InputStream pfx, String pwd) {
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("PKCS12");
		} catch (KeyStoreException e) {
			Log.e(TAG, "不能正确解析pfx文件! ");
		}
		// Load failures are only logged, and the store is returned anyway. The callers' null check
		// does not catch them; the later KeyStore calls fail inside the callers' own try blocks
		// instead.
		try {
			ks.load(pfx, pwd.toCharArray());
		} catch (java.security.cert.CertificateException e1) {
			Log.e(TAG, " 证书格式问题! ");
		} catch (NoSuchAlgorithmException e3) {
			Log.e(TAG, " 算法不支持! ");
		} catch (FileNotFoundException e4) {
			Log.e(TAG, " pfx文件没找到 ");
		} catch (IOException e) {
			Log.e(TAG, " 读取pfx有误! ");
		}
		return ks;
	}

	/**
	 * 将签名对象转为p7 格式
	 * 
	 * @param accFiles
	 *            证书链
	 * @param p1
	 *            p1签名对象
	 * @return 签名后的p7 对象
	 */
	private byte[] parseP1ToP7(Certificate[] accFiles, byte[] p1) {
		// A null signature returns null at once. Otherwise the bytes are copied into a new array
		// of the same length before encoding.
		if (p1 == null) {
			return null;
		}
		PKCS7SignedData sd = null;
		try {
			// SHA1 is the digest recorded in the PKCS#7 structure, matching the SHA1with algorithm
			// signP1 builds.
			sd = new PKCS7SignedData(accFiles, "SHA1");
			byte[] content = p1;
			byte newcontent[] = new byte[content.length];
			System.arraycopy(content, 0, newcontent, 0, content.length);
			return sd.getEncoded(newcontent);
		} catch (SecurityException ex) {
			Log.e(TAG, "SecurityException:" + ex.toString());
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, "NoSuchProviderException:" + ex.toString());
		}
		return null;
	}

	/**
	 * 从pfx 中获取Cert 证书信息
	 */

	public byte[] getCert() {
		byte[] k = null;
		// Both path and password are required; if either is null or empty, null is returned before
		// the file is opened.
		if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd)) {
			return null;
		}

		try {
			InputStream pfx = new FileInputStream(pfx_path);
			KeyStore ks = loadKeyStore(pfx, pfx_pwd);
			if (ks != null) {
				String alias = loadKeyAlias(ks);
				Certificate[] accFiles = ks.getCertificateChain(alias);
				// Only the first chain element is used. The result is that certificate's encoded
				// public key, not the certificate itself.
				X509Certificate cer = (X509Certificate) accFiles[0];
				k = cer.getPublicKey().getEncoded();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return k;
	}

	/**
	 * 设置 pfx 文件
	 * 
	 * @param path
	 *            文件路径
	 * @param pwd
	 *            密码
	 */
	public void setPFXInfo(String path, String pwd) {
		this.pfx_path = path;
		this.pfx_pwd = pwd;
	}

	/**
	 * 签名 p1
	 */
	public byte[] signP1(byte[] source) {
		byte[] buf = null;
		if (TextUtils.isEmpty(pfx_path) || TextUtils.isEmpty(pfx_pwd)) {
			return buf;
		}
		KeyStore ks = null;
		try {
			InputStream pfx = new FileInputStream(pfx_path);
			ks = loadKeyStore(pfx, pfx_pwd);
			if (ks != null) {
				String alias = loadKeyAlias(ks);
				Certificate[] accFiles = ks.getCertificateChain(alias);
				X509Certificate cer = (X509Certificate) accFiles[0];
				// The key is unlocked with the same password as the file.
				PrivateKey pk = (PrivateKey) ks.getKey(alias,
						pfx_pwd.toCharArray());
				// SHA1, as parseP1ToP7 declares; an EC key signs as ECDSA.
				String sigAlgName = "SHA1with" + ("EC".equals(pk.getAlgorithm()) ? "ECDSA" : pk.getAlgorithm());
				try {
					Signature sig = Signature.getInstance(sigAlgName);
					sig.initSign(pk);
					sig.update(source);
					// The raw signature over the whole source becomes the PKCS#7 encoding; a null
					// from parseP1ToP7 passes through as null.
					buf = parseP1ToP7(accFiles, sig.sign());
				} catch (InvalidKeyException ex) {
					Log.e(TAG, "" + ex.toString());
				} catch (NoSuchAlgorithmException ex) {
					Log.e(TAG, "" + ex.toString());
				} catch (SignatureException ex) {
					Log.e(TAG, "" + ex.toString());
				}
			}
		} catch (KeyStoreException ex) {
			Log.e(TAG, "" + ex.toString());
		} catch (Exception ex1) {
			Log.e(TAG, "" + ex1.toString());
		}
		return buf;
	}

}
