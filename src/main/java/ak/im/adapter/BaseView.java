package ak.im.adapter;

import android.content.Context;

/**
 * 封装基本操作的接口
 */
public interface BaseView extends ToastView,PGDialogView {
    /**
     * 获取上下文
     *
     * @return 上下文
     */
    Context getContext();
}
