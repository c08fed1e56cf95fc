/*
 * An expandable list that lets ancestors intercept touches while it can still scroll down, and
 * honours disallow requests only once it has reached the bottom.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class TestView extends ExpandableListView {
	public TestView(Context context) {
		super(context);		
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

    @Override
	public void requestDisallowInterceptTouchEvent(
			boolean disallowIntercept) {   
    	// canScrollList(1) tests whether more content lies below.
    	if (!canScrollList(1))
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
    	else
    	super.requestDisallowInterceptTouchEvent(false);
	} 
	public TestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public void setParentScrollAble(boolean b)
	{
		
    	// Only at the bottom does this change interception, disallowing it when b is false.
    	if (!canScrollList(1))
		requestDisallowInterceptTouchEvent(!b);		
	} 

}
