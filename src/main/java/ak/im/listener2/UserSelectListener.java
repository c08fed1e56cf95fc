package ak.im.listener2;

/**
 * 用于监听用户（或群组）被选择情况，在UserManager中注册
 */
public interface UserSelectListener {
    /**
     * 选中（isSelected为true）或取消选中一个对象（User、GroupUser或Group）
     */
    void callback(Object object, boolean isSelected);

    /**
     * 清空已选数据并关闭选择界面
     */
    void finishActivityAndClearSelectedData();
}
