/*
 * Forwards the wheel picker's item-selected callback to
 * WorkflowApplyActivity.updateDayWheelStatic, passing the wheel, both item lists, the container,
 * the day adapter and the activity captured at construction, with the selected index as the last
 * argument.
 */
package ak.im.ui.activity;

import android.view.ViewGroup;

import com.contrarywind.view.WheelView;

import app.wheelpicker.OnItemSelectedListener;

import java.util.ArrayList;

public final class WheelSelectListener implements OnItemSelectedListener {
	public final WheelView wheelView;
	public final ArrayList firstItems;
	public final ArrayList secondItems;
	public final ViewGroup container;
	public final DayPickWheelAdapter listener;
	public final WorkflowApplyActivity activity;

	public WheelSelectListener(WheelView wheelView, ArrayList firstItems, ArrayList secondItems, ViewGroup container, DayPickWheelAdapter listener, WorkflowApplyActivity activity) {
		this.wheelView = wheelView;
		this.firstItems = firstItems;
		this.secondItems = secondItems;
		this.container = container;
		this.listener = listener;
		this.activity =  activity;
	}

	@Override
	public final void onItemSelected(int it) {
		WorkflowApplyActivity.updateDayWheelStatic(wheelView, firstItems, secondItems, container,listener,activity,it);
	}
}
