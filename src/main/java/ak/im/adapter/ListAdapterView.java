/*
 * A BaseView that also hands its MessageListAdapter to callers.
 */
package ak.im.adapter;

import im.ui.view.MessageListAdapter;

public interface ListAdapterView extends BaseView {
    MessageListAdapter getAdapter();
}
