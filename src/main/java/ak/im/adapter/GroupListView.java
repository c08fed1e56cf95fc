package ak.im.adapter;

import ak.im.module.Group;

import java.util.List;

/**
 * Group list counterpart of UserListView. Here setLoadStatus has no current-total argument, and
 * the dialog methods are spelled "Quering".
 */
public interface GroupListView {
    /**
     * 设置总用户数量
     */
    void setTotalUser(long total);

    /**
     * 设置加载状态
     * @param result 加载的结果
     * @param error 错误信息
     */
    void setLoadStatus(int result, String error);


    /**
     * 显示用户加载中的对话框
     */
    void showQueringDialog();

    /**
     * 关闭用户加载对话框
     */
    void dismissQueringDialog();

    /**
     * 初始化adapter
     * @param data 用户列表
     */
    void initAdapter(List<Group> data);

    /**
     * recyclerView 更新数据
     */
    void notifyDataSetChanged();
}
