/*
 * A search hit that extends SearchResultModel with message details: content strings keyed by int
 * in a SparseArray, plus source, timestamp, chat type, message count, unique id, and security and
 * destroy strings. The constructor passes type, name, count and display name to the parent and
 * keeps the content array; the other fields are filled afterwards through setters. clone builds a
 * new instance the same way and copies each extra field.
 */
package ak.im.module;

import android.util.SparseArray;

public class MSearchResultModel extends SearchResultModel {
    private SparseArray<String> mContentArray;
    private String mSrc;
    private String mTimeStamp;
    private String mChatType;
    private int mMsgCount;
    private String uniqueId;
    private String mSecurity;
    private String mDestroy;

    /**
     * The array reference is stored as given, and a null here is kept as null, unlike in
     * setmContentArray.
     */
    public MSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName){
       super(type,name,count,displayName);
       this.mContentArray = contentArray;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getmChatType() {
        return mChatType;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public String getmDestroy() {
        return mDestroy;
    }

    public int getmMsgCount() {
        return mMsgCount;
    }

    public String getmSecurity() {
        return mSecurity;
    }

    public String getmSrc() {
        return mSrc;
    }

    public String getmTimeStamp() {
        return mTimeStamp;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setmChatType(String mChatType) {
        this.mChatType = mChatType;
    }

    public void setmContentArray(SparseArray<String> contentArray) {
        // A null argument becomes a new empty SparseArray, so after this setter getmContentArray
        // does not return null.
        if(contentArray == null){
            contentArray = new SparseArray<>();
        }
        this.mContentArray = contentArray;
    }

    public void setmDestroy(String mDestroy) {
        this.mDestroy = mDestroy;
    }

    public void setmMsgCount(int mMsgCount) {
        this.mMsgCount = mMsgCount;
    }

    public void setmSecurity(String security) {
        this.mSecurity = security;
    }

    public void setmSrc(String mSrc) {
        this.mSrc = mSrc;
    }

    public void setmTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
  @Override
  public MSearchResultModel clone(){
      // The clone receives the same SparseArray instance as this object, so a change to one
      // object's content entries shows through the other. The remaining copied values are Strings
      // and an int.
      MSearchResultModel model = new MSearchResultModel(getType(),getName(),getmContentArray(),getCount(),getDisplayName());
      model.setmSrc(mSrc);
      model.setmTimeStamp(mTimeStamp);
      model.setmChatType(mChatType);
      model.setmMsgCount(mMsgCount);
      model.setUniqueId(uniqueId);
      model.setmSecurity(mSecurity);
      model.setmDestroy(mDestroy);
      return model;
  }
}
