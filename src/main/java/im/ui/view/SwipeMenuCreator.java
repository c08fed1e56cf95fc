/*
 * Callback whose one method fills in a SwipeMenu handed over by the caller.
 */
package im.ui.view;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
