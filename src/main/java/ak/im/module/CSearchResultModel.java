/*
 * Search result row that adds to the base search result a sparse array of content strings indexed
 * by int key, plus times and security strings.
 */
package ak.im.module;

import android.util.SparseArray;

public class CSearchResultModel extends SearchResultModel{
        private String mTimes;
        private String mSecurity;
        private SparseArray<String> mContentArray;

        /**
         * The content array is stored as passed, so it can be null here, which the setter does not
         * allow.
         */
        public CSearchResultModel(int id, String head, SparseArray<String> content, int isContact,String roomId) {
            super(id,head,isContact,roomId);
            this.mContentArray = content;
        }

        public SparseArray<String> getmContentArray() {
            return mContentArray;
        }

        public String getmSecurity() {
            return mSecurity;
        }

        public String getmTimes() {
            return mTimes;
        }

        /**
         * A null argument is replaced with an empty array.
         */
        public void setmContentArray(SparseArray<String> mContentArray) {
            if(mContentArray == null) mContentArray = new SparseArray<>();
            this.mContentArray = mContentArray;
        }

        public void setmSecurity(String mSecrity) {
            this.mSecurity = mSecrity;
        }

        public void setmTimes(String mTimes) {
            this.mTimes = mTimes;
        }
}
