/*
 * A search result that adds, on top of the base result fields, a sparse int-keyed array of message
 * content strings.
 */
package ak.im.module;

import android.util.SparseArray;

public class BotSearchResultModel extends SearchResultModel {
  private    SparseArray<String> mContentArray;
    /**
     * Stores the given array as it is, even if it is null.
     */
    public BotSearchResultModel(int resultType, String account, SparseArray<String> msgContexArray,int resultCnt, String mTime) {
        super(resultType, account, resultCnt, mTime);
        mContentArray=msgContexArray;
    }


    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * Replaces a null argument with a new empty array, so the getter returns non-null after any
     * call to this setter.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray==null)
            this.mContentArray=new SparseArray<>();
        else
            this.mContentArray = mContentArray;
    }
}
