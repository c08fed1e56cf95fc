/*
 * Draws a radio button's compound drawable and its text as one block centered in the view, instead
 * of leaving the drawable at the edge. onLayout caches the drawables (left, top, right, bottom),
 * sets the text gravity toward the drawable's side, and for top or bottom drawables measures the
 * text line height. onDraw uses these cached values to shift the canvas by half the free space
 * before normal drawing, so it relies on onLayout having run first.
 */
package ak.im.ui.view.BadgeRadioButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class DrawableCenterRadioButton extends AppCompatRadioButton {
     private Drawable[] compoundDrawables;
     private float textHeight;
     /**
      * Last shift from onDraw in pixels, along x for side drawables or y for top and bottom ones;
      * it is negative for right or bottom drawables.
      */
     private float offSize;

     void init() {
     }
     public float getOffSize(){
          return offSize;
     }

     public DrawableCenterRadioButton(final Context context) {
          super(context);
          init();
     }

     public DrawableCenterRadioButton(final Context context, final AttributeSet attrs) {
          super(context, attrs);
          init();
     }

     public DrawableCenterRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
          super(context, attrs, defStyleAttr);

          init();
     }

     @Override
     protected void onDraw(final Canvas canvas) {

          // Center the compound drawable
          final int drawablePadding = getCompoundDrawablePadding();
          final Drawable[] drawables = compoundDrawables;

          // Only the first drawable found in the order left, right, top, bottom sets the shift.
          // Example: width 200, text 60, drawable 24 and padding 8 give a block of 92, so the
          // shift is (200 - 92) / 2 = 54.
          if (drawables[0] != null) {
               final float textWidth = getPaint().measureText(getText().toString());
               final float drawableWidth = drawables[0].getIntrinsicWidth();
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               offSize = (getWidth() - bodyWidth) / 2;
               canvas.translate(offSize, 0);
          } else if (drawables[2] != null) {
               final float textWidth = getPaint().measureText(getText().toString());
               final float drawableWidth = drawables[2].getIntrinsicWidth();
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               // Gravity is RIGHT here, so the sign flips: the same 92-wide block in a 200-wide
               // view shifts by -54, to the left.
               offSize = (bodyWidth - getWidth()) / 2;
               canvas.translate(offSize, 0);
          } else if (drawables[1] != null) {
               // Example: height 100, line height 20, drawable 32 and padding 4 give a block of
               // 56, so the block moves down by 22.
               final float textWidth = textHeight;
               final float drawableWidth = drawables[1].getIntrinsicHeight();
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               offSize = (getHeight() - bodyWidth) / 2;
               canvas.translate(0, offSize);
          } else if (drawables[3] != null) {
               final float textWidth = textHeight;
               final float drawableWidth = drawables[3].getIntrinsicHeight();
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               offSize = (bodyWidth - getHeight()) / 2;
               canvas.translate(0, offSize);
          }

          super.onDraw(canvas);
     }

     @Override
     protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
          compoundDrawables  = getCompoundDrawables();
          if (compoundDrawables[0] != null || compoundDrawables[2] != null) {
               // The content is pinned to the drawable's side, which gives the shift in onDraw a
               // known starting edge. Left wins when both sides are set.
               setGravity(Gravity.CENTER_VERTICAL | (compoundDrawables[0] == null ? Gravity.RIGHT : Gravity.LEFT));
          } else if (compoundDrawables[1] != null || compoundDrawables[3] != null) {
               setGravity(Gravity.CENTER_HORIZONTAL | (compoundDrawables[1] != null ? Gravity.TOP : Gravity.BOTTOM));

               final TextPaint textPaint = getPaint();
               final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
               // Ascent is negative, so descent minus ascent is the full line height; it is
               // rounded up to whole pixels.
               textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
          }

          super.onLayout(changed, left, top, right, bottom);
     }
}
