/*
 * Base for popups whose content is the view passed in as anchorView. The constructor sets up touch
 * handling and then calls the subclass hooks setArgs, initViews, initEvents and init in that
 * order. Those hooks share anchorView, context and items with this class.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindow<T> extends PopupWindow {

    protected View anchorView;// 弹出窗口对应的contentview的View
    protected List<T> items;
    protected Context context;

    public BasePopupWindow(View anchorView, int width, int height, boolean focusable) {
        this(anchorView, width, height, focusable, null);
    }

    public View findViewById(int viewId) {
        return anchorView.findViewById(viewId);
    }

    public BasePopupWindow(View anchorView, int width, int height, boolean focusable,
                           List<T> items) {
        // Passes an empty array, so setArgs is skipped for this overload.
        this(anchorView, width, height, focusable, items, new Object[]{});
    }

    public BasePopupWindow(View anchorView, int width, int height, boolean focusable,
                           List<T> items, Object... args) {
        super(anchorView, width, height, focusable);
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        // A null list leaves items null, so subclass hooks must allow for that.
        if (items != null) {
            this.items = items;
        }
        if (args != null && args.length > 0) {
            setArgs(args);
        }
        setBackgroundDrawable(new BitmapDrawable());//设置透明背景
        setTouchable(true);//设置可触摸
        setOutsideTouchable(true);//允许外部触摸
        // Touches outside the popup dismiss it and are consumed; all other events return false and
        // reach the content normally.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }

        });
        // These hooks run inside the base constructor, before the subclass's own field
        // initializers, so they must not depend on subclass fields already being set.
        initViews();
        initEvents();
        init();
    }

    /**
     * 在构造方法中调用，用于传递自定义参数，由子类进行实现
     */
    protected abstract void setArgs(Object... args);

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();


}
