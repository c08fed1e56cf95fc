package ak.im.adapter;

import ak.im.module.IMMessage;

import java.util.ArrayList;

/**
 * 文章界面操作接口
 */
public interface ArticleListView {
    /**
     * 显示查询文章对话框
     */
    void showQueryingDialog();

    /**
     * 关闭查询文章对话框
     */
    void dismissQueryingDialog();

    /**
     * 初始化adapter
     *
     * @param data 列表数据
     */
    void initAdapter(ArrayList<IMMessage.ArticleMsgInfo> data);

    /**
     * adapter 通知数据更新
     */
    void notifyDataSetChanged();

    /**
     * 设置加载状态，是否加载完毕，是否加载错误
     *
     * @param result 是否加载完毕
     */
    void setLoadStatus(int result);

    /**
     * 添加数据
     */
    void addData(ArrayList<IMMessage.ArticleMsgInfo> data);
}
