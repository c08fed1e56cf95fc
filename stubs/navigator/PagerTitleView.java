/*
 * Stand-in for MagicIndicator's (not served) tab title contract, under the package the app names:
 * a title is told when its tab is selected or deselected and how far it enters or leaves while the
 * pager scrolls.
 */
package navigator;

public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
