/*
 * Pairs the seal bytes with their image size, read lazily. getWidth and getHeight decode only the
 * image header on first use and cache it. setSignData clears the cache so new bytes are measured
 * again.
 */
package com.almetix.signatureserver;

import android.graphics.BitmapFactory;

/**
 * One seal loaded from the signature server (see SignatureServer#loadStamp): its serial, file
 * name, decoded seal image and the key owner's serial, user and company names.
 */
public class SignatureInfo {
	private String signSN;
	private String fileName;
	private byte[] signData;
	private String keySN;
	private String userName;
	private String compName;
	private BitmapFactory.Options bounds;

	public String getSignSN() {
		return signSN;
	}

	public void setSignSN(String signSN) {
		this.signSN = signSN;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the stored array; editing it in place does not clear the cached size.
	 */
	public byte[] getSignData() {
		return signData;
	}

	public void setSignData(byte[] signData) {
		this.signData = signData;
		this.bounds = null;
	}

	public String getKeySN() {
		return keySN;
	}

	public void setKeySN(String keySN) {
		this.keySN = keySN;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	/** Width in pixels of the seal image in signData (0 when it holds no image). */
	public int getWidth() {
		return imageBounds().outWidth;
	}

	/** Height in pixels of the seal image in signData (0 when it holds no image). */
	public int getHeight() {
		return imageBounds().outHeight;
	}

	private BitmapFactory.Options imageBounds() {
		if (bounds == null) {
			bounds = new BitmapFactory.Options();
			// Only the size is read; no pixels are allocated.
			bounds.inJustDecodeBounds = true;
			if (signData != null) {
				BitmapFactory.decodeByteArray(signData, 0, signData.length, bounds);
			}
			// A failed decode leaves -1 in both, so they are clamped to 0; null data skips
			// decoding and keeps the 0 defaults.
			bounds.outWidth = Math.max(bounds.outWidth, 0);
			bounds.outHeight = Math.max(bounds.outHeight, 0);
		}
		return bounds;
	}
}
