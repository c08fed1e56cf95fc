/*
 * A Gson target for an upload response that maps fid, url, publicUrl and count onto private
 * fields, keeping count as a String.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class UploadResourceBean {
	@SerializedName("fid")
	private String mFid;
	@SerializedName("url")
	private String mUrl;
	@SerializedName("publicUrl")
	private String mPublicUrl;
	/**
	 * Gson also accepts a JSON number here and stores its text.
	 */
	@SerializedName("count")
	private String mCount;
	
	public String getmCount() {
		return mCount;
	}
	public String getmFid() {
		return mFid;
	}
	public String getmPublicUrl() {
		return mPublicUrl;
	}
	public String getmUrl() {
		return mUrl;
	}
	public void setmCount(String mCount) {
		this.mCount = mCount;
	}
	public void setmFid(String mFid) {
		this.mFid = mFid;
	}
	public void setmPublicUrl(String mPublicUrl) {
		this.mPublicUrl = mPublicUrl;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	@Override
	public String toString()
	{
		return "UploadResourceBean{"+
				"mFid='"+mFid+'\''+
				", mUrl='"+mUrl+'\''+
				", mPublicUrl='"+mPublicUrl+'\''+
				", mCount='"+mCount+'\''+
				'}';
	}
}
