/*
 * Lays out dialog buttons held as this layout's children and addressed by child index. Giving a
 * button text makes that button and the whole bar visible, and a click listener can be attached to
 * it.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogButtons extends LinearLayout
{
	public DialogButtons(Context context, AttributeSet attrs, int style){
		super(context,attrs,style);
	}
	public DialogButtons(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	public DialogButtons(Context context){
		super(context);
	}

	/**
	 * An index at or beyond the child count is ignored. Null or empty text leaves the button's
	 * text and visibility as they were, but a listener is still attached. The empty check can run
	 * before the null check because equalsIgnoreCase(null) returns false.
	 */
	public void setButtonItem(int which,String text,OnClickListener listener)
	{
		int count = getChildCount();
		if(which<count)
		{
			Button btn = (Button)getChildAt(which);
			if(!"".equalsIgnoreCase(text)&&text!=null)
			{
				btn.setText(text);
				btn.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);

			}
			if(listener!=null)
			{
				btn.setOnClickListener(listener);
			}
		}

	}
	/**
	 * Entry i sets the text of child i, and every button gets the same listener. The bar is shown
	 * even for an empty array.
	 */
	public void setButtons(String btns[],OnClickListener listener)
	{
		if(btns!=null)
		{
			int max = btns.length;
			for(int i=0;i<max;i++)
			{
				Button btn = (Button)getChildAt(i);
				btn.setText(btns[i]);
				if(listener!=null)
				{
					btn.setOnClickListener(listener);

				}
				btn.setVisibility(View.VISIBLE);
			}
			setVisibility(View.VISIBLE);

		}
	}
}
