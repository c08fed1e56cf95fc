// Stands in for AndroidX CardView (androidx.cardview; its aar reads attributes from resources this
// build does not merge): a FrameLayout that holds a card's content, which is all the app uses of it,
// on a white background of its own, as a card has (InviteCodeActivity draws the card's background).
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ignores cardCornerRadius, cardElevation and cardBackgroundColor, which AndroidX's CardView
 * draws.
 */
public class CardView extends FrameLayout {
    public CardView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }
}
