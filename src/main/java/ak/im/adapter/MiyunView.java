/*
 * Miyun screen contract: shows capacity as a Long pair entry, refreshes classify items and
 * name-check tips, and exposes IBaseActivity.
 */
package ak.im.adapter;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.ui.activity.IBaseActivity;

import java.util.ArrayList;
import java.util.Map;

public interface MiyunView {
    @Deprecated
    void showLoading(boolean show);
    void refreshMiyunCapacity(Map.Entry<Long, Long> capacity);
    void refreshListView(ArrayList<AsimMiYunClassifyItem> classifyItems);
    IBaseActivity getIBase();
    void refreshNameCheckTips(boolean isShow, String msg);
}
