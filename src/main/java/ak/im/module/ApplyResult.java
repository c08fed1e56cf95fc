/*
 * Wraps the found applications; applyItems is null, not empty, when the answer carries none, so
 * check it before iterating.
 */
package ak.im.module;

import java.util.ArrayList;

/** The app server's answer to an apply-info query: the applications found. */
public class ApplyResult {
    private ArrayList<ApplyItem> applyItems;

    public ArrayList<ApplyItem> getApplyItems() {
        return applyItems;
    }

    public void setApplyItems(ArrayList<ApplyItem> applyItems) {
        this.applyItems = applyItems;
    }
}
