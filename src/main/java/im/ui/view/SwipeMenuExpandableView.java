/*
 * An expandable list whose child rows can be swiped sideways to reveal a menu, and which pins a
 * header at the top naming the group of the topmost visible row. onInterceptTouchEvent and
 * onTouchEvent share the tracked row view, its position, the down coordinates and a swipe state.
 * Each gesture is classified after its down as a horizontal swipe or a vertical scroll. Horizontal
 * events go to the row view while the list gets a cancel, and vertical events drive scrollAction.
 * setmGroupIndicator must supply the header views before any move or up reaches scrollAction, and
 * setAdapter wraps the adapter so each row menu gets a mark-as-read item.
 */
package im.ui.view;

import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import app.res.StringIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuExpandableView extends ExpandableListView {
    /**
     * Row view that receives forwarded touch events; it stays set across gestures while its menu
     * is open, so a later down can close it or keep swiping it.
     */
    private SwipeMenuItemView mTouchView;    
    /**
     * Flat list position of the row under the last down; set to -1 when a swipe ends with the menu
     * closed.
     */
    private int mTouchPosition;
    // 0: none, 1: horizontal swipe, 2: vertical scroll
    private int mSwipeState;
    private float mDownX;    
    private float mDownY;
    /**
     * Passed to the tracked row view on each down; its meaning is defined by SwipeMenuItemView.
     */
    private int mSwipeDirection = 1;

    /**
     * Movement thresholds in raw pixels, not dp; vertical is tested first, so a move of dx 4 and
     * dy 6 counts as a scroll, while dx 4 and dy 2 counts as a swipe.
     */
    private int mMaxYOffset = 5;
    private int mMaxXOffset = 3;
    private SwipeMenuListView.OnSwipeListener mOnSwipeListener;
    private Interpolator mCloseInterpolator;
    private Interpolator mOpenInterpolator;
    /**
     * Unwrapped adapter, kept so scrollAction can read group titles; the list itself holds the
     * SwipeMenuAdapter wrapper.
     */
    private ExpandableListAdapter mExpandableAdapter;
    /**
     * Group currently named by the sticky header, -1 when none.
     */
    int mStickyGroup =-1;
   Context context;

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public SwipeMenuExpandableView(Context context)
    {
    super(context);
    this.context=context;

  }


  public SwipeMenuExpandableView(Context context,AttributeSet attrs)
  {
    super(context,attrs);

  }


  public SwipeMenuExpandableView(Context context,AttributeSet attrs,int defStyleAttr)
  {
    super(context,attrs,defStyleAttr);

  }


    // converts dp to pixels
    private int dpToPx(int dp) {
        // Scales by display density and truncates: 90 dp gives 180 px at density 2.0 and 135 px at
        // 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen rectangle, edges
     * inclusive, so it does not depend on which parent delivered the event.
     */
    public static boolean inRangeOfView(View view, MotionEvent ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The list's own intercept logic runs first so its down tracking is set up; its
            	// answer is what this branch returns unless an open menu forces interception.
            	boolean handled = super.onInterceptTouchEvent(ev);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipeState = 0;
                // pointToPosition gives a flat position including header views, which
                // getExpandableListPosition unpacks into group and child indices; child is -1 on a
                // group row.
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                long expandablePos=this.getExpandableListPosition(mTouchPosition);
                int sub=ExpandableListView.getPackedPositionChild(expandablePos);
                int gp=ExpandableListView.getPackedPositionGroup(expandablePos);
                if(sub != -1)
                {
                  Log.e("SwipeMenuExpandableView","child view");
                  // Converts the flat position to an index among attached children; only
                  // SwipeMenuItemView rows become the tracked view.
                  View view=getChildAt(mTouchPosition - getFirstVisiblePosition());
                  if (view instanceof SwipeMenuItemView) {
                      // an open menu swallows touches outside of it
                      if ((mTouchView != null) && mTouchView.isOpen()) {
                          // Interception routes this down to onTouchEvent, whose down branch
                          // closes the open menu instead of letting the row react.
                          if (!inRangeOfView(mTouchView.getMenuView(), ev)){
                              return true;
                          }
                      }
                     mTouchView = (SwipeMenuItemView) view;

                     Log.e("SwipeMenuExpandableView","menu size:"+mTouchView.getMenuView().getMenuSize());
                     mTouchView.setSwipeDirection(mSwipeDirection);
                     if ((mTouchView != null) && mTouchView.isOpen() && (view!=mTouchView)) {
                          handled = true;
                     }
                   }
                  Log.e("SwipeMenuExpandableView","touch view init");
                }
                // On a group row the previously tracked view, if any, still receives the down.
                if (mTouchView != null) {
                    Log.e("SwipeMenuExpandableView","start swipe");
                    mTouchView.onSwipe(ev);
                }
                return  handled;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                // Once either threshold is crossed every further move is intercepted, even after
                // the state is set, so onTouchEvent takes over the gesture.
                if (Math.abs(dy) > mMaxYOffset || Math.abs(dx) > mMaxXOffset) {
                    if (mSwipeState == 0) {
                        if (Math.abs(dy) > mMaxYOffset) {
                            mSwipeState = 2;
                        } else if (dx > mMaxXOffset) {
                            mSwipeState = 1;
                            if (mOnSwipeListener != null) {
                                mOnSwipeListener.onSwipeStart(mTouchPosition);
                            }
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no tracked row view, moves and ups go straight to the list's default handling.
        if ((ev.getAction() != MotionEvent.ACTION_DOWN) && (mTouchView == null)) {
            return super.onTouchEvent(ev);

        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The previous position is kept to detect a second down on the same row.
                int oldPos=mTouchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipeState = 0;

                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                // same item touched again while its menu is open: keep swiping it
                if (oldPos==mTouchPosition) {
                    if ((mTouchView != null) && mTouchView.isOpen()) {
                        mSwipeState = 1;
                        mTouchView.onSwipe(ev);
                        return true;
                    }
                }
                 long expandabalePos=this.getExpandableListPosition(mTouchPosition);
                 int sub=ExpandableListView.getPackedPositionChild(expandabalePos);
                 if (sub == -1)
                 {
                     //In case touch on group, not child
                     if ((mTouchView != null) && mTouchView.isOpen()) {
                           //Check and smoothly close the menu if item is already open. Don't do any other operation on touch event down
                           Log.e("SwipeMenuExpandableView","touch but not current so close");
                           mTouchView.smoothCloseMenu();
                           mTouchView = null;
                           //cancel the pending gesture
                           MotionEvent secondEvent = MotionEvent.obtain(ev);
                           secondEvent.setAction(MotionEvent.ACTION_CANCEL);
                           onTouchEvent(secondEvent);
                    }
                     // A down on a group row is consumed either way, without reaching the list's
                     // default handling.
                     return true;
                 }
                 Log.e("SwipeMenuExpandableView","event child down");
                 View view=getChildAt(mTouchPosition - getFirstVisiblePosition());
                 // An open menu is closed on any other child row; a down on the same row was
                 // already handled above.
                 if ((mTouchView != null) && mTouchView.isOpen()) {
                        //Check and smoothly close the menu if item is already open. Don't do any other operation on touch event down
                        Log.e("SwipeMenuExpandableView","touch but not current so close");
                        mTouchView.smoothCloseMenu();
                        mTouchView = null;
                        //cancel the pending gesture
                        MotionEvent secondEvent = MotionEvent.obtain(ev);
                        secondEvent.setAction(MotionEvent.ACTION_CANCEL);
                        onTouchEvent(secondEvent);

                     return true;
                 }
                 if (view instanceof SwipeMenuItemView) {

                    mTouchView = (SwipeMenuItemView) view;

                    mTouchView.setSwipeDirection(mSwipeDirection);
                    
                }
                // A down on a row that is not a SwipeMenuItemView, with nothing tracked, is consumed
                // and not passed to the list.
                if (mTouchView == null) {     
					return true;
				}
                mTouchView.onSwipe(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Header views are subtracted here before the position is reported to
                // onSwipeStart.
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                if (mSwipeState == 1) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    // During a horizontal swipe the selector is cleared and the list gets a
                    // cancel, so it neither highlights nor scrolls while the menu slides.
                    getSelector().setState(new int[] { 0 });
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mSwipeState == 0) {
                    if (Math.abs(dy) > mMaxYOffset) {
                        mSwipeState = 2;
                        Log.e("SwipeMenuExpandableView","y slide");
                        // After the header update, vertical moves fall through to
                        // super.onTouchEvent, so the list still scrolls.
                        scrollAction(ev);

                    } else if (dx > mMaxXOffset) {
                        mSwipeState = 1;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchPosition);
                        }
                    }
                }
                else if(mSwipeState==2)
                {
                	Log.e("SwipeMenuExpandableView","touch state yyyy");
                	scrollAction(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The row view settles open or closed on up; a closed menu ends tracking, so
                // onSwipeEnd then receives -1.
                if (mSwipeState == 1) {
                    if (mTouchView != null) {

                        mTouchView.isOpen();
                        mTouchView.onSwipe(ev);
                        if (!mTouchView.isOpen()) {
                            mTouchPosition = -1;
                            mTouchView = null;
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                Log.e("SwipeMenuExpandableView","touch up");
                // A non-swipe up also refreshes the sticky header before the list handles the up.
                scrollAction(ev);
            	break;
        }
        return super.onTouchEvent(ev);
    }
    private LinearLayout mGroupIndicator;
    private TextView mGroupIndicatorText;
    /**
     * Height of the last group row seen at the top, 0 until one has been seen; it serves as the
     * sticky header's height.
     */
    int mGroupHeight;
    /**
     * Reads the row at the list's top-left pixel; the header is hidden when that row is a group or
     * absent, shown otherwise, and retitled only when the owning group changes.
     */
    public void scrollAction(MotionEvent ev)
    {
    	int pos = pointToPosition(0, 0);
    	if (pos ==-1)
        {
        	mGroupIndicator.setVisibility(View.GONE);
        	Log.e("SwipeMenuExpandableView","scroll action position invalid");
        	return;
        }

        long expandablePos = getExpandableListPosition(pos);
        int sub=ExpandableListView.getPackedPositionChild(expandablePos);
        int groupPos=ExpandableListView.getPackedPositionGroup(expandablePos);

        int tp=pos;

        if (sub == -1)
        {
        	// the top row is a group: remember its height and hide the sticky header
            View view=getChildAt(pos - getFirstVisiblePosition());
        	Log.e("SwipeMenuExpandableView","group");
            mGroupHeight=view.getHeight();           
            mGroupIndicator.setVisibility(View.GONE); 
        }
        else {
        	Log.e("SwipeMenuExpandableView","item");
        	// the top row is a child: show the sticky header
        	mGroupIndicator.setVisibility(View.VISIBLE);
        }    
        // Until a group row has been measured there is no height to position against, so the
        // header is left as is.
        if (mGroupHeight ==0)
        {           	
        	
        	return;
        }
        if(groupPos!= mStickyGroup)
        {
        	// Titles come from casting getGroup to String, so the wrapped adapter must return
        	// strings for groups.
        	if (groupPos!=-1)
        		mGroupIndicatorText.setText((String)mExpandableAdapter.getGroup(groupPos));
        	else 
        		mGroupIndicator.setVisibility(View.GONE);
        	mStickyGroup = groupPos;
        	

        	// The listener reads mStickyGroup when clicked, so it collapses whichever group is
        	// sticky at that moment.
        	mGroupIndicator.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {
			collapseGroup(mStickyGroup);
		}
	});
        }
      
        if (mStickyGroup ==-1)
        {
        	return;
        }
    	// Finds the row just below where the header ends.
    	tp=pointToPosition(0, mGroupHeight);
    	if (tp ==-1)
    	{
    		
    		return;
    	}
   
        // push the sticky header up when the next group reaches it
        int top=0;
        // If that row belongs to another group, its top bounds the header: with mGroupHeight 60
        // and that row's top at 40, topMargin becomes -20 and the header slides up 20 px; within
        // the same group the margin is 0.
        if (groupPos!=  ExpandableListView.getPackedPositionGroup(getExpandableListPosition(tp)))
        	top=getChildAt(tp-getFirstVisiblePosition()).getTop();
        else
        	top=mGroupHeight;
        // The header's parent must supply margin layout params, or this cast fails.
        MarginLayoutParams mp=(MarginLayoutParams) mGroupIndicator.getLayoutParams();
        mp.topMargin=-(mGroupHeight-top);
        mGroupIndicator.setLayoutParams(mp);
    }

    @Override
    public void setAdapter(final ExpandableListAdapter adapter) {
        this.mExpandableAdapter=adapter;
        // The list shows the wrapper, while mExpandableAdapter keeps the original for titles.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu params){
                 super.createMenu(params);
            	// Each time the wrapper builds a row menu, after its own items, a grey 90 dp
            	// mark-as-read item with a white title of size 20 is appended.
            	SwipeMenuItem openItem = new SwipeMenuItem(SwipeMenuExpandableView.this.getContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC6, 0xC6,0xC6)));
                openItem.setWidth(dpToPx(90));
                openItem.setTitle(LocalizedStringUtil.getString(SwipeMenuExpandableView.this.getContext(), StringIds.mark_as_read));
                openItem.setTitleSize(20);
                openItem.setTitleColor(Color.WHITE);
                params.addMenuItem(openItem);
            }
        });
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public void setSwipeDirection(int swipeDirection) {
        mSwipeDirection = swipeDirection;
    }


    /**
     * Must be called before scrolling starts, because scrollAction uses both views without null
     * checks.
     */
    public void setmGroupIndicator(LinearLayout mGroupIndicator,TextView mGroupIndicatorText){
        this.mGroupIndicator = mGroupIndicator;  
        this.mGroupIndicatorText=mGroupIndicatorText;
    }
}
