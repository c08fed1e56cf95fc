/*
 * A search result entry for a bot: it adds a SparseArray of match strings to the type, name, count
 * and display name stored by the parent.
 */
package ak.im.module;

import android.util.SparseArray;

public class StgBotSearchResultModel extends SearchResultModel {
    private SparseArray<String> mContentArray;

    public StgBotSearchResultModel(int type, String name, SparseArray<String> cArray, int count,
                                   String displayName) {
        super(type, name, count, displayName);
        mContentArray = cArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * A null argument is replaced by a new empty SparseArray, so after this setter the getter
     * never returns null. The constructor, by contrast, stores cArray as given, null included.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.mContentArray = new SparseArray<>();
            return;
        }
        this.mContentArray = mContentArray;
    }
}
