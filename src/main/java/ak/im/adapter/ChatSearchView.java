/*
 * Screen contract for searching chat messages, also AutoDisposeCapable. Callers read the typed
 * keyword, toggle loading, fill the adapter with result messages plus a map of selected messages
 * keyed by string, then report load status with an error text, selection changes, capacity and
 * file deletion.
 */
package ak.im.adapter;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;
import im.ui.view.AutoDisposeCapable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ChatSearchView extends AutoDisposeCapable {
    void setLoadStatus(int result, String error);
    void showToast(String msg);
    void showToast(int resId);
    void notifyDataSetChanged();
    void showLoading(boolean show);
    String getInputtedKeyword();
    void refreshViewAfterSelectItem(int orgPos, int adapterIndex);
    /**
     * selectedIds may already hold entries, so the adapter starts with those messages marked as
     * selected.
     */
    void initAdapter(@NonNull List<ChatMessage> data, HashMap<String, ChatMessage> selectedIds);
    void refreshIsNeedSelect(boolean isNeedSelect);
    void onlyRefreshSelectView();
    void sendBroadcast(String action, String packageName, ArrayList<String> sha1);
    void refreshMiyunClassifyTitle(long capacity);
    void refreshViewAfterDeleteFiles();
    IBaseActivity getIBase();
}
