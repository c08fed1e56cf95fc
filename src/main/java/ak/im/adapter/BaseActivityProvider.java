package ak.im.adapter;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import android.app.Activity;

/**
 * 提供Activity对象的接口
 */
public interface BaseActivityProvider {
    /**
     * 获取Activity对象
     *
     * @return Activity对象
     */
    Activity getActivity();

    /**
     * 获取IBaseActivity对象
     * @return IBaseActivity对象
     */
    IBaseActivity getIBase();

    /**
     * 获取当前登录的用户对象
     *
     * @return 当前登录的用户
     */
    User getmUser();
}
