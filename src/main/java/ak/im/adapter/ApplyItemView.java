/*
 * Screen contract for apply items: supplies the entered ID and phone, redraws with an ApplyItem
 * list or a failure state after a query, toggles an operation panel and exposes IBaseActivity.
 */
package ak.im.adapter;

import ak.im.module.ApplyItem;
import ak.im.ui.activity.IBaseActivity;

import java.util.ArrayList;

public interface ApplyItemView {
    /**
     * 初始化view
     */
    void initView();

    /**
     * 获取id号码
     * @return id 号码
     */
    String getID();

    /**
     * 获取手机号码
     * @return 手机号码
     */
    String getPhone();

    /**
     * 刷新UI界面显示成功
     */
    void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> orgs);

    /**
     * 刷新UI界面显示失败
     */
    void refreshUIAfterQueryFailed();

    /**
     * 显示操作界面
     */
    void displayOperationView();

    /**
     * 隐藏操作界面
     */
    void hideOperationView();

    /**
     * 获取IBaseActivity
     */
    IBaseActivity getIBaseActivity();
}
