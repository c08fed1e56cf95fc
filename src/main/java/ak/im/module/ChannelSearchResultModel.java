/*
 * Channel search result that adds to the base search result a sparse array of content strings
 * keyed by int.
 */
package ak.im.module;

import android.util.SparseArray;

public class ChannelSearchResultModel extends SearchResultModel{
    private SparseArray<String> mContentArray;

    public ChannelSearchResultModel(int id, String head, SparseArray<String> content, int isContact, String roomId) {
        super(id,head,isContact,roomId);
        this.mContentArray = content;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    /**
     * Null is swapped for an empty array; the constructor does no such check.
     */
    public void setmContentArray(SparseArray<String> mContentArray) {
        if(mContentArray == null)mContentArray = new SparseArray<>();
        this.mContentArray = mContentArray;
    }
}
