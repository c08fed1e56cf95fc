/*
 * Keeps a text view's compound drawable and text together as one block centered in the view.
 * onLayout stores the left, top, right and bottom drawables, sets gravity toward the side with a
 * drawable, and records the font line height when the drawable is above or below. onDraw reads
 * those stored values and shifts the canvas before the text view draws, so it only works after a
 * layout pass.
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

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {

     private Drawable[] compoundDrawables;
     private float textHeight;
     /**
      * Offset from the last draw, horizontal for left or right drawables and vertical for top or
      * bottom ones; it is negative for right or bottom.
      */
     private float offSize;

     void init() {
     }
     public float getOffSize(){
        return offSize;
     }

     public DrawableCenterTextView(final Context context) {
          super(context);
          init();
     }

     public DrawableCenterTextView(final Context context, final AttributeSet attrs) {
          super(context, attrs);
          init();
     }

     public DrawableCenterTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
          super(context, attrs, defStyleAttr);

          init();
     }

     @Override
     protected void onDraw(final Canvas canvas) {

          // Center the compound drawable
          final int drawablePadding = getCompoundDrawablePadding();
          final Drawable[] drawables = compoundDrawables;

          // A left drawable takes priority over right, top and bottom. Example: width 300, text
          // 100, drawable 40 and padding 10 give a block of 150, so it shifts right by 75.
          if (drawables[0] != null) {
               final float textWidth = getPaint().measureText(getText().toString());
               final float drawableWidth = drawables[0].getIntrinsicWidth();
               // With empty text only the drawable counts, and the padding is not added.
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               offSize = (getWidth() - bodyWidth) / 2;
               canvas.translate(offSize, 0);
          } else if (drawables[2] != null) {
               final float textWidth = getPaint().measureText(getText().toString());
               final float drawableWidth = drawables[2].getIntrinsicWidth();
               final float bodyWidth = TextUtils.isEmpty(getText()) ? drawableWidth : textWidth + drawableWidth + drawablePadding;
               // The content is right-aligned here, so the offset is negative: with the same
               // numbers it is (150 - 300) / 2 = -75.
               offSize = (bodyWidth - getWidth()) / 2;
               canvas.translate(offSize, 0);
          } else if (drawables[1] != null) {
               // The stored font height is used in place of a measured text width, because a top
               // or bottom drawable stacks vertically with the text.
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
               setGravity(Gravity.CENTER_VERTICAL | (compoundDrawables[0] == null ? Gravity.RIGHT : Gravity.LEFT));
          } else if (compoundDrawables[1] != null || compoundDrawables[3] != null) {
               // The gravity holds the content at the top or bottom edge so the vertical shift in
               // onDraw starts from that edge. Top wins over bottom.
               setGravity(Gravity.CENTER_HORIZONTAL | (compoundDrawables[1] != null ? Gravity.TOP : Gravity.BOTTOM));

               final TextPaint textPaint = getPaint();
               final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
               // This height is set only in this branch, so it keeps its last value while a left
               // or right drawable is present.
               textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
          }

          super.onLayout(changed, left, top, right, bottom);
     }
}
