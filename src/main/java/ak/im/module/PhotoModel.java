/*
 * Serializable record of one picked image: its path, name, size, whether it is checked and whether
 * it is to be sent as the original, plus an optional File. An instance can be built from a path
 * and a checked flag, or built empty and filled through the setters.
 */
package ak.im.module;

import java.io.File;
import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String originalPath;
	//文件名称
	private String imageName;
	//文件大小
	private long imageSize;
	private boolean isChecked;
	//是否是原图
	private boolean isSource = false;

	public PhotoModel(String paramString, boolean paramBoolean) {
		this.originalPath = paramString;
		this.isChecked = paramBoolean;
	}

	public PhotoModel() {
	}

	public String getImageName() {
		return imageName;
	}

	public long getImageSize() {
		return imageSize;
	}


	public String getOriginalPath() {
		return this.originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean paramBoolean) {
		this.isChecked = paramBoolean;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public void setOriginalPath(String paramString) {
		this.originalPath = paramString;
	}

	public boolean isSource() {
		return this.isSource;
	}

	public void setSource(boolean paramBoolean) {
		this.isSource = paramBoolean;
	}

	/**
	 * Public and not transient, so it is written along with the other fields when the object is
	 * serialized.
	 */
	public File mFile;
}
