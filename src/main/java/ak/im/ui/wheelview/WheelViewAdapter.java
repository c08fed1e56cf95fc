/*
 * WheelView calls getItemsCount on each rebuild and getItem for each visible row, always passing a
 * null convertView.
 */
package ak.im.ui.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its number of rows and the view of each row.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
