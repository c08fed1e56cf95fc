/*
 * A plain mutable bean. Page and rectangle are typed numbers here, unlike Annotation's strings.
 * Every field stays 0, null or false until its setter runs.
 */
package com.almetix.pdfservice;

/**
 * A digital signature found in a signature field of a page: its field and signature handles,
 * its 1-based page, its rectangle on screen, the signing key's serial and, once verified, the
 * certificate info (issuer, valid from, valid to, subject).
 */
public class KGSignature implements java.io.Serializable {
	private long fieldHandle;
	private long signatureHandle;
	private int pageNo;
	/**
	 * An unset signature has a 0 by 0 rectangle at 0,0.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	private String keySN;
	/**
	 * certInfo is null until set, and the getter and setter pass the same array, so changes to it
	 * show here.
	 */
	private String[] certInfo;
	/**
	 * vaild stays false until setVaild runs, so an unchecked signature reads the same as one that
	 * failed.
	 */
	private boolean vaild;

	public long getFieldHandle() {
		return fieldHandle;
	}

	public void setFieldHandle(long fieldHandle) {
		this.fieldHandle = fieldHandle;
	}

	public long getSignatureHandle() {
		return signatureHandle;
	}

	public void setSignatureHandle(long signatureHandle) {
		this.signatureHandle = signatureHandle;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getKeySN() {
		return keySN;
	}

	public void setKeySN(String keySN) {
		this.keySN = keySN;
	}

	public String[] getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(String[] certInfo) {
		this.certInfo = certInfo;
	}

	public boolean isVaild() {
		return vaild;
	}

	public void setVaild(boolean vaild) {
		this.vaild = vaild;
	}
}
