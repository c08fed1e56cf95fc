/*
 * Text view for chat message content that handles its own touch gestures. A hold with no movement
 * triggers a long click, a fast swipe finishes the hosting Activity, and a slow tap broadcasts a
 * click action before handing the event to TextView. Long presses are timed by a posted Runnable
 * that shares pressCounter, released and hasMoved with dispatchTouchEvent, and cancelLongPress
 * resets that shared state. When TextView's own handling throws, the text is passed on as an email
 * recipient, a number to dial or a web search query.
 */
package im.ui.view;

import ak.im.utils.Log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.res.AppConstants;
import app.res.AppContextHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息显示控件.
 */
public class ChatContentTextView extends TextView {
    
    /** The velocity tracker. */
    private VelocityTracker velocityTracker;
    
    /** The velocity threshold. */
    private int velocityThreshold;
    
    /** The fling velocity. */
    private int flingVelocity;
    
    /** The has moved. */
    private boolean hasMoved = false;
    
    /** The down x. */
    private int downX = 0;
    
    /** The down y. */
    private int downY = 0;
    
    /** The press counter. */
    private int pressCounter = 0;
    
    /** The released. */
    private boolean released = false;
    
    /** The context. */
    private Context context;
    
    /** The long press triggered. */
    private boolean longPressTriggered = false;
    
    /** The long press runnable. */
    private Runnable longPressRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Each ACTION_DOWN posts one run and increments pressCounter, so only the run matching
            // the latest press reaches zero: after two quick presses the first run leaves 1 and
            // does nothing, while the second reaches 0 and checks the press.
            pressCounter--;
            if (pressCounter <= 0) {
                if (!released && !hasMoved) {
                    // Recorded so that ACTION_UP skips the tap handling once a long click has
                    // fired.
                    longPressTriggered = true;
                    performLongClick();
                } else {
                    longPressTriggered = false;
                }
            } else {
                longPressTriggered = false;
            }
        }
    };
    
    /**
     * Instantiates a new chat content text view.
     *
     * @param context the context
     */
    public ChatContentTextView(Context context) {
        this(context, null);
        
    }
    
    /**
     * Cancel long press.
     */
    @Override
    public void cancelLongPress() {
        // Removing the callback drops pending runs, and released stays true so no long-press check
        // can pass until the next ACTION_DOWN.
        super.cancelLongPress();
        released = true;
        removeCallbacks(longPressRunnable);
        pressCounter = 0;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.w("ChatContentTextView", "dispatch touch event in chat content view," + "a:" + event.getAction() + ",x:" + event.getX());

        // The tracker is obtained lazily and fed every event, so ACTION_UP can measure the gesture
        // speed.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressCounter++;
                hasMoved = false;
                longPressTriggered = false;
                released = false;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Returning true for ACTION_DOWN makes the view receive the rest of the gesture.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                released = true;
                if (!longPressTriggered) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    if (null == velocityTracker) {
                        this.velocityTracker = VelocityTracker.obtain();
                        velocityTracker = this.velocityTracker;
                    }
                    int id = event.getPointerId(0);
                    // Velocity is in pixels per second (units 1000), capped at the maximum fling
                    // velocity; a speed above the minimum fling velocity on either axis counts as
                    // a swipe.
                    velocityTracker.computeCurrentVelocity(1000, flingVelocity);
                    float velocityY = velocityTracker.getYVelocity(id);
                    float velocityX = velocityTracker.getXVelocity(id);
                    
                    // A swipe finishes the screen, which requires the context given to the
                    // constructor to be an Activity, or the cast fails.
                    if (Math.abs(velocityY) > velocityThreshold || Math.abs(velocityX) > velocityThreshold) {
                        ((Activity) context).finish();
                        return true;
                    } else {
                        try {
                            // A slow tap first broadcasts the click action, then lets TextView run
                            // its normal touch handling, such as following links.
                            AppContextHolder.get().sendBroadcast(new Intent(AppConstants.clickChatTextViewAction));
                            return super.onTouchEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("ChatContentTextView", "e:" + e.getMessage());
                            // These are the fallbacks when that handling throws. A message
                            // containing the fixed marker sends the text as an email address;
                            // otherwise the number of digits in the text decides between dialing
                            // and a web search.
                            if (e.getMessage().contains("x@x")) {
                                String[] email = {getText().toString()};
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("plain/nickname");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
                                context.startActivity(emailIntent);
                                return true;
                            } else {
                                Pattern callp = Pattern.compile("[^0-9]");
                                Matcher phonep = callp.matcher(getText().toString());
                                // Only digits remain: "ab12345" gives "12345", five digits, which
                                // opens the dialer; "ab1234" gives four and falls through to a web
                                // search of the full text.
                                String st = phonep.replaceAll("");
                                if (st.trim().length() > 4) {
                                    
                                    Uri number = Uri.parse("tel:" + st.trim());
                                    Log.i("ChatContentTextView", "match number br.");
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                    context.startActivity(callIntent);
                                    
                                } else {
                                    Log.i("ChatContentTextView", "this is web");
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.WEB_SEARCH");
                                    intent.putExtra("query", getText().toString());
                                    context.startActivity(intent);
                                    
                                }
                            }
                        }
                        
                        return true;
                    }
                } else {
                    // After a long click the release is not consumed.
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (!hasMoved) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Moving more than 12 px from the down point on either axis counts as a drag
                    // and cancels the pending long press; the check runs only until the first such
                    // move.
                    if (Math.abs(downX - x) > 12 || Math.abs(y - downY) > 12) {
                        hasMoved = true;
                        Log.d("ChatContentTextView", "y more mDownY or x more mDownX");
                        removeCallbacks(longPressRunnable);
                    }
                }

                return false;

            case MotionEvent.ACTION_CANCEL:
                // CANCEL, and in the default branch any other action value such as a second
                // pointer going down, cancel the long press and report the event as unhandled.
                cancelLongPress();
                return false;

            default:
                Log.w("ChatContentTextView", "release click event,code:" + event.getAction());
                cancelLongPress();
        }
        return false;
    }
    
    /**
     * Instantiates a new chat content text view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public ChatContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Instantiates a new chat content text view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public ChatContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The maximum caps the measured velocity, and the minimum is the swipe threshold used on
        // ACTION_UP.
        flingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        velocityThreshold = ViewConfiguration.getMinimumFlingVelocity();
    }
}
