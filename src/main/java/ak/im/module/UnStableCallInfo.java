/*
 * A Parcelable holder of three strings (JID, state, unStableChatID), with a constant key string
 * declared alongside it.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class UnStableCallInfo implements Parcelable{
	
	public static final String UNSTABLECALLINFOKEY = "unstablecallinfo_key";
	private String JID;
	private String state;
	private String unStableChatID;

	public UnStableCallInfo(String jID, String state, String unStableChatID) {
		super();
		JID = jID;
		this.state = state;
		this.unStableChatID = unStableChatID;
	}
	public String getJID() {
		return JID;
	}
	public String getState() {
		return state;
	}
	public String getUnStableChatID() {
		return unStableChatID;
	}
	public void setJID(String jID) {
		JID = jID;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setUnStableChatID(String unStableChatID) {
		this.unStableChatID = unStableChatID;
	}
	/**
	 * Reads the three strings in the order writeToParcel writes them (JID, state, unStableChatID);
	 * changing one order without the other would swap the fields.
	 */
	public static final Creator<UnStableCallInfo> CREATOR = new Creator<UnStableCallInfo>() {
		public UnStableCallInfo createFromParcel(Parcel source) {
			UnStableCallInfo mUnStableCallInfo = new UnStableCallInfo(null ,null,null);
			mUnStableCallInfo.JID = source.readString();
			mUnStableCallInfo.state = source.readString();
			mUnStableCallInfo.unStableChatID = source.readString();
			return mUnStableCallInfo;
		}

		public UnStableCallInfo[] newArray(int size) {
			return new UnStableCallInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(JID);
		dest.writeString(state);
		dest.writeString(unStableChatID);
	}

	/**
	 * Builds a new instance carrying the same three strings; it does not call Object.clone, and
	 * the class does not implement Cloneable.
	 */
	public UnStableCallInfo clone()
	{
		UnStableCallInfo info = new UnStableCallInfo(null,null,null);
		info.setJID(this.getJID());
		info.setState(this.getState());
		info.setUnStableChatID(this.getUnStableChatID());
		return info;
	}
}
