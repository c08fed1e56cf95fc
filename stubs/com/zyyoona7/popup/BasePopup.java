// Stands in for EasyPopup's com.zyyoona7.popup.BasePopup (not served): a builder over Android's
// PopupWindow. apply() inflates the content layout at the set size and hands the view to
// initViews; showing it can dim the window behind with the set colour and alpha.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

public abstract class BasePopup<T extends BasePopup<T>> implements PopupWindow.OnDismissListener {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutside = true;
    private boolean outsideTouchable = true;
    private boolean dimEnabled;
    private int dimColor = 0xff000000;
    private float dimValue = 0.7f;
    private ColorDrawable dim;
    private PopupWindow.OnDismissListener onDismissListener;

    protected abstract void onPopupInit();

    protected abstract void initViews(View view, T popup);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        this.context = context;
        return self();
    }

    public T setContentView(int layoutId) {
        this.layoutId = layoutId;
        return self();
    }

    public T setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return self();
    }

    public T setFocusAndOutsideEnable(boolean enable) {
        focusAndOutside = enable;
        return self();
    }

    public T setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return self();
    }

    public T setBackgroundDimEnable(boolean enable) {
        dimEnabled = enable;
        return self();
    }

    public T setDimColor(int color) {
        dimColor = color;
        return self();
    }

    public T setDimValue(float value) {
        dimValue = value;
        return self();
    }

    /**
     * Told the popup's measured size (and its anchor's) once it is about to show.
     */
    public interface OnRealWHAlreadyListener {
        void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorW, int anchorH);
    }

    private OnRealWHAlreadyListener onRealWHAlreadyListener;

    public T setOnRealWHAlreadyListener(OnRealWHAlreadyListener listener) {
        onRealWHAlreadyListener = listener;
        return self();
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
        return self();
    }

    public T apply() {
        if (popupWindow == null) {
            onPopupInit();
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setFocusable(focusAndOutside);
            popupWindow.setOutsideTouchable(outsideTouchable);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOnDismissListener(this);
            initViews(contentView, self());
        }
        return self();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        apply();
        if (onRealWHAlreadyListener != null) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(Math.max(height, 0), height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
            onRealWHAlreadyListener.onRealWHAlready(this, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
                    parent.getWidth(), parent.getHeight());
        }
        showDim();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        clearDim();
        if (onDismissListener != null) onDismissListener.onDismiss();
    }

    private void showDim() {
        if (!dimEnabled || !(context instanceof Activity)) return;
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
        dim = new ColorDrawable(dimColor);
        dim.setBounds(0, 0, root.getWidth(), root.getHeight());
        dim.setAlpha((int) (255 * dimValue));
        root.getOverlay().add(dim);
    }

    private void clearDim() {
        if (dim == null || !(context instanceof Activity)) return;
        ViewGroupOverlay overlay = ((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView()).getOverlay();
        overlay.remove(dim);
        dim = null;
    }
}
