/*
 * Extends a search result with a SparseArray of strings keyed by int.
 */
package ak.im.module;

import android.util.SparseArray;

public class GSearchResultModel extends SearchResultModel {
    private SparseArray<String> mContentArray;

    public GSearchResultModel(int mId, String mTitle, SparseArray<String> mContentArray, int mType, String mContent) {
        super(mId, mTitle, mType, mContent);
        this.mContentArray = mContentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public void setmContentArray(SparseArray<String> mContentArray) {
        // A null argument becomes an empty SparseArray, but the constructor stores null as given,
        // so getmContentArray can still return null.
        if (mContentArray == null) this.mContentArray = new SparseArray<>();
        else this.mContentArray = mContentArray;
    }
}
