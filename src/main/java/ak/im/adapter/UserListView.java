package ak.im.adapter;

import ak.im.module.User;

import android.content.Context;

import java.util.List;
import java.util.Set;

/**
 * 用户列表界面，封装用户列表界面的动作
 */
public interface UserListView extends BaseView {
    /**
     * 获取上下文
     *
     * @return 上下文
     */
    Context getContext();

    /**
     * 设置总当前总用户数量
     *
     * @param total 当前总用户数量
     */
    void setTotalUser(long total);

    /**
     * 设置当前加载状态，是否加载完毕，是否加载错误
     *
     * @param result             是否加载完毕
     * @param error              是否加载错误
     * @param currentTotalNumber 当前总数
     */
    void setLoadStatus(int result, String error, long currentTotalNumber);

    /**
     * 显示查询用户对话框
     */
    void showQueryingDialog();

    /**
     * 关闭查询用户对话框
     */
    void dismissQueryingDialog();


    /**
     * 初始化adapter
     *
     * @param users    用户列表
     * @param showTags 显示的tag
     */
    void initAdapter(List<Object> users, Set<String> showTags);

    /**
     * 添加用户
     *
     * @param filter 过滤条件
     * @param users  用户列表
     */
    void fillData(String filter, List<Object> users);

    /**
     * 查询模式填入数据
     *
     * @param filter 过滤条件
     * @param users  用户列表
     */
    void fillDataInSearchMode(String filter, List<User> users);

    /**
     * 更新导航栏上的确定按钮状态
     *
     * @param selectedCount 当前选择的数量
     */
    void updateConfirmBtnStatus(int selectedCount);

    /**
     * 非选择模式下，单击用户后的操作
     *
     * @param user 用户
     */
    void doSomethingAfterClickUserInDisplayMode(User user);

    /**
     * 刷新单击Item之后的界面
     *
     * @param adapterIndex 原始的index
     * @param orgPos       当前item的position
     */
    void refreshViewAfterClickItem(int adapterIndex, int orgPos);

    /**
     * Redraws the whole list and takes no positions, unlike refreshViewAfterClickItem. initAdapter
     * and fillData accept List<Object>, so entries need not be User. fillDataInSearchMode accepts
     * only User.
     */
    void notifyDataSetChanged();

}
