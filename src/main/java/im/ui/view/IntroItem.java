/*
 * Immutable holder for one intro page, filled once in the constructor.
 */
package im.ui.view;

/**
 * One page of the intro pager: a background picture and the two lines of text over it.
 */
public class IntroItem {
    /**
     * Int id of the page's background picture, stored as given without any check.
     */
    private final int sourceId;
    private final String topString;
    private final String bottomString;

    public IntroItem(int sourceId, String topString, String bottomString) {
        this.sourceId = sourceId;
        this.topString = topString;
        this.bottomString = bottomString;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getTopString() {
        return topString;
    }

    public String getBottomString() {
        return bottomString;
    }
}
