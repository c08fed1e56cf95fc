/*
 * A search result that also holds int-keyed strings in a SparseArray, on top of the fields handled
 * by SearchResultModel.
 */
package ak.im.module;

import android.util.SparseArray;

public class FSearchResultModel extends SearchResultModel{
    // 用来临时装载搜索结果
    private SparseArray<String> mContentArray;

    /**
     * The array is stored as given, even when it is null, unlike in the setter.
     */
    public FSearchResultModel(int type,String source, SparseArray<String> contentArray, int value, String title){
        super(type,source,value,title);
        mContentArray = contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * A null argument is replaced with an empty array, so after this setter the getter does not
     * return null.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray==null)
            this.mContentArray = new SparseArray<>();
        else
            this.mContentArray = mContentArray;
    }
}
