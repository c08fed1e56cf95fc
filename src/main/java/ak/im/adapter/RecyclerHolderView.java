package ak.im.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 保存了<code>RecyclerView</code>的UI界面
 */

public interface RecyclerHolderView {
    /**
     * 获取RecyclerView对象
     *
     * @return RecyclerView对象
     */
    RecyclerView recyclerView();

    /**
     * 设置RecyclerViewAdapter RecyclerView初始化方法
     */
    void inflateRecyclerView(RecyclerView.Adapter adapter);
}
