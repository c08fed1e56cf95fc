/*
 * Immutable: the constructor sets all three values and there are no setters. The page number stays
 * text, so a caller needing a number parses it.
 */
package com.almetix.pdfservice;

/** Where a signature image goes: its page number (as text) and the PDF coordinates of its lower left corner. */
public class SignaturePosition {
	private String signature_page_num;
	private float signature_x;
	private float signature_y;

	public SignaturePosition(String pageNum, float x, float y) {
		this.signature_page_num = pageNum;
		this.signature_x = x;
		this.signature_y = y;
	}

	public String getSignature_page_num() {
		return signature_page_num;
	}

	public float getSignature_x() {
		return signature_x;
	}

	public float getSignature_y() {
		return signature_y;
	}
}
