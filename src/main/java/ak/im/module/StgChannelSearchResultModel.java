/*
 * A search result entry for a channel: it carries a SparseArray of match strings on top of the
 * parent's type, name, count and display name.
 */
package ak.im.module;

import android.util.SparseArray;

public class StgChannelSearchResultModel extends SearchResultModel {

    private SparseArray<String> mContentArray;

    public StgChannelSearchResultModel(int type, String name, SparseArray<String> cArray,
                                       int count,
                                       String displayName) {
        super(type, name, count, displayName);
        mContentArray = cArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * A null argument is swapped for a fresh empty SparseArray, so callers of the getter get
     * non-null after this call. The constructor keeps whatever cArray it was given.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.mContentArray = new SparseArray<>();
            return;
        }
        this.mContentArray = mContentArray;
    }
}
