// Stands in for AndroidX CardView (androidx.cardview; its aar reads attributes from resources this
// build does not merge): a FrameLayout that holds a card's content, which is all the app uses of it.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
