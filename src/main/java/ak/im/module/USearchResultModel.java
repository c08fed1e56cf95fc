/*
 * A search result entry that adds a matched User and a SparseArray of content strings keyed by int
 * to what SearchResultModel takes (model, label, at, username).
 */
package ak.im.module;

import android.util.SparseArray;

public class USearchResultModel extends SearchResultModel
{
    private SparseArray<String> mContentArray;
    private User mUser;
    public USearchResultModel(int model, String label, SparseArray<String> contentArray,int at,String username,User user)
    {
        super(model, label,at,username);
        this.mContentArray = contentArray;
        this.mUser = user;
    }

    public User getUser()
    {
        return mUser;
    }

    public SparseArray<String> getmContentArray()
    {
        return mContentArray;
    }

    public void setUser(User user)
    {
        mUser = user;
    }

    /**
     * A null argument is replaced by an empty SparseArray, so a value set here is never null; the
     * constructor does no such replacement.
     */
    public void setmContentArray(SparseArray<String> mContentArray)
    {
        if(mContentArray == null)
            mContentArray = new SparseArray<>();
        this.mContentArray = mContentArray;
    }

    @Override
    public String toString()
    {
        return "USearchResultModel{" +
                "mContentArray=" + mContentArray +
                ", mUser=" + mUser +
                '}';
    }
}
