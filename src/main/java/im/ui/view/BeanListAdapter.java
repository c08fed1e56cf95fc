/*
 * Declares an adapter base whose subclasses expose their items as a list of plain Objects.
 */
package im.ui.view;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class BeanListAdapter extends BaseAdapter {
	public abstract List<Object> getBeans();
}
