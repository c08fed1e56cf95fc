/*
 * A plain mutable bean: every field starts null or 0 until its setter runs. Getters return stored
 * values as they are, arrays included, without copying. Being Serializable, it carries its sound
 * bytes along when serialised.
 */
package com.almetix.pdfservice;

/**
 * One annotation of the document (text, sound, stamp or handwriting), as the viewer lists,
 * inserts, exports and imports it. Position and size are kept as the strings the JSON export uses.
 */
public class Annotation implements java.io.Serializable {
	private String annotId;
	/**
	 * annotSignature alone is public and has no getter or setter; callers read and write it
	 * directly.
	 */
	public byte[] annotSignature;
	/**
	 * annotHandle and fieldHandle are plain longs that stay 0 until set; nothing here checks them.
	 */
	private long annotHandle;
	private long fieldHandle;
	/**
	 * pageNo and the geometry are text: callers parse them before doing arithmetic, and unset
	 * values are null rather than 0.
	 */
	private String pageNo;
	private String x;
	private String y;
	private String width;
	private String height;
	private String authorName;
	private String authorId;
	private String styleName;
	private String unType;
	private String annoContent;
	/**
	 * createTime and curDateTime are free text; nothing here checks their format.
	 */
	private String createTime;
	private String curDateTime;
	/**
	 * The three sound fields are ints that stay 0 unless set, whatever the annotation's type.
	 */
	private int soundRate;
	private int soundChannels;
	private int soundBitspersample;
	private byte[] soundData;

	public String getAnnotId() {
		return annotId;
	}

	public void setAnnotId(String annotId) {
		this.annotId = annotId;
	}

	public long getAnnotHandle() {
		return annotHandle;
	}

	public void setAnnotHandle(long annotHandle) {
		this.annotHandle = annotHandle;
	}

	public long getFieldHandle() {
		return fieldHandle;
	}

	public void setFieldHandle(long fieldHandle) {
		this.fieldHandle = fieldHandle;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getUnType() {
		return unType;
	}

	public void setUnType(String unType) {
		this.unType = unType;
	}

	public String getAnnoContent() {
		return annoContent;
	}

	public void setAnnoContent(String annoContent) {
		this.annoContent = annoContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCurDateTime() {
		return curDateTime;
	}

	public void setCurDateTime(String curDateTime) {
		this.curDateTime = curDateTime;
	}

	public int getSoundRate() {
		return soundRate;
	}

	public void setSoundRate(int soundRate) {
		this.soundRate = soundRate;
	}

	public int getSoundChannels() {
		return soundChannels;
	}

	public void setSoundChannels(int soundChannels) {
		this.soundChannels = soundChannels;
	}

	public int getSoundBitspersample() {
		return soundBitspersample;
	}

	public void setSoundBitspersample(int soundBitspersample) {
		this.soundBitspersample = soundBitspersample;
	}

	/**
	 * Returns the stored array itself, so changing it changes this annotation.
	 */
	public byte[] getSoundData() {
		return soundData;
	}

	/**
	 * Keeps the caller's array, not a copy.
	 */
	public void setSoundData(byte[] soundData) {
		this.soundData = soundData;
	}
}
