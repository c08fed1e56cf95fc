/*
 * Adapter base for ListView-style lists whose rows all use one layout. getView asks
 * CommonViewHolder for a holder, which inflates layoutId for a new row or reuses the holder tagged
 * on a recycled one. It then hands that holder and the item at the position to the subclass's
 * convert and returns the holder's row view.
 */
package im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 
 *	可用于ListView等列表的一个adapter，适用于要创建的项只有一种格式
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	private final int layoutId;
	private List<T> datas;
	private LayoutInflater inflater;
	public BaseListAdapter(Context context, List<T> datas, int layoutId) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.layoutId = layoutId;
	}

    /**
     * 获取ViewHolder实例 重用逻辑都被封装在这里
     */
    @SuppressWarnings("unchecked")
    private CommonViewHolder getViewHolder(int position, View convertView,
                                    ViewGroup parent) {
        return CommonViewHolder.get(context, convertView, parent, layoutId,
                position);
    }

    /**
     * 将数据绑定到Holder 绑定数据的时候我们频繁地调用ViewHolder的findViewById，因此在绘制成功
     * 将获取的view保存在SparseArray中，以减少findViewById调用
     */
    public abstract void convert(CommonViewHolder holder, T data);

	@Override
	public int getCount() {
		return  datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		// Reached only for positions below getCount, which is 0 while the list is null.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = getViewHolder(position, convertView, parent);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * Swaps the list reference without notifying; callers must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setmDatas(List<T> datas) {
		this.datas = datas;
	}

}
