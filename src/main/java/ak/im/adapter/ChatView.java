/*
 * Contract the chat screen implements so other code can drive its message list without touching
 * views directly. Callers fill it through inflateAdapter or bindListViewAdapter, then report
 * changes by position, query visible positions and child views of the RecyclerView, and restore
 * scroll position after paging or the soft keyboard. It also covers the title, audio playback,
 * send progress, a fast-down control, a stop button and read-status updates.
 */
package ak.im.adapter;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import im.ui.view.MessageListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;

import java.util.List;

/**
 * showPGDialog and dismissPGDialog below restate PGDialogView's signatures, so one implementing
 * method satisfies both interfaces.
 */
public interface ChatView extends PGDialogView{
    PullRefreshLayout getPullRefreshLayout();
    void notifyDataChanged();
    /**
     * The flag variant lets callers choose whether a refresh follows the data change.
     */
    void notifyDataChanged(boolean refresh);
    void notifyItemChanged(int position);
    void notifyItemDeleted(int position);
    void notifyItemAdded(int position);
    /**
     * Ranged variant: count consecutive items starting at position were added.
     */
    void notifyItemAdded(int position, int count);
    void inflateTitle();
    /**
     * Lets callers test whether the newest item is fully on screen before deciding to scroll.
     */
    boolean checkIsLastItemCompleteVisible();
    void updateItemView(int pos, int totalCount);
    void refreshTitle();
    boolean isPlaintChat();
    void notifyMessageReadStatusChanged(int count, ChatMessage message);
    void addTipsMessage(ChatMessageItem message);
    void loadMsgComplete(boolean complete);
    int getFirstVisibleItemPosition();
    View getFirstVisibleItemView(int position);
    int getLastVisibleItemPosition();
    /**
     * Takes the first visible position captured before a page loads and the one after, so the list
     * can be repositioned relative to both.
     */
    void positioningForAfterLoadOnePage(int prevFirstVisiblePosition, int currentFirstVisiblePos);
    void positioningMessageListView(int count, boolean itemBottomAfterShowSoftKeyboard, int childViewTop);
    RecyclerView getRecyclerView();
    int getAllChildViewsCount();

    void inflateAdapter(List<ChatMessageItem> adapter);
    void setStackFromEnd(boolean stackFromEnd);
    void stopPlayAudio();
    void updateAKeyIcon();
    boolean isBlackBord();
    String getPlayingAudioUniqueId();

    /**
     * progress arrives as text together with the message and its list position.
     */
    void updateSendProgress(int position, ChatMessage message, String progress);

    void afterRemoveMessage(ChatMessage msg);

    View getChildView(int pos);
    int getChildCount();
    int firstMessageItemFromTop();
    void hideFastDown();
    void displayFastDown();

    void showOrHideStopBtn(boolean show);

    void bindListViewAdapter(MessageListAdapter adapter);

    void initChatView();


    /**
     * 显示对话框
     * @param title 显示的标题
     * @param msg 显示的内容
     */
    void showPGDialog(String title, String msg);

    /**
     * 显示对话框
     * @param title 显示的标题
     * @param msg 显示的内容
     * @param isCancelable 对话框是否可以取消
     */
    void showPGDialog(String title, String msg, boolean isCancelable);

    /**
     * 关闭对话框
     */
    void dismissPGDialog();

    /**
     * 获取显示名称
     *
     * @return 已经处理过的显示名称
     */
    String getDisplayName();
}
