/*
 * Produces and inspects PKCS#7 signatures on one shared instance whose mode chooses the signer.
 * sign dispatches on the mode set by setMode. SOF uses PFXUtil's file-based key. TF and BLE hash
 * and sign on a device through the handle from OrgUserSelectView, then wrap the raw result with
 * the device's exported certificate in getP7DataByP1. Every other mode returns null. Each
 * successful signature records its length, from which getLength derives a size estimate.
 * verifyP7SignData and the static getSignatureCertficateInfo parse an existing PKCS#7 blob to
 * check it or to read its signer certificate.
 */
package com.almetix.iappsignature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import sof.PrivacySettingView;
import sof.OrgUserSelectView;

import org.bouncycastle.jce.PKCS7SignedData;

public class SignatureTask {
	public static String TAG = SignatureTask.class.getSimpleName();
	private static SignatureTask signatureTask;
	private boolean isDebug = false;
	/**
	 * keyName and containerName are set only by getLMSignData, and only from non-empty arguments.
	 * sign reuses them for TF and BLE, so device signing returns null until a direct call has set
	 * both.
	 */
	private String keyName;
	private String containerName = "";
	/**
	 * Length of the last successful signature output; getLength scales it.
	 */
	private int signature_length;
	private static final int signFlag = 1;
	/**
	 * The same algorithm id goes to both SOF_DigestData and SOF_SignData, so the device hash and
	 * the signature agree.
	 */
	private final int hashAlgo = 2;
	private SignMode sign_mode = SignMode.NONE;
	private Context context;

	private SignatureTask() {

	}

	/**
	 * 获取实例
	 */
	public static SignatureTask getInstance() {
		if (signatureTask == null) {
			signatureTask = new SignatureTask();
		}
		return signatureTask;
	}

	/**
	 * 获取签名数据 对象的信息
	 * 
	 * @param data
	 *            签名数据
	 */
	public static String[] getSignatureCertficateInfo(byte[] data) {

		// Slots are: 0 issuer DN, 1 and 2 the validity start and end as yyyy/MM/dd, 3 subject DN.
		// On a parse error the array comes back with the unreached slots still null.
		String[] result = new String[4];
		try {
			PKCS7SignedData pk7SignedData = new PKCS7SignedData(data);
			X509Certificate cer = pk7SignedData.getSigningCertificate();
			// 签发者
			Principal issuerDN = cer.getIssuerDN();
			result[0] = issuerDN.getName();

			DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			Date startDate = cer.getNotBefore();
			String startDateStr = df.format(startDate);
			result[1] = startDateStr;

			Date endDate = cer.getNotAfter();
			String endDateStr = df.format(endDate);
			result[2] = endDateStr;

			Principal principal = cer.getSubjectDN();
			result[3] = principal.getName();

		} catch (Exception e) {
			Log.e(TAG, "getSignatureCertficateInfo:" + e.toString());
		}
		return result;
	}

	/**
	 * 摘要
	 * 
	 * @param src
	 *            原始数据
	 * @param nOffset
	 *            长度
	 * @return 摘要数据
	 */
	public byte[] digest(byte[] src, int nOffset) {
		// nOffset is the number of bytes hashed from the start of src. For example, digest(buf,
		// 10) hashes buf[0] to buf[9] and returns the 20-byte SHA-1 value, or null if SHA1 is
		// unavailable.
		MessageDigest MD = null;
		byte[] digest = null;
		try {
			MD = MessageDigest.getInstance("SHA1");
			MD.update(src, 0, nOffset);
			digest = MD.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString());
		}
		return digest;
	}

	/**
	 * 获取龙脉 的 P7 对象
	 * 
	 * @param src
	 *            摘要后的原始数据
	 * 
	 * @param keyName
	 *            设备 key
	 * @param containerName
	 *            设备 证书 容器名称
	 */

	public byte[] getLMSignData(byte[] src, String keyName, String containerName) {
		// Non-empty arguments overwrite the stored fields. The check below still tests the
		// parameters, so a null argument fails even when the field is already set.
		if (!TextUtils.isEmpty(keyName)) {
			this.keyName = keyName;
		}
		if (!TextUtils.isEmpty(containerName)) {
			this.containerName = containerName;
		}

		if (TextUtils.isEmpty(keyName) || TextUtils.isEmpty(containerName)) {
			if (isDebug) {
				Log.v(TAG, "keyName or containerName is null");
			}
			return null;
		}

		byte[] signedData = null;
		int[] signedDataLen = new int[1];
		int[] pulHashLen = new int[1];

		// Fixed 128-byte buffer for the device hash. pulHashLen[0] receives the real length, which
		// is what SOF_SignData is given.
		byte[] pbHash = new byte[128];
		PrivacySettingView mAppHandle = OrgUserSelectView.SOF_GetInstance(keyName);
		if (mAppHandle != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(containerName)) {
			// The data is hashed on the device first, and only the hash and its length are passed
			// to SOF_SignData.
			int code = mAppHandle.SOF_DigestData(hashAlgo, src, src.length, pbHash, pulHashLen);
			if (0 != code) {
				Log.e(TAG, "SOF_DigestData error,错误码：" + mAppHandle.SOF_GetLastError());
				return signedData;
			}
			// The signature and certificate buffers are fixed at 2048 and 4096 bytes. The length
			// arrays mark the used part, and only those prefixes reach getP7DataByP1.
			byte[] pbSignData = new byte[2048];
			code = mAppHandle.SOF_SignData(containerName, signFlag, hashAlgo, pbHash, pulHashLen[0], pbSignData, signedDataLen);
			if (code == 0) {
				byte[] pbB64Cert = new byte[4096];
				int[] pulB64CertLen = new int[1];
				// getP7DataByP1 parses the first pulB64CertLen[0] bytes as an X.509 certificate.
				// If the export yields no parsable certificate, that parse fails and the result is
				// null.
				mAppHandle.SOF_ExportUserCert(containerName, 1, pbB64Cert, pulB64CertLen);
				signedData = getP7DataByP1(pbB64Cert, pulB64CertLen[0], pbSignData, signedDataLen[0]);
			} else {
				Log.e(TAG, "SOF_SignData error,错误码：" + mAppHandle.SOF_GetLastError());
			}
		}
		return signedData;
	}

	/**
	 * 获取签名数据的长度
	 */
	public int getLength() {
		// Estimates 1.5 times the last output length, truncated: 1000 bytes gives 1500, and 1001
		// gives 1501 because 1501.5 is cut down. The value is 0 until a signature has succeeded.
		return (int) (signature_length * 1.5);
	}

	/**
	 * 获取当前模式
	 */
	public SignMode getMode() {
		return sign_mode;
	}

	/**
	 * 将p1 的龙脉签名数据 转化成 P7
	 * 
	 * @param pu
	 *            证书
	 * @param pLen
	 *            证书长度
	 * @param p1
	 *            签名数据
	 * @param p1Len
	 *            签名数据长度
	 */
	public byte[] getP7DataByP1(byte[] pu, int pLen, byte[] p1, int p1Len) {
		PKCS7SignedData sd = null;
		try {
			// Only the first pLen bytes of pu are parsed, and p1 is cut to p1Len in a copy, so the
			// unused tail of the device buffers is never encoded.
			InputStream is = new ByteArrayInputStream(pu, 0, pLen);
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			final X509Certificate origCert = (X509Certificate) cf.generateCertificate(is);
			is.close();
			Certificate[] accFiles = { origCert };
			sd = new PKCS7SignedData(accFiles, "SHA1");
			byte[] content = p1;
			byte newcontent[] = new byte[p1Len];
			System.arraycopy(content, 0, newcontent, 0, p1Len);
			byte[] buf = sd.getEncoded(newcontent);
			if (null != buf) {
				signature_length = buf.length;
				return buf;
			}
			if (isDebug) {
				Log.v(TAG, "getP7DataByP1 is null");
			}
			return buf;
		} catch (SecurityException ex) {
			Log.e(TAG, "SecurityException:" + ex.toString());
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, "NoSuchProviderException:" + ex.toString());
		} catch (IOException ex) {
			Log.e(TAG, "IOException:" + ex.toString());
		} catch (CertificateException ex1) {
			Log.e(TAG, "CertificateException:" + ex1.toString());
		}
		return null;
	}

	/**
	 * 设置是否开启debug 模式
	 * 
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * 设置签名模式
	 * 
	 * @param signMode
	 */
	public void setMode(SignMode signMode) {
		this.sign_mode = signMode;
	}

	/**
	 * 获取签名数据
	 * 
	 * @param digest
	 *            摘要后的原文
	 */
	public byte[] sign(byte[] digest) {
		byte[] sign;

		if (getMode() == SignMode.SOF) {
			// Both paths treat the input as data. PFXUtil hashes it again inside its SHA1with
			// signature, and getLMSignData hashes it on the device before signing.
			sign = PFXUtil.getInstance(context).signP1(digest);
			if (sign != null) {
				signature_length = sign.length;
			}
			return sign;

		} else if (getMode() == SignMode.TF || getMode() == SignMode.BLE) {
			sign = getLMSignData(digest, keyName, containerName);
			if (sign != null) {
				signature_length = sign.length;
			}
			return sign;

		} else if (getMode() == SignMode.CA) {

			return null;
		} else {
			return null;
		}

	}

	/**
	 * 验证签名
	 * 
	 * @param src
	 * @param sigBuf
	 */
	public int verifyP7SignData(byte[] src, byte[] sigBuf) {
		boolean verify = false;
		PKCS7SignedData pk7SignedData;
		try {
			// src must be the PKCS#7 blob, and sigBuf is the signed content fed through update
			// before verify. Any exception counts as a failed check, so the result is 0 only for a
			// verified signature and -1 otherwise.
			pk7SignedData = new PKCS7SignedData(src);
			pk7SignedData.update(sigBuf, 0, sigBuf.length);
			verify = pk7SignedData.verify();
		} catch (Exception e) {
			Log.e(TAG, "verifyP7SignData:" + e.toString());
		}
		return verify ? 0 : -1;

	}

	/**
	 * 签名类型
	 * 
	 */
	public enum SignMode {
		/**
		 * 无
		 */
		NONE,
		/**
		 * 蓝牙key 签名
		 */
		BLE,
		/**
		 * ca 签名
		 */
		CA,
		/**
		 * tfykey 签名
		 */
		TF,
		/**
		 * sof软件证书
		 */
		SOF;
	}
}
