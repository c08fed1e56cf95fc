/*
 * A search result entry for a stranger user: it extends the parent with a SparseArray of match
 * strings and a status string. toString appends the array to the parent's text.
 */
package ak.im.module;

import android.util.SparseArray;

/**
 * 陌生人model
 */
public class StgUSearchResultModel extends SearchResultModel {
    private SparseArray<String> mContentArray;//键值对 查询的结果

    private String mStatus;


    public StgUSearchResultModel(int type, String name,
                                 SparseArray<String> cArray, int count,
                                 String displayName) {
        super(type, name, count, displayName);
        mContentArray = cArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * A null argument is replaced by an empty SparseArray rather than stored, which keeps toString
     * from failing after this call.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.mContentArray = new SparseArray<String>();
            return;
        }
        this.mContentArray = mContentArray;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /* (non-Javadoc)
     * @see ak.im.module.SearchResultModel#toString()
     */
    @Override
    public String toString() {
        // Needs mContentArray to be non-null. setmContentArray guarantees that, but the
        // constructor does not, so null given there reaches this call unchanged.
        return "StgUSearchResultModel [" + super.toString() + ",mContentArray=" + mContentArray.toString() + "]";
    }


}
