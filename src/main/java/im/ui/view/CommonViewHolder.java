/*
 * Holds one list row and caches its child views. The constructor inflates the row and stores
 * itself as the row view's tag. get returns that tag for a recycled row after updating its
 * position, so each row view keeps a single holder. getView finds each id once and keeps it in a
 * SparseArray, and the setters use it and return this so calls can be chained.
 */
package im.ui.view;

import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes2;

/**
 * 
 *	可用于ListView等列表的通用ViewHolder，缓存查找过的view
 */
public class CommonViewHolder {

    private final SparseArray<View> views;
    private View convertView;
    private int position;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // Passing false uses the parent's layout params without adding the row to it; the list
        // adds the returned view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // setTag
        convertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static CommonViewHolder get(Context context, View convertView,
                                ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // A recycled view must have been built by this class, since its tag is cast straight
            // to a holder and then used.
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller. An id
     * that is not found gives null, which is cached as null and so searched again on the next
     * call.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 为ImageView设置图片
     */
    public CommonViewHolder setIamgeResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public CommonViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        GlideImageManager.getInstance().displayImageWithSign(url, ColorRes2.gray_99,view);
        return this;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
