/*
 * Flattens tree data into a sorted list of BaseNode through TreeNodeBuilder. The full list is kept
 * in allNodes and the rows currently shown in visibleNodes. Each row is indented by its node
 * level. A click on the list toggles that node's expansion, rebuilds visibleNodes from allNodes
 * and then reports the click. Subclasses supply the row view through getConvertView.
 */
package im.ui.view;

import ak.im.module.BaseNode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ak.im.utils.ValueConverter;

import java.util.List;

public abstract class TreeNodeAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<BaseNode> allNodes;
    protected List<BaseNode> visibleNodes;
    protected int level;
    protected LayoutInflater inflater;
    private OnTreeNodeClickListener nodeClickListener;
    /**
     * The indent per tree level, converted from 23 dp once when the class loads; a level 2 node
     * gets 46 dp of left padding.
     */
    public static final int INDENT_PX = ValueConverter.dip2px(23.0F);

    public TreeNodeAdapter(ListView listView, Context context, List<T> data, int level) throws IllegalArgumentException,
            IllegalAccessException{
        this.context = context;
        this.level = level;
        allNodes = TreeNodeBuilder.getSortedNodes(data, level, false);
        visibleNodes = TreeNodeBuilder.filterVisibleNode(allNodes);
        inflater = LayoutInflater.from(context);

        // Registering the click handler here replaces any item-click listener already set on that
        // ListView.
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // The toggle runs before the listener, so the callback reads visibleNodes after they
            // are rebuilt.
            expandOrCollapse(position);
            if (nodeClickListener != null)
                nodeClickListener.onClick(visibleNodes.get(position), position);
        });

    }


    /**
     * 展开或折叠
     */
    public void expandOrCollapse(int position)
    {
        BaseNode n = visibleNodes.get(position);
        if (n!= null)//排除传入参数错误异常
        {
            // A leaf row never changes expansion, so clicking one only reaches the listener.
            if (!n.isLeaf())
            {
                n.setExpand(!n.isExpand());
                visibleNodes = TreeNodeBuilder.filterVisibleNode(allNodes);
                notifyDataSetChanged();//刷新视图
            }
        }

    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BaseNode node = visibleNodes.get(position);

        View convertView = getConvertView(node, position, view, viewGroup);

        // Left padding grows with the node level; the other three sides get a fixed 3 px.
        convertView.setPadding(node.getLevel() * INDENT_PX, 3, 3, 3);
        return convertView;
    }

    /**
     *
     * @param node 节点对象
     * @param convertView 复用的时候view
     * @param parent 父容器
     * @return node 对应的view
     */
    public abstract View getConvertView(BaseNode node, int position, View convertView,
                                        ViewGroup parent);

    public void refreshData(List<T> data)
    {
        try {
            // If building fails, the exception is printed, the previous node lists stay and no
            // refresh happens.
            allNodes = TreeNodeBuilder.getSortedNodes(data, level, true);
            visibleNodes = TreeNodeBuilder.filterVisibleNode(allNodes);
            notifyDataSetChanged();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public interface OnTreeNodeClickListener
    {
        public void onClick(BaseNode node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener)
    {
        this.nodeClickListener = listener;
    }
}
