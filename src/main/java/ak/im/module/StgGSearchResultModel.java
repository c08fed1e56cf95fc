/*
 * A search result entry for a stranger group: it adds a SparseArray of match strings to the fields
 * kept by the parent model.
 */
package ak.im.module;

import android.util.SparseArray;

/**
 * 陌生人的group的搜索结果
 */
public class StgGSearchResultModel extends SearchResultModel {

    private SparseArray<String> mContentArray;


    public StgGSearchResultModel(int type, String name, SparseArray<String> cArray,
                                 int count, String displayName) {
        super(type, name, count, displayName);
        mContentArray = cArray;
    }


    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * Null becomes a new empty SparseArray, so the getter is non-null after this setter. Only the
     * constructor can leave the array null.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.mContentArray = new SparseArray<>();
            return;
        }
        this.mContentArray = mContentArray;
    }
}
