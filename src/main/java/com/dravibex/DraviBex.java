/*
 * A popup whose content setup is handed to a caller-supplied ViewInitializer, which receives the
 * content view and the popup. The factories and the chaining setter let callers build and
 * configure it in a single expression.
 */
package com.dravibex;

import android.content.Context;
import android.view.View;
import com.zyyoona7.popup.BasePopup;

public class DraviBex extends BasePopup<DraviBex> {

    private ViewInitializer viewInitializer;

    public DraviBex() {

    }

    public DraviBex(Context context) {
        setContext(context);
    }

    public static DraviBex create() {
        return new DraviBex();
    }

    public static DraviBex create(Context context) {
        return new DraviBex(context);
    }

    public DraviBex setOnViewListener(ViewInitializer viewInitializer) {
        this.viewInitializer = viewInitializer;
        return this;
    }


    @Override
    protected void onPopupInit() {

    }

    @Override
    protected void initViews(View view, DraviBex basePopup) {
        // With no initializer set, the content view is left exactly as inflated.
        if (viewInitializer != null) {
            viewInitializer.initViews(view, basePopup);
        }
    }

    public interface ViewInitializer {
        void initViews(View contentView, DraviBex popup);
    }
}
