/*
 * Holds one search result: a user, a number string, an asimIdSearch flag and a list of further
 * SearchContext entries. A single static instance, built with the private no-argument constructor,
 * starts with a null user and number, a false flag and an empty list. getInstance() always returns
 * that same object, so state set through its setters is shared by every caller. The public
 * constructor creates separate entries, for example to put in that list.
 */
package app.handler;

import ak.im.module.User;

import java.util.ArrayList;
import java.util.List;

public class SearchContext {
        /**
         * Initialised for every constructor, so getList() returns a non-null list until
         * setList(null) is called.
         */
        private List<SearchContext> list = new ArrayList<SearchContext>();
        private User user;
        private String num;
        private boolean asimIdSearch;

        public SearchContext(User user, boolean asimIdSearch, String num) {
                this.user = user;
                this.asimIdSearch = asimIdSearch;
                this.num = num;
        }

        public static SearchContext getInstance() {
                return instance;
        }

        private static SearchContext instance = new SearchContext();

        public List<SearchContext> getList() {
                return list;
        }

        public String getNum() {
                return num;
        }

        public User getUser() {
                return user;
        }

        public boolean isAsimIdSearch() {
                return asimIdSearch;
        }

        public void setAsimIdSearch(boolean asimIdSearch) {
                this.asimIdSearch = asimIdSearch;
        }

        public void setList(List<SearchContext> list) {
                this.list = list;
        }

        public void setNum(String num) {
                this.num = num;
        }

        public void setUser(User user) {
                this.user = user;
        }

        private SearchContext() {
        }
}
